/*
 * Shows the account login screen: it prefills the phone and password fields from SPUtils, requests
 * the protocol list, and renders the agreement text with two tappable titles that open web pages.
 * The login button runs doLogin, which checks the agreement box and both fields before handing the
 * account and password to UserManager. Moving to the main screen happens in onEvent, not in
 * doLogin: onEvent reacts to a LoginEvent by checking UserManager's login state. The back arrow
 * closes the screen through a click guard that builds a join point for each click and drops rapid
 * repeats.
 */
package com.norbenor.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norbenor.R;
import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.event.LoginEvent;
import com.norbenor.manager.UserManager;
import com.norbenor.net.MusicApi;
import com.norbenor.net.ServerIpUtils;
import com.norbenor.net.bean.ProtocolListBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.SPUtils;
import com.norbenor.utils.StringUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.databinding.ActivityLoginBinding;

import java.lang.reflect.Method;

import okhttp3.Call;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

@IEventBus
public class AccountLoginActivity extends AppBaseActivity<ActivityLoginBinding> {
    /**
     * Static join point description shared by every back click; the static initializer sets it, so
     * it exists before any listener runs.
     */
    private static JoinPoint.StaticPart backClickPart = null;
    private String phone;

    static {
        initJoinPointParts();
    }

    private static void initJoinPointParts() {
        Factory factory;
        // The signature names this class, one View parameter v and a void return; Factory.makeJP
        // pairs this fixed part with each click's live arguments.
        backClickPart = (factory = new Factory("AccountLoginActivity.java", AccountLoginActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.AccountLoginActivity",
                "android.view.View", "v", "", "void"), 43);
    }

    // Ignores fast repeated clicks unless the handler is marked @DoubleClick.
    private static final void onBackClickAdvice(AccountLoginActivity activity, View view,
            JoinPoint point, SingleClickAspect aspect, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        // The Method comes from the join point's signature; when it carries DoubleClick, every
        // click finishes the activity without the repeat check.
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onBackClick(activity, view, joinPoint);
            return;
        }
        View clickedView = null;
        // initView builds the join point with v as its only argument, so this loop finds v at
        // index 0; a join point with no View argument makes the click do nothing.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        // XClickUtil receives the clicked view and 650L, and the screen closes only when it
        // reports no fast double click.
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onBackClick(activity, view, joinPoint);
        }
    }

    private static final void onBackClick(AccountLoginActivity activity, View view, JoinPoint point) {
        activity.finish();
    }

    @Override
    protected void initView() {

        viewBinding.ivBack.setOnClickListener(v -> {
            // Each click gets a fresh join point that carries this activity as this and target and
            // v as the argument; the same object is also passed cast to ProceedingJoinPoint.
            JoinPoint point = Factory.makeJP(backClickPart, this, this, v);
            onBackClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });

        viewBinding.buttonAccountLogin.setOnClickListener(this::doLogin
        );

        String protocol = "为了让您更好的使用本软件，请充分阅读并理解《用户协议》与《隐私政策》。";

        viewBinding.tvLoginProtocol.setText(updateTextStyle(protocol));

        // LinkMovementMethod routes taps inside the text to the ClickableSpans; without it the
        // titles would not respond.
        viewBinding.tvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped span from showing a selection background.
        viewBinding.tvLoginProtocol.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private SpannableStringBuilder updateTextStyle(String protocol) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(protocol);
        // Both underline spans only set the paint color to the fixed value; they do not call
        // super.updateDrawState.
        UnderlineSpan privacyUnderline = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#fe9500"));
            }
        };
        UnderlineSpan agreementUnderline = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#fe9500"));
            }
        };
        // The first 《…》 pair is the user agreement title and the last pair is the privacy title;
        // end indexes add 1 so that the closing bracket falls inside the span. For the given text
        // this yields 21 to 27 for the agreement and 28 to 34 for the privacy title. Text with a
        // single pair gives both spans the same range, and text without 《 gives a start of -1,
        // which setSpan rejects.
        int agreementFirst = protocol.indexOf("《");
        int agreementSecond = protocol.indexOf("》") + 1;

        int privacyFirst = protocol.lastIndexOf("《");
        int privacySecond = protocol.lastIndexOf("》") + 1;
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.jumpWeb(AccountLoginActivity.this, "隐私政策", ServerIpUtils.getHost("http://www.protocol-host.example/") + "col.jsp?id=103");
            }
        };
        ClickableSpan agreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.jumpWeb(AccountLoginActivity.this, "用户协议", ServerIpUtils.getHost("http://www.protocol-host.example/") + "col.jsp?id=113");
            }

        };
        // EXCLUSIVE_INCLUSIVE lets text inserted right after a title join its span, while text
        // inserted before the title stays outside.
        ssb.setSpan(privacy, privacyFirst, privacySecond, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(agreement, agreementFirst, agreementSecond, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(privacyUnderline, privacyFirst, privacySecond, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(agreementUnderline, agreementFirst, agreementSecond, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    @Override
    protected void initData() {
        // Saved credentials are read under the keys password and account and shown before the
        // protocol request starts.
        viewBinding.etPassword.setText(SPUtils.getInstance(this).getString("password"));
        viewBinding.etPhone.setText(SPUtils.getInstance(this).getString("account"));
        MusicApi.protocolList(this, new IHttpCallBack<ProtocolListBean>() {
            @Override
            public void onFail(Call call, Exception e) {
                YToast.shortToast(AccountLoginActivity.this, "获取数据失败，请重试");
            }

            @Override
            public void onSuccess(Call call, ProtocolListBean bean) {
                // Only code 200 reads the list, and it needs at least two entries, index 0 and 1;
                // any other code shows the same toast as a network failure.
                if (bean.getCode() == 200) {
                    String privacy = bean.getData().get(0).getUrl();
                    String agreement = bean.getData().get(1).getUrl();
                } else
                    YToast.shortToast(AccountLoginActivity.this, "获取数据失败，请重试");

            }
        });

    }

    @Subscribe()
    public void onEvent(LoginEvent event) {

        // Nothing from the event itself is used here; UserManager's state decides whether to open
        // the main screen and close this one.
        if (UserManager.getInstance().isLogin()) {
            JumpUtils.jumpMain(getContext());
            finish();
        }
    }

    private void doLogin(View view) {
        // Checks run in a fixed order: agreement box, then account, then password. The first
        // failure shows its toast and stops.
        if (!viewBinding.checkBox.isChecked()) {
            YToast.shortToast(this, "请阅读并同意《用户服务协议》&《隐私政策》");
            return;
        }

        String account = viewBinding.etPhone.getText().toString();
        String password = viewBinding.etPassword.getText().toString();
        if (StringUtils.isEmpty(account)) {
            YToast.shortToast(getContext(), "请输入账号");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            YToast.shortToast(getContext(), "请输入密码");
            return;
        }


        // The activity is passed as both of the first two arguments; no outcome is returned here,
        // and onEvent handles the move to the main screen.
        UserManager.getInstance().loginBySMS2(this, this, account, password);
    }

    @Override
    public int getStatusBarColor() {
        // Returns a color resource id from com.cast.R, overriding the base class's baseColor.
        return com.cast.R.color.white;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
