/*
 * Robolectric tests that drive MusicActivity's online and local pages through their view bindings
 * against the API server from TestSupport. They check grid rows, toasts, started intents, download
 * records and files under the music folder. Each test calls TestSupport.reset() and builds a fresh
 * activity. The static helpers step the main looper with its clock, read row bindings from view
 * holders and wait on conditions, and MusicPlayerJobsTest imports them. Tests that stop the server
 * remove the huoying.test.server property in finally, so the next TestSupport.server() call starts
 * another one.
 */
package com.norbenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.huoying.DownloadManager;
import com.example.huoying.TestSupport;
import com.example.huoying.databinding.DialogSelectPicBinding;
import com.example.huoying.databinding.DialogVideoDeleteBinding;
import com.example.huoying.databinding.FragmentMusiceLocalBinding;
import com.example.huoying.databinding.FragmentMusiceNetBinding;
import com.example.huoying.databinding.ItemLocalMusicBinding;
import com.example.huoying.databinding.ItemNetMusicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.download.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbenor.base.BaseDialog;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.dialog.MusicSelectDialog;
import com.norbenor.ui.fragment.MusicLocalFragment;
import com.norbenor.ui.fragment.MusicNetFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The accompaniment hub, online search, download, local library and import. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    private Application app;

    @Before
    public void setUp() {
        // Reset runs before the application is fetched, so every test begins from TestSupport's
        // baseline, not from what an earlier test left behind.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- helpers (shared with MusicPlayerJobsTest)

    static void idle(long ms) {
        // idleFor moves the looper's clock forward by ms and runs every message due in that span,
        // so postDelayed work and clock-based click guards advance too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock, so that views get laid out) until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Each poll idles 20 ms before checking; how long polling lasts before giving up is
        // decided inside TestSupport.waitUntil.
        TestSupport.waitUntil(() -> {
            idle(20);
            return condition.getAsBoolean();
        });
    }

    @SuppressWarnings("unchecked")
    static <B extends ViewBinding> B row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers first wait until the holder exists. The cast assumes BaseVH2 holders and that
        // the caller names the right binding type.
        return (B) ((BaseVH2<?>) rv.findViewHolderForAdapterPosition(i)).viewBinding;
    }

    static int rows(RecyclerView rv) {
        // Counts adapter items, not bound views, so after a search it can read 20 while only a few
        // rows have holders.
        return rv.getAdapter().getItemCount();
    }

    /** A seed song as the online search gives it (its file on the stand-in server). */
    static Song song(String id) {
        ApiServer server = TestSupport.server();
        // The seed record is deep-copied so that adding hqurl does not change the server's store;
        // for id 101 hqurl becomes the huoying.server base plus files/song/101.wav.
        JsonObject o = server.store.find(server.store.songs, "songId", id).deepCopy();
        o.addProperty("hqurl", System.getProperty("huoying.server") + "files/song/" + id + ".wav");
        return new Gson().fromJson(o, Song.class);
    }

    static File musicDir() {
        // Downloads land here, for example 茉莉花_101.mp3, and imports go to its local subfolder.
        return new File(Environment.getExternalStorageDirectory(), "huoying/music");
    }

    static List<DownloadTask> records(String filter) {
        // Reads type-1 download records whose name matches the filter; callers pass null to read
        // all of them.
        return DownloadDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAllTasksByFilter(1, filter);
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F page(MusicActivity a, Class<F> type) {
        // Returns the first attached fragment of the requested class and fails the test when none
        // is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError(type + " not shown");
    }

    private static String title(MusicActivity a) {
        return a.viewBinding.title.tvTitle.getText().toString();
    }

    private static FragmentMusiceNetBinding net(MusicActivity a) {
        return page(a, MusicNetFragment.class).viewBinding;
    }

    private static FragmentMusiceLocalBinding local(MusicActivity a) {
        return page(a, MusicLocalFragment.class).viewBinding;
    }

    /** Types the keyword and taps the search button (after the 650 ms guard of an earlier tap). */
    private static void search(FragmentMusiceNetBinding net, String keyword) {
        // Idling 700 ms first lets the clock pass the guard even when two searches follow each
        // other directly, as in the failure cases.
        idle(700);
        net.searchLayout.et.setText(keyword);
        net.searchLayout.btn.performClick();
    }

    private void download(Song... songs) {
        // Each download must leave exactly one record under the song's name before the next one
        // starts, so a second call cannot run alongside the first.
        for (Song s : songs) {
            DownloadManager.getInstance().downloadMusic(s);
            until(() -> records(s.getSongName()).size() == 1);
        }
    }

    /** Records row 0's button text, laid out, each time a download event has reached the grid. */
    public static class ButtonSpy {
        /**
         * Button texts in the order the events arrived.
         */
        final List<String> seen = new ArrayList<>();
        final RecyclerView rv;

        ButtonSpy(RecyclerView rv) {
            this.rv = rv;
            // Without an item animator a changed row is rebound directly, not run through a change
            // animation, so row 0's holder shows the new text.
            rv.setItemAnimator(null);
        }

        /**
         * Priority -1 puts this subscriber after the default-priority ones of the same event, so
         * the list has reacted to the event before this layout pass reads it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
        public void onEvent(DownloadInfo info) {
            // a whole measure + layout pass (a bare layout() would drop a layout the list has requested)
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            // Read only after the layout, so the text is what the row shows for this event.
            seen.add(((ItemNetMusicBinding) row(rv, 0)).btnDownload.getText().toString());
        }
    }

    // ---------------------------------------------------------------- tests

    /** The hub opens on the online page; the tab buttons of either page switch page and title. */
    @Test
    public void hubSwitchesBetweenOnlineAndLocalPages() {
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // its fragments exist.
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        assertEquals("音乐伴奏", title(a));
        assertEquals(2, a.viewBinding.viewPager.getAdapter().getCount());
        assertEquals(0, a.viewBinding.viewPager.getCurrentItem());
        // tv2 on the online page switches to the local page, and tv1 on the local page switches
        // back.
        net(a).tv2.performClick();
        // The short idle lets the pager change and the title update run before the checks.
        idle(50);
        assertEquals(1, a.viewBinding.viewPager.getCurrentItem());
        assertEquals("本地音乐", title(a));
        local(a).tv1.performClick();
        idle(50);
        assertEquals(0, a.viewBinding.viewPager.getCurrentItem());
        assertEquals("在线音乐", title(a));
    }

    /**
     * An empty keyword keeps the prompt; a search fills the grid with "下载" rows, load-more
     * fetches page 2, a tapped row becomes MusicManager's current song (not the last row drawn),
     * and a failed search says so.
     */
    @Test
    public void onlineSearchPagesAndOpensTheTappedRow() {
        ApiServer server = TestSupport.server();
        // Adds ids 901 to 922, named 练习曲1 to 练习曲22, so one keyword gives a full first page of 20
        // and a second page of 2.
        for (int k = 1; k <= 22; k++) {
            JsonObject s = new JsonObject();
            s.addProperty("songId", String.valueOf(900 + k));
            s.addProperty("songName", "练习曲" + k);
            server.store.songs.add(s);
        }
        try {
            MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
            FragmentMusiceNetBinding net = net(a);
            // An empty keyword must leave the grid empty with the prompt; the extra 500 ms gives
            // any reply time to arrive before the check.
            search(net, "");
            idle(500);
            assertEquals(0, rows(net.rv));
            assertEquals(View.VISIBLE, net.emptyLayout.getRoot().getVisibility());
            assertEquals("请输入想要搜索的歌名并点击搜索", net.emptyLayout.tv.getText().toString());

            search(net, "练习曲");
            // Waits for the full first page and for row 1 to have a holder before its binding is
            // read.
            until(() -> rows(net.rv) == 20 && net.rv.findViewHolderForAdapterPosition(1) != null);
            assertEquals(View.GONE, net.emptyLayout.getRoot().getVisibility());
            ItemNetMusicBinding second = row(net.rv, 1);
            assertEquals("练习曲2", second.tvName.getText().toString());
            // The added seeds carry only songId and songName, so the description shows its
            // fallback text.
            assertEquals("原唱：未知", second.tvDes.getText().toString());
            assertEquals("下载", second.btnDownload.getText().toString());

            // load-more: the list comes to rest at its end
            net.rv.smoothScrollToPosition(19);
            until(() -> rows(net.rv) == 22);

            // Scrolling back to the top gives row 1 a holder again so it can be tapped.
            net.rv.scrollToPosition(0);
            until(() -> net.rv.findViewHolderForAdapterPosition(1) != null);
            ((ItemNetMusicBinding) row(net.rv, 1)).getRoot().performClick();
            // getNextStartedActivity removes the intent it returns, so each call sees a newer
            // start.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("练习曲2", ((Song) started.getSerializableExtra("data")).getSongName());
            assertEquals("练习曲2", ((Song) MusicManager.getInstance().getCurItem()).getSongName());
            // The manager holds the whole loaded list of both pages and the tapped row, not the
            // row bound last.
            assertEquals(22, MusicManager.getInstance().getList().size());

            // With the server stopped, the next search must fail and show its toast.
            server.stop();
            search(net, "茉莉花");
            until(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The added seeds are removed from the shared store whether or not the assertions
            // passed.
            server.store.songs.removeIf(s -> s.get("songName").getAsString().startsWith("练习曲"));
            // a stopped stand-in is replaced by TestSupport.server() on its next call
            System.getProperties().remove("huoying.test.server");
        }
    }

    /** A search that finds nothing after one that did empties the grid and shows the empty view. */
    @Test
    public void onlineSearchWithNoHitsEmptiesTheGrid() {
        // The server must exist before the activity so its searches reach it.
        TestSupport.server();
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        FragmentMusiceNetBinding net = net(a);
        search(net, "茉莉花");
        // 茉莉花 matches one seed; the empty result that follows must also clear that row.
        until(() -> rows(net.rv) == 1);
        search(net, "没有这首歌");
        until(() -> rows(net.rv) == 0);
        assertEquals(View.VISIBLE, net.emptyLayout.getRoot().getVisibility());
    }

    /** A search that fails after the hub was left still says so (and does not crash). */
    @Test
    public void onlineSearchFailingAfterLeavingTheHubSaysSo() {
        ApiServer server = TestSupport.server();
        // The hub is kept as a controller so it can be torn down while the search is still
        // pending.
        ActivityController<MusicActivity> hub = Robolectric.buildActivity(MusicActivity.class).setup();
        server.stop();
        try {
            search(net(hub.get()), "茉莉花");
            // The activity is destroyed before the failed reply arrives; the toast must still
            // appear afterwards.
            hub.pause().stop().destroy();
            until(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // a stopped stand-in is replaced by TestSupport.server() on its next call
            System.getProperties().remove("huoying.test.server");
        }
    }

    /**
     * "下载" fetches the file into the music folder; progress reaches the row as "nn%", the
     * record lands in the download DB and the row turns to "播放", which opens the player.
     */
    @Test
    public void downloadShowsProgressRecordsTheFileAndTurnsToPlay() throws Exception {
        TestSupport.server();
        // The download writes to external storage, so the permission is granted before the tap.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        FragmentMusiceNetBinding net = net(a);
        search(net, "茉莉花");
        until(() -> rows(net.rv) == 1 && net.rv.findViewHolderForAdapterPosition(0) != null);
        ButtonSpy spy = new ButtonSpy(net.rv);
        // The spy is registered after row 0 exists and before the tap, so it sees every progress
        // event.
        EventBus.getDefault().register(spy);

        ((ItemNetMusicBinding) row(net.rv, 0)).btnDownload.performClick();
        // 播放 on the button marks the finished download.
        until(() -> "播放".equals(((ItemNetMusicBinding) row(net.rv, 0)).btnDownload.getText().toString()));
        // At least one seen text must be a one- or two-digit percent such as 37%; on failure the
        // message lists all seen texts.
        assertTrue(spy.seen.toString(), spy.seen.stream().anyMatch(t -> t.matches("\\d{1,2}%")));
        // The file is named <songName>_<songId>.mp3 in the music folder.
        File file = new File(musicDir(), "茉莉花_101.mp3");
        assertTrue(file.length() > 0);
        List<DownloadTask> db = records("茉莉花");
        assertEquals(1, db.size());
        assertEquals("101", db.get(0).getId());

        // Idling past the click guard lets the second tap through, now opening the player.
        idle(700);
        ((ItemNetMusicBinding) row(net.rv, 0)).btnDownload.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", ((Song) started.getSerializableExtra("data")).getSongId());
    }

    /**
     * The local page lists downloaded songs, searches them, saves the favourite heart, opens
     * the player on a tap and deletes after its confirm dialog.
     */
    @Test
    public void localLibrarySearchesFavouritesPlaysAndDeletes() {
        // Both songs go through the real download path and each leaves one record before the hub
        // opens.
        download(song("101"), song("104"));
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        net(a).tv2.performClick();
        FragmentMusiceLocalBinding local = local(a);
        // Waits until both rows have holders before reading row 0.
        until(() -> rows(local.rv) == 2 && local.rv.findViewHolderForAdapterPosition(1) != null);
        ItemLocalMusicBinding first = row(local.rv, 0);
        assertEquals("茉莉花", first.tvName.getText().toString());
        assertEquals("歌手：伴奏", first.tvContent.getText().toString());
        assertEquals("原唱：江苏民歌", first.tvDes.getText().toString());

        // The local search filters by name and leaves only 送别.
        local.searchLayout.et.setText("送别");
        local.searchLayout.btn.performClick();
        until(() -> rows(local.rv) == 1);
        ItemLocalMusicBinding row = row(local.rv, 0);
        assertEquals("送别", row.tvName.getText().toString());

        row.ivColl.performClick();
        idle(50);
        // The heart tap stores one type-1 favourite record.
        assertEquals(1, DownloadDBHelper.getInstance(app).getAllCollTasksByFilter(1, null).size());
        ItemLocalMusicBinding faved = row(local.rv, 0);
        // The redrawn row's heart uses the selected drawable resource.
        assertEquals(com.example.huoying.R.drawable.ic_tu_item_collect_select,
                shadowOf(faved.ivColl.getDrawable()).getCreatedFromResId());

        faved.getRoot().performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("送别", ((Song) started.getSerializableExtra("data")).getSongName());
        // The player receives the downloaded file's path in the path extra.
        assertEquals(new File(musicDir(), "送别_104.mp3").getPath(), started.getStringExtra("path"));

        // Delete first asks for confirmation; OK removes the row, the file and its record, leaving
        // only 茉莉花's record.
        faved.ivDel.performClick();
        BaseDialog<?> dialog = (BaseDialog<?>) ShadowDialog.getLatestDialog();
        DialogVideoDeleteBinding confirm = (DialogVideoDeleteBinding) dialog.viewBinding;
        assertEquals("是否删除送别?", confirm.tvContent.getText().toString());
        confirm.tvOk.performClick();
        idle(50);
        assertEquals(0, rows(local.rv));
        assertFalse(new File(musicDir(), "送别_104.mp3").exists());
        assertEquals(1, records(null).size());
    }

    /** After a delete shifts the rows up, a tapped row becomes MusicManager's current song. */
    @Test
    public void localRowTappedAfterADeleteIsTheCurrentSong() {
        // Three songs, so that after deleting row 0 two rows remain with shifted positions.
        download(song("101"), song("102"), song("104"));
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        net(a).tv2.performClick();
        FragmentMusiceLocalBinding local = local(a);
        until(() -> rows(local.rv) == 3 && local.rv.findViewHolderForAdapterPosition(2) != null);
        ((ItemLocalMusicBinding) row(local.rv, 0)).ivDel.performClick();
        ((DialogVideoDeleteBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding).tvOk.performClick();
        until(() -> rows(local.rv) == 2 && local.rv.findViewHolderForAdapterPosition(1) != null);
        ItemLocalMusicBinding first = row(local.rv, 0);
        first.getRoot().performClick();
        // The tapped row must match the manager's current song, showing that positions are taken
        // after the delete.
        assertEquals(first.tvName.getText().toString(), ((Song) MusicManager.getInstance().getCurItem()).getSongName());
    }

    /**
     * The tv_3 tab opens the system picker; the picked file is offered under its name, an empty
     * name is refused, OK copies it to music/local, records it and lists it; the same name again
     * is refused.
     */
    @Test
    public void importCopiesThePickedFileRecordsAndListsIt() throws Exception {
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // tv3 on the online page starts the system picker for audio content.
        net(a).tv3.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        // A five-byte source file in the Download folder, picked by its file URI.
        File src = new File(Environment.getExternalStorageDirectory(), "Download/我的歌.mp3");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), new byte[]{1, 2, 3, 4, 5});

        Intent picked = new Intent().setData(Uri.fromFile(src));
        // Delivering the pick result opens the naming dialog.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        MusicSelectDialog dialog = (MusicSelectDialog) ShadowDialog.getLatestDialog();
        DialogSelectPicBinding b = dialog.viewBinding;
        // The offered name is the file name without its extension.
        assertEquals("我的歌", b.et.getText().toString());
        b.et.setText("");
        b.tvOk.performClick();
        // An empty name is refused with a toast and the dialog stays open.
        assertEquals("请先输入保存名称", ShadowToast.getTextOfLatestToast());
        b.et.setText("练习");
        b.tvOk.performClick();
        idle(50);
        assertFalse(dialog.isShowing());
        // The copy is stored under music/local as the chosen name plus & and .mp3; its five bytes
        // show the whole file was copied.
        File copy = new File(musicDir(), "local/练习&.mp3");
        assertEquals(5, Files.readAllBytes(copy.toPath()).length);
        assertEquals(1, records("练习").size());
        FragmentMusiceLocalBinding local = local(a);
        until(() -> rows(local.rv) == 1 && local.rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("练习", ((ItemLocalMusicBinding) row(local.rv, 0)).tvName.getText().toString());

        // Picking the same file again with an existing name is refused and adds no record.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        DialogSelectPicBinding again = ((MusicSelectDialog) ShadowDialog.getLatestDialog()).viewBinding;
        again.et.setText("练习");
        again.tvOk.performClick();
        assertEquals("已下载同名图片，请重新命名", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records(null).size());
    }
}
