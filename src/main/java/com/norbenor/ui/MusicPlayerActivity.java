/*
 * Runs an audio-only player screen for Song items on top of a WlPlayer instance. initData takes
 * the Song from the intent and passes it to setMedia. setMedia stops the player, chooses a
 * downloaded file when one exists and the song's hq URL otherwise, then prepares it; onPrepared
 * reapplies speed and pitch and starts playback. On completion, the play type held by MusicManager
 * decides whether to replay, stop or advance. Every button listener, including the two tab
 * listeners in their own files, filters out quick repeat clicks before it acts. The static
 * musicStatus drives the play/pause button.
 */
package com.norbenor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.ui.fragment.MusicListFragment;
import com.norbenor.utils.PitchValueUtil;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.norbenor.widget.tablayout.TabsPagerAdapter;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityMusicPlayerBinding;
import com.example.huoying.databinding.ItemPlayerrightlistBinding;
import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlTrackType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.util.WlTimeUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

@IEventBus
public class MusicPlayerActivity extends BaseActivity<ActivityMusicPlayerBinding> implements View.OnClickListener {
    private ImageView ivStatus;
    private SeekBar seekBar;

    /**
     * Created in initView and released in onDestroy; setMedia, the control methods and all
     * callbacks dereference it, so it must be assigned before any of them run.
     */
    private WlPlayer wlMedia;//核心核心核心
    /**
     * Source handed to setSource. setMedia sets it to the local file path when a downloaded copy
     * exists and to the song's hq URL otherwise; start() prepares it again.
     */
    private String music_path;
    private String music_title;
    private TextView tv_title;
    private TextView tvNowTime;
    private TextView tvTotalTime;
    private Song songBean;

    /**
     * Values taken by musicStatus. The status-button handler moves START and PAUSE to PLAYING and
     * PLAYING to PAUSE, and for REPLAY calls upPlay and then prepare.
     */
    public static final int PLAY_STATUS_START = -1;
    public static final int PLAY_STATUS_PLAYING = 0;
    public static final int PLAY_STATUS_PAUSE = 1;
    public static final int PLAY_STATUS_REPLAY = 2;

    /**
     * Static descriptor of onClick, built once by ajc$preClinit when the class initializes;
     * onClick combines it with each click's target and View into a JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    /**
     * Static, so it is shared by every instance and outlives a single activity; onDestroy leaves
     * it at PLAY_STATUS_PAUSE.
     */
    public static int musicStatus = PLAY_STATUS_START;

    static {
        ajc$preClinit();
    }

    /**
     * Created on the first pitch-button click and reused by every later click, so it keeps the
     * pitch_i and pitch_j it was built with.
     */
    PlayerPitchDialog playerPitchDialog;

    /**
     * Dialog indices for the original key (pitch_i) and the new key (pitch_j), -1 (none shown) until
     * chosen. A pitch is applied only once both flags below are true.
     */
    int pitch_i = -1, pitch_j = -1;

    /**
     * Each flag turns true when its list in the pitch dialog is tapped, and no code here sets it
     * back to false.
     */
    Boolean is_selected_pitch_original = false;
    Boolean is_selected_pitch_new = false;

    /**
     * Seek target in the same units as getDuration, worked out from the seek bar's 0..100
     * progress.
     */
    private int position = 0;

    /**
     * onPrepared applies this pitch and speed_value to every newly prepared source, so they carry
     * over from one song to the next.
     */
    private double pitch_value = 1.00f;
    private float speed_value = 1.00f;

