/*
 * Drives the account, user centre, VIP, about, web, feedback and WeChat screens under Robolectric
 * and checks their toasts, the activities they start and the state kept in server.store. Screens
 * are chained by hand: start builds the first activity, and next takes the intent the app last
 * started, checks its target class and builds that activity from the same intent. click waits out
 * the screens' click debounce on the main looper, and waitToast and TestSupport.waitUntil wait for
 * answers from the server. newUser writes accounts straight into the store, while login goes
 * through UserManager. The WeChat flows install a test api in MainActivity.api, read the auth
 * request the app sends and deliver an answer to WXEntryActivity, and tearDown clears the api
 * afterwards.
 */
package com.norbenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.DownloadManager;
import com.example.huoying.MainActivity;
import com.example.huoying.MyApplication;
import com.example.huoying.TestSupport;
import com.example.huoying.databinding.DialogAgreementBinding;
import com.example.huoying.databinding.DialogActivationSelBinding;
import com.example.huoying.databinding.DialogCdkBinding;
import com.example.huoying.databinding.DialogConfirmBinding;
import com.example.huoying.databinding.DialogUpgradeBinding;
import com.example.huoying.databinding.DialogVideoTrainBinding;
import com.example.huoying.databinding.ItemVipBinding;
import com.example.huoying.wxapi.WXEntryActivity;
import com.norbenor.base.BaseDialog;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.dialog.AgreementDialog;
import com.norbenor.ui.dialog.SelActivationDialog;
import com.norbenor.ui.dialog.UpgradeDialog;
import com.norbenor.utils.MmkvManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.Store;

