package com.norbenor.ui;

import android.view.View;

class PrivacyClickListener implements View.OnClickListener {
    final AboutActivity activity;

    PrivacyClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens a fixed privacy page and ignores the URLs the activity fetched.
        JumpUtils.jumpWeb(activity, "隐私政策", "http://www.music-app.example/col.jsp?id=103");
    }
}
