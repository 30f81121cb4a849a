/*
 * Drives a sign-up screen: it sends an SMS code to the entered phone, validates the form and calls
 * the register endpoint through ApiVM, then binds the application UUID and logs in with the new
 * username and password. Each of the three buttons passes its click through a single-click advice
 * method, which decides whether the matching body method runs. A successful code request disables
 * the send button and starts a 60-second countdown that re-enables it. A LoginEvent that arrives
 * while UserManager reports a login opens the main screen and closes this one. The agreement text
 * gets two clickable titles that open web pages.
 */
package com.norbenor.ui;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norbenor.R;
import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.event.LoginEvent;
import com.norbenor.manager.UserManager;
import com.norbenor.net.HttpCallBack;
import com.norbenor.net.MusicApi;
import com.norbenor.net.ServerIpUtils;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseStringBean;
import com.norbenor.net.bean.ProtocolListBean;
import com.norbenor.net.vm.ApiVM;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.StringUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.MyApplication;
import com.example.huoying.databinding.ActivityRegisterBinding;

import java.lang.reflect.Method;

import okhttp3.Call;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen state is the last phone number that was sent a code and the running countdown timer, plus
 * three static join-point descriptors that are shared by every instance.
 */
@IEventBus
public class RegisterActivity extends AppBaseActivity<ActivityRegisterBinding> {
    /**
     * Written by sendSMS only; doRegister reads the phone field again into a local of the same
     * name instead of using this.
     */
    private String phone;
    /**
     * Kept so onDestroy can cancel it; null until the first successful code request.
     */
    private CountDownTimer countDownTimer;
    /**
     * Each StaticPart describes the execution of one click-listener lambda and is built once, in
     * the static initializer below, before any click can use it.
     */
    private static JoinPoint.StaticPart backClickPoint;
    private static JoinPoint.StaticPart sendCodeClickPoint;
    private static JoinPoint.StaticPart registerClickPoint;

