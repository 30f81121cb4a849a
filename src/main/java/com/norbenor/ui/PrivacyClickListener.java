package com.norbenor.ui;

import android.view.View;

import com.norbenor.net.ServerIpUtils;

class PrivacyClickListener implements View.OnClickListener {
    final AboutActivity activity;

    PrivacyClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the privacy page (host from the setting) and ignores the URLs the activity fetched.
        JumpUtils.jumpWeb(activity, "隐私政策", ServerIpUtils.getHost("http://www.music-app.example/") + "col.jsp?id=103");
    }
}
