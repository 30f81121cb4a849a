package com.norbenor.ui;

import android.view.View;

import com.norbenor.net.ServerIpUtils;

class AgreementClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AgreementClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the agreement page (host from the setting) and ignores the URLs the activity fetched.
        JumpUtils.jumpWeb(activity, "用户协议", ServerIpUtils.getHost("http://www.music-app.example/") + "col.jsp?id=113");
    }
}