    static {
        // Must run before initView installs listeners, because each click calls Factory.makeJP
        // with these descriptors.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("RegisterActivity.java", RegisterActivity.class);

        // The method-signature strings give the modifiers, the lambda name, the declaring class
        // and the single View parameter; the lambda names must match those that initView
        // generates, or the reflected Method lookup in the advice fails.
        registerClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$2", "com.norbenor.ui.RegisterActivity", "android.view.View", "view", "", "void"),
                47);
        sendCodeClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$1", "com.norbenor.ui.RegisterActivity", "android.view.View", "view", "", "void"),
                46);
        backClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.RegisterActivity", "android.view.View", "v", "", "void"),
                44);
    }

    // Single-click guard: runs the body unless the click follows too quickly after the previous one
    private static final void backClickAdvice(RegisterActivity that, View view, JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        // The Method comes from the signature built in initJoinPoints, so a @DoubleClick
        // annotation on that lambda skips the throttling entirely.
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = signature.getMethod();
        if ((method != null && method.isAnnotationPresent(DoubleClick.class))) {
            backClickBody(that, view, proceedingJoinPoint);
            return;
        }
        // The first View among the join point's arguments is the throttle key; with no View
        // argument the click is dropped and the body never runs.
        View clickedView = null;
        Object[] args = proceedingJoinPoint.getArgs();
        for (Object param : args) {
            if (param instanceof View) {
                clickedView = (View) param;
                break;
            }
        }
        if (clickedView == null) {
            return;
        } else {
            // The body runs only when XClickUtil does not report a fast repeat for this view
            // within 650 ms, so a second tap 300 ms after the first is ignored.
            if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
                backClickBody(that, view, proceedingJoinPoint);
                return;
            }
            return;
        }
    }

    /**
     * Same guard as backClickAdvice, but the body it runs is sendCodeClickBody, which requests an
     * SMS code.
     */
    private static final void sendCodeClickAdvice(RegisterActivity that, View view, JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = signature.getMethod();
        if ((method != null && method.isAnnotationPresent(DoubleClick.class))) {
            sendCodeClickBody(that, view, proceedingJoinPoint);
            return;
        }
        View clickedView = null;
        Object[] args = proceedingJoinPoint.getArgs();
        for (Object param : args) {
            if (param instanceof View) {
                clickedView = (View) param;
                break;
            }
        }
        if (clickedView == null) {
            return;
        } else {
            if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
                sendCodeClickBody(that, view, proceedingJoinPoint);
                return;
            }
            return;
        }
    }

    /**
     * Same guard again, ending in registerClickBody, which submits the registration form.
     */
    private static final void registerClickAdvice(RegisterActivity that, View view, JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = signature.getMethod();
        if ((method != null && method.isAnnotationPresent(DoubleClick.class))) {
            registerClickBody(that, view, proceedingJoinPoint);
            return;
        }
        View clickedView = null;
        Object[] args = proceedingJoinPoint.getArgs();
        for (Object param : args) {
            if (param instanceof View) {
                clickedView = (View) param;
                break;
            }
        }
        if (clickedView == null) {
            return;
        } else {
            if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
                registerClickBody(that, view, proceedingJoinPoint);
                return;
            }
            return;
        }
    }

    /**
     * Back button body: closes the screen with no confirmation.
     */
    private static final void backClickBody(RegisterActivity that, View view, JoinPoint joinPoint) {
        that.finish();
    }

    /**
     * Each listener wraps its view in a fresh JoinPoint and hands it to the matching advice; the
     * advice, not the listener, decides whether the body runs.
     */
    @Override
    protected void initView() {
        viewBinding.ivBack.setOnClickListener(v -> {
            JoinPoint joinPoint = Factory.makeJP(backClickPoint, this, this, v);
            backClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        });

        viewBinding.tvSendCode.setOnClickListener(view -> {
            JoinPoint joinPoint = Factory.makeJP(sendCodeClickPoint, this, this, view);
            sendCodeClickAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        });

        viewBinding.buttonAccountLogin.setOnClickListener(view -> {
            JoinPoint joinPoint = Factory.makeJP(registerClickPoint, this, this, view);
            registerClickAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
        });
        // The spans returned by updateTextStyle receive taps only after LinkMovementMethod is set
        // on the next line; the transparent highlight color hides the tap highlight.
        viewBinding.tvRegisterProtocol.setText(updateTextStyle("为了让您更好的使用本软件，请充分阅读并理解《用户协议》与《隐私政策》。"));
        viewBinding.tvRegisterProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        viewBinding.tvRegisterProtocol.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private static final void sendCodeClickBody(RegisterActivity that, View view, JoinPoint joinPoint) {
        that.sendSMS();
    }

    private static final void registerClickBody(RegisterActivity that, View view, JoinPoint joinPoint) {
        that.doRegister();
    }

    /**
     * Finds the first and the last 《…》 pair in info; the end index adds 1 so the closing bracket
     * is inside the span. The text must contain at least one pair; with only one pair both links
     * cover the same range.
     */
    private SpannableStringBuilder updateTextStyle(String info) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(info);
        // Overrides updateDrawState without calling super, so the span only sets the text color
        // and adds no underline of its own.
        UnderlineSpan span = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(Color.parseColor("#fe9500"));

            }
        };
        UnderlineSpan span2 = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(Color.parseColor("#fe9500"));

            }
        };

        int indexStar1;
        int indexEnd1;
        int indexStar2;
        int indexEnd2;
        indexStar1 = info.indexOf("《");
        indexEnd1 = info.indexOf("》") + 1;
        indexStar2 = info.lastIndexOf("《");
        indexEnd2 = info.lastIndexOf("》") + 1;
        // Opens the privacy-policy page, id=103 on the host from ServerIpUtils; it is attached to
        // the last bracketed title.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpUtils.jumpWeb(RegisterActivity.this, "隐私政策", ServerIpUtils.getHost("http://www.app-site.example/") + "col.jsp?id=103");
            }
        };
        // Opens the user-agreement page, id=113; it is attached to the first bracketed title.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpUtils.jumpWeb(RegisterActivity.this, "用户协议", ServerIpUtils.getHost("http://www.app-site.example/") + "col.jsp?id=113");

            }
        };
        // SPAN_EXCLUSIVE_INCLUSIVE means that text inserted right after a title would join its
        // span; the text here is never edited afterwards.
        spannableStringBuilder.setSpan(clickableSpan, indexStar2, indexEnd2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan2, indexStar1, indexEnd1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(span, indexStar2, indexEnd2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(span2, indexStar1, indexEnd1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Fetches the protocol list when the screen loads; a failed request or a code other than 200
     * shows a retry toast.
     */
    @Override
    protected void initData() {
        MusicApi.protocolList(this, new IHttpCallBack<ProtocolListBean>() {
            @Override
            public void onFail(Call call, Exception exception) {
                YToast.shortToast(RegisterActivity.this, "获取数据失败，请重试");
            }

            @Override
            public void onSuccess(Call call, ProtocolListBean response) {
                if (response.getCode() == 200) {
                    response.getData().get(0).getUrl();
                    response.getData().get(1).getUrl();
                } else {
                    YToast.shortToast(RegisterActivity.this, "获取数据失败，请重试");
                }
            }

        });


    }


    /**
     * Reads all fields, stops with a toast if checkLegitimacy rejects them, and otherwise shows a
     * wait dialog and registers. On success the flow continues in bindIEMI, and error paths
     * dismiss the dialog.
     */
    private void doRegister() {
        String name = viewBinding.etUser.getText().toString();
        String password = viewBinding.etPassword.getText().toString();
        String phone = viewBinding.etPhone.getText().toString();
        String code = viewBinding.etTestCode.getText().toString();
        viewBinding.etInvite.getText().toString();
        if (!checkLegitimacy(name, password, phone, code)) return;
        DialogUtils.showWaitDialog(RegisterActivity.this, "加载中");

        // The observer is tied to this activity's lifecycle, so callbacks stop once it is
        // destroyed.
        ApiVM vm = bindViewModel(ApiVM.class);
        vm.register(name,phone,code,password).observe(this, new HttpCallBack<BaseStringBean>(){

            @Override
            public void onSuccess(BaseStringBean data) {
                YToast.shortToast(RegisterActivity.this.getContext(), "注册成功");
                // Registration alone does not log in; the device binding and login happen in
                // bindIEMI, which keeps the wait dialog open.
                RegisterActivity.this.bindIEMI();
            }

            @Override
            public void onError(BaseStringBean data) {
                super.onError(data);
                // Dismisses the dialog that doRegister showed; the server message is appended only
                // when data is non-null.
                DialogUtils.dismissDialog();
                YToast.shortToast(RegisterActivity.this.getContext(), "注册失败  "+(data == null ? "" : data.getMsg()));
            }
        });


    }

    /**
     * Login completion arrives as an event rather than as a callback, so the check on UserManager
     * decides whether to leave the screen.
     */
    @Subscribe
    public void onEvent(LoginEvent event) {
        if (UserManager.getInstance().isLogin()) {
            JumpUtils.jumpMain(getContext());
            finish();
        }    }

    /**
     * Sends the application's UUID to bindIMEI. A null result or an error dismisses the dialog and
     * shows a failure toast. Otherwise it logs in with the username and password still in the
     * form.
     */
    private void bindIEMI() {
        MyApplication application = MyApplication.getInstance();
        String uuid = application.getUuid();
        MusicApi.bindIMEI(getContext(), uuid, new CallBack<BaseBean>(){
            @Override
            public void onResultOk(BaseBean result) {
                super.onResultOk(result);
                if (result == null) {
                    DialogUtils.dismissDialog();
                    YToast.shortToast(getContext(), "绑定设备失败");
                    return;
                }
                // Reads the form fields again at this point, so edits made during the request
                // would be used for the login.
                UserManager.getInstance().loginBySMS2(RegisterActivity.this, RegisterActivity.this, viewBinding.etUser.getText().toString(), viewBinding.etPassword.getText().toString());
            }

            @Override
            public void onResultError(BaseBean result) {
                super.onResultError(result);
                DialogUtils.dismissDialog();
                Toast.makeText(getContext(), "绑定设备失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast is shown per attempt.
     */
    private boolean checkLegitimacy(String name, String password, String phone, String code) {
        if (StringUtils.isEmpty(name)) {
            YToast.shortToast(this, "请输入用户名");
            return false;
        }
        // The password must be 6 to 18 characters; "12345" fails here, and 19 characters also
        // fail.
        if (StringUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
            YToast.shortToast(this, "请检查输入的密码，长度不可小于六位，或超过十八位");
            return false;
        }
        // Only the length is checked; any 11 characters pass, digits or not.
        if (StringUtils.isEmpty(phone) || phone.length() != 11) {
            YToast.shortToast(this, "请检查输入的手机号码");
            return false;
        }
        if (StringUtils.isEmpty(code) || code.length() != 6) {
            YToast.shortToast(this, "请检查输入的验证码");
            return false;
        }
        // The agreement checkbox is checked last, so form errors are reported before it.
        if (!viewBinding.checkBox.isChecked()) {
            YToast.shortToast(this, "请阅读并同意《用户协议》&《隐私政策》");
            return false;
        }
        return true;
    }


    /**
     * Uses the same 11-character rule as checkLegitimacy, so a number that can get a code also
     * passes that check.
     */
    private void sendSMS() {
        String phone = viewBinding.etPhone.getText().toString();
        if (StringUtils.isEmpty(phone) || phone.length() != 11) {
            YToast.shortToast(this, "请检查输入的手机号码");
            return;
        }
        this.phone = phone;
        ApiVM vm = bindViewModel(ApiVM.class);
        vm.sendShortMessage2(phone).observe(this, new HttpCallBack<BaseStringBean>(){

            @Override
            public void onSuccess(BaseStringBean data) {
                YToast.shortToast(RegisterActivity.this.getContext(), data.getDes());

                // Disabling the button stops a second tap from starting another timer while this
                // one runs.
                viewBinding.tvSendCode.setEnabled(false);
                RegisterActivity.this.startCountDown();
            }

            @Override
            public void onError(BaseStringBean data) {
                super.onError(data);
                YToast.shortToast(RegisterActivity.this.getContext(), "发送失败");
            }
        });

    }

    /**
     * Counts down 60 000 ms with 1 000 ms ticks and replaces the field with the new timer.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59 400 ms left shows 59.
                viewBinding.tvSendCode.setText(getString(com.example.huoying.R.string.count_down, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Re-enables sending, shows the resend text and switches the text color to opaque
                // red.
                viewBinding.tvSendCode.setEnabled(true);
                viewBinding.tvSendCode.setText(com.example.huoying.R.string.reSend);
                viewBinding.tvSendCode.setTextColor(0xFFE02020);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating views of a destroyed activity; the timer is
        // null if no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
