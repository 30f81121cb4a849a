/*
 * Robolectric tests for the video library and the screens it leads to: the local, online and USB
 * tabs, import through the file picker, folder and video actions, online albums and search, the
 * course album, the video player's controls, host and participant play, and USB copies. Each test
 * calls `vipLogin` first, which prepares the server and logs the seed user in as VIP. Tests then
 * write files under external storage at huoying/video/<folder> and build `VideoActivity` directly,
 * waiting for the wait dialog to close as the sign that a scan or load has ended. Row helpers
 * measure and lay out a RecyclerView so that holders exist. USB tests point the system property
 * huoying.usb.dir at a cache folder and clear it in `finally`, because system properties outlive a
 * test.
 */
package com.norbenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.R;
import com.google.gson.Gson;
import com.example.huoying.TestSupport;
import com.example.huoying.databinding.DialogConfirmBinding;
import com.example.huoying.databinding.DialogMovevideofileBinding;
import com.example.huoying.databinding.DialogPlayerparagraphBinding;
import com.example.huoying.databinding.DialogPlayerpitchBinding;
import com.example.huoying.databinding.DialogSavePicBinding;
import com.example.huoying.databinding.DialogSelectsetfileBinding;
import com.example.huoying.databinding.DialogVideoDeleteBinding;
import com.example.huoying.databinding.LayoutMpSpeedBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.UpDataEvent;
import com.example.huoying.download.Constant;
import com.example.huoying.download.DownloadInfo;
import com.norbenor.base.BaseDialog;
import com.norbenor.manager.MusicManager;
import com.norbenor.manager.UserManager;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.dialog.PlayerSpeedDialog;
import com.norbenor.ui.fragment.VideoLocalFragment;
import com.norbenor.ui.fragment.VideoNetFragment;
import com.norbenor.ui.fragment.VideoUSBFragment;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.MmkvManager;
import com.norbenor.utils.SPUtils;
import com.cast.bean.PlayBean;
import com.wkq.file.util.FilePickerActivity;
import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * The video library: its tabs, import, local videos and their folder actions, the online albums and
 * search, the course album, the player, host/participant play and the USB stick. The library is opened
 * directly, as its home tile does after the VIP check, with the seed user made VIP by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Set by vipLogin; the failed-page test swaps in a new server midway and stops it at the end.
     */
    private ApiServer server;

    /** The seed user made lifetime VIP by the test, logged in through the app's own login. */
    private void vipLogin() {
        // Each test's first call, so every test begins from reset state.
        TestSupport.reset();
        server = TestSupport.server();
        // Raised in the store before login, so the login answer already marks the user as VIP.
        server.store.findByAccount("13800000000").vipType = 2;
        MmkvManager.put("open_agreement", true);
        // A bare ComponentActivity owns the login, since these tests open no home screen.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        UserManager.getInstance().loginBySMS2(owner, owner, "13800000000", "123456");
        // Waits for isVip, not only for a login, because the library is gated on VIP.
        TestSupport.waitUntil(() -> UserManager.getInstance().isVip());
    }

    /** A file on the device's shared storage. */
    private static File file(String path, String content) throws IOException {
        // Paths are relative to the external storage root; write creates any missing parent
        // folders.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        write(f, content);
        return f;
    }

    private static File videoDir(String folder) {
        // An empty folder name gives the huoying/video root itself.
        return new File(Environment.getExternalStorageDirectory(), "huoying/video/" + folder);
    }

    /** The library as the home tile opens it after the VIP check, with its local tab loaded. */
    private VideoActivity openLibrary() {
        // Built without an intent extra, as the tile opens it.
        VideoActivity act = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // The wait dialog closes once the local tab's first load has ended.
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        return act;
    }

    private static VideoLocalFragment local(VideoActivity act) {
        return fragment(act, VideoLocalFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T fragment(VideoActivity act, Class<T> type) {
        // Returns the first attached fragment of the class, or fails the test when none exists.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        // One second on the main looper, enough for the click filter and posted UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The row at a position, laid out. */
    private static View row(RecyclerView rv, int position) {
        // Measured at exactly 1200 by 2400 px and laid out, so rows within that height have
        // holders; a position beyond it gives no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1200, 2400);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads tv_name of every row in adapter order, laying out before each read.
     */
    private static java.util.List<String> titles(RecyclerView rv) {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            list.add(text(row(rv, i), R.id.tv_name));
        }
        return list;
    }

    /** Position of the row whose view id shows the text. */
    private static int find(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (text(row(rv, i), id).equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T> T dialog(Class<T> binding) {
        // The latest dialog must still be showing. Its binding is cast without a check, so a wrong
        // class only fails where the caller uses it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (T) ((BaseDialog<?>) d).viewBinding;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user's answer on the system's all-files access screen. */
    private static void allFilesAccess(Activity act, boolean allowed) {
        // Registers an external dir with the shadow environment before the app-op mode is set.
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = act.getApplicationInfo().uid;
        android.app.AppOpsManager ops = act.getSystemService(android.app.AppOpsManager.class);
        // The all-files access op is set to MODE_ALLOWED or MODE_ERRORED for this app's uid and
        // package, as the system settings screen would leave it.
        shadowOf(ops).setMode("android:manage_external_storage", uid, act.getPackageName(),
                allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    /** Long-presses the video row and taps one row of the action sheet. */
    private static void videoAction(RecyclerView videos, String title, int action) {
        // Idles first, so a click made just before does not block this long press through the
        // click filter.
        idle();
        // A long press on a video row opens the action sheet; the given view id picks one of its
        // entries.
        row(videos, find(videos, R.id.tv_name, title)).performLongClick();
        ((DialogSelectsetfileBinding) dialog(DialogSelectsetfileBinding.class)).getRoot().findViewById(action).performClick();
    }

    /** Taps the row's button and waits until the download has finished ("播放"). */
    private static void download(RecyclerView rv, int position) {
        // The download runs asynchronously; the row's button label turns to 播放 when it is done.
        row(rv, position).findViewById(R.id.btn_download).performClick();
        TestSupport.waitUntil(() -> text(row(rv, position), R.id.btn_download).equals("播放"));
    }

    private static Intent started(Activity act, Class<?> screen) {
        // Pops the next started intent and checks that it targets the expected screen, so calling
        // this consumes the intent.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The intent as the system hands it to the new screen: through a parcel, so its extras are copies. */
    private static Intent delivered(Intent intent) {
        // Writes the intent to a parcel and reads it back from position 0; the copy's Serializable
        // extras are new objects, unlike those of the original intent.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Local videos a.mp4 and b.mp4 in one folder; the player as the library opens it for the last one. */
    private VideoPlayerActivity openPlayer() throws Exception {
        // ShadowMediaPlayer gets a 3000 ms clip with no preparation delay for each file, so the
        // player can prepare and finish it.
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File f = file("huoying/video/我的/" + name, name);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        VideoActivity lib = openLibrary();
        RecyclerView videos = local(lib).viewBinding.netRv;
        // The last row is b.mp4, so the player opens on the second of two list entries.
        row(videos, videos.getAdapter().getItemCount() - 1).performClick();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                delivered(started(lib, VideoPlayerActivity.class))).setup().get();
        // The player starts only once it has a surface, so the surface must be handed over before
        // waiting for playback.
        surfaceReady(player);
        TestSupport.waitUntil(() -> player.wlMedia.isPlaying());
        return player;
    }

    private static String playing(VideoPlayerActivity p) {
        return ((TextView) p.findViewById(R.id.tv_play_title)).getText().toString();
    }

    private static int favourites() {
        // Video favourites, read with type 2 from the download database.
        return DownloadDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAllCollTasksByFilter(2, "").size();
    }

    /** The participant screen's own player (a private field). */
    private static WlPlayer playerOf(VideoPlayerClientActivity guest) throws Exception {
        // The participant's player is read by reflection because the field is private.
        java.lang.reflect.Field f = VideoPlayerClientActivity.class.getDeclaredField("wlMedia");
        f.setAccessible(true);
        return (WlPlayer) f.get(guest);
    }

    private static void surfaceReady(Activity screen) {
        WlSurfaceView surface = screen.findViewById(R.id.WLSurface_view_player);
        surface.surfaceCreated(surface.getHolder());  // the system hands over the surface
    }

    /** A USB stick (the stand-in's folder) plugged in before the screen opens. */
    private static File plugStick(boolean permitted) {
        // Creates the stick folder in the app cache and points huoying.usb.dir at it, then adds a
        // UsbDevice whose mName is set by reflection. The `permitted` flag decides whether the
        // shadow UsbManager reports permission. The caller writes videos into the returned folder.
        File stick = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stick");
        stick.mkdirs();
        System.setProperty("huoying.usb.dir", stick.getPath());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(device, permitted);
        return stick;
    }

    private static void write(File f, String content) throws IOException {
        // Creates parent folders first; Files.write replaces any existing content.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Quick taps on the video, then time for the gestures to settle. */
    private static void tap(View v, int times) {
        // Each tap is a DOWN at t and an UP 50 ms later, with taps 100 ms apart. With times = 2
        // the downs are at t and t + 100, close enough to count as a double tap.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, t += 100) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // Gives gesture detectors their timeouts, so a single tap is confirmed only after this
        // wait.
        idle();
    }

    private static ListView listOf(Activity picker) {
        // The picker's content root: its child 1 is the file list and its child 2 is the confirm
        // button used by the import test.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    @Test
    public void libraryTabsSwitchLocalOnlineAndUsb() {
        vipLogin();
        VideoActivity act = openLibrary();
        // The local tab is shown first, and the title follows the selected tab.
        assertEquals("本地乐谱", act.viewBinding.title.tvTitle.getText().toString());
        act.viewBinding.llNetDynamicSpectrum.performClick();
        assertEquals("在线乐谱", act.viewBinding.title.tvTitle.getText().toString());
        VideoNetFragment net = fragment(act, VideoNetFragment.class);
        // Switching tabs hides the previous fragment instead of removing it, so exactly one of the
        // checked pair is visible.
        assertTrue(!net.isHidden() && local(act).isHidden());
        act.viewBinding.tvUsbTab.performClick();
        assertEquals("U盘视频", act.viewBinding.title.tvTitle.getText().toString());
        VideoUSBFragment usb = fragment(act, VideoUSBFragment.class);
        assertTrue(!usb.isHidden() && net.isHidden());
        // the USB page leaves the tab bar uncovered: its labels lead back
        act.viewBinding.llLocalDynamicSpectrum.performClick();
        assertTrue(!local(act).isHidden() && usb.isHidden());
        assertEquals("本地乐谱", act.viewBinding.title.tvTitle.getText().toString());
    }

    /** Drawn at the app's size, each video screen shows a title bar of normal height with its content below. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1024dp-h600dp-land")
    public void videoScreensDrawTheirContentUnderANormalTitle() {
        vipLogin();
        VideoActivity lib = openLibrary();
        drawnUnderTitle(lib, R.id.fl_dynamic_spectrum);
        // Each jump records a started intent; `opened` builds that screen from it before its
        // layout is checked.
        JumpUtils.jumpVideoDetail(lib, new Gson().fromJson("{\"typeId\":\"1779704298670919681\",\"name\":\"电吹管技巧谱\"}",
                com.norbenor.net.bean.VideoAllAlbumListBean.RowsBean.class));
        drawnUnderTitle(opened(lib, VideoDetailActivity.class), R.id.rv);
        JumpUtils.jumpPxVideoDetail(lib, new Gson().fromJson("{\"id\":\"11\",\"video_list_title\":\"入门基础\"}", VideoAlbumBean.class));
        drawnUnderTitle(opened(lib, PxVideoDetailActivity.class), R.id.rv);
        JumpUtils.jumpVideoOnlineSearch(lib, "调");
        drawnUnderTitle(opened(lib, VideoOnlineSearchActivity.class), R.id.rv);
        JumpUtils.jumpChooseHome(lib, new VideoBean());
        drawnUnderTitle(opened(lib, ChooseHomeActivity.class), R.id.tv_one);
    }

    private static Activity opened(Activity from, Class<? extends Activity> screen) {
        // Builds the screen from the intent that `started` popped, after checking that the intent
        // targets it.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    private static void drawnUnderTitle(Activity screen, int content) {
        idle();
        View title = screen.findViewById(R.id.title);
        View below = screen.findViewById(content);
        // If the content view is hidden, for example an empty list, its parent is measured
        // instead.
        below = below.getVisibility() == View.VISIBLE ? below : (View) below.getParent();
        String name = screen.getClass().getSimpleName();
        // The title bar must be 56 dp high in pixels. Example: at density 2.0 that is 112 px; the
        // name in the message tells which screen failed.
        assertEquals(name, Math.round(56 * screen.getResources().getDisplayMetrics().density), title.getHeight());
        // The content below the title must keep a positive height.
        assertTrue(name + " content " + below.getHeight(), below.getHeight() > 0);
    }

    @Test
    public void importCopiesPickedVideosIntoLocalImports() throws Exception {
        vipLogin();
        file("Movies/clip.mp4", "clip-bytes");
        file("Movies/晚会片段.mkv", "party");
        VideoActivity act = openLibrary();
        // With all-files access refused, the import button opens the system's access settings
        // screen instead of the picker.
        allFilesAccess(act, false);
        act.viewBinding.tvUSB.performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(act).getNextStartedActivity().getAction());

        // Access is granted this time, and the idle lets the earlier click's filter pass.
        allFilesAccess(act, true);
        idle();
        act.viewBinding.tvUSB.performClick();
        // The picker is started for a result; its intent is kept so the result can be sent back
        // under the same request.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The picker lists the folder asynchronously.
        TestSupport.waitUntil(() -> listOf(picker).getCount() > 0);
        ListView files = listOf(picker);
        for (int i = 0; i < files.getCount(); i++) {  // both picked together
            // Each list entry's text starts with the file name and a newline, so both videos are
            // selected one by one before the single confirm.
            if (files.getItemAtPosition(i).toString().matches("(clip.mp4|晚会片段.mkv)\\n.*")) files.performItemClick(null, i, i);
        }
        ((ViewGroup) files.getParent()).getChildAt(2).performClick();  // 确定
        // Returns the picker's result intent to the library as the answer to the pick request.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        File copy = new File(videoDir("本地导入"), "clip.mp4");
        // The file is copied byte for byte into the 本地导入 folder.
        assertEquals("clip-bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // The database row for the copy stores its path and the download status "over".
        try (android.database.Cursor row = DownloadDBHelper.getInstance(act).getReadableDatabase().rawQuery(
                "SELECT path, downloadStatus FROM download_task WHERE type=2 AND fileName=?", new String[]{"clip.mp4"})) {
            assertTrue(row.moveToFirst());
            assertEquals(copy.getPath(), row.getString(0));
            assertEquals("over", row.getString(1));
        }
        assertEquals(1, DownloadDBHelper.getInstance(act).getAllTasksByFilter(2, "晚会片段.mkv").size());
        VideoLocalFragment local = local(act);
        // The library total counts both imported videos once the local tab reloads.
        TestSupport.waitUntil(() -> local.viewBinding.tvNum.getText().toString().equals("共2首"));
        // The new 本地导入 folder is listed as the first tile.
        assertTrue(text(row(local.viewBinding.localRv, 0), R.id.tv_name).equals("本地导入"));
        row(local.viewBinding.localRv, 0).performClick();
        java.util.List<String> listed = titles(local.viewBinding.netRv);
        java.util.Collections.sort(listed);
        // Sorted so that only the set of names counts; each imported file appears exactly once.
        assertEquals(java.util.Arrays.asList("clip.mp4", "晚会片段.mkv"), listed);  // each once

        // the same file again is refused
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Sending the same result again hits files already present, so the import is refused with
        // a toast.
        assertEquals("导入文件存在同名，请改名后重试", toast());
    }

    @Test
    public void localVideosComeFromDiskByFolderWithSearchResetAndPlay() throws Exception {
        vipLogin();
        // the score library's own first scan has already cleared its flag
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putBoolean("IsFirstLoad", false);
        file("huoying/video/我的/a.mp4", "a");
        file("huoying/video/我的/b.mp4", "b");
        file("huoying/video/其他/c.mp4", "c");
        VideoActivity act = openLibrary();
        VideoLocalFragment local = local(act);
        // The total counts the videos in all folders, here 2 + 1.
        assertEquals("共3首", local.viewBinding.tvNum.getText().toString());
        RecyclerView albums = local.viewBinding.localRv;
        // Two folders plus three fixed tiles, with 本地收藏 and 新建文件夹 as the last two.
        assertEquals(5, albums.getAdapter().getItemCount());
        assertEquals("本地收藏", text(row(albums, 3), R.id.tv_name));
        assertEquals("新建文件夹", text(row(albums, 4), R.id.tv_name));
        row(albums, find(albums, R.id.tv_name, "我的")).performClick();
        // Opening a folder appends its name to the title.
        assertEquals("本地乐谱-我的", act.viewBinding.title.tvTitle.getText().toString());
        RecyclerView videos = local.viewBinding.netRv;
        assertEquals(2, videos.getAdapter().getItemCount());

        // The search runs across every folder: c.mp4 is found in 其他 while 我的 is open.
        local.viewBinding.et.setText("c.mp");
        local.viewBinding.btn.performClick();
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("c.mp4", text(row(videos, 0), R.id.tv_name));

        // d.mp4 is written after the first scan, so it only appears once reset rescans the disk.
        file("huoying/video/其他/d.mp4", "d");
        local.viewBinding.tvReset.performClick();
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        // The rescan counts a, b, c and d.
        assertEquals("共4首", local.viewBinding.tvNum.getText().toString());

        row(albums, find(albums, R.id.tv_name, "其他")).performClick();
        int d = find(videos, R.id.tv_name, "d.mp4");
        row(videos, d).performClick();
        // Clicking a video starts the player with its VideoBean under "data".
        Intent play = started(act, VideoPlayerActivity.class);
        assertEquals("d.mp4", ((VideoBean) play.getSerializableExtra("data")).getVideo_detail_title());
        // Local playback sets music type 5, and the play list is the open folder's two videos (c
        // and d).
        assertEquals(5, MusicManager.getInstance().getMusicType());
        assertEquals(2, MusicManager.getInstance().getList().size());
        // The current index is the clicked row's position in that list.
        assertEquals(d, MusicManager.getInstance().getCurIndex());
    }

    @Test
    public void onlyVideoFavouritesCountInTheCollectionTile() throws Exception {
        vipLogin();
        file("huoying/video/我的/a.mp4", "a");
        VideoActivity act = openLibrary();
        DownloadDBHelper db = DownloadDBHelper.getInstance(act);
        // A song row of type 1 is stored and marked as a favourite, so it must not count toward
        // the video tile.
        DownloadInfo song = new DownloadInfo("http://songs/1.mp3");
        song.setType(1);
        song.setId("101");
        db.insert(song);
        db.changeColl(1, "101", true);  // a song made a favourite in the accompaniment library
        RecyclerView albums = local(act).viewBinding.localRv;
        // With only the song marked, the favourites tile reads 0.
        assertEquals("数量：0", text(row(albums, find(albums, R.id.tv_name, "本地收藏")), R.id.tv_num));
        // The video's id is parsed from the JSON that the library stored with its database row.
        VideoBean video = new Gson().fromJson(db.getAllTasksByFilter(2, "a.mp4").get(0).getJson(), VideoBean.class);
        // Marking that video as a type-2 favourite raises the tile to 1.
        db.changeColl(2, video.getId(), true);
        assertEquals("数量：1", text(row(albums, find(albums, R.id.tv_name, "本地收藏")), R.id.tv_num));
    }

    @Test
    public void videoRenameMoveDeleteAndChoosePlayerRole() throws Exception {
        vipLogin();
        file("huoying/video/我的/a.mp4", "a");
        file("huoying/video/其他/c.mp4", "c");
        VideoActivity act = openLibrary();
        VideoLocalFragment local = local(act);
        RecyclerView albums = local.viewBinding.localRv;
        RecyclerView videos = local.viewBinding.netRv;
        row(albums, find(albums, R.id.tv_name, "我的")).performClick();

        // tv_0 is the sheet's rename entry.
        videoAction(videos, "a.mp4", R.id.tv_0);
        DialogSavePicBinding rename = dialog(DialogSavePicBinding.class);
        assertEquals("文件重命名", rename.tvTitle.getText().toString());
        rename.et.setText("a2.mp4");
        rename.tvOk.performClick();
        assertEquals("重命名成功", toast());
        assertTrue(new File(videoDir("我的"), "a2.mp4").exists());
        // Renaming reloads the list; the test waits for that load to end.
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        assertFalse(titles(videos).contains("a.mp4"));  // the list was reloaded
        // The database row follows the new name.
        assertEquals(1, DownloadDBHelper.getInstance(act).getAllTasksByFilter(2, "a2.mp4").size());

        // The tile count before the move, to check that neither opening nor using the move dialog
        // adds tiles.
        int tiles = albums.getAdapter().getItemCount();
        row(albums, find(albums, R.id.tv_name, "我的")).performClick();
        // tv_1 is the sheet's move entry; the dialog lists the folders in its own RecyclerView.
        videoAction(videos, "a2.mp4", R.id.tv_1);
        DialogMovevideofileBinding move = dialog(DialogMovevideofileBinding.class);
        assertEquals(tiles, albums.getAdapter().getItemCount());
        // Picking 其他 moves the file at once, without another confirmation.
        row(move.localRv, find(move.localRv, R.id.tv_name, "其他")).performClick();
        assertEquals("移动成功", toast());
        assertTrue(new File(videoDir("其他"), "a2.mp4").exists());
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        assertEquals(tiles, albums.getAdapter().getItemCount());
        // 其他 now holds c.mp4 and a2.mp4.
        assertEquals("数量：2", text(row(albums, find(albums, R.id.tv_name, "其他")), R.id.tv_num));

        row(albums, find(albums, R.id.tv_name, "其他")).performClick();
        // tv_video opens the host/participant choice with the video as "data".
        videoAction(videos, "c.mp4", R.id.tv_video);
        Intent choose = started(act, ChooseHomeActivity.class);
        assertEquals("c.mp4", ((VideoBean) choose.getSerializableExtra("data")).getVideo_detail_title());

        // tv_2 asks for deletion, naming the file in the question.
        videoAction(videos, "c.mp4", R.id.tv_2);
        DialogVideoDeleteBinding delete = dialog(DialogVideoDeleteBinding.class);
        assertEquals("是否删除c.mp4?", delete.tvContent.getText().toString());
        delete.tvOk.performClick();
        // Deletion removes both the file and its database row.
        assertFalse(new File(videoDir("其他"), "c.mp4").exists());
        assertEquals(0, DownloadDBHelper.getInstance(act).getAllTasksByFilter(2, "c.mp4").size());
        // Only a2.mp4 is left, in the open folder 其他.
        assertEquals("共1首", local.viewBinding.tvNum.getText().toString());
        assertEquals(1, videos.getAdapter().getItemCount());
    }

    @Test
    public void videoLongPressOnlyOpensItsActions() throws Exception {
        vipLogin();
        file("huoying/video/我的/a.mp4", "a");
        VideoActivity act = openLibrary();
        // A real long-press gesture, not performLongClick, so a plain click would also fire if the
        // row handled both.
        TestSupport.longPress(row(local(act).viewBinding.netRv, 0));
        dialog(DialogSelectsetfileBinding.class);
        // The long press started no player.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void folderCreateRenameAndDeleteOnlyWhenEmpty() throws Exception {
        vipLogin();
        file("huoying/video/我的/a.mp4", "a");
        VideoActivity act = openLibrary();
        RecyclerView albums = local(act).viewBinding.localRv;
        // The 新建文件夹 tile opens a name dialog instead of a folder.
        row(albums, find(albums, R.id.tv_name, "新建文件夹")).performClick();
        DialogSavePicBinding create = dialog(DialogSavePicBinding.class);
        assertEquals("新建文件夹", create.tvTitle.getText().toString());
        create.et.setText("空的");
        create.tvOk.performClick();
        assertEquals("文件夹已创建", toast());
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        assertTrue(videoDir("空的").isDirectory());

        // Deleting 我的 through the sheet's tv2 and the confirmation is refused while the folder
        // still holds a.mp4.
        row(albums, find(albums, R.id.tv_name, "我的")).performLongClick();
        ((DialogSelectsetfileBinding) dialog(DialogSelectsetfileBinding.class)).tv2.performClick();
        ((DialogVideoDeleteBinding) dialog(DialogVideoDeleteBinding.class)).tvOk.performClick();
        assertEquals("请先清空文件夹中的内容", toast());
        assertTrue(videoDir("我的").isDirectory());

        // Idle so that the next long press gets past the click filter.
        idle();
        row(albums, find(albums, R.id.tv_name, "我的")).performLongClick();
        ((DialogSelectsetfileBinding) dialog(DialogSelectsetfileBinding.class)).tv0.performClick();
        DialogSavePicBinding rename = dialog(DialogSavePicBinding.class);
        assertEquals("文件夹重命名", rename.tvTitle.getText().toString());
        rename.et.setText("我的2");
        rename.tvOk.performClick();
        assertEquals("重命名成功", toast());
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        assertTrue(new File(videoDir("我的2"), "a.mp4").exists());
        // The stored JSON of the video row is rewritten to carry the new folder name.
        assertTrue(DownloadDBHelper.getInstance(act).getAllTasksByFilter(2, "a.mp4").get(0).getJson().contains("我的2"));
        assertEquals("数量：1", text(row(albums, find(albums, R.id.tv_name, "我的2")), R.id.tv_num));

        idle();
        // An empty folder is deleted after confirmation.
        row(albums, find(albums, R.id.tv_name, "空的")).performLongClick();
        ((DialogSelectsetfileBinding) dialog(DialogSelectsetfileBinding.class)).tv2.performClick();
        ((DialogVideoDeleteBinding) dialog(DialogVideoDeleteBinding.class)).tvOk.performClick();
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        assertEquals("删除文件夹成功！", toast());
        assertFalse(videoDir("空的").exists());
    }

    @Test
    public void rescanOfAVideoFolderWithoutFoldersKeepsOneSetOfFixedTiles() {
        vipLogin();
        // Only the video root exists, with no folders inside.
        videoDir("").mkdirs();
        VideoActivity act = openLibrary();
        RecyclerView albums = local(act).viewBinding.localRv;
        // A rescan is triggered by an update event after the first load.
        EventBus.getDefault().post(new UpDataEvent());  // as an import or a rename posts it
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
        // The rescan leaves the three fixed tiles once each, with no folder tiles and no second
        // set.
        assertEquals(java.util.Arrays.asList("USB缓存文件", "本地收藏", "新建文件夹"), titles(albums));
    }

    @Test
    public void onlineAlbumsHotNewSearchDownloadAndPlay() throws Exception {
        vipLogin();
        VideoActivity act = openLibrary();
        act.viewBinding.llNetDynamicSpectrum.performClick();
        VideoNetFragment net = fragment(act, VideoNetFragment.class);
        RecyclerView albums = net.viewBinding.localRv;
        RecyclerView videos = net.viewBinding.netRv;
        // The online tab's albums and videos load asynchronously; 3 albums and 6 videos are
        // expected from the server's data.
        TestSupport.waitUntil(() -> albums.getAdapter().getItemCount() == 3 && videos.getAdapter().getItemCount() == 6);
        assertEquals("共6首", net.viewBinding.tvNum.getText().toString());
        assertEquals("牧羊曲 - F调(电吹管) (双)", text(row(videos, 0), R.id.tv_name));  // most downloaded
        // tvNew switches to newest order, and the first row changes once the new page has loaded.
        net.viewBinding.tvNew.performClick();
        TestSupport.waitUntil(() -> text(row(videos, 0), R.id.tv_name).equals("康定情歌 - D调"));  // newest

        // An empty search box is rejected with a toast.
        net.viewBinding.btn.performClick();
        assertEquals("输入不能为空", toast());
        // Idle so that the next click on the search button gets past the click filter.
        idle();
        net.viewBinding.et.setText("茉莉");
        net.viewBinding.btn.performClick();
        // A search starts the online search screen with the text under "search".
        assertEquals("茉莉", started(act, VideoOnlineSearchActivity.class).getStringExtra("search"));

        // A video that has not been downloaded cannot be played.
        row(videos, 0).performClick();
        assertEquals("请先下载", toast());
        download(videos, 0);
        // The download is saved under the album's folder, named by the video title without an
        // extension.
        assertTrue(new File(videoDir("民歌精选"), "康定情歌 - D调").isFile());
        assertEquals(1, DownloadDBHelper.getInstance(act).getAllTasksByFilter(2, "康定情歌").size());
        row(videos, 0).performClick();
        assertEquals("康定情歌 - D调", ((VideoBean) started(act, VideoPlayerActivity.class)
                .getSerializableExtra("data")).getVideo_detail_title());
        // Online playback sets music type 2.
        assertEquals(2, MusicManager.getInstance().getMusicType());

        // An album tile opens its detail screen, built here from the started intent.
        row(albums, find(albums, R.id.tv_name, "电吹管技巧谱")).performClick();
        Intent detail = started(act, VideoDetailActivity.class);
        VideoDetailActivity album = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        RecyclerView rows = album.viewBinding.rv;
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("共2首", album.viewBinding.tvSongCount.getText().toString());
        album.viewBinding.et.setText("长音");
        album.viewBinding.tvSearch.performClick();
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // The album's own search narrows its two rows to the one matching 长音.
        assertEquals("长音练习 - G调", text(row(rows, 0), R.id.tv_name));
        download(rows, 0);
        assertTrue(new File(videoDir("电吹管技巧谱"), "长音练习 - G调").isFile());
        // Once downloaded, the row's button starts the player.
        row(rows, 0).findViewById(R.id.btn_download).performClick();
        started(album, VideoPlayerActivity.class);
    }

    @Test
    public void onlineSearchListsDownloadsAndPlays() throws Exception {
        vipLogin();
        // The search is started from the Application context, and the intent is read back from the
        // application's queue.
        JumpUtils.jumpVideoOnlineSearch(RuntimeEnvironment.getApplication(), "调");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoOnlineSearchActivity act = Robolectric.buildActivity(VideoOnlineSearchActivity.class, intent).setup().get();
        RecyclerView rows = act.viewBinding.rv;
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals("画你 - bE调（双）", text(row(rows, 0), R.id.tv_name));
        // Row 1 is downloaded first, since clicking a row that has not been downloaded does not
        // play it.
        download(rows, 1);
        row(rows, 1).performClick();
        assertEquals("送别 - C调（单）", ((VideoBean) started(act, VideoPlayerActivity.class)
                .getSerializableExtra("data")).getVideo_detail_title());
    }

    /** 35 videos named 练习视频N on the stand-in: a full first page of 30 and five more. */
    private static void practiceVideos(ApiServer s) {
        for (int i = 1; i <= 35; i++) {
            s.store.music.add(new Gson().fromJson("{\"musicId\":" + (90000 + i) + ",\"musicName\":\"练习视频" + i
                    + "\",\"typeId\":\"1745319523127504898\",\"createTime\":\"2024-05-01 10:00:00\"}", com.google.gson.JsonObject.class));
        }
    }

    @Test
    public void onlineSearchAsksForAFailedPageAgain() {
        vipLogin();
        practiceVideos(server);
        try {
            JumpUtils.jumpVideoOnlineSearch(RuntimeEnvironment.getApplication(), "练习视频");
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            VideoOnlineSearchActivity act = Robolectric.buildActivity(VideoOnlineSearchActivity.class, intent).setup().get();
            RecyclerView rows = act.viewBinding.rv;
            // The first page stops at 30 of the 35 matches.
            TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 30);
            // The server is stopped before the list asks for page 2.
            server.stop();  // the network is gone while the list comes to its end
            rows.smoothScrollToPosition(29);
            // Idling inside the wait lets the looper run the scroll and the failed answer until
            // the toast appears.
            TestSupport.waitUntil(() -> {
                idle();
                return "加载失败".equals(toast());
            });
            // The property is cleared before TestSupport is asked for a server again; the new
            // store lacks the 35 videos, so they are added once more.
            System.getProperties().remove("huoying.test.server");
            server = TestSupport.server();
            practiceVideos(server);
            // Scrolling back to the top and then to the end again asks for the failed page once
            // more.
            rows.scrollToPosition(0);
            idle();
            rows.smoothScrollToPosition(29);
            TestSupport.waitUntil(() -> {
                idle();
                // All 35 rows once the second page arrives.
                return rows.getAdapter().getItemCount() == 35;
            });
        } finally {
            server.stop();  // the next test starts the stand-in afresh, without these videos
            System.getProperties().remove("huoying.test.server");
        }
    }

    @Test
    public void courseAlbumListsItsVideosFromTheServerDownloadsAndPlays() throws Exception {
        vipLogin();
        // video_list_num is 2, so the count 共2首 is shown from the bean before the rows load.
        VideoAlbumBean course = new Gson().fromJson("{\"id\":\"11\",\"video_list_title\":\"入门基础\",\"video_list_num\":2}",
                VideoAlbumBean.class);
        JumpUtils.jumpPxVideoDetail(RuntimeEnvironment.getApplication(), course);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PxVideoDetailActivity act = Robolectric.buildActivity(PxVideoDetailActivity.class, intent).setup().get();
        assertEquals("共2首", act.viewBinding.tvSongCount.getText().toString());
        RecyclerView rows = act.viewBinding.rv;
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("第一课 持管与口型", text(row(rows, 0), R.id.tv_name));
        download(rows, 0);
        // Course downloads go under huoying/pxvideo/<album title>, not under the video folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "huoying/pxvideo/入门基础/第一课 持管与口型").isFile());
        row(rows, 0).performClick();
        started(act, VideoPlayerActivity.class);
        // Course playback sets music type 4.
        assertEquals(4, MusicManager.getInstance().getMusicType());
    }

    @Test
    public void playerBarsPlayPauseModesAndListLoop() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        // The play list holds a.mp4 and b.mp4, and the player opened on the last one.
        String first = ((VideoBean) MusicManager.getInstance().getList().get(0)).getVideo_detail_title();
        String last = ((VideoBean) MusicManager.getInstance().getList().get(1)).getVideo_detail_title();
        assertEquals(last, playing(p));
        View bottom = p.findViewById(R.id.ll_bottom_play_progress);
        // The progress bar starts hidden, and a single tap on the video shows it.
        assertEquals(View.GONE, bottom.getVisibility());
        tap(p.findViewById(R.id.WLSurface_view_player), 1);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        p.findViewById(R.id.iv_video_play_status).performClick();
        assertFalse(p.wlMedia.isPlaying());
        // The idle lets the second click on the same button get past the click filter.
        idle();
        p.findViewById(R.id.iv_video_play_status).performClick();
        assertTrue(p.wlMedia.isPlaying());

        // Each click moves to the next play mode in turn, with a toast naming it.
        p.viewBinding.llBotMode.performClick();
        assertEquals("单集循环", toast());
        p.viewBinding.llBotMode.performClick();
        assertEquals("当集播完即停", toast());
        p.viewBinding.llBotMode.performClick();
        assertEquals("列表循环", toast());
        // list loop: the last video is followed by the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(first, playing(p));
        assertEquals(0, MusicManager.getInstance().getCurIndex());
        assertTrue(p.wlMedia.isPlaying());

        p.viewBinding.ivNext.performClick();
        assertEquals(last, playing(p));
        p.viewBinding.ivNext.performClick();
        // From the last entry, next reports that nothing follows rather than wrapping.
        assertEquals("没有下一个", toast());
        p.viewBinding.ivPre.performClick();
        assertEquals(first, playing(p));
        TestSupport.waitUntil(() -> p.wlMedia.isPlaying());
        // a swipe to the middle seeks there
        View video = p.findViewById(R.id.WLSurface_view_player);
        long t = SystemClock.uptimeMillis();
        // A drag from near the left edge to 0.6 of the width; after it the current time reads
        // 00:01 for the 3000 ms clip.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 50, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, video.getWidth() / 4f, 52, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, video.getWidth() * 0.6f, 52, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, video.getWidth() * 0.6f, 52, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:01", ((TextView) p.findViewById(R.id.tv_now_time)).getText().toString());
        tap(video, 2);  // a double tap pauses
        assertFalse(p.wlMedia.isPlaying());
    }

    @Test
    public void playerModesRepeatOneOrStopAfterOne() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        String last = playing(p);
        p.viewBinding.llBotMode.performClick();  // 单集循环
        // In single loop, 3500 ms passes the clip's end, yet the same video keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(last, playing(p));
        assertTrue(p.wlMedia.isPlaying());
        idle();
        p.viewBinding.llBotMode.performClick();  // 当集播完即停
        // In stop-after-one, four more seconds reach the end, and playback stops on the same
        // video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(last, playing(p));
        assertFalse(p.wlMedia.isPlaying());
    }

    @Test
    public void playerSideListPlaysDeletesAndSavesFavourites() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        String first = ((VideoBean) MusicManager.getInstance().getList().get(0)).getVideo_detail_title();
        p.viewBinding.llBotList.performClick();
        // The bar's list button opens the side list with both videos.
        assertEquals(View.VISIBLE, p.viewBinding.llRlist.getVisibility());
        RecyclerView list = p.viewBinding.rvList;
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting the playing entry, row 1, is refused.
        row(list, 1).findViewById(R.id.iv_del).performClick();
        assertEquals("不能删除当前播放内容", toast());

        // the playing video made a favourite in the list: the bar's button follows
        row(list, 1).findViewById(R.id.iv_coll).performClick();
        // The heart in the list row and the bar's favourite button act on the same record, so the
        // bar can undo it.
        assertEquals("收藏成功", toast());
        assertEquals(1, favourites());
        p.viewBinding.llBotColl.performClick();
        assertEquals("已取消收藏", toast());
        assertEquals(0, favourites());
        idle();
        // The bar makes b a favourite again, and the list heart on row 0 adds a, giving 2.
        p.viewBinding.llBotColl.performClick();
        row(list, 0).findViewById(R.id.iv_coll).performClick();
        assertEquals(2, favourites());
        p.findViewById(R.id.tv_colllist).performClick();
        // The favourites tab shows both favourite videos.
        assertEquals(2, list.getAdapter().getItemCount());

        p.findViewById(R.id.tv_playlist).performClick();
        row(list, 0).findViewById(R.id.tv_name).performClick();
        // Clicking a row's name on the play list plays that entry.
        assertEquals(first, playing(p));
        // Now that a plays, deleting b needs a confirmation and then leaves one row.
        row(list, 1).findViewById(R.id.iv_del).performClick();
        ((DialogConfirmBinding) dialog(DialogConfirmBinding.class)).tvOk.performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void playerToolsSegmentKeyOffsetTrackCastAndVoice() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        // The current video's id keys the values that the tools store.
        String id = ((VideoBean) MusicManager.getInstance().getCurItem()).getId();
        // The first click opens the segment dialog and its OK turns segment play on; a second
        // click on the same button turns it off.
        p.viewBinding.tvParagraph.performClick();
        ((DialogPlayerparagraphBinding) dialog(DialogPlayerparagraphBinding.class)).ivOk.performClick();
        assertEquals("段落播放成功", toast());
        p.viewBinding.tvParagraph.performClick();
        assertEquals("已取消段落播放", toast());

        p.findViewById(R.id.video_play_pitch).performClick();
        RecyclerView keys = ((DialogPlayerpitchBinding) dialog(DialogPlayerpitchBinding.class)).rvOriginalPitch;
        row(keys, 3).performClick();
        // Choosing key row 3 stores 3 under a key ending in the video id.
        assertEquals(3, (int) MmkvManager.get("alskdjflasjkdf" + id, -1));
        p.viewBinding.tvMp.performClick();
        ((LayoutMpSpeedBinding) dialog(LayoutMpSpeedBinding.class)).tvTrack05.performClick();
        // The tvTrack05 preset stores an offset of 0.1 under "speed_va" plus the id.
        assertEquals(0.1, Double.parseDouble(MmkvManager.get("speed_va" + id, "0")), 1e-6);
        p.findViewById(R.id.video_play_speed).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayerSpeedDialog);
        ShadowDialog.getLatestDialog().dismiss();

        p.findViewById(R.id.video_play_track).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.rl_alt_play_track).getVisibility());
        p.findViewById(R.id.tv_track_two).performClick();
        // This file has no second track, so choosing it only shows a toast.
        assertEquals("该视频无示范", toast());

        p.findViewById(R.id.tvCast).performClick();
        ViewGroup cast = p.findViewById(R.id.flCast);
        // With no cast device found, the cast panel says so.
        assertEquals("未发现投屏设备", ((TextView) cast.getChildAt(0)).getText().toString());
        // A PlayBean on the event bus shows the phone's scrolling view.
        EventBus.getDefault().post(new PlayBean());
        assertEquals(View.VISIBLE, p.findViewById(R.id.maqViewPhone).getVisibility());

        p.viewBinding.imageVoice.performClick();
        // The voice button pauses playback and asks for a command.
        assertFalse(p.wlMedia.isPlaying());
        assertEquals("请发送命令", toast());
    }

    @Test
    public void playPauseLeavesTheFavouritesListShown() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        // Makes the playing video a favourite, so the favourites tab has one row.
        p.viewBinding.llBotColl.performClick();
        p.findViewById(R.id.tv_colllist).performClick();
        RecyclerView list = p.viewBinding.rvList;
        assertEquals(1, list.getAdapter().getItemCount());
        p.findViewById(R.id.iv_video_play_status).performClick();
        assertFalse(p.wlMedia.isPlaying());
        // Play or pause does not reload the list, so the favourites tab stays shown.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void favouriteButtonOnTheFavouritesTabListsThePlayingVideoAndItsRowsPlay() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        String b = playing(p);
        RecyclerView list = p.viewBinding.rvList;
        p.viewBinding.llBotList.performClick();
        p.findViewById(R.id.tv_colllist).performClick();
        // On the favourites tab, the favourite button adds the playing video to the shown list at
        // once.
        p.viewBinding.llBotColl.performClick();
        assertEquals("收藏成功", toast());
        assertEquals(java.util.Arrays.asList(b), titles(list));

        p.findViewById(R.id.tv_playlist).performClick();
        // Row 0 of the play list is a.mp4, which now plays.
        row(list, 0).findViewById(R.id.tv_name).performClick();
        String a = playing(p);
        idle();
        p.findViewById(R.id.tv_colllist).performClick();
        p.viewBinding.llBotColl.performClick();
        assertEquals(2, favourites());
        int rowA = find(list, R.id.tv_name, a);
        // In a two-row list the other row is 1 - rowA: rowA 0 gives 1, rowA 1 gives 0.
        row(list, 1 - rowA).findViewById(R.id.tv_name).performClick();
        assertEquals(b, playing(p));
        row(list, rowA).findViewById(R.id.tv_name).performClick();
        assertEquals(a, playing(p));
        row(list, rowA).findViewById(R.id.tv_name).performClick();
        // Clicking the entry that is already playing only shows a toast.
        assertEquals("已经选择当前歌曲", toast());
    }

    @Test
    public void offsetPresetPlusPointSevenIsSaved() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        String id = ((VideoBean) MusicManager.getInstance().getCurItem()).getId();
        p.viewBinding.tvMp.performClick();
        ((LayoutMpSpeedBinding) dialog(LayoutMpSpeedBinding.class)).tvTrackTwo.performClick();
        // The tvTrackTwo preset stores 0.7.
        assertEquals(0.7, Double.parseDouble(MmkvManager.get("speed_va" + id, "0")), 1e-6);
    }

    /** Keys chosen for video 1 are stored for video 1 alone: video 21 still has no original key. */
    @Test
    public void keysOfVideo1LeaveVideo21WithoutKeys() throws Exception {
        vipLogin();
        VideoPlayerActivity p = openPlayer();
        ((VideoBean) MusicManager.getInstance().getList().get(0)).setId("1");
        // ivPre moves from the last entry to the first, the one with id "1".
        p.viewBinding.ivPre.performClick();
        p.findViewById(R.id.video_play_pitch).performClick();
        DialogPlayerpitchBinding keys = dialog(DialogPlayerpitchBinding.class);
        row(keys.rvOriginalPitch, 3).performClick();
        row(keys.rvNewPitch, 5).performClick();
        assertEquals(3, (int) MmkvManager.get("alskdjflasjkdf1", -1));
        // Nothing is stored for id 21, so the default -1 comes back.
        assertEquals(-1, (int) MmkvManager.get("alskdjflasjkdf21", -1));
    }

    @Test
    public void hostCountsParticipantsAndStartsThemWithItsButton() throws Exception {
        vipLogin();
        File a = file("huoying/video/我的/a.mp4", "a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoActivity lib = openLibrary();
        // A video's tv_video action opens the choice of host or participant.
        videoAction(local(lib).viewBinding.netRv, "a.mp4", R.id.tv_video);
        ChooseHomeActivity choose = Robolectric.buildActivity(ChooseHomeActivity.class,
                started(lib, ChooseHomeActivity.class)).setup().get();
        // tvOne starts the host screen and tvTwo the participant screen, each for the same video.
        choose.viewBinding.tvOne.performClick();
        Intent hostIntent = started(choose, VideoPlayerServerActivity.class);
        choose.viewBinding.tvTwo.performClick();
        Intent guestIntent = started(choose, VideoPlayerClientActivity.class);

        VideoPlayerServerActivity host = Robolectric.buildActivity(VideoPlayerServerActivity.class, hostIntent).setup().get();
        // The host shows a wait dialog until it has a surface.
        assertTrue(DialogUtils.isShowWaitDialog());
        surfaceReady(host);
        VideoPlayerClientActivity guest = Robolectric.buildActivity(VideoPlayerClientActivity.class, guestIntent).setup().get();
        surfaceReady(guest);
        idle();
        // Once the participant has a surface, the host counts one participant and shows its start
        // button.
        assertEquals("已加入 1 人", host.viewBinding.tvPer.getText().toString());
        assertEquals(View.VISIBLE, host.viewBinding.layoutServer.getVisibility());
        // Neither side plays before the host's button.
        assertFalse(host.wlMedia.isPlaying() || playerOf(guest).isPlaying());

        // The host's button starts both players and hides itself.
        host.viewBinding.layoutServer.performClick();
        idle();
        assertTrue(host.wlMedia.isPlaying());
        assertTrue(playerOf(guest).isPlaying());
        assertEquals(View.GONE, host.viewBinding.layoutServer.getVisibility());
    }

    @Test
    public void usbListsItsVideosPlaysACopyAndCopiesToStorage() throws Exception {
        vipLogin();
        File stick = plugStick(true);
        // Only the two .mp4 files count, whatever the case of the extension; the text file and the
        // dot-prefixed video are left out.
        write(new File(stick, "a.mp4"), "usb-a");
        write(new File(stick, "dir/B.MP4"), "usb-b");
        write(new File(stick, "c.txt"), "no");
        write(new File(stick, ".hidden.mp4"), "no");
        file("huoying/video/我的/x.mp4", "x");
        try {
            VideoActivity lib = openLibrary();
            lib.viewBinding.tvUsbTab.performClick();
            VideoUSBFragment usb = fragment(lib, VideoUSBFragment.class);
            RecyclerView rows = usb.viewBinding.rv;
            TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
            int b = find(rows, R.id.tv_name, "B.MP4");
            // The path is shown relative to the stick's root.
            assertEquals("/dir/B.MP4", text(row(rows, b), R.id.tv_path));
            int a = find(rows, R.id.tv_name, "a.mp4");
            row(rows, a).performClick();
            // The player starts only after the copy, so the test waits for it.
            TestSupport.waitUntil(() -> shadowOf(lib).peekNextStartedActivity() != null);
            // Clicking a USB video copies it to Constant.USB_FILE_PATH and plays the copy.
            assertEquals("usb-a", new String(Files.readAllBytes(new File(Constant.USB_FILE_PATH + "a.mp4").toPath()),
                    StandardCharsets.UTF_8));
            VideoBean played = (VideoBean) started(lib, VideoPlayerActivity.class).getSerializableExtra("data");
            assertEquals(Constant.USB_FILE_PATH + "a.mp4", played.getVideo_detail_path());
            // USB playback sets music type 5, as for local videos.
            assertEquals(5, MusicManager.getInstance().getMusicType());
            // the library's USB tile counts the copy
            RecyclerView albums = local(lib).viewBinding.localRv;
            // The library's USB tile counts the copy.
            assertEquals("数量：1", text(row(albums, find(albums, R.id.tv_name, "USB缓存文件")), R.id.tv_num));

            // A long press offers to copy the video to internal storage.
            row(rows, b).performLongClick();
            DialogConfirmBinding confirm = dialog(DialogConfirmBinding.class);
            assertEquals("是否复制到内部存储", confirm.tvContent.getText().toString());
            confirm.tvOk.performClick();
            // The copy keeps the stick's folder path under USB_FILE_PATH.
            TestSupport.waitUntil(() -> new File(Constant.USB_FILE_PATH + "dir/B.MP4").isFile());
            idle();
            // Copying starts no player.
            assertEquals(null, shadowOf(lib).getNextStartedActivity());
        } finally {
            // System properties are process-wide, so the stick path is cleared even when an
            // assertion fails.
            System.clearProperty("huoying.usb.dir");
        }
    }

    /** The USB page as the library opens it, once the stick's videos are listed. */
    private static RecyclerView usbRows(VideoActivity lib, int videos) {
        // Switches to the USB tab and waits until exactly `videos` rows are listed.
        lib.viewBinding.tvUsbTab.performClick();
        RecyclerView rows = fragment(lib, VideoUSBFragment.class).viewBinding.rv;
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == videos);
        return rows;
    }

    @Test
    public void usbCopyWithoutALocalVideoFolderIsTakenByTheLibrary() throws Exception {
        vipLogin();
        write(new File(plugStick(true), "a.mp4"), "usb-a");
        try {
            // Without a video folder the local tab has no folder tiles, so the copy must create
            // its place in the library.
            VideoActivity lib = openLibrary();  // no video folder on the device: no tiles
            row(usbRows(lib, 1), 0).performClick();
            TestSupport.waitUntil(() -> shadowOf(lib).peekNextStartedActivity() != null);
            // After the copy, the library total counts the copied video.
            assertEquals("共1首", local(lib).viewBinding.tvNum.getText().toString());
            // No event-bus log at ERROR level or above was written while the copy was taken in.
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventBus")) {
                assertTrue(log.msg, log.type < android.util.Log.ERROR);
            }
        } finally {
            System.clearProperty("huoying.usb.dir");
        }
    }

    @Test
    public void usbLongPressOnlyOffersTheCopy() throws Exception {
        vipLogin();
        write(new File(plugStick(true), "a.mp4"), "usb-a");
        try {
            VideoActivity lib = openLibrary();
            // A real long-press gesture, so the test checks that no click also fired.
            TestSupport.longPress(row(usbRows(lib, 1), 0));
            assertEquals("是否复制到内部存储", ((DialogConfirmBinding) dialog(DialogConfirmBinding.class)).tvContent.getText().toString());
            TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
            assertEquals(null, shadowOf(lib).getNextStartedActivity());
        } finally {
            System.clearProperty("huoying.usb.dir");
        }
    }

    @Test
    public void usbVideosOfOneNameInTwoFoldersPlayTheirOwnCopies() throws Exception {
        vipLogin();
        File stick = plugStick(true);
        write(new File(stick, "a/clip.mp4"), "clip in a");
        write(new File(stick, "b/clip.mp4"), "clip in b");
        try {
            VideoActivity lib = openLibrary();
            RecyclerView rows = usbRows(lib, 2);
            // Two files with one name in different folders must not overwrite each other: each
            // click plays a copy whose bytes match its own folder.
            for (String folder : new String[]{"a", "b"}) {
                row(rows, find(rows, R.id.tv_path, "/" + folder + "/clip.mp4")).performClick();
                TestSupport.waitUntil(() -> shadowOf(lib).peekNextStartedActivity() != null);
                VideoBean played = (VideoBean) started(lib, VideoPlayerActivity.class).getSerializableExtra("data");
                assertEquals("clip in " + folder, new String(Files.readAllBytes(new File(played.getVideo_detail_path()).toPath()),
                        StandardCharsets.UTF_8));
            }
        } finally {
            System.clearProperty("huoying.usb.dir");
        }
    }

    @Test
    public void usbVideoGoneFromTheStickSaysLoadingFailed() throws Exception {
        vipLogin();
        File stick = plugStick(true);
        write(new File(stick, "a.mp4"), "usb-a");
        try {
            VideoActivity lib = openLibrary();
            RecyclerView rows = usbRows(lib, 1);
            // The file is deleted after it was listed, so the copy fails.
            new File(stick, "a.mp4").delete();  // taken off the stick after it was listed
            row(rows, 0).performClick();
            TestSupport.waitUntil(() -> "加载失败".equals(toast()));
            // After the failure no wait dialog is left and no player was started.
            assertFalse(DialogUtils.isShowWaitDialog());
            assertEquals(null, shadowOf(lib).getNextStartedActivity());
        } finally {
            System.clearProperty("huoying.usb.dir");
        }
    }

    @Test
    public void usbDeviceThatIsNoStickLeavesNoWaitDialog() {
        vipLogin();
        plugStick(true);
        // The device stays registered but no stick folder is set, and the tab must still close its
        // wait dialog.
        System.clearProperty("huoying.usb.dir");  // a USB device, but no mass storage
        VideoActivity lib = openLibrary();
        lib.viewBinding.tvUsbTab.performClick();
        TestSupport.waitUntil(() -> !DialogUtils.isShowWaitDialog());
    }

    @Test
    public void usbWithoutPermissionOrVideosSaysSo() throws Exception {
        vipLogin();
        // The device is registered without permission, so opening the tab asks for permission.
        File stick = plugStick(false);
        write(new File(stick, "notes.txt"), "no");
        try {
            VideoActivity lib = openLibrary();
            lib.viewBinding.tvUsbTab.performClick();
            // the user refuses the system's permission request
            lib.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION").setPackage(lib.getPackageName())
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            idle();
            assertEquals("权限拒绝，无法获取", toast());
            // ... and allows it the next time
            plugStick(true);
            lib.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION").setPackage(lib.getPackageName())
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            // With permission, the stick holds only a text file, so the tab reports that no video
            // was found.
            TestSupport.waitUntil(() -> "未找到外部存储的视频".equals(toast()));
        } finally {
            System.clearProperty("huoying.usb.dir");
        }
    }
}
