/*
 * Robolectric tests of MusicPlayerActivity, its list and favourites tabs, and the favourites page.
 * ShadowMediaPlayer's info provider gives every source a 2000 ms duration and records each
 * prepared DataSource, so tests can tell which file or URL played and how often. local() writes a
 * file and a download record for a song, and play() then sets MusicManager's type, list and index
 * before launching with the song in the intent. Some checks read private player state by
 * reflection. The helpers imported from MusicJobsTest step the looper and read row bindings.
 */
package com.norbenor.ui;

import static com.norbenor.ui.MusicJobsTest.idle;
import static com.norbenor.ui.MusicJobsTest.musicDir;
import static com.norbenor.ui.MusicJobsTest.row;
import static com.norbenor.ui.MusicJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.TestSupport;
import com.example.huoying.databinding.DialogPlayerpitchBinding;
import com.example.huoying.databinding.DialogVideoDeleteBinding;
import com.example.huoying.databinding.FragmentMusicListBinding;
import com.example.huoying.databinding.ItemLocalMusicBinding;
import com.example.huoying.databinding.ItemPlayerrightlistBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.norbenor.base.BaseDialog;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.ui.fragment.MusicCollectFragment;
import com.norbenor.ui.fragment.MusicListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The accompaniment player, its play list / favourites tabs, the favourites page. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerJobsTest {
    /**
     * Stream URLs are only compared as DataSource strings; the shadow player does not fetch them.
     */
    private static final String HOST = "http://127.0.0.1:1/files/song/";
    private Application app;
    /** Every source the player prepared; each lasts 2 s. */
    private final List<DataSource> prepared = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Registered before every test, so each prepare is recorded and lasts 2000 ms, shown as a
        // total of 00:02.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            prepared.add(ds);
            // Duration 2000 ms with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
    }

    private static Song song(String id, String name) {
        Song s = new Song();
        s.setSongId(id);
        s.setSongName(name);
        s.setSinger("伴奏");
        s.setHqurl(HOST + id + ".wav");
        return s;
    }

    /** A song on the device as a finished download leaves it: its file and its record. */
    private Song local(String id, String name) throws Exception {
        Song s = song(id, name);
        // DownloadManager picks the path, for 101 茉莉花 it is 茉莉花_101.mp3 in the music folder, so
        // the player finds it as a finished download would leave it.
        File f = DownloadManager.getInstance().getLocalFile(s);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        DownloadDBHelper.getInstance(app).insert(DownloadManager.getInstance().createDownloadInfo_Song(s, f.getPath()));
        return s;
    }

    /** Opens the player as the list pages do: MusicManager holds the list, the intent the song. */
    private MusicPlayerActivity play(int index, Song... list) {
        // Type, list and index are set before the activity starts, because the player reads them
        // on creation.
        MusicManager.getInstance().setMusicType(MusicManager.LOC_MUSIC);
        MusicManager.getInstance().setMusicList(Arrays.asList(list));
        MusicManager.getInstance().setCurIndex(index);
        Intent i = new Intent(app, MusicPlayerActivity.class).putExtra("data", list[index]).putExtra("path", "");
        MusicPlayerActivity p = Robolectric.buildActivity(MusicPlayerActivity.class, i).setup().get();
        // The short idle lets the posted prepare and start run.
        idle(10);
        return p;
    }

    private static String text(MusicPlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private DataSource last() {
        // The most recent prepared source; fails if nothing was prepared.
        return prepared.get(prepared.size() - 1);
    }

    private static double pitch(MusicPlayerActivity p) throws Exception {
        // Reads wlMedia.pitch reflectively; it breaks if either field is renamed or pitch stops
        // being a double.
        Field f = MusicPlayerActivity.class.getDeclaredField("wlMedia");
        f.setAccessible(true);
        Object player = f.get(p);
        Field g = player.getClass().getDeclaredField("pitch");
        g.setAccessible(true);
        return (double) g.get(player);
    }

    private static FragmentMusicListBinding tab(MusicPlayerActivity p, String tag) {
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            // Each list tab carries a tag argument, list or coll, which identifies it.
            if (f instanceof MusicListFragment && tag.equals(f.getArguments().getString("tag"))) {
                return ((MusicListFragment) f).viewBinding;
            }
        }
        throw new AssertionError(tag);
    }

    private static int marked(RecyclerView rv) {
        // Returns the first row whose play marker is visible, or -1. Every row needs a holder,
        // because row() fails for a position that is not laid out.
        for (int i = 0; i < rows(rv); i++) {
            if (((ItemPlayerrightlistBinding) row(rv, i)).ivPlay.getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * The local file is played before the stream; title, total and elapsed time; pause and
     * resume; the seek bar; next / previous over MusicManager's list; close.
     */
    @Test
    public void playerPlaysPausesSeeksAndMovesThroughTheList() throws Exception {
        Song first = local("101", "茉莉花");
        Song second = song("102", "康定情歌");
        MusicPlayerActivity p = play(0, first, second);
        assertEquals("茉莉花", text(p, R.id.tv_title));
        // A local file is preferred over the song's hqurl.
        assertEquals(DataSource.toDataSource(new File(musicDir(), "茉莉花_101.mp3").getPath()), last());
        assertEquals("00:02", text(p, R.id.tv_totaltime));
        // 1100 ms into a 2000 ms song the elapsed time reads 00:01.
        idle(1100);
        assertEquals("00:01", text(p, R.id.tv_nowtime));

        View status = p.findViewById(R.id.iv_status);
        status.performClick();
        // While paused the button shows the play drawable.
        assertEquals(R.drawable.ic_myplayer_paly, shadowOf(((ImageView) status).getDrawable()).getCreatedFromResId());
        SeekBar bar = p.findViewById(R.id.seek_bar);
        // The drag is driven through the listener: start tracking, move to 0, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(0);
        drag.onStopTrackingTouch(bar);
        idle(1000);
        // While paused the elapsed text stays 00:01 even after the seek to 0; it reads 00:00 only
        // after resuming.
        assertEquals("00:01", text(p, R.id.tv_nowtime));
        status.performClick();
        idle(300);
        assertEquals("00:00", text(p, R.id.tv_nowtime));

        p.viewBinding.ivNext.performClick();
        idle(10);
        assertEquals("康定情歌", text(p, R.id.tv_title));
        // The second song has no local file, so its stream URL is prepared.
        assertEquals(DataSource.toDataSource(HOST + "102.wav"), last());
        // Idle past the click guard so the next tap counts.
        idle(700);
        p.viewBinding.ivNext.performClick();
        assertEquals("没有下一曲了", ShadowToast.getTextOfLatestToast());
        p.viewBinding.ivPre.performClick();
        idle(10);
        assertEquals("茉莉花", text(p, R.id.tv_title));

        p.viewBinding.ivFinish.performClick();
        assertTrue(p.isFinishing());
    }

    /** 单曲循环 plays the song again, 顺序播放 moves on to the next one, 单曲播放 stops. */
    @Test
    public void playModesDoWhatTheirNamesSay() {
        MusicPlayerActivity p = play(0, song("101", "茉莉花"), song("102", "康定情歌"));
        // Each tap moves 单曲循环 to 单曲播放 to 顺序播放 and back, with 700 ms between taps to pass the click
        // guard.
        assertEquals("单曲循环", p.viewBinding.tvXunhuan.getText().toString());
        idle(2100);
        // At 2100 ms the 2000 ms song has ended and been prepared again, so there are 2 sources.
        assertEquals(2, prepared.size());
        assertEquals("00:00", text(p, R.id.tv_nowtime));

        p.viewBinding.tvXunhuan.performClick();
        assertEquals("单曲播放", p.viewBinding.tvXunhuan.getText().toString());
        idle(700);
        p.viewBinding.tvXunhuan.performClick();
        assertEquals("顺序播放", p.viewBinding.tvXunhuan.getText().toString());
        // The replay started near 2000 ms and ends near 4000 ms; 2100 + 700 + 1500 = 4300 is past
        // that, so the next song is prepared as the third source.
        idle(1500);
        assertEquals("康定情歌", text(p, R.id.tv_title));
        assertEquals(3, prepared.size());

        p.viewBinding.tvXunhuan.performClick();
        idle(700);
        p.viewBinding.tvXunhuan.performClick();
        assertEquals("单曲播放", p.viewBinding.tvXunhuan.getText().toString());
        idle(1500);
        // In 单曲播放 the second song ends without another prepare, and the title stays.
        assertEquals(3, prepared.size());
        assertEquals("康定情歌", text(p, R.id.tv_title));
        assertEquals("00:01", text(p, R.id.tv_nowtime));
    }

    /**
     * The key dialog opens with no key chosen; original and new key set the ratio,
     * + and − step by 0.05 each, reset goes back to the original pitch.
     */
    @Test
    public void keyChangeSetsThePitchWithFineStepsAndReset() throws Exception {
        MusicPlayerActivity p = play(0, song("101", "茉莉花"));
        p.viewBinding.tvPitch.performClick();
        idle(50);
        PlayerPitchDialog dialog = (PlayerPitchDialog) ShadowDialog.getLatestDialog();
        DialogPlayerpitchBinding b = dialog.viewBinding;
        RecyclerView original = dialog.findViewById(R.id.rv_original_pitch);
        RecyclerView target = dialog.findViewById(R.id.rv_new_pitch);
        // Twelve original keys, none selected when the dialog opens.
        assertEquals(12, rows(original));
        for (int i = 0; i < 12; i++) {
            assertEquals(R.drawable.background_around_radius_new,
                    background(original.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_pitch_value)));
        }

        target.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Choosing a new key before an original one is refused with a toast.
        assertEquals("请选择原调", ShadowToast.getTextOfLatestToast());
        original.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Three semitones up: 2^(3/12) ≈ 1.1892.
        double aToC = Math.pow(2, 3 / 12.0);
        assertEquals(aToC, pitch(p), 1e-6);

        b.tvAdd.performClick();
        assertEquals("1", b.tvCurPitch.getText().toString());
        // Each fine step changes the ratio by 0.05: + gives ≈ 1.2392 and shows 1, two − give ≈
        // 1.1392 and show -1.
        assertEquals(aToC + 0.05, pitch(p), 1e-6);
        b.tvReduce.performClick();
        b.tvReduce.performClick();
        assertEquals("-1", b.tvCurPitch.getText().toString());
        assertEquals(aToC - 0.05, pitch(p), 1e-6);

        b.tvReset.performClick();
        idle(50);
        // Reset returns the ratio to 1.0 and marks new-key row 0 as selected.
        assertEquals(1.0, pitch(p), 1e-6);
        assertEquals(R.drawable.background_around_radius_new_select,
                background(target.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_pitch_value)));
    }

    /**
     * The play list tab marks the playing row and plays a tapped row; its heart is saved;
     * the favourites tab lists saved, downloaded songs, searches them and plays the tapped one.
     */
    @Test
    public void playListAndFavouritesTabsPlayTheTappedRow() throws Exception {
        Song first = local("101", "茉莉花");
        Song second = local("102", "康定情歌");
        local("104", "送别");
        // Marks 送别 as a favourite, so the favourites tab starts with one saved song.
        DownloadDBHelper.getInstance(app).changeColl(1, "104", true);
        MusicPlayerActivity p = play(0, first, second);
        RecyclerView list = tab(p, "list").rv;
        RecyclerView coll = tab(p, "coll").rv;
        idle(50);
        assertEquals(2, rows(list));
        // Row 0 is the song being played, so it is marked.
        assertEquals(0, marked(list));

        ((ItemPlayerrightlistBinding) row(list, 1)).getRoot().performClick();
        idle(50);
        assertEquals("康定情歌", text(p, R.id.tv_title));
        assertEquals(1, marked(list));
        idle(700);
        ((ItemPlayerrightlistBinding) row(list, 1)).getRoot().performClick();
        // Tapping the song already playing only shows a toast.
        assertEquals("已经选择当前歌曲", ShadowToast.getTextOfLatestToast());
        idle(50);
        ((ItemPlayerrightlistBinding) row(list, 0)).ivColl.performClick();
        idle(50);
        assertEquals(R.drawable.ic_tu_item_collect_select,
                shadowOf(((ItemPlayerrightlistBinding) row(list, 0)).ivColl.getDrawable()).getCreatedFromResId());
        // Hearting 茉莉花 brings the favourites to two: 茉莉花 and 送别.
        assertEquals(2, DownloadDBHelper.getInstance(app).getAllCollTasksByFilter(1, null).size());

        p.viewBinding.tvListCollect.performClick();
        idle(50);
        assertEquals(1, p.viewBinding.vpMusicList.getCurrentItem());
        assertEquals(2, rows(coll));
        // Nothing is marked, because the song playing, 康定情歌, is not a favourite.
        assertEquals(-1, marked(coll));
        ((ItemPlayerrightlistBinding) row(coll, 1)).getRoot().performClick();
        idle(50);
        assertEquals("送别", text(p, R.id.tv_title));
        assertEquals(1, marked(coll));

        // The tab's search filters the favourites by name, leaving 茉莉花.
        tab(p, "coll").et.setText("茉莉");
        tab(p, "coll").ivSearch.performClick();
        idle(50);
        assertEquals(1, rows(coll));
        assertEquals("茉莉花", ((ItemPlayerrightlistBinding) row(coll, 0)).tvName.getText().toString());
    }

    /** The favourites page (no screen of the app hosts it): a long press on a favourite asks to delete it and does not also open the player. */
    @Test
    public void favouritesPageLongPressOnlyAsksToDelete() throws Exception {
        local("101", "茉莉花");
        DownloadDBHelper.getInstance(app).changeColl(1, "101", true);
        // A bare FragmentActivity hosts the page, added straight to the content view.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicCollectFragment f = new MusicCollectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle(50);
        View item = ((ItemLocalMusicBinding) row(f.viewBinding.rv, 0)).getRoot();

        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN, then an idle past the long-press timeout, then ACTION_UP at the same point,
        // which makes a long press.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(50);
        BaseDialog<?> dialog = (BaseDialog<?>) ShadowDialog.getLatestDialog();
        assertEquals("是否删除茉莉花?", ((DialogVideoDeleteBinding) dialog.viewBinding).tvContent.getText().toString());
        // No activity was started, so the long press did not also count as a tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