    private int pitch_progress = 20;
    /**
     * Records the last progress value passed to speed_add or speed_reduce.
     */
    private int speed_progress = 10;
    private TabsPagerAdapter tabsPagerAdapter;
    /**
     * Holds the two MusicListFragment tabs in pager order; upPlay walks this list to refresh their
     * adapters.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Fills ajc$tjp_0 with a method-execution descriptor for onClick(View), which the repeat-click
     * filter reads through the join point's signature.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MusicPlayerActivity.java", MusicPlayerActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity", "android.view.View", "v", "",
                        "void"), 497);
    }

    /**
     * Binds the views, builds the audio-only player and its listeners, resets the play type to 1,
     * and sets up the two list tabs together with their title buttons.
     */
    @Override
    protected void initView() {
        tv_title = findViewById(R.id.tv_title);
        tvNowTime = findViewById(R.id.tv_nowtime);
        tvTotalTime = findViewById(R.id.tv_totaltime);
        seekBar = findViewById(R.id.seek_bar);
        ivStatus = findViewById(R.id.iv_status);

        // Only the play/pause image uses the activity itself as its listener; every other control
        // gets its own listener object.
        ivStatus.setOnClickListener(this);

        wlMedia = new WlPlayer();
        wlMedia.setPlayModel(WlPlayModel.WL_PLAY_MODEL_ONLY_AUDIO);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts a percentage into a position. Example: progress 25 with a duration of
                // 200 gives 25 * 200 / 100.00 = 50.
                position = (int) (progress * wlMedia.getDuration() / 100.00);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A seek is issued both when the drag starts and when it ends, so playback also
                // moves to the position reached by the last progress change before the touch.
                wlMedia.seek(position);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                wlMedia.seek(position);
            }
        });

        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                // Speed and pitch are set before start() so that a new song begins with the
                // current settings and does not fall back to the defaults.
                wlMedia.setSpeed(speed_value);
                wlMedia.setPitch(pitch_value);
                // The total-time label is written only when the duration is positive; for any
                // other value it keeps its previous text.
                if (wlMedia.getDuration() > 0) {
                    tvTotalTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(wlMedia.getDuration())));
                }
                wlMedia.start();
            }

            @Override
            public void onLoad(WlLoadStatus status, int speed, long time) {
            }

            @Override
            public void onCurrentTime(double current, double total) {
                // current is floored to whole seconds before it is formatted.
                tvNowTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(current)));
                if (wlMedia.getDuration() > 0) {
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.play_selector);
                    // Integer percentage. Example: current 30.7 with a duration of 120.4 gives 30
                    // * 100 / 120 = 25.
                    seekBar.setProgress((int) Math.floor(current) * 100 / (int) Math.floor(wlMedia.getDuration()));
                    wlMedia.setSource(music_path);
                }
            }

            @Override
            public void onComplete(WlCompleteType type, String message) {
                // Callbacks that arrive after the activity has started finishing are ignored, so
                // they never touch views or load the next song.
                if (isFinishing() || isDestroyed())
                    return;
                // Play type 1 (单曲循环) plays the finished song again. Play types 1 and 2 end here
                // without moving on. Only other types advance to the next item.
                if (MusicManager.getInstance().getPlayType() == 1 && type == WlCompleteType.WL_COMPLETE_EOF) {
                    setMedia(songBean);
                    return;
                }
                if (MusicManager.getInstance().getPlayType() == 1
                        || MusicManager.getInstance().getPlayType() == 2) {
                    return;
                }
                // nextItem() returning false means there is nothing to move to, so the bar is
                // filled and the button shows the play image; otherwise the new current item is
                // loaded and the play marker is refreshed.
                if (!MusicManager.getInstance().nextItem()) {
                    seekBar.setProgress(100);
                    ivStatus.setImageResource(R.drawable.ic_myplayer_paly);
                } else {
                    Song curItem = (Song) MusicManager.getInstance().getCurItem();
                    setMedia(curItem);
                    upPlay();
                }
            }

            // The byte-feed, length and decrypt callbacks return empty arrays or zero.
            @Override
            public byte[] onBufferByteData(long size, long offset) {
                return new byte[0];
            }

            @Override
            public long onBufferByteLength() {
                return 0;
            }

            @Override
            public byte[] onDeEncryptData(WlTrackType type, byte[] data) {
                return new byte[0];
            }

            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onSeekFinish() {
            }
        });

        // The button starts out in the playing state even before any source exists; playback
        // itself begins in onPrepared once initData has called setMedia.
        ivStatus.setImageResource(R.drawable.play_selector);
        musicStatus = PLAY_STATUS_PLAYING;

        viewBinding.tvPitch.setOnClickListener(new PitchClickListener(this));

        viewBinding.ivNext.setOnClickListener(new NextClickListener(this));
        viewBinding.ivPre.setOnClickListener(new PreviousClickListener(this));
        // Every new screen starts in play type 1 whatever the previous state was; tvXunhuan clicks
        // then cycle it through nextPlayType.
        MusicManager.getInstance().setPlayType(1);
        viewBinding.tvXunhuan.setOnClickListener(new PlayTypeClickListener(this));

        // The titles must match the order of fragments: index 0 is the "list" tab and index 1 is
        // the "coll" tab, the same indexes the tab listeners pass to setCurrentItem.
        List<String> titles = new ArrayList<>();
        titles.add("播放列表");
        titles.add("收藏列表");

        MusicListFragment frag = new MusicListFragment();
        MusicListFragment collects = new MusicListFragment();
        Bundle args = new Bundle();
        args.putString("tag", "list");
        frag.setArguments(args);
        // A second Bundle is needed because a fragment keeps the Bundle it is given, so writing
        // "coll" into the first one would change frag's tag as well.
        args = new Bundle();
        args.putString("tag", "coll");
        collects.setArguments(args);
        fragments.add(frag);
        fragments.add(collects);
        tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewBinding.vpMusicList.setAdapter(tabsPagerAdapter);

        viewBinding.ivFinish.setOnClickListener(new FinishClickListener(this));
        changeTabListener();

    }

    /**
     * Connects the two tab titles to listeners that recolor both titles and switch the pager page.
     */
    private void changeTabListener() {
        viewBinding.tvListTitle.setOnClickListener(new MusicPlayerListTabClickListener(this));
        viewBinding.tvListCollect.setOnClickListener(new MusicPlayerCollectTabClickListener(this));
    }


    @Override
    protected void initData() {
        // If the intent has no "data" extra, songBean is null and the call in setMedia throws; its
        // catch block shows the playback-error toast.
        songBean = (Song) getIntent().getSerializableExtra("data");
        setMedia(songBean);
    }


    /**
     * Fine-tunes pitch by a running offset added to the base pitch from the two dialog indices,
     * and works only when both are chosen. The offset may not pass ±0.25. Example: lastPitchAdd
     * 0.2 with add 0.1 gives 0.3, so a toast is shown, false is returned and the offset stays at
     * 0.2; add -0.1 instead gives 0.1, which is stored and applied.
     */
    final boolean setPitchValue(float add) {
        if (is_selected_pitch_original && is_selected_pitch_new) {
            float p = lastPitchAdd + add;
            if (Math.abs(p) > 0.25) {
                YToast.shortToast(getContext(), "超出范围");
                return false;
            }
            lastPitchAdd = p;
            double pitchValue = new PitchValueUtil().getPitchValue(pitch_i, pitch_j);
            wlMedia.setPitch(pitchValue + lastPitchAdd);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(Song song) {
        setMedia(song);
        upPlay();
    }

    /**
     * Stops the current track, stores the song, picks the source and prepares it; playback starts
     * in onPrepared. Any exception, such as a null song or a null result from getLocalFile, is
     * caught and shown as a toast, and the title is left unchanged.
     */
    final void setMedia(Song song) {
        try {
            this.songBean = song;
            wlMedia.stop();
            music_path = songBean.getHqurl();
            music_title = songBean.getSongName();

            File localFile = DownloadManager.getInstance().getLocalFile(songBean);
            // A downloaded copy takes precedence over the network URL.
            if (localFile.exists()) {
                music_path = localFile.getPath();
            }
            wlMedia.setSource(music_path);
            wlMedia.prepare();
            tv_title.setText(music_title);
        } catch (Exception e) {
            e.printStackTrace();
            YToast.shortToast(MyApplication.getInstance(), "播放异常");
        }
    }

    /**
     * Running fine-pitch offset built up by onAdd calls; set_pitch_value sets it back to 0
     * whenever it applies a new base pitch.
     */
    private float lastPitchAdd = 0;

    /**
     * 设置音调
     */
    final void set_pitch_value() {
        // Once both indices are set, the base pitch is applied and the offset cleared, so later
        // onAdd steps start from that base. Otherwise the four branches together cover every flag
        // combination, and the toast names whichever selection is missing.
        if (is_selected_pitch_original && is_selected_pitch_new) {
            PitchValueUtil pitchValueUtil = new PitchValueUtil();
            double pitch_value = pitchValueUtil.getPitchValue(pitch_i, pitch_j);
            wlMedia.setPitch(pitch_value);
            lastPitchAdd = 0;
        } else if (!is_selected_pitch_original && is_selected_pitch_new) {
            Toast.makeText(this.getApplicationContext(), "请选择原调", Toast.LENGTH_SHORT).show();
        } else if (!is_selected_pitch_new && is_selected_pitch_original) {
            Toast.makeText(this.getApplicationContext(), "请选择新调", Toast.LENGTH_SHORT).show();
        } else if (!is_selected_pitch_original && !is_selected_pitch_new) {
            Toast.makeText(this.getApplicationContext(), "请选择原调和新调", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each click becomes a JoinPoint and goes through the repeat-click filter below, which hands
     * the real work to onClick_aroundBody0.
     */
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
        onClick_aroundBody1$advice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
    private static final void onClick_aroundBody1$advice(MusicPlayerActivity activity, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        // The reflected method is onClick itself, so the @DoubleClick check looks at that method's
        // annotations.
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClick_aroundBody0(activity, view, proceedingPoint);
            return;
        }
        // The first View argument is the one checked for repeats; if no argument is a View, the
        // click is dropped.
        View clicked = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clicked = (View) arg;
                break;
            }
        }
        if (clicked == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
            onClick_aroundBody0(activity, view, proceedingPoint);
        }
    }

    /**
     * Switches on musicStatus, which is static, so this button's state follows whatever another
     * instance or onDestroy last stored.
     */
    private static final void onClick_aroundBody0(MusicPlayerActivity activity, View v, JoinPoint point) {
        if (v.getId() == R.id.iv_status) {
            if (musicStatus == PLAY_STATUS_START) {
                musicStatus = PLAY_STATUS_PLAYING;
                activity.ivStatus.setImageResource(R.drawable.play_selector);
                activity.start();
            } else if (musicStatus == PLAY_STATUS_PLAYING) {
                musicStatus = PLAY_STATUS_PAUSE;
                activity.ivStatus.setImageResource(R.drawable.ic_myplayer_paly);
                activity.pause();
            } else if (musicStatus == PLAY_STATUS_PAUSE) {
                musicStatus = PLAY_STATUS_PLAYING;
                activity.ivStatus.setImageResource(R.drawable.play_selector);
                activity.resume();
            } else if (musicStatus == PLAY_STATUS_REPLAY) {
                // REPLAY refreshes the button and the markers, then prepares the source already
                // set; onPrepared then starts it.
                activity.upPlay();
                activity.wlMedia.prepare();
            }
        }

    }

    /**
     * Sets music_path again and prepares it, so playback restarts from the beginning through
     * onPrepared.
     */
    public void start() {
        wlMedia.setSource(music_path);
        wlMedia.prepare();
    }

    public void pause() {
        wlMedia.pause();
    }

    public void resume() {
        wlMedia.resume();
    }

    public void stop() {
        wlMedia.stop();
    }

    /**
     * Lowers the speed by (20 - progress) * 0.05 whenever progress is above 0. Example: 1.0 with
     * progress 10 gives 1.0 - 0.5 = 0.5. BigDecimal rounds half-up to two decimals, which removes
     * float residue such as 0.49999997.
     */
    private void speed_reduce(int progress) {
        if(progress > 0){
            speed_value -= (20 - progress) * 0.05f;
            speed_progress = progress;
            speed_value =  new BigDecimal(speed_value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            System.out.println("pitch value" + speed_value);
            change_speed(speed_value);
        }
        else{
            Toast.makeText(this, "已调至最小值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Raises the speed by (progress - 20) * 0.05 whenever progress is below 40. Example: 1.0 with
     * progress 30 gives 1.5, rounded half-up to two decimals.
     */
    private void speed_add(int progress) {
        if(progress < 40){
            speed_value += (progress - 20) * 0.05f;
            speed_progress = progress;
            speed_value =  new BigDecimal(speed_value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            System.out.println("pitch value" + speed_value);
            change_speed(speed_value);
        }
        else{
            Toast.makeText(this, "已调至最大值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes effect on the current track straight away; later tracks get speed_value through
     * onPrepared.
     */
    public void change_speed(double value) {
        wlMedia.setSpeed(value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static status is written before release, so it already holds the pause value when
        // the player goes away.
        musicStatus = PLAY_STATUS_PAUSE;
        ivStatus.setImageResource(R.drawable.play_selector);
        wlMedia.release();
    }

    /**
     * Inner (non-static) adapter, so row clicks can call the activity's setMedia and upPlay. Rows
     * come from MusicManager's list, and the row at the current index shows the play marker.
     */
    public class PlayerRightListdapter extends RecyclerView.Adapter<PlayerRightListdapter.VH> {
        Context context;

        public class VH extends BaseVH2<ItemPlayerrightlistBinding> {
            public VH(ItemPlayerrightlistBinding viewBinding) {
                super(viewBinding);
            }

            @Override
            public void update(int position) {
                // Every list entry is cast to Song, so the list must hold only Song objects.
                Song song = (Song) MusicManager.getInstance().getList().get(position);
                viewBinding.tvName.setText(song.getSongName());
                // Row numbers are shown 1-based.
                viewBinding.tvNum.setText("" + (position + 1));
                if (MusicManager.getInstance().getCurIndex() == position) {
                    viewBinding.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.ivPlay.setVisibility(View.INVISIBLE);
                }
                viewBinding.ivColl.setVisibility(View.GONE);
                viewBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the song that is already current shows a toast and does not
                        // restart it.
                        if (MusicManager.getInstance().getCurIndex() == position) {
                            YToast.shortToast(MyApplication.getInstance(), "已经选择当前歌曲");
                        } else {
                            MusicManager.getInstance().setCurIndex(position);
                            Song curItem = (Song) MusicManager.getInstance().getCurItem();
                            setMedia(curItem);
                            upPlay();
                        }
                        // The refresh goes through the activity field playerRightListdapter, not
                        // this adapter, so that field must point to this adapter before any row is
                        // tapped.
                        playerRightListdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        public PlayerRightListdapter(Context context) {
            this.context = context;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(ItemPlayerrightlistBinding.inflate(LayoutInflater.from(context), parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // The count is read live from MusicManager; call notifyDataSetChanged after that list
            // changes.
            return MusicManager.getInstance().getList().size();
        }
    }

    /**
     * May stay null; upPlay checks for null before using it.
     */
    PlayerRightListdapter playerRightListdapter;


    /**
     * Marks the status as playing, swaps the button image and refreshes every list that shows the
     * current-song marker.
     */
    final void upPlay() {
        musicStatus = PLAY_STATUS_PLAYING;
        ivStatus.setImageResource(R.drawable.ic_mplayer_pause);
        if (playerRightListdapter != null) {
            playerRightListdapter.notifyDataSetChanged();
        }
        // The two list tabs show the play marker too.
        for (Fragment f : fragments) {
            // Fragments whose view has not been created are skipped; every entry must be a
            // MusicListFragment whose rv already has an adapter.
            if (f.getView() != null) ((MusicListFragment) f).viewBinding.rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the pitch dialog. Its two item listeners write the original and new key indices back
     * into the activity and apply the result.
     */
    static class PitchClickListener implements View.OnClickListener {
        /**
         * Static onClick descriptor for this listener, built once in ajc$preClinit.
         */
        private static JoinPoint.StaticPart ajc$tjp_0;

        final MusicPlayerActivity activity;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("MusicPlayerActivity.java", PitchClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$PitchClickListener", "android.view.View", "v", "",
                            "void"), 273);
        }

        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                    (ProceedingJoinPoint)joinPoint);
        }

        // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
        private static final void onClick_aroundBody1$advice(PitchClickListener listener, View view, JoinPoint joinPoint,
                SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
            YLog.d("aroundJoinPoint");
            Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
                return;
            }
            View clicked = null;
            for (Object arg : proceedingPoint.getArgs()) {
                if (arg instanceof View) {
                    clicked = (View) arg;
                    break;
                }
            }
            if (clicked == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
            }
        }

        PitchClickListener(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        /**
         * The dialog is built once with the indices current at that moment and is shown again on
         * every later click.
         */
        private static final void onClick_aroundBody0(PitchClickListener listener, View view, JoinPoint joinPoint) {
            if (listener.activity.playerPitchDialog == null) {
                MusicPlayerActivity activity = listener.activity;
                activity.playerPitchDialog = new PlayerPitchDialog(activity, activity.pitch_i, activity.pitch_j,
                        new OriginalPitchListener(listener), new NewPitchListener(listener));
            }
            listener.activity.playerPitchDialog.show();
        }

        /**
         * Handles taps in the original-key list and forwards fine-tune steps to setPitchValue.
         */
        static class OriginalPitchListener implements PlayerPitchDialog.OnItemClick {
            final PitchClickListener parent;


            OriginalPitchListener(PitchClickListener parent) {
                this.parent = parent;
            }

            public void onItemClick(int index) {
                // The flag is set before set_pitch_value runs, so its check already sees this
                // selection.
                this.parent.activity.is_selected_pitch_original = true;
                this.parent.activity.pitch_i = index;
                this.parent.activity.set_pitch_value();
            }

            public boolean onAdd(float add) {
                return this.parent.activity.setPitchValue(add);
            }
        }

        /**
         * Handles taps in the new-key list; onAdd behaves exactly as in OriginalPitchListener.
         */
        static class NewPitchListener implements PlayerPitchDialog.OnItemClick {
            final PitchClickListener parent;

            NewPitchListener(PitchClickListener parent) {
                this.parent = parent;
            }

            public void onItemClick(int index) {
                this.parent.activity.is_selected_pitch_new = true;
                this.parent.activity.pitch_j = index;
                this.parent.activity.set_pitch_value();
            }

            public boolean onAdd(float add) {
                return this.parent.activity.setPitchValue(add);
            }
        }
    }

    /**
     * Moves to the next song; when nextItem() returns false nothing changes.
     */
    static class NextClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart ajc$tjp_0;

        final MusicPlayerActivity activity;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("MusicPlayerActivity.java", NextClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$NextClickListener", "android.view.View", "v", "",
                            "void"), 305);
        }

        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                    (ProceedingJoinPoint)joinPoint);
        }

        // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
        private static final void onClick_aroundBody1$advice(NextClickListener listener, View view, JoinPoint joinPoint,
                SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
            YLog.d("aroundJoinPoint");
            Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
                return;
            }
            View clicked = null;
            for (Object arg : proceedingPoint.getArgs()) {
                if (arg instanceof View) {
                    clicked = (View) arg;
                    break;
                }
            }
            if (clicked == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
            }
        }

        NextClickListener(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        private static final void onClick_aroundBody0(NextClickListener listener, View view, JoinPoint joinPoint) {
            if (MusicManager.getInstance().nextItem()) {
                Song curItem = (Song) MusicManager.getInstance().getCurItem();
                listener.activity.setMedia(curItem);
                listener.activity.upPlay();
            }
        }
    }

    /**
     * Moves to the previous song; when preItem() returns false nothing changes.
     */
    static class PreviousClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart ajc$tjp_0;

        final MusicPlayerActivity activity;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("MusicPlayerActivity.java", PreviousClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$PreviousClickListener", "android.view.View", "v", "",
                            "void"), 315);
        }

        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                    (ProceedingJoinPoint)joinPoint);
        }

        // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
        private static final void onClick_aroundBody1$advice(PreviousClickListener listener, View view, JoinPoint joinPoint,
                SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
            YLog.d("aroundJoinPoint");
            Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
                return;
            }
            View clicked = null;
            for (Object arg : proceedingPoint.getArgs()) {
                if (arg instanceof View) {
                    clicked = (View) arg;
                    break;
                }
            }
            if (clicked == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
            }
        }

        PreviousClickListener(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        private static final void onClick_aroundBody0(PreviousClickListener listener, View view, JoinPoint joinPoint) {
            if (MusicManager.getInstance().preItem()) {
                Song curItem = (Song) MusicManager.getInstance().getCurItem();
                listener.activity.setMedia(curItem);
                listener.activity.upPlay();
            }
        }
    }

    /**
     * Cycles the play type held by MusicManager and labels the button: type 0 and type 2 get their
     * own text, and any other value shows the type 1 text.
     */
    static class PlayTypeClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart ajc$tjp_0;

        final MusicPlayerActivity activity;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("MusicPlayerActivity.java", PlayTypeClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$PlayTypeClickListener", "android.view.View", "v", "",
                            "void"), 329);
        }

        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                    (ProceedingJoinPoint)joinPoint);
        }

        // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
        private static final void onClick_aroundBody1$advice(PlayTypeClickListener listener, View view, JoinPoint joinPoint,
                SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
            YLog.d("aroundJoinPoint");
            Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
                return;
            }
            View clicked = null;
            for (Object arg : proceedingPoint.getArgs()) {
                if (arg instanceof View) {
                    clicked = (View) arg;
                    break;
                }
            }
            if (clicked == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
            }
        }

        PlayTypeClickListener(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        private static final void onClick_aroundBody0(PlayTypeClickListener listener, View view, JoinPoint joinPoint) {
            // The type is advanced first, so the label shows the new type rather than the old one.
            MusicManager.getInstance().nextPlayType();
            if (MusicManager.getInstance().getPlayType() == 0) {
                listener.activity.viewBinding.tvXunhuan.setText("顺序播放");
            } else if (MusicManager.getInstance().getPlayType() == 2) {
                listener.activity.viewBinding.tvXunhuan.setText("单曲播放");
            } else {
                listener.activity.viewBinding.tvXunhuan.setText("单曲循环");
            }
        }
    }

    /**
     * Closes the screen; onDestroy then releases the player.
     */
    static class FinishClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart ajc$tjp_0;

        final MusicPlayerActivity activity;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("MusicPlayerActivity.java", FinishClickListener.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$FinishClickListener", "android.view.View", "v", "",
                            "void"), 379);
        }

        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                    (ProceedingJoinPoint)joinPoint);
        }

        // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
        private static final void onClick_aroundBody1$advice(FinishClickListener listener, View view, JoinPoint joinPoint,
                SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
            YLog.d("aroundJoinPoint");
            Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
            if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
                return;
            }
            View clicked = null;
            for (Object arg : proceedingPoint.getArgs()) {
                if (arg instanceof View) {
                    clicked = (View) arg;
                    break;
                }
            }
            if (clicked == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
                onClick_aroundBody0(listener, view, proceedingPoint);
            }
        }

        FinishClickListener(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        private static final void onClick_aroundBody0(FinishClickListener listener, View view, JoinPoint joinPoint) {
            listener.activity.finish();
        }
    }
}
