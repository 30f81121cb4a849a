/*
 * Shows a downloaded score's page images and plays a linked audio track through WlPlayer.
 * Alongside it run a looping SoundPool click pattern and a second MediaPlayer track, both set up
 * from PlayJpEvent messages. initView wires the buttons, seek bar, player callbacks and the time
 * panel; initData then loads the pages from a folder named after the score title, finds the saved
 * track through DownloadDBHelper and prepares it, and onPrepared starts playback. The
 * accelerometer swaps between a one-page ViewPager in portrait and an auto-scrolling view in
 * landscape, and in portrait onCurrentTime turns the pager to pages the user tagged with playback
 * seconds in timeMap. Play and pause move through the static musicStatus values, while onPause
 * pauses all three audio sources, onResume restarts the pattern and the track only while the
 * music plays, and onDestroy releases all three.
 */
package com.norbenor.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.event.PlayJpEvent;
import com.norbenor.net.bean.QupuBean;
import com.norbenor.net.bean.Song;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.ui.dialog.ScrollSpeedDialog;
import com.norbenor.ui.dialog.SelectMusicDialog;
import com.norbenor.utils.PitchValueUtil;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityPuPlayerBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.example.huoying.download.Constant;
import com.example.huoying.download.CreateFileUtil;
import com.google.gson.Gson;
import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlTrackType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.util.WlTimeUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the music and play/pause buttons, routing each click through
 * onClickAdvice before onClickBody runs. It is also the accelerometer listener registered in
 * onResume.
 */
@IEventBus
public class PuPlayerActivity extends BaseActivity<ActivityPuPlayerBinding> implements View.OnClickListener, SensorEventListener {
    private TextView tvNowTime;
    private TextView tvTotalTime;
    private TextView tv_title;
    private SeekBar seekBar;
    /**
     * Created in initView in audio-only mode and released in onDestroy; every start, pause,
     * resume, seek, pitch and speed change goes through this one player.
     */
    WlPlayer wlMedia;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, onCurrentTime
     * leaves the seek bar and the time label alone, so playback ticks do not pull the thumb away
     * from the finger.
     */
    private boolean seekBarInUserTouch;
    /**
     * Static, so the value is shared by every instance and outlives a single activity; onClickBody
     * reads it to choose the next action, starting from PLAY_STATUS_START.
     */
    public static int musicStatus = -1;
    public static final int PLAY_STATUS_PLAYING = 0;
    public static final int PLAY_STATUS_PAUSE = 1;
    public static final int PLAY_STATUS_REPLAY = 2;
    public static final int PLAY_STATUS_START = -1;
    private ImageView ivStatus;
    /**
     * Handed to the player in every onPrepared; pitches chosen in the key dialog go straight to
     * the player and do not change this field.
     */
    private double pitch_value = 1.0;
    /**
     * Current playback rate: speed_add and speed_reduce change it, and onPrepared reapplies it to
     * each newly prepared source.
     */
    float speed_value = 1;
    private int pitch_progress = 20;
    /**
     * Step counter for the speed dialog, 20 being the normal speed: speed_add refuses steps of 40
     * or more, and speed_reduce refuses steps of 0 or less.
     */
    int speed_progress = 20;
    private ProgressBar progress_bar_speed;
    PlayerPitchDialog  playerPitchDialog;
    /**
     * The score passed in the intent; its title names the image folder and keys the saved track
     * relation in the database.
     */
    private QupuBean qupuBeans;
    public Song song;
    /**
     * Path of the linked track. When it is empty the play button does nothing, and setMedia tries
     * to fill it from the saved relation.
     */
    String music_path;
    /**
     * Starts as landscape and is changed by onSensorChanged and the screen button; it decides
     * which layout the screen button switches to and whether onCurrentTime may turn pages.
     */
    int orientation = Configuration.ORIENTATION_LANDSCAPE;
    // AspectJ 单击切面使用的连接点
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static JoinPoint.StaticPart autoScrollClickJoinPoint;
    private LinearLayout llt_qupu_image_view;
    private GestureDetector gestureDetector;
    private ScrollSpeedDialog scrollSpeedDialog;
    /**
     * Counts SoundPool samples whose asynchronous load has finished; only the load-complete
     * listener in initSoundJp increments it.
     */
    int okNum;
    private List<String> mPitchList = Arrays.asList("A", "#A/bB", "B", "C", "#C/bD", "D", "#D/bE", "E", "F", "#F/bG", "G", "bA/#G");
    /**
     * Sample ids queued by toPlay, in the order toPLayingJp plays them in each round.
     */
    private List<Integer> playMap = new ArrayList<>();
    /**
     * Stream ids returned by SoundPool.play, kept so that toPlay can stop sounds still ringing
     * before a new pattern starts.
     */
    private List<Integer> playMap_new = new ArrayList();
    private MediaPlayer mediaPlayer;
    private SoundPool mSoundJpPool;
    /**
     * Maps the keys 1 to 20 used by toPlay to the sample ids returned by SoundPool.load.
     */
    private HashMap<Integer, Integer> mSoundJpMap;
    /**
     * While true, each interval tick plays its sound and a finished round starts the next one;
     * pause and onComplete clear it, which ends the loop.
     */
    boolean isPlayingJp = false;
    boolean isFistPlay;
    /**
     * Last event received with code 1; its tab index and index choose the pattern that startSound
     * and the play button replay.
     */
    private PlayJpEvent jpEvent;
    /**
     * Subscription of the running pattern round; toPlay disposes it before starting a new pattern.
     */
    Disposable disposable;
    /**
     * Maps a page number counted from 1 to the playback seconds at which that page should show.
     */
    HashMap<Integer, List<Integer>> timeMap = new HashMap<>();
    /**
     * The list the time panel is editing. TimeAdapter reads this field on every call, so
     * reassigning it changes what the list shows at the next refresh or adapter swap.
     */
    List<Integer> timeList = new ArrayList<>();
    TimeAdapter timeAdapter;
    /**
     * MediaPlayer track taken from the last event whose code is not 1; playSoundGu plays it.
     */
    String path;
    ValueAnimator anim;
    ValueAnimator animf;
    private float lastPitchAdd = 0;
    String qupu_title;
    /**
     * Gap in milliseconds between pattern sounds, taken from PlayJpEvent.getSoundNum.
     */
    long speedNum  = 10001;
    /**
     * Playback rate applied to the MediaPlayer track on Android 6.0 and later.
     */
    float speed =1;


