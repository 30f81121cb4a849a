/*
 * WeChat's callback screen. WeChat starts it with the answer to a request sent through
 * MainActivity.api; a successful sign-in (SendAuth) hands its code on as a BindEvent, which the
 * login and user-centre screens exchange for an open id. The screen then closes.
 */
package com.example.huoying.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.huoying.MainActivity;
import com.norbenor.event.BindEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat may start this screen in a fresh process, before MainActivity has made the api.
        api = MainActivity.api != null ? MainActivity.api : WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // An intent that is not WeChat's brings no answer, so nothing would close the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new BindEvent(((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
