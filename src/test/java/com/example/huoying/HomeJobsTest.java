/*
 * Drives the home screen under Robolectric against the in-process test API server. It checks the
 * agreement gate, the date and lunar display, notices and banner, and the tiles' login, activation
 * and permission gates. It also covers token upkeep, the user service's kick-out, voice commands
 * and receiver registration. Every test runs after TestSupport.reset, and most open home through
 * startHome and log in through UserManager, so the app's own network path runs. Answers arrive on
 * other threads, so assertions on them go through TestSupport.waitUntil, which idles the main
 * looper. Tests change the seeded user's server record, and its VIP fields are reset after each
 * test.
 */
package com.example.huoying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.example.huoying.databinding.ActivityLogin2Binding;
import com.example.huoying.databinding.DialogAgreementBinding;
import com.example.huoying.databinding.DialogPermissionBinding;
import com.google.gson.JsonObject;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.norbenor.base.BaseDialog;
import com.norbenor.event.AiUiEvent;
import com.google.gson.Gson;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.UserInfoBean;
import com.norbenor.server.UserServer;
import com.norbenor.ui.AppsActivity;
import com.norbenor.ui.LoginActivity;
import com.norbenor.ui.MusicActivity;
import com.norbenor.ui.PuActivity;
import com.norbenor.ui.RequestAty;
import com.norbenor.ui.UserCenterActivity;
import com.norbenor.ui.VideoActivity;
import com.norbenor.ui.dialog.AgreementDialog;
import com.norbenor.utils.AiUiMessageUtil;
import com.norbenor.utils.LunarCalender;
import com.norbenor.utils.MmkvManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import apiserver.Store;

