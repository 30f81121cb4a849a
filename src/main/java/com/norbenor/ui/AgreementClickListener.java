package com.norbenor.ui;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AgreementClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens a fixed agreement page and ignores the URLs the activity fetched.
        JumpUtils.jumpWeb(activity, "用户协议", "http://www.music-app.example/col.jsp?id=113");
    }
}
