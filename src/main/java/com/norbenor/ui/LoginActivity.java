/*
 * Runs the login screen. The account login and register buttons open other screens, while the
 * WeChat icon starts an OAuth request only after the agreement checkbox is ticked. The consent
 * sentence is turned into spannable text whose two bracketed titles are coloured and open web
 * pages when tapped. A BindEvent carries a code that, if no user is logged in yet, is exchanged
 * through MusicApi.getOpenId and passed on to UserManager.wxEmpower. A LoginEvent that finds the
 * user logged in opens the main screen and closes this one.
 */
package com.norbenor.ui;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norbenor.R;
import com.norbenor.annotations.IEventBus;
import com.norbenor.event.BindEvent;
import com.norbenor.event.LoginEvent;
import com.norbenor.manager.UserManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.ServerIpUtils;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.ProtocolListBean;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.YToast;
import com.example.huoying.MainActivity;
import com.example.huoying.databinding.ActivityLogin2Binding;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.SendReqCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

@IEventBus
public class LoginActivity extends AppBaseActivity<ActivityLogin2Binding> {

    @Override
    protected void initView() {
        viewBinding.ivBack.setOnClickListener(v -> finish());
        viewBinding.buttonAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtils.jumpAccountLogin(LoginActivity.this);
            }
        });
        viewBinding.buttonAccountRegister.setOnClickListener(v -> JumpUtils.jumpRegister(LoginActivity.this));

        viewBinding.ivLoginWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox stands for consent to both agreements. When it is unticked, a toast
                // asks the user to read and agree, and no request is sent.
                if (!viewBinding.checkBox.isChecked()) {
                    YToast.shortToast(LoginActivity.this, "请阅读并同意《用户协议》&《隐私政策》");
                    return;
                }
                wxAuthorization();
            }
        });

        viewBinding.tvProtocol.setText(updateTextStyle("为了让您更好的使用本软件，请充分阅读并理解《用户协议》与《隐私政策》。"));
        // LinkMovementMethod lets the ClickableSpans inside the text react to taps, and the
        // transparent highlight colour hides the tap background.
        viewBinding.tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        viewBinding.tvProtocol.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
    }

    @Override
    protected void initData() {
        // Fetches the agreement list. On code 200 it reads the URLs of the first two entries, so
        // the data must hold at least two items for get(1) to succeed. Any other code or a failed
        // call gives the same retry toast.
        MusicApi.protocolList(this, new IHttpCallBack<ProtocolListBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(LoginActivity.this, "获取数据失败，请重试");
            }

            @Override
            public void onSuccess(Call call, ProtocolListBean response) {
                if (response.getCode() == 200) {
                    String url = response.getData().get(0).getUrl();
                    String url1 = response.getData().get(1).getUrl();
                    if (url.isEmpty() || url1.isEmpty()) return;
                } else {
                    YToast.shortToast(LoginActivity.this, "获取数据失败，请重试");
                }
            }
        });
    }


    /**
     * Builds a styled copy of text by finding the first and the last 《…》 pair. It expects two
     * pairs: with only one pair both ranges are the same, and with none indexOf returns -1 and
     * setSpan rejects the range.
     */
    private SpannableStringBuilder updateTextStyle(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // The override only sets the text colour to orange and does not call super.
        UnderlineSpan userAgreement = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(Color.parseColor("#fe9500"));
            }
        };
        UnderlineSpan privacyPolicy = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(Color.parseColor("#fe9500"));
            }
        };
        // For the sentence from initView, the first pair spans 《用户协议》 and the last pair spans
        // 《隐私政策》. The +1 on each end index puts the closing bracket inside the end-exclusive span
        // range.
        int indexUserAgreement1 = text.indexOf("《");
        int indexUserAgreement2 = text.indexOf("》") + 1;
        int indexPrivacy1 = text.lastIndexOf("《");
        int indexPrivacy2 = text.lastIndexOf("》") + 1;

        ClickableSpan clickUserAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.jumpWeb(LoginActivity.this, "用户协议", ServerIpUtils.getHost("http://www.site.example/") + "col.jsp?id=113");
            }
        };
        ClickableSpan clickPrivacPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.jumpWeb(LoginActivity.this, "隐私政策", ServerIpUtils.getHost("http://www.site.example/") + "col.jsp?id=103");
            }
        };

        // Each range gets a ClickableSpan for the tap and an UnderlineSpan for the colour. The
        // last pair opens the privacy page and the first pair opens the user agreement page.
        builder.setSpan(clickPrivacPolicy, indexPrivacy1, indexPrivacy2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(clickUserAgreement, indexUserAgreement1, indexUserAgreement2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(privacyPolicy, indexPrivacy1, indexPrivacy2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(userAgreement, indexUserAgreement1, indexUserAgreement2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Sends a userinfo-scope auth request through the shared MainActivity.api. The callback only
     * logs whether sending succeeded, and this class receives codes through onEvent(BindEvent).
     */
    final void wxAuthorization() {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        MainActivity.api.sendReq(req, new SendReqCallback() {
            @Override
            public void onSendFinish(boolean success) {
                Log.i(TAG, "onSendFinish: wx:" + success);
            }
        });
    }

    /**
     * Exchanges an authorization code with the server. Only a successful result whose data is a
     * String reaches wxEmpower, and every other outcome is shown as a toast.
     */
    private void getOpenId(String code) {
        MusicApi.getOpenId(getContext(), code, new CallBack<BaseBean>() {
            @Override
            public void onResultOk(BaseBean bean) {
                super.onResultOk(bean);
                if (bean.isSuccess()) {
                    if (bean.getData() instanceof String) {
                        Log.i(TAG, "getOpenId: isFinishing:" + isFinishing() + "  isDestroyed: " + isDestroyed());
                        UserManager.getInstance().wxEmpower(LoginActivity.this, LoginActivity.this, bean.getData() + "");
                    } else {
                        YToast.shortToast(LoginActivity.this, bean.toString());
                    }

                } else {
                    YToast.shortToast(LoginActivity.this, "获取授权失败  " + bean.toString());
                    Log.i(TAG, "onResultOk: result:" + bean.toString());
                }
            }

            @Override
            public void onResultError(BaseBean bean) {
                super.onResultError(bean);
                YToast.shortToast(LoginActivity.this, bean.getData() + "");
            }
        });
    }

    @Subscribe
    public void onEvent(BindEvent event) {
        // The guard prevents a second exchange once a user is already logged in.
        if (!UserManager.getInstance().isLogin()) {
            getOpenId(event.getCode());
        }
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        // The screen moves on only when the login is actually complete; receiving the event alone
        // is not enough.
        if (UserManager.getInstance().isLogin()) {
            JumpUtils.jumpMain(getContext());
            finish();
        }
    }
}