    Sensor orientationSensor;

    SensorManager manager;
    int lastScroll;
    int scrooly;

    static {
        // Builds the join point descriptors once, when the class loads, so they exist before any
        // click reaches the advice methods that read them.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PuPlayerActivity.java", PuPlayerActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.PuPlayerActivity", "android.view.View", "view", "",
                        "void"), 921);
        autoScrollClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.PuPlayerActivity", "android.view.View",
                        "v", "", "void"), 181);
    }

    public PuPlayerActivity() {

    }

    /**
     * Wires every view and callback. The player is only created partway through, so setMedia,
     * which calls setSource on it, needs this method to have run first.
     */
    @Override
    protected void initView() {
        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        llt_qupu_image_view = findViewById(R.id.llt_qupu_image_view);
        tv_title = findViewById(R.id.tv_title);
        tvNowTime = findViewById(R.id.tv_nowtime);
        tvTotalTime = findViewById(R.id.tv_totaltime);
        seekBar = findViewById(R.id.seek_bar);
        ivStatus = findViewById(R.id.iv_status);
        viewBinding.ivMusic.setOnClickListener(this);
        progress_bar_speed = findViewById(R.id.progress_bar_speed);
        // Each tap builds a join point and passes it to onAutoScrollClickAdvice, which drops fast
        // repeat taps before the scroll speed dialog opens.
        viewBinding.tvAutoScroll.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(autoScrollClickJoinPoint, this, this, v);
            onAutoScrollClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });

        timeAdapter = new TimeAdapter();
        viewBinding.listTime.setAdapter(timeAdapter);
        viewBinding.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = 0;
                // Acts only when the page field holds a number above 0. Example: a page listing
                // [30, 45] appends 46 to the current list; an empty list gets 1.
                if (!TextUtils.isEmpty(viewBinding.editPage.getText().toString()) && Integer.valueOf(viewBinding.editPage.getText().toString()) > 0
                ) {
                    if (timeList != null && !timeList.isEmpty()) {
                        time = timeList.get(timeList.size() - 1);
                    } else {
                        timeList = new ArrayList<>();
                    }
                    timeList.add(time + 1);
                    timeAdapter.notifyDataSetChanged();
                    // Scrolls the time list so the new entry is visible.
                    viewBinding.listTime.setSelection(timeList.size() - 1);

                }
            }
        });

        viewBinding.tvPitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the speed, meter, gu, screen and time buttons all stop the auto
                // scroll before doing anything else.
                viewBinding.nestedScrollView.stopAutoScroll();
                // The dialog is created once and reused, so its listener and the stored key
                // choices carry over between openings.
                if (playerPitchDialog == null) {
                    playerPitchDialog = new PlayerPitchDialog((Activity) getContext());
                    playerPitchDialog.setListener(new PlayerPitchDialog.IChangeListener() {
                        @Override
                        public void onCancel() {
                            // With both keys chosen, reapplies the base pitch for pitch_i and
                            // pitch_j, which also drops any fine offset added through onAdd.
                            if (is_selected_pitch_original && is_selected_pitch_new) {
                                set_pitch_value();
                            }
                            playerPitchDialog.dismiss();
                        }

                        @Override
                        public void onSure(int i, int j, boolean isOriginChange, boolean isNewChange) {
                            // Stores the chosen key indices and flags, then applies them;
                            // set_pitch_value shows a toast instead when either key is missing.
                            pitch_i = i;
                            pitch_j = j;
                            is_selected_pitch_new = isNewChange;
                            is_selected_pitch_original = isOriginChange;
                            set_pitch_value();
                            playerPitchDialog.dismiss();

                        }

                        @Override
                        public boolean onAdd(float v) {
                            return setPitchValue(v);
                        }
                    });

                }
                playerPitchDialog.show();

            }
        });
        viewBinding.tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBinding.nestedScrollView.stopAutoScroll();
                // A new dialog is built on each tap and shares progress_bar_speed, so the bar
                // keeps its position between openings.
                new SpeedSeekBarDialog((Activity) getContext(), new SpeedSeekBarDialog.SeekBarListener() {
                    @Override
                    public void onSpeedAdd() {
                        // The add and reduce buttons pass the neighbouring step; the limits are
                        // checked in speed_add and speed_reduce.
                        speed_add(speed_progress + 1);
                    }

                    @Override
                    public void onSpeedReduce() {
                        speed_reduce(speed_progress - 1);
                    }

                    @Override
                    public void onSpeedsetProgress(int progress) {
                        // A drag sets the speed of the step it ends on.
                        if (progress >= speed_progress) {
                            speed_add(progress);
                        } else {
                            speed_reduce(progress);
                        }
                    }
                }, progress_bar_speed).show();
            }

        });
        ivStatus.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (seekBarInUserTouch) {
                    // Shows the time under the thumb while dragging. Progress is in whole seconds,
                    // because onCurrentTime sets the maximum to the floored duration.
                    tvNowTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(i)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarInUserTouch = true;
                // The player is told a seek is starting when the drag begins and jumps to the
                // chosen second only on release.
                wlMedia.seekStart(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarInUserTouch = false;
                wlMedia.seek(seekBar.getProgress());
            }
        });

        wlMedia = new WlPlayer();
        // Audio-only mode, so no video surface is needed.
        wlMedia.setPlayModel(WlPlayModel.WL_PLAY_MODEL_ONLY_AUDIO);

        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                wlMedia.setSpeed(speed_value);
                wlMedia.setPitch(pitch_value);
                if (wlMedia.getDuration() > 0) {
                    tvTotalTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(wlMedia.getDuration())));
                }
                wlMedia.start();
                wlMedia.resume();
                ivStatus.setImageResource(R.drawable.play_selector);
            }

            @Override
            public void onLoad(WlLoadStatus status, int loadBuff, long loadSpeed) {

            }

            @Override
            public void onCurrentTime(double currentTime, double totalTime) {
                // Playback progress callback: it returns early while the thumb is being dragged.
                if (wlMedia == null) {
                    return;
                }
                if (seekBarInUserTouch) {
                    return;
                }
                // Pages follow the music only in portrait with the time panel closed. Example:
                // timeMap {3: [65]} at 65.7 s floors to 65 and selects item 2, the third page. The
                // search stops at the first match, so if two pages share a second the HashMap
                // order decides.
                if (viewBinding.layoutTime.getVisibility() == View.GONE && orientation == Configuration.ORIENTATION_PORTRAIT) {

                    outer:
                    for (Map.Entry<Integer, List<Integer>> entry : timeMap.entrySet()) {
                        List<Integer> myValue = entry.getValue();
                        for (int i = 0; i < myValue.size(); i++) {
                            if (myValue.get(i) == (int) Math.floor(currentTime)) {

                                viewBinding.viewPager.setCurrentItem(entry.getKey() - 1);
                                break outer;
                            }
                        }
                    }
                }
                tvNowTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(currentTime)));
                // The maximum and the progress are set only once the duration is positive, both in
                // whole seconds.
                if (wlMedia.getDuration() > 0) {
                    seekBar.setMax((int) Math.floor(wlMedia.getDuration()));
                    seekBar.setProgress((int) Math.floor(currentTime));
                }

            }

            @Override
            public void onComplete(WlCompleteType type, String message) {

                // A finished track is prepared again on the next play tap, as resume would not
                // restart it.
                ivStatus.setImageResource(R.drawable.ic_myplayer_paly);
                musicStatus = PLAY_STATUS_REPLAY;
                if (mSoundJpPool != null && isPlayingJp) {
                    mSoundJpPool.autoPause();
                    isPlayingJp = false;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                }
            }

            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onSeekFinish() {

            }

            // The data and buffer callbacks return empty results, since the source is given to the
            // player as a file path through setSource.
            @Override
            public byte[] onDeEncryptData(WlTrackType type, byte[] encryptData) {
                return new byte[0];
            }

            @Override
            public long onBufferByteLength() {
                return 0;
            }

            @Override
            public byte[] onBufferByteData(long offset, long size) {
                return new byte[0];
            }
        });

        // Only onFling can consume a gesture; every other callback returns false.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Example: a fling from y 900 to y 650 differs by 250, which exceeds 200 in either
            // direction, so it is consumed; horizontal flings are never consumed.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 竖直方向滑动超过200时消费该事件
                if (e1.getRawY() - e2.getRawY() > 200) {
                    return true;
                } else if (e2.getRawY() - e1.getRawY() > 200) {
                    return true;
                }
                return false;
            }
        });

        viewBinding.tvMusic.setOnClickListener(this);
        viewBinding.tvMeter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBinding.nestedScrollView.stopAutoScroll();
                new PuPlayerSoundClickListener(PuPlayerActivity.this).onClick(view);
            }
        });
        viewBinding.tvGu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBinding.nestedScrollView.stopAutoScroll();
                new PuPlayerGuSoundClickListener(PuPlayerActivity.this).onClick(v);
            }
        });
        lastScroll = 0;
        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer drives onSensorChanged; the listener is registered in onResume and
        // removed in onPause.
        orientationSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Auto scroll starts one second after setup, which matches the initial landscape value of
        // orientation.
        viewBinding.nestedScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewBinding.nestedScrollView.startAutoScroll();
            }
        }, 1000);
        viewBinding.tvScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBinding.nestedScrollView.stopAutoScroll();
                // Chooses the target by the orientation field, records it, locks the screen with
                // setRequestedOrientation, then switches the layout directly.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showLand();
                } else {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showPort();
                }
            }
        });
        viewBinding.ivFinish1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the time panel. Child i of llt_qupu_image_view and page i of the pager
                // come from the same file, because setMedia adds both in one loop, so the current
                // item picks the matching strip image.
                if (viewBinding.layoutTime.getVisibility() == View.VISIBLE) {
                    viewBinding.layoutTime.setVisibility(View.GONE);
                    viewBinding.ivFinish.setVisibility(View.VISIBLE);
                    viewBinding.tvIndex.setVisibility(View.VISIBLE);
                    viewBinding.viewPager.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) llt_qupu_image_view.getChildAt(viewBinding.viewPager.getCurrentItem());
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.layoutTime.setVisibility(View.VISIBLE);
                    viewBinding.ivFinish.setVisibility(View.GONE);
                    viewBinding.tvIndex.setVisibility(View.GONE);
                    viewBinding.viewPager.setVisibility(View.GONE);
                    for (int i = 0; i < llt_qupu_image_view.getChildCount(); i++) {
                        ImageView imageView = (ImageView) llt_qupu_image_view.getChildAt(i);
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        viewBinding.editPage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tracks the page number typed into the time panel. An empty field hides the add
                // button and the time list.
                if (!TextUtils.isEmpty(s.toString())) {
                    viewBinding.tvAdd.setVisibility(View.VISIBLE);
                    viewBinding.listTime.setVisibility(View.VISIBLE);

                    // A page of 0 is replaced with "1"; setText fires this watcher again with 1,
                    // which sets up page 1, so this call ends here.
                    if (Integer.valueOf(s.toString()) == 0) {
                        viewBinding.editPage.setText("1");
                        return;
                    }
                    // A page beyond the pager's count hides the add button and shows an empty
                    // list; a list saved in timeMap stays as it is. Example: with 4 pages, typing
                    // 5 leaves nothing to edit.
                    if (Integer.valueOf(s.toString()) > viewBinding.viewPager.getAdapter().getCount()) {
                        viewBinding.tvAdd.setVisibility(View.GONE);
                        timeList = new ArrayList<>();
                        timeAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        // A new adapter is set on each valid change. A saved page reuses the very
                        // list stored in timeMap, so edits change the stored times directly; an
                        // unsaved page starts with a single 0 entry.
                        timeAdapter = new TimeAdapter();
                        if (timeMap.containsKey(Integer.valueOf(s.toString()))) {
                            timeList = timeMap.get(Integer.valueOf(s.toString()));
                            if (timeList != null) {
                                if (timeList.size() == 0) {
                                    timeList.add(0);
                                }
                            }
                        } else {
                            timeList = new ArrayList<>();
                            timeList.add(0);

                        }
                        viewBinding.listTime.setAdapter(timeAdapter);
                    }

                } else {
                    viewBinding.tvAdd.setVisibility(View.GONE);
                    viewBinding.listTime.setVisibility(View.GONE);
                }

            }
        });
        viewBinding.tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the panel and stores timeList under the typed page number, replacing any
                // list stored earlier for that page.
                viewBinding.layoutTime.setVisibility(View.GONE);
                viewBinding.ivFinish.setVisibility(View.VISIBLE);
                viewBinding.tvIndex.setVisibility(View.VISIBLE);
                viewBinding.viewPager.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) llt_qupu_image_view.getChildAt(viewBinding.viewPager.getCurrentItem());
                imageView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(viewBinding.editPage.getText().toString())) {
                    timeMap.put(Integer.valueOf(viewBinding.editPage.getText().toString()), timeList);

                }

            }
        });
        viewBinding.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBinding.nestedScrollView.stopAutoScroll();
                // Opens the time panel and hides the pager and any visible strip image.
                viewBinding.layoutTime.setVisibility(View.VISIBLE);
                viewBinding.ivFinish.setVisibility(View.GONE);
                viewBinding.tvIndex.setVisibility(View.GONE);
                viewBinding.viewPager.setVisibility(View.GONE);
                for (int i = 0; i < llt_qupu_image_view.getChildCount(); i++) {
                    ImageView imageView = (ImageView) llt_qupu_image_view.getChildAt(i);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        imageView.setVisibility(View.GONE);
                    }
                }

            }
        });
        viewBinding.tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the panel without calling timeMap.put; edits made to a list taken from
                // timeMap are already in the map all the same.
                viewBinding.layoutTime.setVisibility(View.GONE);
                viewBinding.ivFinish.setVisibility(View.VISIBLE);
                viewBinding.tvIndex.setVisibility(View.VISIBLE);
                viewBinding.viewPager.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) llt_qupu_image_view.getChildAt(viewBinding.viewPager.getCurrentItem());
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        SingleClickAspect aspect = SingleClickAspect.aspectOf();
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        onClickAdvice(this, v, point, aspect, (ProceedingJoinPoint) point);
    }

    private static final void onAutoScrollClickAdvice(PuPlayerActivity objectL, View v, JoinPoint thisJoinPoint, SingleClickAspect aspectL, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        if (method != null) {
            boolean annotationPresent = method.isAnnotationPresent(DoubleClick.class);
            if (annotationPresent) {
                onAutoScrollClickBody(objectL, v, joinPoint);
                return;
            }
        }

        View view = null;
        for (Object arg : joinPoint.getArgs())
            if (arg instanceof android.view.View) {
                view = (View) arg;
                break;
            }

        if (view == null) {
            return;
        }
        if (XClickUtil.isFastDoubleClick(view, 650)) {
            return;
        }
        onAutoScrollClickBody(objectL, v, joinPoint);
    }

    /**
     * Stops the scroll so the speed change starts from rest, then opens the scroll speed dialog.
     */
    private static final void onAutoScrollClickBody(PuPlayerActivity activity, View view, JoinPoint joinPoint) {
        activity.viewBinding.nestedScrollView.stopAutoScroll();
        activity.showSpeedDialog();
    }

    /**
     * The dialog is created once; its callback passes the chosen progress to setSpeedAndScroll. It
     * is shown only when not already showing, so repeated taps do not stack dialogs.
     */
    private void showSpeedDialog() {
        if (scrollSpeedDialog == null) {
            scrollSpeedDialog = new ScrollSpeedDialog(this);
            scrollSpeedDialog.setCallback(new ScrollSpeedDialog.ICallback() {
                @Override
                public void onCallback(int progress) {
                    viewBinding.nestedScrollView.setSpeedAndScroll(progress);
                }
            });
        }
        if (!scrollSpeedDialog.isShowing()) {
            scrollSpeedDialog.show();
        }
    }


    /**
     * Returns null when the file cannot be opened. BitmapFactory.decodeStream also returns null
     * for data it cannot decode, so a non-image file in the folder yields a null image.
     */
    public static Bitmap getLocalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void initData() {
        setMedia(((QupuBean) getIntent().getSerializableExtra("data"))
        );
        initSoundJp();
        mediaPlayer = new MediaPlayer();
        // Marks the MediaPlayer as music playback before any data source is given to it.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()); //api>=21
    }

    /**
     * Builds both page views from the score's folder, links the track, and prepares it if one is
     * found.
     */
    private void setMedia(QupuBean qupuBean) {
        qupuBeans = qupuBean;
        String title = qupuBeans.getQupu_detail_title();
        qupu_title = title;
        tv_title.setText(title);

        List<View> viewList = new ArrayList<>();
        // The folder is the root path, then FirstFolder, then "qupu", then the score title.
        String fileRoot = Constant.getRootPath()
                + File.separator
                + CreateFileUtil.FirstFolder + File.separator;


        String dirs = fileRoot + "qupu" + File.separator + "";
        //用 File 类指定目录。
        File dir = new File(dirs + qupuBeans.getQupu_detail_title());


        // A missing folder closes the activity and returns before any view or player setup.
        if (!dir.exists()) {
            finish();
            return;
        }
        //解析出 dir 下的所有文件（ listFiles() 选项）。
        File[] paths = dir.listFiles();
        // File.listFiles gives no guaranteed order, so the pages are sorted by name (0, 1, 2 ...).
        // Each bitmap is shared by one strip image and one pager page.
        Arrays.sort(paths);
        for (int i = 0; i < paths.length; i++) {
            Bitmap bitmap = getLocalBitmap(paths[i].getPath());
            View imageView = LayoutInflater.from(this).inflate(R.layout.item_of_pu_player, null);
            ((ImageView) imageView).setImageBitmap(bitmap);
            llt_qupu_image_view.addView(imageView);
            viewList.add(getVpImg(bitmap));
        }
        VpAdapter adapter = new VpAdapter(viewList);
        viewBinding.viewPager.setAdapter(adapter);
        // Keeps the indicator as the 1-based page over the total, for example "3/5".
        viewBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewBinding.tvIndex.setText(position + 1 + "/" + adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewBinding.tvIndex.setText(1 + "/" + adapter.getCount());


        // The database is consulted only when no track path is known yet.
        if (TextUtils.isEmpty(music_path)) {
            getRelationSong(qupuBeans.getQupu_detail_title());
        }
        // prepare is asynchronous here: audio starts in onPrepared, but musicStatus is set to
        // playing at once so the first tap pauses.
        if (music_path != null && !music_path.trim().equals("")) {
            wlMedia.setSource(music_path);
            wlMedia.prepare();
            musicStatus = PLAY_STATUS_PLAYING;
            ivStatus.setImageResource(R.drawable.play_selector);
        }
        initScrollImg();
    }

    /**
     * Each pager page gets its own inflated view, since a view can have only one parent and the
     * strip already holds one.
     */
    private View getVpImg(Bitmap bitmap) {
        View imageView = LayoutInflater.from(this).inflate(R.layout.vp_img, null);
        ((ImageView) imageView).setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * Reads the type 3 relation stored for this title. Only when its ext is non-empty are the song
     * parsed from its JSON and music_path taken from ext; otherwise both stay as they were.
     */
    private void getRelationSong(String filePath) {

        DownloadTask downloadTask = DownloadDBHelper.getInstance(this).getRelationMusicInfo(filePath, 3);

        if (downloadTask != null && !TextUtils.isEmpty(downloadTask.getExt())) {
            song = new Gson().fromJson(downloadTask.getJson(), Song.class);
            music_path = downloadTask.getExt();

        }

    }

    /**
     * Key indices and selection flags from the pitch dialog, read by set_pitch_value and
     * setPitchValue.
     */
    int pitch_i = 0;
    int pitch_j = 0;
    Boolean is_selected_pitch_original = false;
    Boolean is_selected_pitch_new = false;

    /**
     * With both keys chosen, sets the base pitch for the pair and resets the fine offset to 0.
     * Otherwise a toast names whichever key is still missing.
     */
    final void set_pitch_value() {
        if (is_selected_pitch_original && is_selected_pitch_new) {
            PitchValueUtil pl = new PitchValueUtil();
            double pit_value = pl.getPitchValue(pitch_i, pitch_j);
            wlMedia.setPitch(pit_value);
            lastPitchAdd = 0;
        } else if (!is_selected_pitch_original && is_selected_pitch_new) {
            YToast.shortToast(getApplicationContext(), "请选择原调");
        } else if (!is_selected_pitch_new && is_selected_pitch_original) {
            YToast.shortToast(getApplicationContext(), "请选择新调");
        } else if (!is_selected_pitch_original && !is_selected_pitch_new) {
            YToast.shortToast(getApplicationContext(), "请选择原调和新调");
        }

    }

    /**
     * Adds a fine step on top of the base pitch. Example: three steps of 0.1 give 0.1, then 0.2,
     * then 0.3, which exceeds 0.25, so a toast shows, false is returned and the offset stays at
     * 0.2. Without both keys it returns false silently.
     */
    final boolean setPitchValue(float add) {
        if (is_selected_pitch_original && is_selected_pitch_new) {
            float newPitchAdd = lastPitchAdd + add;

            if (Math.abs(newPitchAdd) > 0.25) {
                YToast.shortToast(getContext(), "超出范围");
                return false;
            }
            lastPitchAdd = newPitchAdd;
            PitchValueUtil pl = new PitchValueUtil();
            double pit_value = pl.getPitchValue(pitch_i, pitch_j);
            wlMedia.setPitch(pit_value + lastPitchAdd);
            return true;
        } else {

            return false;
        }

    }


    /**
     * Checks tv_title for null, so it is harmless before initView has found the view.
     */
    public void setTitle(String name) {
        if (tv_title != null) {
            tv_title.setText(name);
        }
    }


    private static final void onClickAdvice(PuPlayerActivity objectL, View v, JoinPoint thisJoinPoint, SingleClickAspect aspectL, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        if (method != null) {
            boolean annotationPresent = method.isAnnotationPresent(DoubleClick.class);
            if (annotationPresent) {
                onClickBody(objectL, v, joinPoint);
                return;
            }
        }

        View view = null;
        for (Object arg : joinPoint.getArgs())
            if (arg instanceof android.view.View) {
                view = (View) arg;
                break;
            }

        if (view == null) {
            return;
        }
        if (XClickUtil.isFastDoubleClick(view, 650)) {
            return;
        }
        onClickBody(objectL, v, joinPoint);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float xValue = sensorEvent.values[0];
        float yValue = sensorEvent.values[1];
        float zValue = sensorEvent.values[2];

        StringBuilder sb = new StringBuilder();

        sb.append("z轴:" + xValue + "\n");
        sb.append("x轴:" + yValue + "\n");
        sb.append("y轴:" + zValue + "\n");
        Log.e("zw==o", sb.toString());

        if (yValue < 10 && yValue > 8) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showPort();

            }
        }
        if (xValue > 8) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                showLand();
            }

        }
    }

    /**
     * Logs the names of every sensor the device reports.
     */
    private void displaySensorList() {
        List<Sensor> sensorList = manager.getSensorList(Sensor.TYPE_ALL);
        StringBuilder sb = new StringBuilder();
        for (Sensor sensor : sensorList) {
            sb.append(sensor.getName() + "\n");
        }

        Log.e("zw==oo", sb.toString());
    }

    /**
     * Stops the scroll before hiding the scroll view and shows the pager with its page indicator;
     * the pitch, speed, auto scroll and title views are hidden.
     */
    final void showPort() {
        viewBinding.nestedScrollView.stopAutoScroll();
        viewBinding.nestedScrollView.setVisibility(View.GONE);
        viewBinding.viewPager.setVisibility(View.VISIBLE);
        viewBinding.tvIndex.setVisibility(View.VISIBLE);
        viewBinding.tvPitch.setVisibility(View.GONE);
        viewBinding.tvSpeed.setVisibility(View.GONE);
        viewBinding.tvAutoScroll.setVisibility(View.GONE);
        viewBinding.tvTitle.setVisibility(View.GONE);
    }

    /**
     * Shows the scroll view and the landscape controls, closes the time panel, and restarts auto
     * scroll one second later.
     */
    final void showLand() {
        viewBinding.nestedScrollView.setVisibility(View.VISIBLE);
        viewBinding.tvTime.setVisibility(View.VISIBLE);
        viewBinding.viewPager.setVisibility(View.GONE);
        viewBinding.tvIndex.setVisibility(View.GONE);
        viewBinding.tvPitch.setVisibility(View.VISIBLE);
        viewBinding.tvSpeed.setVisibility(View.VISIBLE);
        viewBinding.tvAutoScroll.setVisibility(View.VISIBLE);
        viewBinding.tvTitle.setVisibility(View.VISIBLE);
        viewBinding.layoutTime.setVisibility(View.GONE);
        viewBinding.nestedScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewBinding.nestedScrollView.startAutoScroll();
            }
        }, 1000);
    }


    /**
     * Click handler that runs once the advice lets a click through. The play button moves
     * musicStatus from START, PAUSE or REPLAY to PLAYING, and from PLAYING to PAUSE.
     */
    private static final void onClickBody(PuPlayerActivity qupuDetailActivity, View view, JoinPoint joinPoint) {
        int id = view.getId();
        if (id == R.id.iv_music) {
            qupuDetailActivity.showSelectMusicDialog();

        } else if (id == R.id.iv_status) {
            // Without a track path the play button does nothing and musicStatus stays unchanged.
            if (TextUtils.isEmpty(qupuDetailActivity.music_path)) {
                return;
            }
            // The first play sets the source and prepares; audio starts in onPrepared. The stored
            // pattern and track are started too, and here the pattern plays whatever code jpEvent
            // carries.
            if (musicStatus == PuPlayerActivity.PLAY_STATUS_START) {
                musicStatus = PuPlayerActivity.PLAY_STATUS_PLAYING;
                qupuDetailActivity.ivStatus.setImageResource(R.drawable.play_selector);
                qupuDetailActivity.start();
                if (qupuDetailActivity.mSoundJpPool != null && qupuDetailActivity.jpEvent != null) {
                    qupuDetailActivity.toPlay(qupuDetailActivity.jpEvent.getTabIndex(), qupuDetailActivity.jpEvent.getIndex());
                }
                if (!TextUtils.isEmpty(qupuDetailActivity.path)) {
                    qupuDetailActivity.playSoundGu(qupuDetailActivity.path);
                }

            } else if (musicStatus == PuPlayerActivity.PLAY_STATUS_PLAYING) {
                // pause stops the player, the click pattern and the MediaPlayer track together.
                musicStatus = PuPlayerActivity.PLAY_STATUS_PAUSE;
                qupuDetailActivity.ivStatus.setImageResource(R.drawable.ic_myplayer_paly);
                qupuDetailActivity.pause();
            } else if (musicStatus == PuPlayerActivity.PLAY_STATUS_PAUSE) {
                // Resumes the player and restarts the pattern and the track from the start of
                // each.
                musicStatus = PuPlayerActivity.PLAY_STATUS_PLAYING;
                qupuDetailActivity.ivStatus.setImageResource(R.drawable.play_selector);
                qupuDetailActivity.resume();
                qupuDetailActivity.startSound();

            } else if (musicStatus == PuPlayerActivity.PLAY_STATUS_REPLAY) {
                // Prepares the existing source again; onPrepared then starts it.
                musicStatus = PuPlayerActivity.PLAY_STATUS_PLAYING;
                qupuDetailActivity.ivStatus.setImageResource(R.drawable.play_selector);
                qupuDetailActivity.wlMedia.prepare();
                qupuDetailActivity.startSound();
            }
        }
    }

    /**
     * If the current song has no name, the file name of music_path is used, so the dialog has
     * something to show.
     */
    private void showSelectMusicDialog() {
        if (song != null && TextUtils.isEmpty(song.getSongName())) {
            if (!TextUtils.isEmpty(music_path)) {
                File file = new File(music_path);
                song.setSongName(file.getName());
            }
        }

        SelectMusicDialog selectMusicDialog = new SelectMusicDialog(getContext(), song);
        selectMusicDialog.setListener(new SelectMusicDialog.ISel() {
            @Override
            public void onSel(Song songSele) {
                // The chosen song is resolved to its local file and prepared at once. The relation
                // is saved under type 3, so getRelationSong finds this track the next time the
                // score opens.
                song = songSele;
                YToast.shortToast(getApplicationContext(), song.getSongName());
                File file = DownloadManager.getInstance().getLocalFile(song);
                music_path = file.getPath();
                wlMedia.setSource(music_path);
                wlMedia.prepare();
                startSound();
                musicStatus = PuPlayerActivity.PLAY_STATUS_PLAYING;
                ivStatus.setImageResource(R.drawable.play_selector);
                saveLocalRelation(qupuBeans, music_path);
            }
        });
        selectMusicDialog.show();
    }

    /**
     * Stores the track path against the score title with type 3, the same type getRelationSong
     * reads.
     */
    private void saveLocalRelation(QupuBean qupuBean, String path) {
        DownloadDBHelper.getInstance(this).updateLocalRelation(qupuBean.getQupu_detail_title(), 3, path);
    }

    /**
     * Sets speed_value to 1 - (20 - progress) × 0.05, rounded to two decimals, half up. Example:
     * progress 15 gives 1.0 - 0.25 = 0.75. A progress of 0 or less only shows a toast.
     */
    private void speed_reduce(int progress) {
        if (progress > 0) {
            speed_value = 1 - (20 - progress) * 0.05f;
            speed_progress = progress;
            progress_bar_speed.setProgress(progress);
            BigDecimal b1 = new BigDecimal(speed_value);
            speed_value = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            System.out.println("pitch value" + speed_value);
            change_speed(speed_value);
        } else {
            Toast.makeText(this, "已调至最小值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets speed_value to 1 + (progress - 20) × 0.05, rounded to two decimals, half up. Example:
     * progress 25 gives 1.25. A progress of 40 or more only shows a toast.
     */
    private void speed_add(int progress) {
        if (progress < 40) {
            speed_value = 1 + (progress - 20) * 0.05f;
            speed_progress = progress;
            progress_bar_speed.setProgress(progress);
            BigDecimal b1 = new BigDecimal(speed_value);
            speed_value = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            System.out.println("pitch value" + speed_value);
            change_speed(speed_value);
        } else {
            Toast.makeText(this, "已调至最大值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 2 is the value of Configuration.ORIENTATION_LANDSCAPE; every other value gets the portrait
     * layout.
     */
    private void updateOrientation(int orientation) {
        YLog.d(TAG, "updateOrientation " + orientation);
        if (orientation == 2) {
            showLand();
        } else {
            showPort();
        }
    }

    public void change_speed(double speed) {
        wlMedia.setSpeed(speed);
    }

    /**
     * Needs music_path to be set; audio begins only once onPrepared runs.
     */
    public void start() {
        wlMedia.setSource(music_path);
        wlMedia.prepare();
    }

    /**
     * Replays the pattern only when the stored event has code 1, and replays the MediaPlayer track
     * whenever a path is stored.
     */
    private void startSound() {
        if (mSoundJpPool != null && jpEvent != null && jpEvent.getCode() == 1) {
            toPlay(jpEvent.getTabIndex(), jpEvent.getIndex());
        }
        if (!TextUtils.isEmpty(path)) {
            playSoundGu(path);
        }
    }

    public void resume() {
        wlMedia.resume();
    }

    public void stop() {
        wlMedia.stop();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playSoundJp(PlayJpEvent event) {
        if (event.getCode() == 1) {
            jpEvent = event;
            speedNum = event.getSoundNum();
        } else {
            path = event.getPath();
            speed =event.getSpeed();
        }
    }

    /**
     * Creates a pool of up to 16 simultaneous streams, using the builder on Android 5.0 and later
     * and the older constructor below that. It then loads the 20 samples.
     */
    private void initSoundJp() {
        mSoundJpMap = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            YLog.e("SoundPool", "onFalling: SDK_INT>=21");
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(16);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());

            mSoundJpPool = builder.build();
        } else {
            YLog.e("SoundPool", "onFalling: SDK_INT<21");
            /** SoundPool(int maxStreams , int streamType, int srcQuality)
             maxStreams：The maximum number of simultaneous streams for this SoundPool object
             streamType ：the audio stream type as described in AudioManager
             For example, game applications will normally use STREAM_MUSIC.
             srcQuality ：the sample-rate converter quality. Currently has no effect. Use 0
             for the default.
             */
            mSoundJpPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        }

        // Loading is asynchronous, so okNum reaches 20 only after every sample is ready.
        mSoundJpPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                YLog.d(TAG, "onLoadComplete");
                okNum++;
            }
        });


        // Keys 1 to 4 are the two sample pairs used by tabs 0 and 1; keys 5 to 20 form the run
        // that tab 2 plays in order.
        loadSoundJp(1, R.raw.b1);
        loadSoundJp(2, R.raw.b2);
        loadSoundJp(3, R.raw.g1);
        loadSoundJp(4, R.raw.g2);
        loadSoundJp(5, R.raw.c1);
        loadSoundJp(6, R.raw.c2);
        loadSoundJp(7, R.raw.c3);
        loadSoundJp(8, R.raw.c4);
        loadSoundJp(9, R.raw.c5);
        loadSoundJp(10, R.raw.c6);
        loadSoundJp(11, R.raw.c7);
        loadSoundJp(12, R.raw.c8);
        loadSoundJp(13, R.raw.c9);
        loadSoundJp(14, R.raw.c10);
        loadSoundJp(15, R.raw.c11);
        loadSoundJp(16, R.raw.c12);
        loadSoundJp(17, R.raw.c13);
        loadSoundJp(18, R.raw.c14);
        loadSoundJp(19, R.raw.c15);
        loadSoundJp(20, R.raw.c16);
    }

    /**
     * load returns a sample id right away, before the data is ready; that id is what the map
     * stores.
     */
    private void loadSoundJp(int key, int resId) {
        //load方法是异步的，有个OnLoadCompleteListener
        int soundId = mSoundJpPool.load(this, resId, 1);
        mSoundJpMap.put(key, soundId);
    }

    /**
     * Only queues the sample id for the next round; nothing sounds until toPLayingJp ticks.
     */
    private void playSoundJp(int key) {
        int soundId = mSoundJpMap.get(key);
        playMap.add(soundId);

    }

    /**
     * Plays the sample at full left and right volume with priority 1, no loop and normal rate. The
     * returned stream id is kept so toPlay can stop it.
     */
    private void playSound_new(int key) {

        if (mSoundJpPool != null) {
            int willPlay = mSoundJpPool.play(key, 1, 1, 1, 0, 1.0f);
            playMap_new.add(willPlay);

        }


    }

    /**
     * Builds the queue for a pattern. Example: tab 0 with index 3 gives [key 1, key 2, key 2, key
     * 2]; tab 2 with index 2 gives keys 5, 6 and 7. Tab 2 stays within the loaded keys for index 0
     * to 15.
     */
    private void toPlay(int tab_index, int index) {
        if (isPlayingJp) {
            for (int i = 0; i < playMap_new.size(); i++) {
                mSoundJpPool.stop(playMap_new.get(i));
            }
        }
        playMap.clear();
        playMap_new.clear();
        switch (tab_index) {
            case 0:
                playSoundJp(1);
                for (int i = 0; i < index; i++) {
                    playSoundJp(2);
                }
                break;
            case 1:
                playSoundJp(3);
                for (int i = 0; i < index; i++) {
                    playSoundJp(4);
                }
                break;
            case 2:
                for (int i = 0; i < index + 1; i++) {
                    playSoundJp(i + 5);
                }
                break;
        }
        // Any tab above 2 leaves the queue empty and starts nothing; tabs 0 to 2 always queue at
        // least one sound.
        if (tab_index <= 2) {
            isFistPlay = true;
            isPlayingJp = true;

            if (disposable != null) {
               disposable.dispose();
            }

            toPLayingJp();
        }
    }

    /**
     * interval emits 0, 1, 2 … with speedNum milliseconds before each value; take stops after one
     * value per queued sound, and each value indexes playMap. When the round completes while
     * isPlayingJp is still set, it subscribes again. Example: a 500 ms gap and 4 sounds play at
     * 500, 1000, 1500 and 2000 ms, and the next round's first sound plays at 2500 ms.
     */
    private void toPLayingJp() {
        isPlayingJp = true;
        Observable.interval(speedNum, TimeUnit.MILLISECONDS)
                .take(playMap.size())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        YLog.d(TAG, "Disposable");
                        // Keeps the handle so that toPlay can cancel this round.
                        PuPlayerActivity.this.disposable = disposable;

                    }

                    @Override
                    public void onNext(Long aLong) {
                        YLog.d(TAG, "aLong=" + aLong);
                        // Ticks are delivered on the main thread, and the flag is checked on each
                        // one, so pause silences the rest of a round.
                        if (PuPlayerActivity.this.isPlayingJp) {
                            playSound_new(playMap.get(Math.toIntExact(aLong)));
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        YLog.d(TAG, "Throwable");
                    }

                    @Override
                    public void onComplete() {
                        YLog.d(TAG, "onComplete");
                        if (PuPlayerActivity.this.isPlayingJp) {
                            PuPlayerActivity.this.toPLayingJp();

                        }
                    }
                });

    }

    /**
     * The same MediaPlayer is reused for every call. reset returns it to the idle state that
     * setDataSource requires, and prepare runs synchronously before start. Failures are printed
     * and end the call, since a player that was not prepared takes no speed.
     */
    private void playSoundGu(String path) {
        Log.d(TAG, "playSound: " + path);
        //MediaPlayer可以处理mp3文件，也可以处理SoundPool处理比较大的文件
        if (mediaPlayer != null) {
            try {
                /* 每次重新播放之前，重置播放器mediaPlayer：Resets the MediaPlayer to its uninitialized state. */
                mediaPlayer.reset();
            /* 使用setDataSource()设置音频源*/
                mediaPlayer.setDataSource(path);

            /* 使用prepare()或prepareAsync()方法准备媒体，然后才能播放(直接播放本地的mp3文件就使用前者)*/
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            // PlaybackParams needs Android 6.0; setting the speed on a started player changes the
            // rate at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(playbackParams);
            }


        }
    }

    /**
     * autoPause pauses every active stream in the pool. Clearing isPlayingJp stops both later
     * ticks and the next round.
     */
    public void pause() {
        wlMedia.pause();
        if (mSoundJpPool != null && isPlayingJp) {
            mSoundJpPool.autoPause();
            isPlayingJp = false;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wlMedia != null && musicStatus != PLAY_STATUS_REPLAY) {
            musicStatus = PLAY_STATUS_PAUSE;
            ivStatus.setImageResource(R.drawable.ic_myplayer_paly);
            pause();

        }
        if (animf != null) {
            animf.cancel();
        }
        if (manager != null) {
            manager.unregisterListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animf != null) {
            animf.start();

        }
        if (musicStatus == PLAY_STATUS_PLAYING) {
            startSound();
        }
        if (orientationSensor != null) {
            manager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicStatus = PLAY_STATUS_PAUSE;
        ivStatus.setImageResource(R.drawable.ic_myplayer_paly);
        wlMedia.release();
        if (mSoundJpPool != null) {
            mSoundJpPool.release();
            mSoundJpPool = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows each entry of timeList, a number of seconds, as editable minute and second fields.
     */
    class TimeAdapter extends BaseAdapter {
        final PuPlayerActivity owner = PuPlayerActivity.this;

        @Override
        public int getCount() {
            return timeList.size();
        }

        @Override
        public Object getItem(int position) {
            return timeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pu_time, null);
            }
            EditText m = convertView.findViewById(R.id.tv_m);
            EditText s = convertView.findViewById(R.id.tv_s);
            TextView delete = convertView.findViewById(R.id.delete);
            int mm = timeList.get(position) / 60;
            int ss = timeList.get(position) - 60 * mm;
            if (m.getTag() != null && (m.getTag() instanceof TextWatcher)) {

                m.removeTextChangedListener((TextWatcher) m.getTag());
            }
            if (s.getTag() != null && (s.getTag() instanceof TextWatcher)) {

                s.removeTextChangedListener((TextWatcher) s.getTag());
            }
            m.setText(mm + "");
            s.setText(ss + "");
            TextWatcher mwatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s1) {
                    if (!TextUtils.isEmpty(s1.toString())) {
                        int sss = TextUtils.isEmpty(s.getText().toString()) ? 0 : Integer.valueOf(s.getText().toString());
                        if (Integer.valueOf(s1.toString()) > 59) {
                            m.setText("59");
                            timeList.set(position, sss + 59 * 60);
                        } else {
                            timeList.set(position, Integer.valueOf(s1.toString()) * 60 + sss);
                        }
                    }
                }
            };
            TextWatcher swatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s1) {
                    if (!TextUtils.isEmpty(s1.toString())) {
                        if (Integer.valueOf(s1.toString()) > 59) {
                            s.setText("59");
                            if (!TextUtils.isEmpty(m.getText().toString())) {
                                timeList.set(position, 59 + Integer.valueOf(m.getText().toString()) * 60);
                            } else {
                                timeList.set(position, 59);
                            }

                        } else {
                            if (TextUtils.isEmpty(m.getText().toString())) {
                                timeList.set(position, 0 + Integer.valueOf(s1.toString()));
                            } else {
                                timeList.set(position, Integer.valueOf(s1.toString()) + Integer.valueOf(m.getText().toString()) * 60);
                            }
                        }
                    }
                }
            };
            m.addTextChangedListener(mwatcher);
            m.setTag(mwatcher);
            s.addTextChangedListener(swatcher);
            s.setTag(swatcher);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeList != null) {
                        timeList.remove(position);
                        timeAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    //曲谱图片的 ViewPager 适配器
    private class VpAdapter extends PagerAdapter {
        /**
         * Holds the page views built in setMedia; the pager adds and removes these same objects
         * rather than inflating new ones.
         */
        private List<View> mViewList = new ArrayList<>();

        private VpAdapter(List<View> viewList) {
            this.mViewList = viewList;
        }


        @Override
        public int getCount() {
            return mViewList.size();
        }

        //判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        //销毁PagerAdapter中的条目。
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // getCount equals the list size, so the position is already in range and the modulo
            // leaves it unchanged.
            container.removeView(mViewList.get(position % mViewList.size()));
        }

        //实例化PagerAdapter中的条目
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is both added to the container and returned as the key object, which
            // isViewFromObject then matches by identity.
            View view = mViewList.get(position % mViewList.size());

            if (container == null) {
                return null;
            }
            ((ViewPager) container).addView(mViewList.get(position % mViewList.size()));

            return mViewList.get(position % mViewList.size());
        }


    }

    private void initScrollImg() {
    }
}