/** Account, user centre, VIP, about, web pages, feedback and the login check. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * WeChat's package name, used both to recognise the auth request and to make the simulated
     * answer appear to come from WeChat.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * Shared across tests so that two phone numbers made within the same microsecond still differ.
     */
    private static int count;
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Each test takes the server from TestSupport again after the reset, so the store it
        // checks is the one the app is using now.
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        MainActivity.api = null;  // the WeChat api of testWxApi stays with these tests
    }

    // ---------------------------------------------------------------- account login, register, WeChat

    @Test
    public void accountLoginChecksStoresTheLoginAndGoesHome() {
        Store.User u = newUser();
        LoginActivity login = start(LoginActivity.class);
        // The login screen only routes to the account-login screen; the checks happen on that
        // second screen.
        click(login.viewBinding.buttonAccountLogin);
        AccountLoginActivity a = next(AccountLoginActivity.class);
        // Validation runs in a fixed order, each step showing its own toast: agreement checkbox,
        // then account, then password.
        click(a.viewBinding.buttonAccountLogin);
        assertEquals("请阅读并同意《用户服务协议》&《隐私政策》", toast());
        a.viewBinding.checkBox.setChecked(true);
        click(a.viewBinding.buttonAccountLogin);
        assertEquals("请输入账号", toast());
        a.viewBinding.etPhone.setText(u.phonenumber);
        click(a.viewBinding.buttonAccountLogin);
        assertEquals("请输入密码", toast());
        a.viewBinding.etPassword.setText("654321");
        click(a.viewBinding.buttonAccountLogin);
        // A wrong password passes the local checks and is refused by the server, so the toast
        // arrives asynchronously.
        waitToast("登录失败 账号或密码错误");
        a.viewBinding.etPassword.setText("123456");
        click(a.viewBinding.buttonAccountLogin);
        TestSupport.waitUntil(() -> a.isFinishing());
        // getUserDes reports the user name once the server's user info has been stored.
        assertEquals(u.userName, UserManager.getInstance().getUserDes());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A fresh account-login screen is prefilled with the phone and password of the last
        // successful login.
        AccountLoginActivity again = start(AccountLoginActivity.class);
        assertEquals(u.phonenumber, again.viewBinding.etPhone.getText().toString());
        assertEquals("123456", again.viewBinding.etPassword.getText().toString());
    }

    @Test
    public void registerChecksSendsTheCodeRegistersBindsTheDeviceAndLogsIn() {
        // The name includes the phone number so that repeated runs never reuse a name.
        String phone = newPhone(), name = "新用户" + phone;
        click(start(LoginActivity.class).viewBinding.buttonAccountRegister);
        RegisterActivity r = next(RegisterActivity.class);
        // Each row holds name, password, phone, code and the expected toast, and each row fixes
        // exactly the field the previous row failed on: "12345" is below the six-character
        // minimum, "1380000" is too short for a phone number, "123" is too short for a code, and
        // "000000" passes the local code check, leaving only the agreement.
        String[][] steps = {{"", "", "", "", "请输入用户名"}, {name, "12345", "", "", "请检查输入的密码，长度不可小于六位，或超过十八位"},
                {name, "123456", "1380000", "", "请检查输入的手机号码"}, {name, "123456", phone, "123", "请检查输入的验证码"},
                {name, "123456", phone, "000000", "请阅读并同意《用户协议》&《隐私政策》"}};
        for (String[] s : steps) {
            fill(r, s[0], s[1], s[2], s[3]);
            click(r.viewBinding.buttonAccountLogin);
            assertEquals(s[4], toast());
        }
        click(r.viewBinding.tvSendCode);
        // The button is disabled only once the server has accepted the send request, which starts
        // the countdown.
        TestSupport.waitUntil(() -> !r.viewBinding.tvSendCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds into the countdown the label shows a value in the fifties, for example 58
        // seconds remaining out of 60.
        assertTrue(r.viewBinding.tvSendCode.getText().toString().matches("5\\d秒后重发"));
        // Idling another 60 seconds runs past the end of the countdown, after which the button
        // reads resend and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", r.viewBinding.tvSendCode.getText().toString());
        assertTrue(r.viewBinding.tvSendCode.isEnabled());
        r.viewBinding.checkBox.setChecked(true);
        click(r.viewBinding.buttonAccountLogin);
        // "000000" was never issued by the server, so this attempt is rejected by the server
        // rather than by the local checks.
        waitToast("注册失败  验证码错误");
        fill(r, name, "123456", phone, server.store.smsCodes.get(phone));
        click(r.viewBinding.buttonAccountLogin);
        TestSupport.waitUntil(() -> r.isFinishing());
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(name, UserManager.getInstance().getUserDes());
        // A successful registration also binds this device's uuid to the new user's id in the
        // server's devices map.
        assertEquals(UserManager.getInstance().getAppUserId(), server.store.devices.get(MyApplication.getInstance().getUuid()));
    }

    @Test
    public void registerWithNoReplySaysItFailed() {
        String phone = newPhone();
        RegisterActivity r = start(RegisterActivity.class);
        fill(r, "无应答" + phone, "123456", phone, "123456");
        r.viewBinding.checkBox.setChecked(true);
        // The server is stopped so that the registration request gets no reply and the failure
        // path runs.
        server.stop();
        try {
            click(r.viewBinding.buttonAccountLogin);
            waitToast("注册失败  ");
        } finally {
            // Clears the server property and asks TestSupport for the server again, inside finally
            // so later tests have a server even when the toast never appears.
            System.getProperties().remove("huoying.test.server");
            TestSupport.server();
        }
    }

    @Test
    public void wechatLoginComesBackThroughTheCallbackScreen() {
        Store.User u = newUser();
        // The server derives the openid as "wx-" plus the code it receives, so the code
        // "login"+userId later resolves to this user.
        u.openid = "wx-login" + u.userId;
        testWxApi();
        LoginActivity login = start(LoginActivity.class);
        click(login.viewBinding.ivLoginWx);
        assertEquals("请阅读并同意《用户协议》&《隐私政策》", toast());
        // Without the agreement ticked, the WeChat button starts nothing at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        login.viewBinding.checkBox.setChecked(true);
        click(login.viewBinding.ivLoginWx);
        assertAuthRequestSent();
        // The code "nobody"+userId becomes an openid that no account holds, so login is refused
        // and the screen stays open.
        wxAnswer("nobody" + u.userId);
        waitToast("登录失败 该微信未绑定账号");
        wxAnswer("login" + u.userId);
        TestSupport.waitUntil(() -> login.isFinishing());
        assertEquals(u.userId, UserManager.getInstance().getAppUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- user centre

    @Test
    public void userCentreShowsTheServersAccountStateAndLogsOut() {
        Store.User u = newUser();
        u.integral = 5;
        // The user becomes VIP on the server only after logging in, so the screen must pick this
        // up from a fresh server read.
        login(u);
        u.vipType = 2;  // made VIP on the server by the test only
        UserCenterActivity c = start(UserCenterActivity.class);
        TestSupport.waitUntil(() -> "已激活：终身会员".equals(c.viewBinding.tvVipInfo.getText().toString()));
        assertEquals(u.userName, c.viewBinding.tvLogin.getText().toString());
        assertEquals("积分：5", c.viewBinding.tvIntegral.getText().toString());
        assertEquals(View.VISIBLE, c.viewBinding.ivUserCenterVipBiaoshi.getVisibility());
        assertEquals("绑定微信", c.viewBinding.ivUserCenterBindWx.getText().toString());
        click(c.viewBinding.tvLogin);
        // While logged in, clicking the name opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(c.viewBinding.ivUserCenterLogout);
        assertEquals("退出登录", toast());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("点击登录", c.viewBinding.tvLogin.getText().toString());
        assertEquals("未激活", c.viewBinding.tvVipInfo.getText().toString());
        // Logging out resets every label at once: the name prompt, the VIP state and the VIP
        // badge, which becomes invisible.
        assertEquals(View.INVISIBLE, c.viewBinding.ivUserCenterVipBiaoshi.getVisibility());
        click(c.viewBinding.tvLogin);
        next(LoginActivity.class);
    }

    @Test
    public void deleteAccountAsksFirstThenRemovesItOnTheServer() {
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.llDelUser);
        // Deleting an account while logged out only shows a toast asking the user to log in first.
        assertEquals("请先登录账号", toast());
        Store.User u = newUser();
        login(u);
        click(c.viewBinding.llDelUser);
        // The confirm dialog's binding is read from the latest dialog; nothing is removed until OK
        // is pressed.
        DialogConfirmBinding confirm = binding();
        assertEquals("注销用户", confirm.tvTitle.getText().toString());
        click(confirm.tvOk);
        TestSupport.waitUntil(() -> !UserManager.getInstance().isLogin());
        assertFalse(server.store.users.containsKey(u.userId));
        assertEquals("点击登录", c.viewBinding.tvLogin.getText().toString());
    }

    @Test
    public void updateCheckOffersTheNewerVersionOnly() {
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.llUpdate);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        // The store's starting version, 1.0.1, is newer than the installed 1.0.0, so the upgrade
        // dialog shows it.
        assertEquals("最新版本：1.0.1", ((DialogUpgradeBinding) binding()).tvVersion.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        server.store.version.addProperty("versionName", "1.0.0");  // the installed version
        try {
            click(c.viewBinding.llUpdate);
            // A server version equal to the installed one produces the up-to-date toast and no
            // dialog.
            waitToast("已是最新版本");
            // Versions are compared part by part: "1.1" against "1.0.0" has an equal first part
            // and a greater second part (1 > 0), so it counts as newer despite having fewer parts.
            server.store.version.addProperty("versionName", "1.1");  // fewer parts, still newer
            click(c.viewBinding.llUpdate);
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("最新版本：1.1", ((DialogUpgradeBinding) binding()).tvVersion.getText().toString());
        } finally {
            // Puts the store's version back even when an assertion fails.
            server.store.version.addProperty("versionName", "1.0.1");
        }
    }

    @Test
    public void userCentreOpensItsPagesAndWeChatCustomerService() {
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.llSetting);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click(c.viewBinding.ivUserCenterVipRecharge);
        next(VipRechargeActivity.class);
        click(c.viewBinding.llAbout);
        next(AboutActivity.class);
        click(c.viewBinding.llTextStyle);
        assertEquals("开发中", toast());
        click(c.viewBinding.tvUserCenterServices);
        // With no WeChat launcher activity registered, the customer-service button only shows a
        // toast.
        assertEquals("未安装微信", toast());
        ComponentName wx = new ComponentName(WX, WX + ".ui.LauncherUI");
        // Registering a MAIN/LAUNCHER activity for WeChat's package lets the button resolve and
        // start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wx, filter);
        click(c.viewBinding.tvUserCenterServices);
        assertEquals(wx, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void redeemCodeIsRefusedByTheServerAndTheDialogSaysSo() {
        login(newUser());
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.ivUserCenterRedeemCode);
        DialogCdkBinding cdk = binding();
        click(cdk.tvOk);
        assertEquals("请输入激活码", toast());
        cdk.etContent.setText("HY-2024-0001");
        click(cdk.tvOk);
        // The server refuses the code, and the dialog stays open so the user can enter another
        // one.
        waitToast("激活失败激活码无效");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void dailySignInCountsOncePerDay() {
        Store.User u = newUser();
        login(u);
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.ivUserCenterSignIn);
        waitToast("签到成功 积分+1");
        // The screen's points label refreshes from the server after a successful sign-in.
        TestSupport.waitUntil(() -> "积分：1".equals(c.viewBinding.tvIntegral.getText().toString()));
        click(c.viewBinding.ivUserCenterSignIn);
        waitToast("今日已经签到过了");
        // The refused second sign-in leaves the server's points at 1.
        assertEquals(1, u.integral);
    }

    @Test
    public void bindAndUnbindWeChat() {
        Store.User u = newUser();
        login(u);
        testWxApi();
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.ivUserCenterBindWx);
        assertAuthRequestSent();
        wxAnswer("bind" + u.userId);
        waitToast("绑定成功");
        // The answer code "bind"+userId becomes the openid "wx-bind"+userId, stored on this user.
        assertEquals("wx-bind" + u.userId, u.openid);
        TestSupport.waitUntil(() -> "微信解绑".equals(c.viewBinding.ivUserCenterBindWx.getText().toString()));
        click(c.viewBinding.ivUserCenterBindWx);
        waitToast("解绑成功");
        // Unbinding sets the openid to an empty string rather than null.
        assertEquals("", u.openid);
        TestSupport.waitUntil(() -> "绑定微信".equals(c.viewBinding.ivUserCenterBindWx.getText().toString()));
    }

    @Test
    public void trainingVideoDownloadsThenPlays() {
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.tvTrain);
        click(((DialogVideoTrainBinding) binding()).tv1);
        // The player is started only after the download completes, so the test waits for any
        // activity start.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoBean video = (VideoBean) play.getSerializableExtra("data");
        assertEquals("牧羊曲 - F调(电吹管) (双)", video.getVideo_detail_title());
        // The VideoBean carried in the intent must already be recorded as downloaded.
        assertTrue(DownloadManager.getInstance().isDownload(video));
    }

    // ---------------------------------------------------------------- login check, about, web, feedback, VIP

    @Test
    public void loginCheckOpensTheLoginScreenInsteadOfTheBody() {
        UserCenterActivity c = start(UserCenterActivity.class);
        // Each of these buttons checks the login first; while logged out it only opens the login
        // screen.
        for (View v : new View[]{c.viewBinding.ivUserCenterRedeemCode, c.viewBinding.ivUserCenterSignIn, c.viewBinding.ivUserCenterBindWx}) {
            click(v);
            next(LoginActivity.class);
        }
        click(c.viewBinding.llFeedback);
        next(LoginActivity.class);
        click(c.viewBinding.tvVipInfo);
        next(LoginActivity.class);
        // None of the guarded actions got as far as a dialog or a toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(toast());
    }

    @Test
    public void aboutShowsNameVersionThePagesAndTheFirstStart() {
        // The about screen reads the first-start time from MMKV, and a click on the logo shows it
        // as a toast.
        MmkvManager.put("firstTime", "2024-05-01 08:00:00");
        AboutActivity a = start(AboutActivity.class);
        // The app name from resources is followed by " v" and the installed version.
        assertEquals(app.getString(com.norbenor.R.string.app_name) + " v1.0.0", a.viewBinding.tvAppName.getText().toString());
        click(a.viewBinding.ivLogo);
        assertEquals("2024-05-01 08:00:00", toast());
        click(a.viewBinding.llPrivate);
        assertPage(next(WebActivity.class), "隐私政策", "col.jsp?id=103");
        click(a.viewBinding.llAgreement);
        assertPage(next(WebActivity.class), "用户协议", "col.jsp?id=113");
    }

    @Test
    public void aSecurePageLoadsNoPlainHttpContent() {
        JumpUtils.jumpWeb2(app, "在线曲谱", "https://www.score-library.example/");
        // jumpWeb2 opens MusicHtmlActivity, which is used here through its WebActivity type.
        WebActivity web = next(MusicHtmlActivity.class);
        // For an https page the web view refuses any plain-http content inside it.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.viewBinding.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void webPagesAndAgreementLinksShowPagesOnTheSetHost() {
        JumpUtils.jumpWeb2(app, "在线曲谱", host() + "col.jsp?id=103");
        assertPage(next(MusicHtmlActivity.class), "在线曲谱", "col.jsp?id=103");
        LoginActivity login = start(LoginActivity.class);
        AgreementDialog gate = new AgreementDialog(login);
        gate.show();
        // Each of the four agreement texts carries exactly two clickable links, the privacy policy
        // and the user agreement.
        TextView[] texts = {login.viewBinding.tvProtocol, start(AccountLoginActivity.class).viewBinding.tvLoginProtocol,
                start(RegisterActivity.class).viewBinding.tvRegisterProtocol, ((DialogAgreementBinding) gate.viewBinding).tvContent};
        for (TextView t : texts) {
            ClickableSpan[] spans = ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class);
            assertEquals(2, spans.length);
            for (ClickableSpan span : spans) {
                span.onClick(t);
                // Each link starts a page activity whose "url" extra points at the configured
                // host.
                String url = shadowOf(app).getNextStartedActivity().getStringExtra("url");
                assertTrue(url, url.startsWith(host() + "col.jsp?id="));
            }
        }
    }

    @Test
    public void feedbackCountsChecksAndSends() {
        Store.User u = newUser();
        login(u);
        click(start(UserCenterActivity.class).viewBinding.llFeedback);
        HelpActivity h = next(HelpActivity.class);
        // The contact field is prefilled with the logged-in user's phone number.
        assertEquals(u.phonenumber, h.viewBinding.etPhone.getText().toString());
        click(h.viewBinding.tvOK);
        assertEquals("请输入反馈内容", toast());
        h.viewBinding.etContent.setText("节拍器声音太小");
        // The counter shows the characters entered out of 300; the content entered here has 7
        // characters.
        assertEquals("7/300", h.viewBinding.tvCount.getText().toString());
        h.viewBinding.etPhone.setText("");
        click(h.viewBinding.tvOK);
        assertEquals("请输入联系方式", toast());
        h.viewBinding.etPhone.setText("13912345678");
        click(h.viewBinding.tvOK);
        waitToast("发送成功");
        // The newest feedback is the last entry in the store's list.
        Map<String, String> sent = server.store.feedback.get(server.store.feedback.size() - 1);
        assertEquals("节拍器声音太小", sent.get("content"));
        assertEquals("13912345678", sent.get("contact"));
        // The server records which user sent the feedback along with its content and contact.
        assertEquals(u.userId, sent.get("appUserId"));
    }

    @Test
    public void vipPlansLeadToAnOrderThatStaysUnpaidUnlessPaid() throws ReflectiveOperationException {
        Store.User u = newUser();
        login(u);
        UserCenterActivity c = start(UserCenterActivity.class);
        click(c.viewBinding.tvVipInfo);
        SelActivationDialog chooser = (SelActivationDialog) ShadowDialog.getLatestDialog();
        // tv2 in the activation chooser leads to the VIP plan list.
        click(((DialogActivationSelBinding) chooser.viewBinding).tv2);
        VipListActivity list = next(VipListActivity.class);
        RecyclerView rv = list.viewBinding.rv;
        // The list is filled from the server asynchronously, so the test waits until all three
        // plan rows are laid out.
        TestSupport.waitUntil(() -> rv.getChildCount() == 3);
        // Before any selection, the price shown is that of the first plan.
        assertEquals("19.9", list.viewBinding.tvPrice.getText().toString());
        ItemVipBinding third = ItemVipBinding.bind(rv.getChildAt(2));
        assertEquals("终身会员", third.tvName.getText().toString());
        assertEquals("399元", third.tvPrice.getText().toString());
        click(third.getRoot());
        assertEquals("399", list.viewBinding.tvPrice.getText().toString());
        click(list.viewBinding.tvOK);
        // Confirming a plan finishes the list and starts the payment screen with the chosen plan
        // in the intent.
        assertTrue(list.isFinishing());
        Intent order = shadowOf(app).getNextStartedActivity();
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, order).setup().get();
        assertEquals("终身会员", pay.viewBinding.tvName.getText().toString());
        assertEquals("399元", pay.viewBinding.tvPrice.getText().toString());
        TestSupport.waitUntil(() -> "未支付".equals(pay.viewBinding.tvStatus.getText().toString()));
        // Only a test pays: the server's order book marks this user's next order paid as it is made.
        Field book = Store.class.getField("orders");
        book.setAccessible(true);
        Map<String, Store.Order> orders = server.store.orders;
        book.set(server.store, new HashMap<String, Store.Order>(orders) {
            @Override
            public Store.Order put(String key, Store.Order o) {
                o.paid = o.userId.equals(u.userId);
                return super.put(key, o);
            }
        });
        try {
            // A second payment screen built from the same intent creates a new order, which the
            // replacement map marks paid.
            PayOrderActivity paid = Robolectric.buildActivity(PayOrderActivity.class, order).setup().get();
            TestSupport.waitUntil(() -> "已支付".equals(paid.viewBinding.tvStatus.getText().toString()));
            // the refresh brings the plan paid for into the user centre
            TestSupport.waitUntil(() -> "已激活：终身会员".equals(c.viewBinding.tvVipInfo.getText().toString()));
        } finally {
            // Restores the original order map even when a wait above fails.
            book.set(server.store, orders);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String newPhone() {
        // Prefix "139" plus 8 digits taken from the microsecond clock plus the counter:
        // 1234567890123 µs with count 1 gives 1234567890124 % 100000000 = 67890124, so
        // "13967890124". Smaller values are zero-padded to 8 digits.
        return String.format("139%08d", (System.nanoTime() / 1000 + ++count) % 100000000L);
    }

    private Store.User newUser() {
        String phone = newPhone();
        // The password "123456" is the one the login helper and the account-login test type in.
        return server.store.addUser("用户" + phone, phone, "123456");
    }

    /** Logs in through the app's own login (UserManager.loginBySMS2). */
    private void login(Store.User u) {
        // A fresh resumed ComponentActivity serves as the context and owner for loginBySMS2, so no
        // screen under test is involved.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // Logs in with the user name as the account, not the phone number.
        UserManager.getInstance().loginBySMS2(owner, owner, u.userName, "123456");
        TestSupport.waitUntil(() -> UserManager.getInstance().isLogin());
    }

    private static String host() {
        // The base URL, set as a system property, that page addresses are built on; assertPage
        // expects host() followed directly by the path.
        return System.getProperty("huoying.server");
    }

    private <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity the app started last must be cls; it is started with the app's intent. */
    private <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent; if nothing was started it returns
        // null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks a second later than anything before (the screens drop clicks within 650 ms). */
    private static void click(View v) {
        // Idling the main looper for one second also runs any delayed main-thread work queued
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when a click listener is set, so clicking a view without
        // one fails the test.
        assertTrue(v.performClick());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) {
        TestSupport.waitUntil(() -> text.equals(toast()));
    }

    @SuppressWarnings("unchecked")
    private static <B> B binding() {
        // The binding's type is inferred from the assignment, so the wrong binding type fails with
        // a ClassCastException there.
        return (B) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
    }

    private static void fill(RegisterActivity r, String name, String password, String phone, String code) {
        r.viewBinding.etUser.setText(name);
        r.viewBinding.etPassword.setText(password);
        r.viewBinding.etPhone.setText(phone);
        r.viewBinding.etTestCode.setText(code);
    }

    private void assertPage(WebActivity web, String title, String path) {
        assertEquals(title, web.viewBinding.title.tvTitle.getText().toString());
        // Checks both the title bar text and the URL the web view last loaded.
        assertEquals(host() + path, shadowOf(web.viewBinding.webView).getLastLoadedUrl());
    }

    /**
     * The WeChat app is not installed here, so its signature cannot be checked: the api that the
     * home screen makes (regToWx) is made without that check.
     */
    private void testWxApi() {
        // Passing false disables the SDK's signature check, so the app can send requests without
        // WeChat installed.
        MainActivity.api = WXAPIFactory.createWXAPI(app, "YOUR_WX_APP_ID", false);
    }

    private void assertAuthRequestSent() {
        // The app's WeChat login or bind sends an intent to WeChat's package, and the test
        // intercepts it here.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WX, request.getComponent().getPackageName());
        // The SDK request is rebuilt from the intent extras to confirm it asks for the user-info
        // scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);
    }

    /** WeChat's answer to the auth request, sent to the app's callback screen as WeChat sends it. */
    private void wxAnswer(String code) {
        // A successful auth response carrying the given code, from which the server derives the
        // openid "wx-" + code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Wraps the app so that the sender reports WeChat's package name, as a real answer from
        // WeChat would.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WX;
            }
        };
        // send starts the app's callback activity; the intent it started is taken from the shadow
        // below.
        assertTrue(MMessageActV2.send(wechat, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The SDK's message-token extra is added before WXEntryActivity is built from the intent.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The callback screen must handle the answer and finish during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }
}
