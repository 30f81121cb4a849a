/*
 * When the app name is tapped, shows the string stored under the "paths" key of SPUtils as a long
 * toast.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.utils.SPUtils;
import com.norbenor.utils.YToast;

class AppNameClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AppNameClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = SPUtils.getInstance(activity).getString("paths");
        YToast.longToast(activity,path);
    }
}
