/*
 * Robolectric tests that drive the score-request board, the add-request and own-requests dialogs,
 * the VIP-gated training centre, the installed-apps screen and the search screen, each entered by
 * clicking the same home-screen tile the app uses. Before each test, setUp takes the in-process
 * ApiServer, makes the seed user non-VIP and builds MainActivity. Tests then change `server.store`
 * records directly and use `TestSupport.waitUntil` to wait for the app's asynchronous network
 * answers. Started screens are read back through `next()` and built with Robolectric from the
 * captured intent. List rows are read with `text`, which scrolls and settles first so that a view
 * holder exists.
 */
package com.norbenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.MainActivity;
import com.example.huoying.R;
import com.example.huoying.TestSupport;
import com.example.huoying.databinding.DialogConfirmBinding;
import com.example.huoying.databinding.DialogMyrequestBinding;
import com.example.huoying.databinding.DialogMyrequestaddBinding;
import com.example.huoying.databinding.FragmentTrainingBinding;
import com.norbenor.base.BaseDialog;
import com.norbenor.base.BaseFragment;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.ui.dialog.CDKDialog;
import com.norbenor.ui.dialog.MyRequestAddDialog;
import com.norbenor.ui.dialog.MyRequestDialog;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.MmkvManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;

/** Score requests (board, add, mine), training centre, apps and search, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class TrainingRequestJobsTest {
    /**
     * The one Application of the run; `shadowOf(app)` exposes the queue of started activities and
     * the shadow package manager used by `install`.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * The live store record of the seed account; tests change its fields (vipType, helps) so that
     * the server's next answer differs.
     */
    private Store.User user;
    /**
     * Built fully (create, start, resume) in setUp; its tiles are the entry point for every screen
     * tested here.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        // Called before the server is fetched and before any activity is built, so each test
        // starts from the state it leaves.
        TestSupport.reset();
        server = TestSupport.server();
        user = server.store.findByAccount("13800000000");
        // Every test starts non-VIP; the training-centre test raises this later to see the tile's
        // gate switch.
        user.vipType = 0;
        // Stored before MainActivity is built, so the value is already present during the
        // activity's setup.
        MmkvManager.put("open_agreement", true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void requestBoardBehindLoginListsPagesAndPraises() {
        // While logged out, the 求谱 tile must not open the board; the next started screen is the
        // login screen instead.
        home.viewBinding.ivQiupu.performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        login();
        // The user's own request with an old creation time, so it ranks high only by reward and
        // never counts as the newest.
        Store.Help top = addHelp(user.userId, "2000-01-01 00:00:00");
        // The reward is raised and the extra rows are added while holding the store's monitor, as
        // one step relative to any other code that locks it.
        synchronized (server.store) {
            // Raises top above every row, itself included. Example: if the best other reward is 7
            // and top starts at 0, the loop leaves it at 9. The loop below then pads the list to
            // 31 rows, so the board has one full 30-row page and more.
            for (Store.Help h : server.store.helps) top.integral = Math.max(top.integral, h.integral + 1);
            while (server.store.helps.size() <= 30) addHelp("", "2000-01-01 00:00:00");
        }
        RequestAty board = open();
        RecyclerView hot = list(board, 0);
        // The first page holds exactly 30 rows even though the store holds more.
        TestSupport.waitUntil(() -> hot.getAdapter().getItemCount() == 30);
        // Top's strictly highest reward puts it first on the hot list.
        assertEquals(top.musicName, text(hot, 0, R.id.tv_name));
        assertEquals(String.valueOf(top.integral), text(hot, 0, R.id.tv_reward));

        // Clicking a row opens a confirmation dialog; its OK button sends the praise.
        hot.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((DialogConfirmBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding).tvOk.performClick();
        TestSupport.waitUntil(() -> "助力成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the praise, the row still shows the store record's reward.
        assertEquals(String.valueOf(top.integral), text(hot, 0, R.id.tv_reward));
        assertTrue(top.praisedBy.contains(user.userId));

        // scrollToEnd settles, then flings far past the last row, so the list stops at its end and
        // asks for page 2.
        scrollToEnd(hot);   // the next page, appended
        int total = server.store.helps.size();
        // Page 2 is appended, not swapped in: with 31 rows the list grows to 31, and it never
        // grows past two pages of 30.
        TestSupport.waitUntil(() -> hot.getAdapter().getItemCount() == Math.min(total, 60));

        board.viewBinding.ll2.performClick();   // the newest first
        RecyclerView latest = list(board, 1);
        TestSupport.waitUntil(() -> latest.getAdapter().getItemCount() > 0);
        // The newest row by creation time, with ties broken by the larger helpId; all padded rows
        // share one time, so the id decides among them.
        Store.Help newest = server.store.helps.stream().max(Comparator.comparing((Store.Help h) -> h.createTime)
                .thenComparingLong(h -> h.helpId)).get();
        assertEquals(newest.musicName, text(latest, 0, R.id.tv_name));
    }

    @Test
    public void addRequestChecksFieldsSendsAllAndTheNewListShowsIt() {
        login();
        RequestAty board = open();
        board.viewBinding.ll3.performClick();
        // The last dialog shown is the add dialog that ll3 opened.
        MyRequestAddDialog dialog = (MyRequestAddDialog) ShadowDialog.getLatestDialog();
        DialogMyrequestaddBinding b = dialog.viewBinding;
        // With every field empty, the first check to fail is the one on the type field.
        b.tvConfirm.performClick();
        assertEquals("请输入曲谱类型", ShadowToast.getTextOfLatestToast());
        // The nanosecond suffix makes the name unique to this run, so the store record and the
        // list row can only be this request.
        String name = "梁祝" + System.nanoTime();
        b.etType.setText("民乐");
        b.etName.setText(name);
        b.etAuthor.setText("何占豪");
        b.tvConfirm.performClick();
        // Type, name and author are filled but the mode is not, so the checks run in field order
        // and stop at the mode.
        assertEquals("请输入调式类型", ShadowToast.getTextOfLatestToast());
        b.etMode.setText("D调");
        b.etReward.setText("5");
        b.tvConfirm.performClick();
        // The dialog closes only after the server accepts the request.
        TestSupport.waitUntil(() -> !dialog.isShowing());
        assertEquals("登记成功!", ShadowToast.getTextOfLatestToast());
        // A new request is appended, so the newest store record is the last element.
        Store.Help added = server.store.helps.get(server.store.helps.size() - 1);
        // The six fields are joined into one string, so a single failed assertion shows every
        // mismatch at once.
        assertEquals(name + "|民乐|何占豪|D调|5|" + user.userId, added.musicName + "|" + added.musicType + "|"
                + added.author + "|" + added.mode + "|" + added.integral + "|" + added.userId);

        board.viewBinding.ll2.performClick();
        RecyclerView latest = list(board, 1);
        TestSupport.waitUntil(() -> latest.getAdapter().getItemCount() > 0);
        // The newest-first page lists the fresh request at the top.
        assertEquals(name, text(latest, 0, R.id.tv_name));
    }

    @Test
    public void myRequestsArePagedWithoutRepeats() {
        login();
        synchronized (server.store) {
            // 31 of the user's own rows, so there are at least 31 and a second page exists.
            for (int i = 0; i < 31; i++) addHelp(user.userId, "2001-01-01 00:00:00");
        }
        // Counted after seeding, so rows the store already held for this user are included.
        long mine = server.store.helps.stream().filter(h -> user.userId.equals(h.userId)).count();
        open().viewBinding.ll4.performClick();
        // Searches every shown dialog rather than the latest, in case another dialog was shown
        // after this one.
        MyRequestDialog dialog = shown(MyRequestDialog.class);
        RecyclerView rv = ((DialogMyrequestBinding) dialog.viewBinding).rv;
        // The first page stops at 30 rows.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 30);
        scrollToEnd(rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() >= Math.min(mine, 60));
        // The extra idle lets any late second answer arrive before the exact count is checked.
        settle();
        // Exactly min(mine, 60): with 31 own rows the list holds 31, and a page appended twice
        // would push the count past that.
        assertEquals(Math.min(mine, 60), rv.getAdapter().getItemCount());
    }

    @Test
    public void trainingCentreBehindVipAlbumsSearchAndCourseCheck() {
        login();
        home.viewBinding.ivPeixun.performClick();
        // Logged in but not VIP, the tile shows a toast and starts no screen.
        assertEquals("请先激活", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        user.vipType = 2;
        // vipType is changed in the store, so the app must fetch the user again before isVip turns
        // true.
        UserManager.getInstance().refreshUserInfo();
        TestSupport.waitUntil(() -> UserManager.getInstance().isVip());
        home.viewBinding.ivPeixun.performClick();
        TrainingAty training = Robolectric.buildActivity(TrainingAty.class, next()).setup().get();
        training.viewBinding.tv4.performClick();   // 使用说明 = course type "4"
        // Finds the training fragment whose "type" argument is "4"; each tab page is told apart by
        // that argument.
        FragmentTrainingBinding page = trainingPage(training, "4");
        TestSupport.waitUntil(() -> page.rv.getAdapter().getItemCount() == 1);
        assertEquals("名曲精讲", text(page.rv, 0, R.id.tv_name));

        page.et.setText("呼吸");
        page.btn.performClick();
        // The search result goes to the page's second list, netRv, while rv keeps the albums.
        TestSupport.waitUntil(() -> page.netRv.getAdapter().getItemCount() == 1);
        assertEquals("腹式呼吸练习", text(page.netRv, 0, R.id.tv_name));
        page.et.setText("没有这门课");   // a search that finds nothing empties the list
        page.btn.performClick();
        TestSupport.waitUntil(() -> page.netRv.getAdapter().getItemCount() == 0);
        // An empty result shows the page's empty view.
        assertEquals(View.VISIBLE, page.netEmpty.getRoot().getVisibility());

        // The row view is kept to be clicked again after the server stops granting the course.
        View album = page.rv.findViewHolderForAdapterPosition(0).itemView;
        album.performClick();   // VIP owns the course
        // The course check is a network call, so the detail screen starts only after its answer.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = next();
        assertEquals(PxVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started screen gets the album bean as a Serializable under "data".
        assertEquals("14", ((VideoAlbumBean) detail.getSerializableExtra("data")).getId());

        user.vipType = 0;   // the server no longer grants the course: the check stays in force
        // Waits 700 ms so the second click on the same row gets past the 650 ms click filter.
        settle();
        album.performClick();
        // When the server refuses the course, the album click shows CDKDialog instead of opening
        // the detail screen.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CDKDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next());
    }

    /** The course check answering after the training centre was left opens nothing (and does not crash). */
    @Test
    public void courseCheckAnsweredAfterLeavingTheTrainingCentreOpensNothing() {
        login();
        user.vipType = 2;
        UserManager.getInstance().refreshUserInfo();
        TestSupport.waitUntil(() -> UserManager.getInstance().isVip());
        home.viewBinding.ivPeixun.performClick();
        // The controller is kept so the training screen can be taken through pause, stop and
        // destroy while the check is still pending.
        ActivityController<TrainingAty> training = Robolectric.buildActivity(TrainingAty.class, next()).setup();
        training.get().viewBinding.tv4.performClick();
        FragmentTrainingBinding page = trainingPage(training.get(), "4");
        TestSupport.waitUntil(() -> page.rv.getAdapter().getItemCount() == 1);
        // Lets layout and the click filter pass before the row is clicked.
        settle();
        page.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Destroys the screen before the course check has answered.
        training.pause().stop().destroy();
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());   // the answer has come
        // The answer arrived after the screen was gone, and no detail screen was started.
        assertNull(next());
    }

    @Test
    @Config(shadows = ScanThread.class)
    public void appsListsUserAppsOffTheUiThreadAndLaunchesThem() {
        // Static fields live across tests, so the recorded thread is cleared before the screen
        // scans.
        ScanThread.thread = null;
        // A user app: flags 0, with a launcher activity.
        ComponentName tuner = install("com.example.tuner", "调音器", 0);
        // Marked FLAG_SYSTEM, so the apps list must leave it out.
        install("com.example.settings", "系统设置", ApplicationInfo.FLAG_SYSTEM);
        home.viewBinding.ivYingyong.performClick();
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, next()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the scan starts 300 ms after the screen
        // Waits both for the scan to have run (the shadow recorded a thread) and for its results
        // to reach the adapter.
        TestSupport.waitUntil(() -> ScanThread.thread != null && apps.viewBinding.rv.getAdapter().getItemCount() > 0);
        assertNotNull(ScanThread.thread);
        // The package scan ran on a thread other than the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), ScanThread.thread);
        RecyclerView rv = apps.viewBinding.rv;
        settle();
        List<String> names = new ArrayList<>();
        View tile = null;
        // Collects every row's name and keeps the tuner's row view, so the assertion messages can
        // show the whole list.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(text(rv, i, R.id.tv_name));
            if ("调音器".equals(names.get(i))) tile = rv.findViewHolderForAdapterPosition(i).itemView;
        }
        assertFalse(names.toString(), names.contains("系统设置"));
        assertNotNull(names.toString(), tile);
        // The tile shows an icon for the app.
        assertNotNull(((ImageView) tile.findViewById(R.id.iv_logo)).getDrawable());
        tile.performClick();
        // Clicking the tile starts the launcher activity that `install` registered.
        assertEquals(tuner, next().getComponent());
    }

    @Test
    public void searchScreenOpensWithItsTitle() {
        home.viewBinding.ivSearch.performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next()).setup().get();
        // The search screen's title bar shows 搜索.
        assertEquals("搜索", search.viewBinding.title.tvTitle.getText().toString());
    }

    /** Records the thread that scans the installed packages. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ScanThread extends ShadowApplicationPackageManager {
        /**
         * Volatile because the scan thread writes it and the test thread reads it.
         */
        static volatile Thread thread;

        @Implementation
        @Override
        public List<PackageInfo> getInstalledPackages(int flags) {
            // Records the caller's thread, then answers as the ordinary shadow would.
            thread = Thread.currentThread();
            return super.getInstalledPackages(flags);
        }
    }

    /**
     * Registers a package under the given label and flags, together with a launcher activity `pkg
     * + ".Main"` whose filter has MAIN and LAUNCHER. A query for launchable apps then finds it.
     * The returned component is what a tap on its tile should start.
     */
    private ComponentName install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    private void login() {
        // The home screen is passed as both arguments; the login finishes asynchronously, so the
        // test waits until UserManager reports a login.
        UserManager.getInstance().loginBySMS2(home, home, "13800000000", "123456");
        TestSupport.waitUntil(() -> UserManager.getInstance().isLogin());
    }

    /** The board as the home screen's 求谱 tile opens it (logged in). */
    private RequestAty open() {
        home.viewBinding.ivQiupu.performClick();
        // The board is built from the intent the tile started, so it gets the same extras as in
        // the app.
        return Robolectric.buildActivity(RequestAty.class, next()).setup().get();
    }

    /**
     * New ids are one above the largest existing id, so they never collide. Example: with ids 1, 2
     * and 5 the new row gets 6. Rows get fixed type, author and mode and a reward left at its
     * default; callers raise the reward themselves.
     */
    private Store.Help addHelp(String userId, String createTime) {
        Store.Help h = new Store.Help();
        for (Store.Help o : server.store.helps) h.helpId = Math.max(h.helpId, o.helpId + 1);
        h.musicName = "曲" + h.helpId;
        h.musicType = "民歌";
        h.author = "佚名";
        h.mode = "C调";
        h.userId = userId;
        h.createTime = createTime;
        server.store.helps.add(h);
        return h;
    }

    private static <T> T shown(Class<T> type) {
        for (Object d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) return type.cast(d);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Intent next() {
        // Removes the intent from the queue of started activities, or returns null when none was
        // started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Page 0 of the board's pager is the hot list and page 1 the newest list, as the tests use
     * them.
     */
    private static RecyclerView list(RequestAty board, int page) {
        Fragment f = ((RequestAty.FramentAdp) board.viewBinding.viewPager.getAdapter()).getItem(page);
        return ((FragmentTrainingBinding) ((BaseFragment<?>) f).viewBinding).rv;
    }

    private static FragmentTrainingBinding trainingPage(TrainingAty training, String type) {
        // Picks the first fragment whose "type" argument matches, and fails the test when no page
        // has that type.
        for (Fragment f : training.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && type.equals(f.getArguments().getString("type"))) {
                return (FragmentTrainingBinding) ((BaseFragment<?>) f).viewBinding;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Lets layout and the 650 ms click filter pass. */
    private static void settle() {
        // 700 ms is more than the 650 ms click filter, so the next click on any view is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static String text(RecyclerView rv, int position, int id) {
        // The row is scrolled to first, and settle lays it out, so a view holder exists for the
        // position.
        rv.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        return ((TextView) vh.itemView.findViewById(id)).getText().toString();
    }

    /** A fling to the end: the list comes to rest there, which asks for the next page. */
    private static void scrollToEnd(RecyclerView rv) {
        settle();
        // 100000 px is far beyond any list here; the 3-second idle lets the smooth scroll finish
        // and come to rest.
        rv.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