/** The home screen (MainActivity) and the app-wide jobs it runs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Account of the seeded server user; user() looks the record up by it, and login sends it with
     * a fixed code.
     */
    private static final String PHONE = "13800000000";
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by startHome; visitAndReturn drives this controller's lifecycle, so it only works after
     * startHome.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        // Runs before the server lookup and before any activity is built, so this test's screens
        // start from dropped singletons and fresh storage.
        TestSupport.reset();
        TestSupport.server();
        // Robolectric has no shared storage until one is added (Environment.isExternalStorageManager needs it).
        ShadowEnvironment.addExternalDir("sd");
    }

    @After
    public void restoreSeedUser() {
        // The store outlives each test, so the fields a test may have raised go back to vipType 0
        // and an empty vipTime for the next one.
        user().vipType = 0;
        user().vipTime = "";
    }

    private static Store.User user() {
        // Looked up on each call; tests write vipType and vipTime through it before the app next
        // asks the server.
        return TestSupport.server().store.findByAccount(PHONE);
    }

    /** The home screen once the agreement was given, as the launcher starts it. */
    private MainActivity startHome() {
        // Without this flag MainActivity first shows the agreement dialog; with it, setup() runs
        // straight to the resumed home screen.
        MmkvManager.put("open_agreement", true);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return home.get();
    }

    /** Logs in through the app's own path; vipType is what the server holds for the user. */
    private static void login(MainActivity activity, int vipType) {
        // Written to the server record before the request, so the login answer carries this
        // activation state.
        user().vipType = vipType;
        UserManager.getInstance().loginBySMS2(activity, activity, PHONE, "123456");
        // Login ends on another thread; this idles the main looper until UserManager reports it,
        // and fails after 10 s.
        TestSupport.waitUntil(() -> UserManager.getInstance().isLogin());
    }

    private void grantPermissions(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Granting all three lets the media tiles get past their permission checks, leaving only login
     * and activation to decide.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** The screen started by the last click, or null. */
    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call reports only a screen
        // started since the previous call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The user opens the apps screen from its tile and comes back home. */
    private void visitAndReturn() {
        // The click only queues an intent; Robolectric starts nothing, so the apps screen is built
        // from that intent here.
        home.get().viewBinding.ivYingyong.performClick();
        ActivityController<AppsActivity> other = Robolectric.buildActivity(AppsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Lifecycle steps in device order: home stops behind the other screen, the other pauses,
        // home restarts and resumes, and only then is the other destroyed; the token and cache
        // tests depend on home's restart path.
        home.pause().stop();
        other.pause();
        home.restart().start().resume();
        other.stop().destroy();
    }

    private static int tokenChecks() {
        // Requests the server recorded for the token check endpoint; 0 before the first one.
        return TestSupport.server().hits.getOrDefault("GET /prod-api/auth/isLogin", 0);
    }

    private static File voiceAssets() {
        // Present only after the voice assets were copied to shared storage; the permission tests
        // use it to tell whether the copy ran.
        return new File(Environment.getExternalStorageDirectory(), "AIUI/vtn/vtn.ini");
    }

    private static int agreementDialogs() {
        // getShownDialogs keeps dismissed dialogs too, so this counts every agreement dialog shown
        // during the test.
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += dialog instanceof AgreementDialog ? 1 : 0;
        }
        return n;
    }

    private static DialogPermissionBinding permissionDialog() {
        // Valid only right after a click that raised a permission dialog; any other latest dialog
        // makes the cast fail.
        return (DialogPermissionBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
    }

    // ------------------------------------------------------------------ 1. agreement gate

    @Test
    public void agreementGateClosesOnCancelAndIsAskedOnlyUntilAgreed() {
        // Nothing is stored after reset, so the first launch shows the agreement dialog.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog asked = ShadowDialog.getLatestDialog();
        ((DialogAgreementBinding) ((BaseDialog<?>) asked).viewBinding).cancel.performClick();
        // Cancelling finishes the screen, stores no consent and starts no service.
        assertTrue(first.isFinishing());
        assertFalse(MmkvManager.get("open_agreement", false));
        assertNull(shadowOf(app).getNextStartedService());
        // firstTime is written even when the user refuses; the later launch must keep this value
        // rather than overwrite it.
        String firstTime = MmkvManager.get("firstTime", "");
        assertFalse(firstTime.isEmpty());

        // No consent was saved, so a second launch asks again with a new dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog askedAgain = ShadowDialog.getLatestDialog();
        assertTrue(askedAgain != asked);
        ((DialogAgreementBinding) ((BaseDialog<?>) askedAgain).viewBinding).confirm.performClick();
        assertTrue(MmkvManager.get("open_agreement", false));
        // Confirming saves consent and starts UserServer.
        assertEquals(UserServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(firstTime, MmkvManager.get("firstTime", ""));

        // With consent saved, a third launch shows no further agreement dialog, does not finish
        // and still starts the service.
        int agreementsAsked = agreementDialogs();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(agreementsAsked, agreementDialogs());
        assertFalse(next.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    // ------------------------------------------------------------------ 2. clock and dates

    @Test
    public void homeShowsTodayWithItsLunarDate() {
        MainActivity activity = startHome();
        // Expected text comes from the same default Calendar the screen reads, so the check holds
        // on any day; Calendar.MONTH counts from 0, hence the +1.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        assertEquals(year + "年", activity.viewBinding.tvTimeYear.getText().toString());
        assertEquals(month + "月" + day + "日", activity.viewBinding.tvTimeMonth.getText().toString());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so DAY_OF_WEEK - 1 indexes this
        // Sunday-first table; a Wednesday is 4 and picks week[3].
        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        assertEquals(week[now.get(Calendar.DAY_OF_WEEK) - 1], activity.viewBinding.tvTimeWeek.getText().toString());
        // Checked against LunarCalender itself; its mapping is pinned by the next test.
        assertEquals(new LunarCalender().getLunarString(year, month, day), activity.viewBinding.tvTimeLunar.getText().toString());
        // The minute clock must use a 24-hour hours-and-minutes pattern.
        assertEquals("HH:mm", activity.viewBinding.tvTimeMinute.getFormat24Hour().toString());
    }

    @Test
    public void lunarCalendarFollowsTheChineseCalendar() {
        LunarCalender lunar = new LunarCalender();
        // Fixed dates at the hard edges: a lunar new year and the eve before it, month starts just
        // before and inside a leap month, a leap month decades back and new years further ahead.
        assertEquals("正月初一", lunar.getLunarString(2024, 2, 10));
        assertEquals("腊月三十", lunar.getLunarString(2024, 2, 9));
        assertEquals("八月十五", lunar.getLunarString(2024, 9, 17));
        assertEquals("闰二月初一", lunar.getLunarString(2023, 3, 22));
        assertEquals("二月初一", lunar.getLunarString(2023, 2, 20));
        assertEquals("闰六月初一", lunar.getLunarString(1987, 7, 26));
        assertEquals("正月初一", lunar.getLunarString(2027, 2, 6));
        assertEquals("正月初一", lunar.getLunarString(2030, 2, 3));
        assertEquals("七月初一", lunar.getLunarString(2012, 8, 17));
    }

    // ------------------------------------------------------------------ 3. notices, 4. banner

    @Test
    public void noticesThatCannotBeReadToast() {
        List<JsonObject> notices = TestSupport.server().store.notices;
        // A notice whose title is an object, not text, so reading the notice list fails and the
        // screen must toast and show no notice text.
        JsonObject broken = new JsonObject();
        broken.add("noticeTitle", new JsonObject());
        notices.add(broken);
        // The store is shared across tests in the JVM, so the broken notice is removed even when
        // an assertion fails.
        try {
            MainActivity activity = startHome();
            TestSupport.waitUntil(() -> "获取首页信息失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, activity.viewBinding.tvGonggao.getText().length());
        } finally {
            notices.remove(broken);
        }
    }

    @Test
    public void bannerShowsOneSlidePerBanner() {
        MainActivity activity = startHome();
        // Slide URLs are built from the huoying.server setting, the banner path and each banner's
        // id; as a set, duplicate ids count once.
        Set<String> expected = new HashSet<>();
        for (JsonObject banner : TestSupport.server().store.banners) {
            expected.add(System.getProperty("huoying.server") + "files/banner/" + banner.get("id").getAsString() + ".png");
        }
        // One indicator dot per slide, so this waits until every banner has been loaded.
        TestSupport.waitUntil(() -> activity.viewBinding.slider.getPagerIndicator().getChildCount() == expected.size());
        List<String> shown = new ArrayList<>();
        // Walks twice round the slider: the first pass must cover every banner and the second must
        // repeat it in the same order, so the slider wraps and holds no extra slides; with 3
        // banners, 6 URLs are read and shown[0..3) must equal shown[3..6).
        for (int i = 0; i < expected.size() * 2; i++) {
            shown.add(activity.viewBinding.slider.getCurrentSlider().getUrl());
            activity.viewBinding.slider.moveNextPosition(false);
        }
        assertEquals(expected, new HashSet<>(shown));
        assertEquals(shown.subList(0, expected.size()), shown.subList(expected.size(), shown.size()));
    }

    // ------------------------------------------------------------------ 5. tiles

    @Test
    public void tilesOpenUserCentreAppsAndRequestsBehindTheLogin() {
        MainActivity activity = startHome();
        // User centre and apps open without a login.
        activity.viewBinding.ivGeren.performClick();
        assertEquals(UserCenterActivity.class.getName(), nextStarted());
        activity.viewBinding.ivYingyong.performClick();
        assertEquals(AppsActivity.class.getName(), nextStarted());
        // The request tile leads to the login screen until the user is logged in, then to
        // RequestAty.
        activity.viewBinding.ivQiupu.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        login(activity, 0);
        activity.viewBinding.ivQiupu.performClick();
        assertEquals(RequestAty.class.getName(), nextStarted());
    }

    @Test
    public void mediaTilesAskForLoginThenActivationThenOpen() {
        // Permissions are granted first so only login and activation decide where the tiles lead.
        grantPermissions(ALL);
        MainActivity activity = startHome();
        activity.viewBinding.fl3.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());

        // Logged in with vipType 0, the accompaniment tile toasts and starts nothing.
        login(activity, 0);
        activity.viewBinding.ivBanzou.performClick();
        assertEquals("请先激活", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Activation is set on the server; refreshUserInfo fetches it and waitUntil holds the
        // clicks until UserManager reports VIP.
        user().vipType = 1;
        user().vipTime = "2099-01-01 00:00:00";
        UserManager.getInstance().refreshUserInfo();
        TestSupport.waitUntil(() -> UserManager.getInstance().isVip());
        activity.viewBinding.fl3.performClick();
        assertEquals(VideoActivity.class.getName(), nextStarted());
        activity.viewBinding.ivBanzou.performClick();
        assertEquals(MusicActivity.class.getName(), nextStarted());
        activity.viewBinding.ivTupu.performClick();
        assertEquals(PuActivity.class.getName(), nextStarted());
    }

    @Test
    public void aTermThatHasEndedIsNoLongerActive() {
        grantPermissions(ALL);
        // the login kept from an earlier run of the app, whose timed VIP has since ended
        TestSupport.server().store.tokens.put("kept", user().userId);
        // The server accepts token "kept" for the user, and the app finds that token plus a cached
        // user record with vipType 1 but a vipTime in the past.
        MmkvManager.put("user_token", "kept");
        MmkvManager.put("adlajdlfj", new Gson().fromJson("{\"userId\":\"1\",\"userName\":\"演示用户\","
                + "\"vipType\":1,\"vipTime\":\"2000-01-01 00:00:00\"}", UserInfoBean.class));
        MainActivity activity = startHome();
        // vipType alone is not enough: the ended term makes the tile refuse.
        activity.viewBinding.ivTupu.performClick();
        assertEquals("请先激活", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // ------------------------------------------------------------------ 6. permissions and the voice assets

    @Test
    public void missingPermissionsAreAskedForBeforeTheTilesOpen() {
        // vipType 2 passes activation, but nothing is granted, so each media tile stops at the
        // permission dialog.
        MainActivity activity = startHome();
        login(activity, 2);
        activity.viewBinding.ivTupu.performClick();
        assertNull(nextStarted());
        // The picture tile needs the camera; OK in its dialog requests CAMERA.
        assertTrue(permissionDialog().tvContent.getText().toString().contains("相机的权限"));
        permissionDialog().tvOk.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so nextStarted in the next step sees only what that step starts.
        shadowOf(app).clearNextStartedActivities();

        // The video tile needs storage; its request starts with READ_EXTERNAL_STORAGE.
        activity.viewBinding.fl3.performClick();
        assertNull(nextStarted());
        assertTrue(permissionDialog().tvContent.getText().toString().contains("文件读写的权限"));
        permissionDialog().tvOk.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).clearNextStartedActivities();

        // Once everything is granted, the tile opens and the voice assets exist afterwards.
        grantPermissions(ALL);
        activity.viewBinding.ivTupu.performClick();
        assertEquals(PuActivity.class.getName(), nextStarted());
        assertTrue(voiceAssets().exists());
    }

    @Test
    public void allFilesAccessIsAskedAndTheVoiceAssetsCopiedWhenTheUserComesBack() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        String allFiles = "android:manage_external_storage";
        // Refusing the all-files app-op makes the video tile raise the compatibility dialog
        // instead of opening.
        shadowOf(appOps).setMode(allFiles, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = startHome();
        login(activity, 2);
        activity.viewBinding.fl3.performClick();
        assertNull(nextStarted());
        assertEquals("兼容SDK", permissionDialog().tvInfo.getText().toString());
        permissionDialog().tvOk.performClick();
        // OK opens the system settings page for all-files access for a result; no assets are
        // copied yet.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertFalse(voiceAssets().exists());

        // The settings screen answers RESULT_CANCELED whatever the user chose there.
        shadowOf(appOps).setMode(allFiles, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Delivering the result makes the screen check access again, and the copy runs although
        // the code is RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(voiceAssets().exists());
    }

    // ------------------------------------------------------------------ 7. logged-in upkeep

    @Test
    public void loggedInHomeCachesBoughtTypesAndLosesTheLoginWhenTheTokenIsRefused() {
        MainActivity activity = startHome();
        // Logged out, the user line shows the not-logged-in label; after login it shows the
        // server's user name.
        assertEquals("-未登录", activity.viewBinding.tvUserDes.getText().toString());
        login(activity, 2);
        assertEquals("-" + user().userName, activity.viewBinding.tvUserDes.getText().toString());

        // Returning home must cache the training types under a key made from the user id.
        visitAndReturn();
        String key = "asdf_local" + user().userId;
        TestSupport.waitUntil(() -> !MmkvManager.get(key, "").isEmpty());
        // Each training type on the server must appear by id in the cached JSON text.
        for (JsonObject type : TestSupport.server().store.trainTypes) {
            assertTrue(MmkvManager.get(key, "").contains("\"id\":\"" + type.get("id").getAsString() + "\""));
        }

        Store store = TestSupport.server().store;
        // Every token of this user is removed from the server map under the store's monitor.
        synchronized (store) {
            store.tokens.values().removeIf(user().userId::equals);
        }
        // 10 s of main-looper time lets a token check run; the refused token must log the user out
        // and reset the label.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        TestSupport.waitUntil(() -> !UserManager.getInstance().isLogin());
        assertEquals("-未登录", activity.viewBinding.tvUserDes.getText().toString());
    }

    @Test
    public void tokenIsRefreshedOnceEveryTenSecondsAfterReturningHome() throws InterruptedException {
        MainActivity activity = startHome();
        login(activity, 0);
        // Baseline taken after login, so only checks caused by returning home are counted.
        int before = tokenChecks();
        visitAndReturn();
        visitAndReturn();
        // Two returns give one immediate check each, and 30 s of looper time gives checks at 10,
        // 20 and 30 s: 2 + 3 = 5.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // one check on each return, then one every 10 s
        TestSupport.waitUntil(() -> tokenChecks() >= before + 5);
        Thread.sleep(300);  // the checks of a second loop would have arrived by now
        // Exactly 5: a timer left over from the first return would add three more over the same 30
        // s.
        assertEquals(before + 5, tokenChecks());
    }

    // ------------------------------------------------------------------ 8. kick-out

    @Test
    public void userServerStartedByTheAppKicksOutWhenActivationIsLost() {
        MainActivity activity = startHome();
        // Robolectric records started services without running them, so UserServer is built from
        // that intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UserServer.class.getName(), service.getComponent().getClassName());
        // Creating and starting the service schedules its check; advancing the clock by
        // UserServer.Delay_check below makes the check run.
        Robolectric.buildService(UserServer.class, service).create().startCommand(0, 1);
        login(activity, 2);
        activity.viewBinding.ivYingyong.performClick();
        // An apps screen is open above home when activation is lost.
        Activity apps = Robolectric.buildActivity(AppsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // With activation gone on the server, the next check must toast, finish the apps screen,
        // keep home alive and log the user out.
        user().vipType = 0;
        ShadowSystemClock.advanceBy(Duration.ofMillis(UserServer.Delay_check));
        TestSupport.waitUntil(() -> "未通过联网激活检测，请检查网络和激活状态".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apps.isFinishing());
        assertFalse(activity.isFinishing());
        assertEquals("-未登录", activity.viewBinding.tvUserDes.getText().toString());
    }

    // ------------------------------------------------------------------ 9. voice

    /** Catches the commands that reach the players and lists. */
    public static class Commands {
        final List<AiUiEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(AiUiEvent event) {
            events.add(event);
        }
    }

    @Test
    public void voiceButtonListensAndTheResultBecomesACommand() throws Exception {
        MainActivity activity = startHome();
        // Before login, the voice button leads to the login screen.
        activity.viewBinding.imageVoice.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());

        // The video player asks for voice with AiUiEvent(100).
        login(activity, 0);
        // Event type 100 asks home to start listening, which shows the listening toast.
        AiUiEvent ask = new AiUiEvent();
        ask.setEventType(100);
        EventBus.getDefault().post(ask);
        ShadowLooper.idleMainLooper();
        assertEquals("小火正在听..", ShadowToast.getTextOfLatestToast());

        // The voice service hands its listener a result: the JSON under data[0].content[0].cnt_id.
        java.lang.reflect.Field agentField = MainActivity.class.getDeclaredField("mAIUIAgent");
        // The agent and its listener are private, so they are reached by reflection to feed in a
        // result.
        agentField.setAccessible(true);
        Object agent = agentField.get(activity);
        java.lang.reflect.Field listenerField = agent.getClass().getDeclaredField("listener");
        listenerField.setAccessible(true);
        Commands commands = new Commands();
        EventBus.getDefault().register(commands);
        Bundle data = new Bundle();
        // The result bytes sit in the bundle under key "0", and the info JSON points
        // data[0].content[0].cnt_id at that key.
        data.putByteArray("0", "{\"sub\":\"nlp\",\"nlp\":{\"text\":\"搜索茉莉花\"}}".getBytes(StandardCharsets.UTF_8));
        String info = "{\"data\":[{\"params\":{\"sub\":\"nlp\"},\"content\":[{\"cnt_id\":\"0\"}]}]}";
        ((AIUIListener) listenerField.get(agent)).onEvent(new AIUIEvent(1, 0, 0, info, data));
        // The spoken "search" phrase becomes one command of type 1 whose info is only the search
        // term, with the prefix removed.
        ShadowLooper.idleMainLooper();
        assertEquals(1, commands.events.size());
        assertEquals(1, commands.events.get(0).getEventType());
        assertEquals("茉莉花", commands.events.get(0).getInfo());

        // The button asks again: the same agent goes on listening.
        activity.viewBinding.imageVoice.performClick();
        // A second click keeps the same agent and, logged in, starts no screen.
        assertSame(agent, agentField.get(activity));
        assertNull(nextStarted());
    }

    @Test
    public void spokenWordsAndIntentsMapToThePlayerCommands() throws Exception {
        // Inputs are checked in order and map to 9, 8, 1, 2, 7 and 5; the last greeting maps to
        // none, so 7 inputs give 6 events.
        Commands commands = new Commands();
        EventBus.getDefault().register(commands);
        String[] said = {"{\"text\":\"暂停播放\"}", "{\"text\":\"播放\"}", "{\"text\":\"播放送别。\"}",
                "{\"text\":\"音画同步\"}", "{\"text\":\"打开投屏\"}",
                "{\"intent\":{\"text\":\"x\",\"semantic\":[{\"intent\":\"PITCH\"}]}}", "{\"text\":\"你好\"}"};
        for (String nlp : said) {
            AiUiMessageUtil.getUtil().checkMessage(new JSONObject("{\"nlp\":" + nlp + "}"));
        }
        int[] types = new int[commands.events.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = commands.events.get(i).getEventType();
        }
        assertEquals("[9, 8, 1, 2, 7, 5]", java.util.Arrays.toString(types));
        // For "play" followed by a title, the info keeps the title without the prefix and the
        // trailing full stop.
        assertEquals("送别", commands.events.get(2).getInfo());
    }

    // ------------------------------------------------------------------ 10. WeChat registration

    @Test
    public void homeRegistersWithWeChatForTheLoginScreen() {
        // Home must set the static api and register a receiver for the refresh action before the
        // login screen uses it.
        startHome();
        assertNotNull(MainActivity.api);
        boolean registered = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            registered |= receiver.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        }
        assertTrue(registered);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityLogin2Binding binding = login.viewBinding;
        // With the box ticked, the login button must not close the login screen.
        binding.checkBox.setChecked(true);
        binding.ivLoginWx.performClick();
        assertFalse(login.isFinishing());
    }
}
