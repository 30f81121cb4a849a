/*
 * Robolectric tests of the score hub (PuActivity): they build the hub, reach each pager page's
 * view binding through its TabsPagerAdapter, click the views, and then check the toasts, the
 * started intents, the folders under qupu and the records that DownloadDBHelper returns. setUp
 * resets TestSupport before each test and derives the qupu folder from Constant.getRootPath().
 * Every check on a saved score therefore looks in that one folder. The png and children helpers
 * are static so ScorePlayerTest can reuse them to make score pages and to lay out lists.
 */
package com.norbenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.R;
import com.example.huoying.TestSupport;
import com.google.gson.JsonObject;
import com.example.huoying.databinding.DialogSelectPicBinding;
import com.example.huoying.databinding.DialogVideoDeleteBinding;
import com.example.huoying.databinding.FragmentMusiceLocalBinding;
import com.example.huoying.databinding.FragmentPuNetBinding;
import com.example.huoying.databinding.ItemNetMusicBinding;
import com.example.huoying.databinding.ItemTuMusicBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.download.Constant;
import com.norbenor.base.BaseDialog;
import com.norbenor.base.BaseFragment;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.widget.tablayout.TabsPagerAdapter;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** The score hub, import, local and online scores (the player, metronome and drums: ScorePlayerTest). */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest {
    /**
     * The Robolectric application supplies the cache directory for source pictures, the shadow
     * that records started activities, and the context for DownloadDBHelper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File qupu;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Import, download, rename and delete all land under this folder: one subfolder per score
        // title, with one file per page named 0, 1, 2 and so on.
        qupu = new File(Constant.getRootPath(), "huoying/qupu");
    }

    /** A tall picture file of the given width (its width tells pages apart). */
    static File png(File file, int width) throws IOException {
        // The parent folder may not exist yet, so ImageIO could not create the file without this
        // call. Each page is 1000 px tall and takes the width the caller gives, so a test can tell
        // which source ended up where.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 1000, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private PuActivity openHub() {
        PuActivity pu = Robolectric.buildActivity(PuActivity.class).setup().get();
        // The hub counts as open only once the local list has an adapter, so rows(), localRow()
        // and children() never meet a null adapter.
        TestSupport.waitUntil(() -> localRv(pu).getAdapter() != null);
        return pu;
    }

    @SuppressWarnings("unchecked")
    private static <T> T binding(PuActivity pu, int page) {
        // The page fragment comes from TabsPagerAdapter.getItem, and its viewBinding is cast to
        // whatever type the caller assigns it to. Page 0 is the local list and page 1 is the
        // online search, so asking for the wrong page fails with a ClassCastException at the
        // caller.
        return (T) ((BaseFragment<?>) ((TabsPagerAdapter) pu.viewBinding.viewPager.getAdapter()).getItem(page)).viewBinding;
    }

    private static RecyclerView localRv(PuActivity pu) {
        return ((FragmentMusiceLocalBinding) binding(pu, 0)).rv;
    }

    /** The laid-out row views of a list. */
    static View[] children(RecyclerView rv) {
        // Without a measure and layout pass a RecyclerView creates no child views, so
        // getChildCount would be 0. The 1000×2000 box decides how many rows get views, and only
        // those rows are returned.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View[] views = new View[rv.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = rv.getChildAt(i);
        }
        return views;
    }

    /**
     * The result is null when no laid-out row shows the title; the rename test relies on this to
     * prove that the old name is gone.
     */
    private static ItemTuMusicBinding localRow(PuActivity pu, String title) {
        for (View v : children(localRv(pu))) {
            ItemTuMusicBinding row = ItemTuMusicBinding.bind(v);
            if (row.tvName.getText().toString().equals(title)) {
                return row;
            }
        }
        return null;
    }

    /**
     * This counts adapter items, not laid-out views, so it also includes rows that fall outside
     * the layout box.
     */
    private static int rows(PuActivity pu) {
        return localRv(pu).getAdapter().getItemCount();
    }

    private static DialogSelectPicBinding picDialog() {
        // The latest dialog has to be a BaseDialog whose binding is DialogSelectPicBinding; the
        // name dialog for import and the rename dialog both satisfy this.
        return (DialogSelectPicBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
    }

    @Test
    public void hubTabsSwitchPages() {
        PuActivity pu = openHub();
        assertEquals(2, pu.viewBinding.viewPager.getAdapter().getCount());
        assertEquals("本地图谱", pu.viewBinding.title.tvTitle.getText().toString());
        // The hub opens in landscape with the local page showing; the import test shows that the
        // orientation changes when the gallery opens.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pu.getRequestedOrientation());
        ((FragmentMusiceLocalBinding) binding(pu, 0)).tv2.performClick();
        assertEquals(1, pu.viewBinding.viewPager.getCurrentItem());
        assertEquals("在线图谱", pu.viewBinding.title.tvTitle.getText().toString());
        ((FragmentPuNetBinding) binding(pu, 1)).tv1.performClick();
        assertEquals(0, pu.viewBinding.viewPager.getCurrentItem());
        assertEquals("本地图谱", pu.viewBinding.title.tvTitle.getText().toString());
    }

    /** tv_3 opens the gallery; the chosen pictures are copied into qupu/<name>/0..n and listed. */
    @Test
    public void importPicturesAsScore() throws IOException {
        File a = png(new File(app.getCacheDir(), "a.png"), 100);
        File b = png(new File(app.getCacheDir(), "b.png"), 200);
        PuActivity pu = openHub();
        ((FragmentMusiceLocalBinding) binding(pu, 0)).tv3.performClick();
        // Starting an import switches the hub to portrait before the gallery is launched.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pu.getRequestedOrientation());
        assertEquals(AlbumActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The gallery's static result callback is invoked directly with the two chosen files, in
        // the same way the gallery screen would deliver them.
        AlbumActivity.sResult.onAction(albumFiles(a.getPath(), b.getPath()));
        // The name dialog appears only after the main looper has advanced by 500 ms.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        DialogSelectPicBinding dialog = picDialog();
        // Pressing OK with an empty name produces a toast and saves nothing; the same dialog then
        // accepts a name.
        dialog.tvOk.performClick();
        assertEquals("请输入保存名称", ShadowToast.getTextOfLatestToast());
        dialog.et.setText("练习曲");
        dialog.tvOk.performClick();
        TestSupport.waitUntil(() -> rows(pu) == 1);
        assertNotNull(localRow(pu, "练习曲"));
        // File.list gives no order, so the names are sorted before they are compared. The pages
        // are numbered in the order the files were chosen.
        assertEquals(Arrays.asList("0", "1"), sorted(new File(qupu, "练习曲").list()));
        // Matching byte lengths show that each picture was copied to the right place: a (100 px
        // wide) becomes page 0 and b (200 px) becomes page 1.
        assertEquals(a.length(), new File(qupu, "练习曲/0").length());
        assertEquals(b.length(), new File(qupu, "练习曲/1").length());
        // The import also writes a database record keyed by the score name; every score lookup in
        // these tests passes 3 as the second argument.
        DownloadTask task = DownloadDBHelper.getInstance(app).getRelationMusicInfo("练习曲", 3);
        assertEquals("练习曲", task.getId());
    }

    /** The import refuses a video, a missing picture and a name that is taken. */
    @Test
    public void importChecks() throws IOException {
        File a = png(new File(app.getCacheDir(), "a.png"), 100);
        // An existing empty folder with the same name is enough for the name to count as taken.
        new File(qupu, "练习曲").mkdirs();
        PuActivity pu = openHub();
        ArrayList<AlbumFile> video = albumFiles(a.getPath());
        // The only chosen file is marked as a video, so the first check meets a video at index 0.
        video.get(0).setMediaType(AlbumFile.TYPE_VIDEO);
        ((FragmentMusiceLocalBinding) binding(pu, 0)).tv3.performClick();
        AlbumActivity.sResult.onAction(video);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // The second path does not exist on disk, which triggers the damaged-picture toast.
        AlbumActivity.sResult.onAction(albumFiles(a.getPath(), a.getPath() + ".gone"));
        assertEquals("图片有损坏,请重新选择", ShadowToast.getTextOfLatestToast());
        AlbumActivity.sResult.onAction(albumFiles(a.getPath()));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        picDialog().et.setText("练习曲");
        picDialog().tvOk.performClick();
        assertEquals("已存在同名文件，请重新命名", ShadowToast.getTextOfLatestToast());
        // The folder is still empty, so a refused name copies no pages into the existing folder.
        assertEquals(0, new File(qupu, "练习曲").list().length);
    }

    /** A video chosen after a picture is refused as well. */
    @Test
    public void importRefusesVideoAfterPicture() throws IOException {
        File a = png(new File(app.getCacheDir(), "a.png"), 100);
        PuActivity pu = openHub();
        ArrayList<AlbumFile> chosen = albumFiles(a.getPath(), a.getPath());
        // Here the video is the second item, so the check has to look beyond the first file.
        chosen.get(1).setMediaType(AlbumFile.TYPE_VIDEO);
        ((FragmentMusiceLocalBinding) binding(pu, 0)).tv3.performClick();
        AlbumActivity.sResult.onAction(chosen);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each path becomes an AlbumFile typed as an image; tests change the type on single entries
     * afterwards.
     */
    private static ArrayList<AlbumFile> albumFiles(String... paths) {
        ArrayList<AlbumFile> list = new ArrayList<>();
        for (String p : paths) {
            AlbumFile f = new AlbumFile();
            f.setPath(p);
            f.setMediaType(AlbumFile.TYPE_IMAGE);
            list.add(f);
        }
        return list;
    }

    private static java.util.List<String> sorted(String[] names) {
        // The array is sorted in place and then wrapped, so the returned list and the array share
        // the same storage.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The search asks the server; a row downloads its score into qupu/<title>/, then opens it. */
    @Test
    public void onlineSearchDownloadOpen() {
        TestSupport.server();
        // The test server answers the search, and the storage permission is granted before the
        // download button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PuActivity pu = openHub();
        ((FragmentMusiceLocalBinding) binding(pu, 0)).tv2.performClick();
        FragmentPuNetBinding net = binding(pu, 1);
        net.searchLayout.et.setText("茉莉");
        net.searchLayout.btn.performClick();
        // The query is expected to produce exactly one result row from the test server.
        TestSupport.waitUntil(() -> net.rv.getAdapter().getItemCount() == 1);
        ItemNetMusicBinding row = ItemNetMusicBinding.bind(children(net.rv)[0]);
        assertEquals("茉莉花", row.tvName.getText().toString());
        assertEquals("下载", row.btnDownload.getText().toString());
        row.btnDownload.performClick();
        // The row's button label switches from the download text to the play text once the score
        // has been saved, and the page 0 file must then be non-empty.
        TestSupport.waitUntil(() -> "播放".equals(ItemNetMusicBinding.bind(children(net.rv)[0]).btnDownload.getText().toString()));
        assertTrue(new File(qupu, "茉莉花/0").length() > 0);
        // Clicking a downloaded row starts the player with the QupuBean in the "data" extra.
        ItemNetMusicBinding.bind(children(net.rv)[0]).getRoot().performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("茉莉花", ((QupuBean) player.getSerializableExtra("data")).getQupu_detail_title());
        // btn2 on the online page opens MusicHtmlActivity with a title extra.
        net.btn2.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicHtmlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("在线曲谱", web.getStringExtra("title"));
    }

    /** Load-more goes on past the second page while full pages come. */
    @Test
    public void onlineSearchPagesOn() {
        ApiServer server = TestSupport.server();
        // Forty-five extra scores (ids 901 to 945) share the prefix that the search uses.
        for (int k = 1; k <= 45; k++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", String.valueOf(900 + k));
            s.addProperty("qupu_detail_title", "练习曲" + k);
            server.store.scores.add(s);
        }
        try {
            PuActivity pu = openHub();
            ((FragmentMusiceLocalBinding) binding(pu, 0)).tv2.performClick();
            FragmentPuNetBinding net = binding(pu, 1);
            net.searchLayout.et.setText("练习曲");
            net.searchLayout.btn.performClick();
            // Pages hold 20 items. Scrolling to the last item loads the next page, so the count
            // goes 20, then 40, then 45; the last, short page of 5 stops loading.
            TestSupport.waitUntil(() -> net.rv.getAdapter().getItemCount() == 20);
            net.rv.smoothScrollToPosition(19);
            TestSupport.waitUntil(() -> net.rv.getAdapter().getItemCount() == 40);
            net.rv.smoothScrollToPosition(39);
            TestSupport.waitUntil(() -> net.rv.getAdapter().getItemCount() == 45);
        } finally {
            // Every score whose title starts with the prefix is removed, which includes the 45
            // added here, even when an assertion fails.
            server.store.scores.removeIf(s -> s.get("qupu_detail_title").getAsString().startsWith("练习曲"));
        }
    }

    /** The scan lists every score folder, records it, finds it by name and opens it in the player. */
    @Test
    public void libraryScanSearchOpen() throws IOException {
        // Two score folders with one page each exist before the hub opens, so the scan has to find
        // them on its own.
        png(new File(qupu, "茉莉花/0"), 100);
        png(new File(qupu, "送别/0"), 100);
        PuActivity pu = openHub();
        TestSupport.waitUntil(() -> rows(pu) == 2);
        // The scan also writes a database record for a folder that was never imported through the
        // UI.
        assertNotNull(DownloadDBHelper.getInstance(app).getRelationMusicInfo("送别", 3));
        FragmentMusiceLocalBinding local = binding(pu, 0);
        // A search for a one-character prefix narrows the list from two rows to one.
        local.searchLayout.et.setText("送");
        local.searchLayout.btn.performClick();
        TestSupport.waitUntil(() -> rows(pu) == 1 && localRow(pu, "送别") != null);
        localRow(pu, "送别").getRoot().performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PuPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("送别", ((QupuBean) player.getSerializableExtra("data")).getQupu_detail_title());
    }

    /** Favourite on survives a new scan; rename moves folder and record; delete removes both. */
    @Test
    public void libraryFavouriteRenameDelete() throws IOException {
        png(new File(qupu, "茉莉花/0"), 100);
        PuActivity pu = openHub();
        TestSupport.waitUntil(() -> rows(pu) == 1);
        // The favourite flag is written to the database record straight away.
        localRow(pu, "茉莉花").ivColl.performClick();
        assertTrue(DownloadDBHelper.getInstance(app).getRelationMusicInfo("茉莉花", 3).isColl());
        // A second hub rescans the folder. The favourite icon shows the selected drawable, so the
        // flag is not reset by the new scan.
        PuActivity again = openHub();
        TestSupport.waitUntil(() -> rows(again) == 1);
        assertEquals(R.drawable.ic_tu_item_collect_select,
                shadowOf(localRow(again, "茉莉花").ivColl.getDrawable()).getCreatedFromResId());

        localRow(again, "茉莉花").ivEdit.performClick();
        assertEquals("修改名称", picDialog().tvTitle.getText().toString());
        picDialog().et.setText("茉莉花2");
        picDialog().tvOk.performClick();
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        // The main looper is drained after the success toast so the rename's remaining work has
        // run before the folders and records are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(qupu, "茉莉花2/0").exists());
        assertFalse(new File(qupu, "茉莉花").exists());
        assertNull(DownloadDBHelper.getInstance(app).getRelationMusicInfo("茉莉花", 3));
        assertNotNull(DownloadDBHelper.getInstance(app).getRelationMusicInfo("茉莉花2", 3));
        // The list shown no longer contains the old name, so the rename also refreshes the rows.
        assertNull(localRow(again, "茉莉花"));

        localRow(again, "茉莉花2").ivDel.performClick();
        BaseDialog<?> del = (BaseDialog<?>) ShadowDialog.getLatestDialog();
        DialogVideoDeleteBinding delBinding = (DialogVideoDeleteBinding) del.viewBinding;
        assertEquals("是否删除茉莉花2?", delBinding.tvContent.getText().toString());
        delBinding.tvOk.performClick();
        // Once the delete is confirmed, the list is empty, the folder is gone and the record is
        // gone.
        assertEquals(0, rows(again));
        assertFalse(new File(qupu, "茉莉花2").exists());
        assertNull(DownloadDBHelper.getInstance(app).getRelationMusicInfo("茉莉花2", 3));
    }

    /** A long press on a row asks to delete it and opens no player behind the question. */
    @Test
    public void libraryLongPressAsksToDelete() throws IOException {
        png(new File(qupu, "送别/0"), 100);
        PuActivity pu = openHub();
        TestSupport.waitUntil(() -> rows(pu) == 1);
        // A long press brings up the same delete confirmation as the delete icon, with the score
        // name in the message.
        TestSupport.longPress(localRow(pu, "送别").getRoot());
        DialogVideoDeleteBinding del = (DialogVideoDeleteBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
        assertEquals("是否删除送别?", del.tvContent.getText().toString());
        // No activity was started, so the long press did not also register as a click that opens
        // the player.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
