/*
 * Robolectric tests of PuPlayerActivity and of the metronome (SoundActivity) and drum-rhythm
 * (GuSoundActivity) screens it opens. setUp writes a three-page local score whose page files are
 * created out of order, and builds the QupuBean that describes it. openPlayer builds the player
 * from the intent that JumpUtils.jumpPuPlayer really starts. inFront and close imitate the system
 * putting another screen over the player and returning: the player controller is paused and later
 * resumed, so a link chosen on the other screen is checked after that resume. audio() and
 * ShadowMediaPlayer.addMediaInfo give the fake MediaPlayer a duration, and PlaybackParamsShadow
 * adds speed support for the drum tests.
 */
package com.norbenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.TestSupport;
import com.example.huoying.databinding.ActivitySoundBinding;
import com.example.huoying.databinding.DialogPlayerpitchBinding;
import com.example.huoying.databinding.DialogScrollSpeedBinding;
import com.example.huoying.databinding.DialogSelectMusicBinding;
import com.example.huoying.databinding.DialogSpeedSeekBarBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.download.Constant;
import com.norbenor.base.BaseDialog;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.utils.DialogUtils;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** The score player, the metronome and the drum rhythms. */
@RunWith(RobolectricTestRunner.class)
public class ScorePlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private QupuBean score;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        // All score pages and sound files live under this root, in qupu/<title> and music/
        // respectively.
        root = new File(Constant.getRootPath(), "huoying");
        // pages written out of order; their widths tell them apart
        ScoreJobsTest.png(new File(root, "qupu/送别/2"), 300);
        ScoreJobsTest.png(new File(root, "qupu/送别/0"), 100);
        ScoreJobsTest.png(new File(root, "qupu/送别/1"), 200);
        score = new QupuBean();
        score.setId("送别");
        score.setQupu_detail_title("送别");
        score.setQupu_detail_path(new File(root, "qupu/送别").getPath());
        // The score is described as a local import whose id and title are both the folder name, so
        // database lookups by title find it.
        score.setQupu_detail_type("本地导入");
    }

    /** A sound file the player can open, 60 s long. */
    private String audio(String name) throws IOException {
        File f = new File(root, "music/" + name);
        f.getParentFile().mkdirs();
        // An empty file is enough: ShadowMediaPlayer plays the duration registered for this path,
        // here 60000 ms, and never reads the bytes.
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f.getPath();
    }

    private ActivityController<PuPlayerActivity> playerCtl;

    private PuPlayerActivity openPlayer() {
        // The player is built from the intent that jumpPuPlayer started, so it gets the extras
        // exactly as the app sends them. playerCtl keeps the controller that inFront and close
        // need.
        JumpUtils.jumpPuPlayer(app, score, DownloadManager.getInstance().getLocalFile(score).getPath(), "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        playerCtl = Robolectric.buildActivity(PuPlayerActivity.class, intent).setup();
        return playerCtl.get();
    }

    /** Opens the screen that the player started, in front of the player, as the system does. */
    private <A extends Activity> ActivityController<A> inFront(Class<A> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The player is paused before the new screen is set up, matching the lifecycle order when
        // one activity covers another.
        playerCtl.pause();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Closes a screen opened by inFront; the player comes back. */
    private void close(ActivityController<?> ctl) {
        // The screen must already have finished itself, for example through its submit button. It
        // is then taken down, and resuming the player lets the player react to what was chosen.
        assertTrue(ctl.get().isFinishing());
        ctl.pause().stop().destroy();
        playerCtl.resume();
    }

    private static void idle(long ms) {
        // Main-looper time advances by the given amount, and delayed messages that fall due in
        // that time are run.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Pages in name order as a landscape strip; the linked accompaniment plays, pauses and seeks. */
    @Test
    public void pagesAndLinkedAccompaniment() throws IOException {
        DownloadDBHelper.getInstance(app).insertQuPu(
                DownloadManager.getInstance().createDownloadInfo_Qupu(score), audio("送别伴奏.mp3"));
        PuPlayerActivity player = openPlayer();
        LinearLayout strip = player.findViewById(R.id.llt_qupu_image_view);
        assertEquals(3, strip.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView page = (ImageView) strip.getChildAt(i);
            assertEquals(100 * (i + 1), ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        }
        assertEquals(View.VISIBLE, player.viewBinding.nestedScrollView.getVisibility());
        assertEquals(View.GONE, player.viewBinding.viewPager.getVisibility());
        assertEquals("送别", player.viewBinding.tvTitle.getText().toString());
        player.viewBinding.tvAutoScroll.performClick();
        DialogScrollSpeedBinding speed = (DialogScrollSpeedBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
        assertEquals("速度：3", speed.tvSpeed.getText().toString());
        // The speed bar's listener is called directly with progress 10, as if dragged; the dialog
        // starts at speed 3.
        shadowOf(speed.progressBarSpeed).getOnSeekBarChangeListener().onProgressChanged(speed.progressBarSpeed, 10, true);
        speed.tvOk.performClick();
        int y = player.viewBinding.nestedScrollView.getScrollY();
        idle(1000);
        int scrolled = player.viewBinding.nestedScrollView.getScrollY() - y;
        // One second of scrolling at the new speed must move at least 100 px; speed 3 could manage
        // no more than 60, so this proves the change took effect.
        assertTrue("scrolled " + scrolled, scrolled >= 100);  // speed 3 moves at most 60 px a second
        idle(1100);
        // After 2100 ms of looper time the clock shows 00:02 out of 01:00.
        assertEquals("01:00", player.viewBinding.tvTotaltime.getText().toString());
        assertEquals("00:02", player.viewBinding.tvNowtime.getText().toString());
        player.viewBinding.ivStatus.performClick();
        // While paused, 2 more seconds pass without the clock moving; after resuming, 1 second
        // takes it to 00:03.
        idle(2000);
        assertEquals("00:02", player.viewBinding.tvNowtime.getText().toString());
        player.viewBinding.ivStatus.performClick();
        idle(1000);
        assertEquals("00:03", player.viewBinding.tvNowtime.getText().toString());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(player.viewBinding.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(player.viewBinding.seekBar);
        // With a 60 s track, progress 30 set between start and stop tracking seeks to 00:30.
        player.viewBinding.seekBar.setProgress(30);
        seek.onStopTrackingTouch(player.viewBinding.seekBar);
        idle(300);
        assertEquals("00:30", player.viewBinding.tvNowtime.getText().toString());
    }

    /** With no link, the music button lists the downloaded songs; the choice plays and is linked. */
    @Test
    public void chooseAccompaniment() throws IOException {
        // The score record is inserted without an accompaniment path, so the music button has
        // nothing linked and offers a choice.
        DownloadDBHelper.getInstance(app).insert(DownloadManager.getInstance().createDownloadInfo_Qupu(score));
        Song song = new Song();
        song.setSongId("104");
        song.setSongName("送别");
        String path = audio("送别_104.mp3");
        // The song download record is the only one that the selection list shows.
        DownloadDBHelper.getInstance(app).insert(DownloadManager.getInstance().createDownloadInfo_Song(song, path));
        PuPlayerActivity player = openPlayer();
        player.viewBinding.ivMusic.performClick();
        DialogSelectMusicBinding dialog = (DialogSelectMusicBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
        assertEquals("暂无关联伴奏", dialog.tvName.getText().toString());
        dialog.ivSelect.performClick();
        View[] rows = ScoreJobsTest.children(dialog.rv);
        assertEquals(1, rows.length);
        rows[0].performClick();
        // Choosing the row plays the song at once, shows its name in a toast and stores its path
        // as the score's ext field, which is the link.
        assertEquals("送别", ShadowToast.getTextOfLatestToast());
        assertEquals(path, DownloadDBHelper.getInstance(app).getRelationMusicInfo("送别", 3).getExt());
        idle(1100);
        assertEquals("00:01", player.viewBinding.tvNowtime.getText().toString());
    }

    /** Key change through the pitch dialog, fine steps within ±0.25; speed steps and drag. */
    @Test
    public void pitchAndSpeed() {
        PuPlayerActivity player = openPlayer();
        player.viewBinding.tvPitch.performClick();
        PlayerPitchDialog pitch = (PlayerPitchDialog) ShadowDialog.getLatestDialog();
        // Picking from the two pitch lists (rows 3 and 5) closes the dialog; opening it again
        // shows the fine-step counter.
        ScoreJobsTest.children(pitch.findViewById(R.id.rv_original_pitch))[3].performClick();
        ScoreJobsTest.children(pitch.findViewById(R.id.rv_new_pitch))[5].performClick();
        assertFalse(pitch.isShowing());
        player.viewBinding.tvPitch.performClick();
        DialogPlayerpitchBinding pb = (DialogPlayerpitchBinding) pitch.viewBinding;
        // Five increases and one decrease leave the counter at 4.
        for (int i = 0; i < 5; i++) {
            pb.tvAdd.performClick();
        }
        pb.tvReduce.performClick();
        assertEquals("4", pb.tvCurPitch.getText().toString());
        ShadowToast.reset();
        pb.tvAdd.performClick();
        // No toast for the step from 4 to 5, then the out-of-range toast for the next increase,
        // with the counter held at 5. ShadowToast was reset first so the null check sees only this
        // click.
        assertNull(ShadowToast.getTextOfLatestToast());
        pb.tvAdd.performClick();
        assertEquals("超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals("5", pb.tvCurPitch.getText().toString());   // the counter says what plays
        pb.tvReduce.performClick();
        assertEquals("4", pb.tvCurPitch.getText().toString());

        player.viewBinding.tvSpeed.performClick();
        DialogSpeedSeekBarBinding sb = (DialogSpeedSeekBarBinding) ((BaseDialog<?>) ShadowDialog.getLatestDialog()).viewBinding;
        sb.tvAdd.performClick();
        sb.tvAdd.performClick();
        // Each speed step is 0.05: from 1.0, two increases give 1.1 and one decrease gives 1.05,
        // and the bar reads 21, which is progress × 0.05.
        assertEquals(1.1f, player.speed_value, 0.001);
        sb.tvReduce.performClick();
        assertEquals(1.05f, player.speed_value, 0.001);
        assertEquals(21, sb.seekBar.getProgress());
        sb.seekBar.setProgress(10);
        shadowOf(sb.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(sb.seekBar);
        // Dropping the bar at progress 10 sets 10 × 0.05 = 0.5.
        assertEquals(0.5f, player.speed_value, 0.001);
        // past either end the bar stays on the step whose speed plays
        sb.seekBar.setProgress(0);
        shadowOf(sb.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(sb.seekBar);
        // Progress 0 is pulled back to 10, the lowest step, whose 0.5 is what plays.
        assertEquals(10, sb.seekBar.getProgress());
        sb.seekBar.setProgress(39);
        shadowOf(sb.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(sb.seekBar);
        sb.tvAdd.performClick();
        // At progress 39 (1.95) an increase leaves the bar at 39, so 1.95 is the top; a decrease
        // then gives 38 and 1.9.
        assertEquals(39, sb.seekBar.getProgress());
        assertEquals(1.95f, player.speed_value, 0.001);
        sb.tvReduce.performClick();
        assertEquals(38, sb.seekBar.getProgress());
        assertEquals(1.9f, player.speed_value, 0.001);
    }

    /** Sensor and screen button turn the page view; in portrait, page marks turn pages as the music plays. */
    @Test
    public void orientationAndPageMarks() throws IOException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DownloadDBHelper.getInstance(app).insertQuPu(
                DownloadManager.getInstance().createDownloadInfo_Qupu(score), audio("送别伴奏.mp3"));
        PuPlayerActivity player = openPlayer();
        // Gravity along the y axis (9.5) reads as an upright phone, so the player switches to
        // portrait, shows the pager and starts on page 1 of 3.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.5f, 1}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.viewBinding.viewPager.getVisibility());
        assertEquals("1/3", player.viewBinding.tvIndex.getText().toString());
        // The screen button toggles the requested orientation, and the page pager is hidden in
        // landscape.
        player.viewBinding.tvScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.GONE, player.viewBinding.viewPager.getVisibility());
        player.viewBinding.tvScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        player.viewBinding.tvTime.performClick();
        // On page 2, two add clicks leave three rows in the mark list after a layout pass. The
        // first row's time is set to 3 before saving.
        player.viewBinding.editPage.setText("2");
        player.viewBinding.tvAdd.performClick();
        player.viewBinding.tvAdd.performClick();
        ListView marks = player.viewBinding.listTime;
        marks.measure(0, 0);
        marks.layout(0, 0, 300, 1000);
        assertEquals(3, marks.getChildCount());
        ((EditText) marks.getChildAt(0).findViewById(R.id.tv_s)).setText("3");
        player.viewBinding.tvSure.performClick();
        player.viewBinding.tvTime.performClick();
        // Page 3 gets its first row's time set to 5, so the player should turn to page 2 at 3 s
        // and to page 3 at 5 s.
        player.viewBinding.editPage.setText("3");
        marks.measure(0, 0);
        marks.layout(0, 0, 300, 1000);
        ((EditText) marks.getChildAt(0).findViewById(R.id.tv_s)).setText("5");
        player.viewBinding.tvSure.performClick();
        // After 3.1 s the index reads 2/3, and after a further 2 s (5.1 s in all) it reads 3/3.
        idle(3100);
        assertEquals("2/3", player.viewBinding.tvIndex.getText().toString());
        idle(2000);
        assertEquals("3/3", player.viewBinding.tvIndex.getText().toString());
    }

    /** The player with one mark saved for the page, and the marks dialog open again. */
    private PuPlayerActivity playerWithAMarkOnPage(String page) {
        PuPlayerActivity player = openPlayer();
        player.viewBinding.tvTime.performClick();
        player.viewBinding.editPage.setText(page);
        // One add click followed by a save leaves the marks for that page stored. Reopening the
        // editor lists them as two adapter rows, the count the next two tests expect.
        player.viewBinding.tvAdd.performClick();
        player.viewBinding.tvSure.performClick();
        player.viewBinding.tvTime.performClick();
        return player;
    }

    /** Typing a page number digit by digit, past the last page on the way, keeps the marks saved for the page. */
    @Test
    public void pageNumberTypedPastTheLastPageKeepsSavedMarks() {
        PuPlayerActivity player = playerWithAMarkOnPage("2");
        // Appending 5 makes the page 25, beyond the three pages. Deleting that digit returns to 2,
        // whose saved marks still fill the list.
        player.viewBinding.editPage.append("5");
        player.viewBinding.editPage.getText().delete(1, 2);
        assertEquals(2, player.viewBinding.listTime.getAdapter().getCount());
    }

    /** A page number of 0 becomes 1 and shows the marks saved for page 1. */
    @Test
    public void pageNumberZeroShowsPageOnesSavedMarks() {
        PuPlayerActivity player = playerWithAMarkOnPage("1");
        // 0 is not a page, so the field is rewritten to 1 and the marks saved for page 1 are
        // shown.
        player.viewBinding.editPage.setText("0");
        assertEquals("1", player.viewBinding.editPage.getText().toString());
        assertEquals(2, player.viewBinding.listTime.getAdapter().getCount());
    }

    /** A linked drum rhythm whose file can't be read leaves the player running. */
    @Test
    @Config(shadows = PlaybackParamsShadow.class)
    public void unreadableDrumRhythmLeavesTheAccompanimentPlaying() throws IOException {
        DownloadDBHelper.getInstance(app).insertQuPu(
                DownloadManager.getInstance().createDownloadInfo_Qupu(score), audio("送别伴奏.mp3"));
        // isGUDownload gives the file path for rhythm y1. An empty file is created there, and
        // ShadowMediaPlayer is told to throw an IOException when that source is set.
        File rhythm = DownloadManager.getInstance().isGUDownload("y1");
        rhythm.getParentFile().mkdirs();
        rhythm.createNewFile();
        ShadowMediaPlayer.addException(DataSource.toDataSource(rhythm.getPath()), new IOException("damaged"));
        PuPlayerActivity player = openPlayer();
        idle(700);
        player.viewBinding.tvGu.performClick();
        ActivityController<GuSoundActivity> ctl = inFront(GuSoundActivity.class);
        ScoreJobsTest.children(ctl.get().viewBinding.recycler)[0].performClick();
        ctl.get().viewBinding.tvSubmit.performClick();
        close(ctl);
        // Linking the rhythm still stores its path on the player, and pressing play starts the
        // accompaniment even though the rhythm cannot be read.
        assertEquals(rhythm.getPath(), player.path);
        player.viewBinding.ivStatus.performClick();
        assertTrue(player.wlMedia.isPlaying());
    }

    /** Back from linking a beat while the accompaniment is paused, the beat waits for the play button. */
    @Test
    public void linkedBeatStartsWithThePlayButton() throws IOException {
        DownloadDBHelper.getInstance(app).insertQuPu(
                DownloadManager.getInstance().createDownloadInfo_Qupu(score), audio("送别伴奏.mp3"));
        PuPlayerActivity player = openPlayer();
        ActivityController<SoundActivity> ctl = openMetronome(player, "关联");
        ctl.get().viewBinding.tvSubmit.performClick();
        close(ctl);
        // The beat is linked while nothing is playing, so it does not start when the player
        // resumes; the play button starts it together with the accompaniment.
        assertFalse(player.isPlayingJp);
        player.viewBinding.ivStatus.performClick();
        assertTrue(player.wlMedia.isPlaying());
        assertTrue(player.isPlayingJp);
    }

    /**
     * The 20 clips that SoundActivity loads into its SoundPool; openMetronome reports each one as
     * loaded.
     */
    private static final int[] CLIPS = {R.raw.b1, R.raw.b2, R.raw.g1, R.raw.g2, R.raw.c1, R.raw.c2, R.raw.c3, R.raw.c4,
            R.raw.c5, R.raw.c6, R.raw.c7, R.raw.c8, R.raw.c9, R.raw.c10, R.raw.c11, R.raw.c12, R.raw.c13, R.raw.c14,
            R.raw.c15, R.raw.c16};

    /** The metronome button of the player opens SoundActivity; its clips load behind a wait dialog. */
    private ActivityController<SoundActivity> openMetronome(PuPlayerActivity player, String submit) {
        // The submit label shows the link state: the first text means no beat is linked yet and
        // the second means one is.
        idle(700);
        player.viewBinding.tvMeter1.performClick();
        ActivityController<SoundActivity> ctl = inFront(SoundActivity.class);
        SoundActivity sound = ctl.get();
        assertEquals(submit, sound.viewBinding.tvSubmit.getText().toString());
        for (int i = 0; i < CLIPS.length; i++) {
            assertTrue(DialogUtils.isShowWaitDialog());
            // The wait dialog stays up while any clip is still unloaded and closes once the last
            // of the 20 has been reported.
            shadowOf(sound.mSoundPool).notifyResourceLoaded(CLIPS[i], true);
        }
        assertFalse(DialogUtils.isShowWaitDialog());
        return ctl;
    }

    /** Metronome: BPM by bar and +/- (not below 0), bar length and sound set, play, link and unlink. */
    @Test
    public void metronomeLinkedToPlayer() {
        PuPlayerActivity player = openPlayer();
        ActivityController<SoundActivity> ctl = openMetronome(player, "关联");
        SoundActivity sound = ctl.get();
        ActivitySoundBinding v = sound.viewBinding;
        v.progressBarSpeed.setProgress(1);
        // From progress 1, two decreases reach 0 and then stay there, so the BPM never goes
        // negative.
        v.tvSpeedReduce.performClick();
        v.tvSpeedReduce.performClick();
        assertEquals("0拍", v.tvBarSpeed.getText().toString());
        v.progressBarSpeed.setProgress(119);
        // From progress 119, one increase gives 120 BPM.
        v.tvSpeedAdd.performClick();
        assertEquals("120拍", v.tvBarSpeed.getText().toString());
        // Choosing sound set 1 plays clip b2, and choosing bar length 3 plays clip c2.
        ScoreJobsTest.children(v.recycler)[1].performClick();
        ShadowSoundPool pool = shadowOf(sound.mSoundPool);
        TestSupport.waitUntil(() -> pool.wasResourcePlayed(R.raw.b2));
        v.tv3.performClick();
        TestSupport.waitUntil(() -> pool.wasResourcePlayed(R.raw.c2));
        // The first ivPlay click stops playback. For 800 ms of real time the looper is advanced in
        // 20 ms steps and no beat clip plays; the second click starts the bars again, beginning
        // with c1.
        v.ivPlay.performClick();
        pool.clearPlayed();
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            idle(20);
        }
        assertFalse(pool.wasResourcePlayed(R.raw.c1) || pool.wasResourcePlayed(R.raw.c2));
        v.ivPlay.performClick();
        TestSupport.waitUntil(() -> pool.wasResourcePlayed(R.raw.c1));
        v.tvSubmit.performClick();
        close(ctl);
        // Linking at 120 BPM gives the player 500, which is 60000 / 120, the milliseconds per
        // beat.
        assertEquals(500, player.speedNum);

        ctl = openMetronome(player, "取消关联");
        SoundActivity again = ctl.get();
        // The metronome reopens in the linked state with the stored 120 BPM and plays at once.
        assertEquals("120拍", again.viewBinding.tvBarSpeed.getText().toString());
        TestSupport.waitUntil(() -> shadowOf(again.mSoundPool).wasResourcePlayed(R.raw.c2));
        again.viewBinding.tvSubmit.performClick();
        close(ctl);
        // Unlinking sets speedNum to 10001. After that, the metronome button starts SoundActivity
        // with a type extra of 0.
        assertEquals(10001, player.speedNum);
        idle(700);
        player.viewBinding.tvMeter1.performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("type", -1));
    }

    /** Closing the metronome while it plays ends its loop of bars. */
    @Test
    public void metronomeLoopEndsWhenClosed() {
        ActivityController<SoundActivity> ctl = openMetronome(openPlayer(), "关联");
        SoundActivity sound = ctl.get();
        sound.viewBinding.ivPlay.performClick();
        sound.viewBinding.ivStart.performClick();
        close(ctl);
        // The loop's disposable is disposed once the screen is paused, stopped and destroyed.
        assertTrue(sound.disposable.isDisposed());
    }

    /** A drum speed step where numbers are written with a decimal comma. */
    @Test
    @Config(shadows = PlaybackParamsShadow.class)
    public void drumSpeedStepWithDecimalComma() {
        Locale locale = Locale.getDefault();
        // With a German default locale, decimal numbers are written with a comma. Stepping from
        // 1.0 must still show 1.1 with a point, and the finally block restores the previous
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            GuSoundActivity gu = Robolectric.buildActivity(GuSoundActivity.class).setup().get();
            gu.viewBinding.tvSpeedAdd.performClick();
            assertEquals("1.1倍", gu.viewBinding.tvBarSpeed.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A rhythm stopped and played again keeps the speed the bar shows. */
    @Test
    @Config(shadows = PlaybackParamsShadow.class)
    public void drumSpeedKeptWhenPlayedAgain() throws IOException {
        File file = DownloadManager.getInstance().isGUDownload("y1");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The registered 2000 ms duration lets rhythm y1 prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        GuSoundActivity gu = Robolectric.buildActivity(GuSoundActivity.class).setup().get();
        ScoreJobsTest.children(gu.viewBinding.recycler)[0].performClick();
        gu.viewBinding.tvSpeedAdd.performClick();
        gu.viewBinding.ivPlay.performClick();
        gu.viewBinding.ivPlay.performClick();
        // Stopping and then playing again keeps 1.1 on both the label and the MediaPlayer's
        // PlaybackParams, so the new player is not left at the default speed that _reset sets.
        assertTrue(gu.mediaPlayer.isPlaying());
        assertEquals("1.1倍", gu.viewBinding.tvBarSpeed.getText().toString());
        assertEquals(1.1f, gu.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
    }

    /** MediaPlayer's speed settings are native; this keeps them as a device would, refused while no media is set. */
    @Implements(MediaPlayer.class)
    public static class PlaybackParamsShadow extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // A device refuses speed changes before media is set; throwing here in the IDLE and
            // ERROR states makes the tests catch any code that sets the speed too early.
            if (getState() == State.IDLE || getState() == State.ERROR) {
                throw new IllegalStateException("no media prepared");
            }
            this.params = params;
        }

        /** reset leaves a new player behind, at normal speed. */
        @Implementation
        protected void _reset() {
            super._reset();
            // After a reset the stored parameters go back to speed 1, so an earlier speed is not
            // kept by accident.
            params = new PlaybackParams().setSpeed(1);
        }
    }

    /** Drum rhythms: a rhythm is downloaded with a progress dialog, played with a speed, linked and unlinked. */
    @Test
    @Config(shadows = PlaybackParamsShadow.class)
    public void drumRhythmLinkedToPlayer() {
        TestSupport.server();
        String file = DownloadManager.getInstance().isGUDownload("y1").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PuPlayerActivity player = openPlayer();
        player.viewBinding.tvGu.performClick();
        ActivityController<GuSoundActivity> ctl = inFront(GuSoundActivity.class);
        GuSoundActivity gu = ctl.get();
        assertEquals("关联", gu.viewBinding.tvSubmit.getText().toString());
        gu.viewBinding.ivPlay.performClick();
        // Play with no rhythm downloaded gives a toast. Choosing row 0 shows a progress dialog
        // whose message changes once the test server's file has been saved.
        assertEquals("请先下载资源", ShadowToast.getTextOfLatestToast());
        ScoreJobsTest.children(gu.viewBinding.recycler)[0].performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitUntil(() -> "正在解析资源中...".equals(shadowOf(progress).getMessage().toString()));
        assertTrue(new File(file).exists());
        // Two seconds later the dialog is gone and the rhythm plays.
        idle(2000);
        assertFalse(progress.isShowing());
        assertTrue(gu.mediaPlayer.isPlaying());
        for (int i = 0; i < 7; i++) {
            // Steps are 0.1. From 1.0, five decreases reach the 0.5 floor and the other two are
            // ignored; six increases then give 1.1.
            gu.viewBinding.tvSpeedReduce.performClick();
        }
        assertEquals("0.5倍", gu.viewBinding.tvBarSpeed.getText().toString());
        for (int i = 0; i < 6; i++) {
            gu.viewBinding.tvSpeedAdd.performClick();
        }
        assertEquals("1.1倍", gu.viewBinding.tvBarSpeed.getText().toString());
        assertEquals(1.1f, gu.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
        gu.viewBinding.tvSubmit.performClick();
        close(ctl);
        assertEquals(file, player.path);
        // Linking gives the player the rhythm's path and its 1.1 speed. Reopening shows the linked
        // label, and submitting it unlinks, which leaves the path empty.
        assertEquals(1.1f, player.speed, 0.001);

        idle(700);
        player.viewBinding.tvGu.performClick();
        ctl = inFront(GuSoundActivity.class);
        assertEquals("取消关联", ctl.get().viewBinding.tvSubmit.getText().toString());
        ctl.get().viewBinding.tvSubmit.performClick();
        close(ctl);
        assertEquals("", player.path);
    }
}
