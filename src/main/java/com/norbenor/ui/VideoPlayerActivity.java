/*
 * A full-screen video player activity that drives one WlPlayer drawing onto a WlSurfaceView.
 * setMedia resolves a local file for the current VideoBean in MusicManager's shared list, loads
 * that video's stored pitch and sync offset, and binds the source. prepare is then called, either
 * by the surface's initSuccess callback or by upPlay, and onPrepared starts playback. On
 * completion the code reads MusicManager's play type (0 list loop, 1 single repeat, 2 stop after
 * the current item) and either replays, stops or advances. A side list shows either the play queue
 * or the collected items from DownloadDBHelper, and choosing either tab replaces MusicManager's
 * list. Clicks pass through advice that drops rapid repeats, and a Handler plus a Timer drive the
 * scheduled start and the auto-hiding controls.
 */
package com.norbenor.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.event.AiUiEvent;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.UserInfoBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.dialog.ConfirmDialog;
import com.norbenor.ui.dialog.PlayMuPiDialog;
import com.norbenor.ui.dialog.PlayerClockDialog;
import com.norbenor.ui.dialog.PlayerParagraphDialog;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.ui.dialog.PlayerSpeedDialog;
import com.norbenor.usb.UsbFileManager;
import com.norbenor.utils.BufferByteStream;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.MarquueeView;
import com.norbenor.utils.MathUtils;
import com.norbenor.utils.MmkvManager;
import com.norbenor.utils.PitchValueUtil;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.cast.CastHelper;
import com.cast.bean.PlayBean;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityVideoPlayerBinding;
import com.example.huoying.databinding.ItemPlayerrightlistBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.bean.WlTrackInfoBean;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlSampleRate;
import com.ywl5320.wlmedia.enums.WlSourceType;
import com.ywl5320.wlmedia.enums.WlTrackType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.listener.WlOnVideoViewListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.util.WlTimeUtil;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@IEventBus
public class VideoPlayerActivity extends BaseActivity<ActivityVideoPlayerBinding> implements View.OnClickListener {

    private static final String TAG = "VideoPlayerActivity";
    /**
     * The one player instance is created in initView and reused for every item: setMedia rebinds
     * its source, and releaseSomeThing stops and releases it.
     */
    WlPlayer wlMedia;
    private TextView video_play_speed;
    private TextView video_play_pitch;
    private TextView video_play_track;
    private WlSurfaceView WLSurface_view_player;
    private LinearLayout ll_bottom_play_progress;
    private LinearLayout ll_TOP_play_func;
    private TextView tv_play_title; //视频的title
    private TextView tvTotalTime, tvNowTime; //视频总时长 当前播放时间
    private SeekBar seekBar; //当前播放进度
    private CastHelper castHelper;
    private TextView tvCast;
    private SeekBar sb_alt_play_speed;//播放倍速
    private TextView tv_alt_play_value;//播放倍速 值
    private LinearLayout rl_alt_play_track;
    /*伴奏、示范、原唱、唱谱*/
    private TextView tv_track_one;
    private TextView tv_track_two;
    private TextView tv_track_three;
    private TextView tv_track_four;
    private TextView tv_playlist;
    private TextView tv_colllist;
    /**
     * True while the top and bottom control bars are visible. A single tap toggles it, and the
     * auto-hide timer clears it.
     */
    private Boolean isShow = false;
    /**
     * Set when the speed, pitch or track panel is opened, so that the next single tap hides the
     * speed/pitch/track rows and clears the flag.
     */
    private Boolean isLLSpeedPitchTrack = false;

    private LinearLayout ll_speed_pitch_track;

    private Boolean isChanels = false;
    /**
     * Stays -1 until getAudioChannels finds more than one audio track for the current video. The
     * four track buttons compare their required count against it, and setMedia resets it.
     */
    private int chanelsNum = -1;

    /**
     * The last seek bar progress in whole seconds. onStopTrackingTouch seeks to it.
     */
    private int time = 0;//当前播放时间
    /**
     * Playback rate, applied in initSuccess, setMedia, the speed bar and the speed dialog.
     */
    private double speed_value = 1.0f;//倍速
    /**
     * Audio/video sync offset passed to setSyncOffset. It is stored per video id by
     * saveLocalMpValue and loaded by loadLocalMpValue.
     */
    private double mp_value = 0f;//MP
    /**
     * Position of the 0–20 speed bar. 10 corresponds to 1.0x, and the value is handed back to the
     * speed dialog so it reopens where it was left.
     */
    private int speed_progress = 10;
    private double pitch_value = 1.0f;//音调
    private String video_title = null;//视频文件title
    private String video_path = null;//视频文件路径
    /*音调设置*/
    private int pitch_i = 0;
    private int pitch_j = 0;
    /**
     * Both flags become true only when the user picks a value in the pitch dialog. setPitchValue
     * ignores fine adjustments until both are set.
     */
    private Boolean is_selected_pitch_original = false;
    private Boolean is_selected_pitch_new = false;
    private PlayerPitchDialog playerPitchDialog;
    ImageView iv_video_play_status;
    /**
     * True after playback ended and the replay icon is shown. The next tap on the play button then
     * prepares the source again instead of resuming.
     */
    private Boolean is_video_complete = false;
    Boolean is_video_Playing = false;
    private boolean isEncrypt=false;
    /**
     * False when loadLocalPitch found no stored index. The pitch dialog then receives -1 for that
     * row so nothing is shown as selected.
     */
    private boolean isChangePitchI = true;
    private boolean isChangePitchJ = true;
    /**
     * Byte length of the current file, taken from BufferByteStream in setMedia and reported to the
     * player through onBufferByteLength.
     */
    private long length;

    /**
     * A snapshot of the VideoBeans that were in MusicManager's list when the views were built. The
     * playlist tab restores it after the collection tab replaced the list.
     */
    private List<VideoBean> allVideoList = new ArrayList<>();
    RandomAccessFile file = null;
    BufferByteStream bufferByteStream = null;
    /**
     * While true, onCurrentTime leaves the time text and the seek bar alone so the player's
     * position updates do not move the bar under the user's finger.
     */
    private boolean seekBarInUserTouch=false;
    /**
     * True while a start time chosen in setClock is pending as message 1 on the handler.
     */
    boolean isLock=false;
    /**
     * Segment loop bounds in seconds of playback. A maxParagraph of 0 means no segment is active,
     * and setMedia and setParagraph reset it to 0.
     */
    double maxParagraph=0;
    double minParagraph=0;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity. Besides
     * message 1 from setClock, it runs the delayed next-item step from onComplete, and
     * releaseSomeThing removes everything queued on it.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {

            // A delayed message can arrive after the activity started finishing, so it is dropped
            // then.
            if(isDestroyed()||isFinishing()){
            return;
            }
              if(msg.what==1){

                // A message that arrives after setClock cancelled the start finds isLock false and
                // does nothing.
                if(isLock){
                    isLock=false;
                    YToast.shortToast(VideoPlayerActivity.this,"定时播放开始");
                    viewBinding.tvClock.setTextColor(getResources().getColor(R.color.color_AFAFAF));
              // Playback starts only if a source is prepared (duration above 0). Otherwise the
              // pending flag is still cleared, but nothing starts.
              if(wlMedia!=null&&wlMedia.getDuration()>0){
                  is_video_complete=false;
                  is_video_Playing=true;
                  iv_video_play_status.setImageResource(R.drawable.play_selector);
                  wlMedia.start();
              }
                    System.out.println("receive....");
                }

            };
        }
    };

    /**
     * Replaces just the bits selected by mask with the bits of value. For example, flags 0b1010,
     * mask 0b0011 and value 0b0001 give (0b1010 & ~0b0011) | 0b0001 = 0b1001. A null attrs is
     * ignored.
     */
    private void setFlags(WindowManager.LayoutParams attrs, int value, int mask) {
        if (attrs == null) return;
        try {
            attrs.flags = (attrs.flags & ~mask) | (value & mask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, creates the player and wires every listener. setMedia uses the title views,
     * the marquee views and wlMedia set up here, so this must run before setMedia.
     */
    @Override
    protected void initView() {
        immersionBar.fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WLSurface_view_player = findViewById(R.id.WLSurface_view_player);
        if (WLSurface_view_player != null) WLSurface_view_player.setSecure(true);
        ll_bottom_play_progress = findViewById(R.id.ll_bottom_play_progress);
        ll_TOP_play_func = findViewById(R.id.ll_TOP_play_func);
        ll_speed_pitch_track = findViewById(R.id.ll_speed_pitch_track);
        initSearchList();
        tv_play_title = findViewById(R.id.tv_play_title);
        maqView = findViewById(R.id.maqView);
        maqViewPhone = findViewById(R.id.maqViewPhone);
        tvNowTime = findViewById(R.id.tv_now_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        seekBar = findViewById(R.id.seek_bar);
        video_play_speed = findViewById(R.id.video_play_speed);
        tvCast = findViewById(R.id.tvCast);
        video_play_pitch = findViewById(R.id.video_play_pitch);
        video_play_track = findViewById(R.id.video_play_track);
        sb_alt_play_speed = findViewById(R.id.sb_alt_play_speed);
        rl_alt_play_track = findViewById(R.id.rl_alt_play_track);
        tv_alt_play_value = findViewById(R.id.tv_alt_play_value);
        tv_track_one = findViewById(R.id.tv_track_one);
        tv_track_two = findViewById(R.id.tv_track_two);
        tv_track_three = findViewById(R.id.tv_track_three);
        tv_track_four = findViewById(R.id.tv_track_four);
        tv_playlist = findViewById(R.id.tv_playlist);
        tv_colllist = findViewById(R.id.tv_colllist);
        iv_video_play_status = findViewById(R.id.iv_video_play_status);

        // Every panel starts hidden. The first single tap on the video shows the top and bottom
        // bars.
        viewBinding.llRlist.setVisibility(View.GONE);
        ll_bottom_play_progress.setVisibility(View.GONE);
        ll_TOP_play_func.setVisibility(View.GONE);
        ll_speed_pitch_track.setVisibility(View.GONE);
        rl_alt_play_track.setVisibility(View.GONE);
        // The first track button starts highlighted as the default selection. The other buttons
        // keep their layout color until a switch recolors them.
        tv_track_one.setTextColor(0XFFEC4C48);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        wlMedia = new WlPlayer();
        // Both calls pass the surface's hashCode as the key, and the scale call uses the full
        // screen size in pixels.
        wlMedia.setVideoScale(WLSurface_view_player.hashCode(), width, height); // 填充
        wlMedia.setClearLastVideoFrame(WLSurface_view_player.hashCode(), false);
        wlMedia.setSampleRate(WlSampleRate.WL_SAMPLE_RATE_44100);
        wlMedia.setBufferSize(0f, 480f);
        viewBinding.imageVoice.setOnClickListener(new VideoPlayerVoiceClickListener(this));
        WLSurface_view_player.setOnVideoViewListener(new WlOnVideoViewListener() {
            // This is the only point where the first item gets prepared. It runs once the surface
            // is ready, reapplies the current pitch and speed, binds video_path from setMedia and
            // prepares, and onPrepared then starts playback.
            @Override
            public void initSuccess() {
                YLog.d(TAG, "initSuccess, " + video_path);
                wlMedia.setPitch(pitch_value);  //设置音调
                wlMedia.setSpeed(speed_value);//设置倍速
                wlMedia.setSource(video_path); //绑定数据源
                wlMedia.prepare(); //准备

            }

            @Override
            public void onSurfaceChange(int width, int height) {
                YLog.d(TAG, "onSurfaceChange");
            }

            @Override
            public void moveLeft(double value, int slidevalue) {
            }

            @Override
            public void moveRight(double value, int slidevalue) {
            }

            // Gesture seeking by slide code: 3 begins a seek, 5 seeks to value seconds when value
            // is not negative, and 4 and every other code do nothing.
            @Override
            public void moveX(double value, int slidevalue) {
                if (slidevalue == 3) {
                    wlMedia.seekStart(true);
                } else if (slidevalue == 4) {

                } else if (slidevalue == 5) {
                    if (value >= 0) {
                        wlMedia.seek(value);
                    }
                }
            }

            // Toggles the top and bottom bars. Showing them starts the auto-hide timer, and hiding
            // them cancels it and also closes the side list.
            @Override
            public void onSingleClick() {
                Log.d(TAG, "onSingleClick: ");
                {
                    if (!isShow) {
                        ll_bottom_play_progress.setVisibility(View.VISIBLE);
                        ll_TOP_play_func.setVisibility(View.VISIBLE);
                        isShow = true;
                        startDownTimer();
                    }else {
                        viewBinding.llRlist.setVisibility(View.GONE);
                        ll_bottom_play_progress.setVisibility(View.GONE);
                        ll_TOP_play_func.setVisibility(View.GONE);
                        isShow = false;
                        if (timer!=null){
                            timer.cancel();
                        }
                    }
                }
                // Whatever the bar state, a tap closes any open speed/pitch/track rows and the
                // cast panel.
                if (isLLSpeedPitchTrack) {
                    ll_speed_pitch_track.setVisibility(View.GONE);
                    rl_alt_play_track.setVisibility(View.GONE);
                    isLLSpeedPitchTrack = false;
                }
                if (castHelper!=null){
                    castHelper.hide();
                }
            }

            // A double tap only pauses, it never toggles. Playback resumes through the play button
            // or an AiUiEvent of type 8.
            @Override
            public void onDoubleClick() {
                wlMedia.pause();
                iv_video_play_status.setVisibility(View.VISIBLE);
                is_video_Playing = false;
                iv_video_play_status.setImageResource(R.drawable.ic_myplayer_paly);
            }
        });

        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                WlLog.d("onPrepared");

                // The total time is shown in whole seconds, floored. For example, 185.7 s shows as
                // 185 s formatted by secondToTimeFormat.
                if (wlMedia.getDuration() > 0)
                    tvTotalTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(wlMedia.getDuration())));

                // Every prepare, including a replay or the next item, starts playing automatically
                // here, and the play/pause button follows. The total time is only shown when the
                // duration is known.
                is_video_Playing = true;
                iv_video_play_status.setImageResource(R.drawable.play_selector);
                wlMedia.start();
            }

            @Override
            public void onLoad(WlLoadStatus wlLoadStatus, int i, long size) {
                // Only the 1 and 100 load percentages are logged. Other values pass silently.
                if (i == 1) {
                    WlLog.d("加载中");
                } else if (i == 100) {
                    WlLog.d("加载完成");
                }
            }

            // Runs on every position report. It updates the time text and the seek bar, and it
            // enforces the segment loop chosen in setParagraph.
            @Override
            public void onCurrentTime(double currentTime, double extra) {
                if (wlMedia ==null){
                    return;
                }
                // The user is dragging the seek bar, so the bar and the time text are left to the
                // drag handlers.
                if (seekBarInUserTouch){
                    return;
                }
                tvNowTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(currentTime)));
                if (wlMedia.getDuration() > 0) {
                    // Keeps the play/pause button on the playing image while the flag says
                    // playing. A paused state is left untouched.
                    if(is_video_Playing){
                        is_video_Playing = true;
                        iv_video_play_status.setImageResource(R.drawable.play_selector);
                    }
                    // The maximum is set again on every tick, in whole seconds, so the bar follows
                    // a duration that becomes known late.
                    seekBar.setMax((int) Math.floor(wlMedia.getDuration()));
                    seekBar.setProgress((int) Math.floor(currentTime));
                }
                WlLog.d(maxParagraph + "=time is :" + wlMedia.getDuration());
                // Segment loop: reaching maxParagraph jumps back to minParagraph. For example,
                // with a 200 s video and a 10%–30% segment, min is 20 s and max is 60 s, so a
                // report at 60.2 s seeks to 20 s.
                if (currentTime >= maxParagraph&&maxParagraph!=0) {
                    WlLog.d(currentTime + "=currentTime is :");
                    wlMedia.seekStart(true);
                    wlMedia.seek(minParagraph);

                }
            }

            // A WL_COMPLETE_NEXT completion is ignored. Every other type is handled by the play
            // type in MusicManager, whatever its kind.
            @Override
            public void onComplete(WlCompleteType completeType, String s) {
                if (isFinishing()||isDestroyed())return;
                YLog.e(TAG,"-onComplete=" + completeType.getKey()+"--"+s);
                if (completeType == WlCompleteType.WL_COMPLETE_NEXT) {
                } else {
                    if(completeType==WlCompleteType.WL_COMPLETE_TIMEOUT||
                            completeType==WlCompleteType.WL_COMPLETE_ERROR||
                    completeType==WlCompleteType.WL_COMPLETE_EOF||
                            completeType==WlCompleteType.WL_COMPLETE_HANDLE){
                    }
                    // Single repeat: the same source is prepared again and onPrepared restarts it.
                    if(MusicManager.getInstance().getPlayType()==1){
                        wlMedia.prepare();
                    }else if(MusicManager.getInstance().getPlayType()==2){
                        is_video_complete = true;
                        is_video_Playing = false;
                        iv_video_play_status.setVisibility(View.VISIBLE);
                        iv_video_play_status.setImageResource(R.drawable.icon_video_replay);
                    }else{
                        // 列表循环：播完最后一个回到第一个(播放出错时不绕回)
                        MusicManager manager = MusicManager.getInstance();
                        // Example with a list of 3: at index 2 after EOF, 3 < 3 is false but the
                        // type is not ERROR, so b is true and the index wraps to (2+1)%3 = 0. At
                        // index 2 after ERROR, b is false and playback stops. At index 0 after
                        // ERROR, 1 < 3 advances to index 1. An empty list always gives false.
                        boolean b = !manager.getList().isEmpty() && (manager.getCurIndex() + 1 < manager.getList().size()
                                || completeType != WlCompleteType.WL_COMPLETE_ERROR);
                        if (b) manager.setCurIndex((manager.getCurIndex() + 1) % manager.getList().size());
                        if(!b){
                            is_video_complete = true;
                            is_video_Playing = false;
                            iv_video_play_status.setVisibility(View.VISIBLE);
                            iv_video_play_status.setImageResource(R.drawable.icon_video_replay);
                        }else{
                            // The next item is loaded after 100 ms rather than from inside the
                            // completion callback. When there is no next item in list mode, the
                            // replay icon is shown instead.
                            handler.postDelayed(() -> {
                                Object curItem = MusicManager.getInstance().getCurItem();
                                setMedia((VideoBean) curItem);
                                upPlay();
                            },100);

                        }
                    }

                }

            }

            @Override
            public long onBufferByteLength() {
                return length;
            }

            @Override
            public byte[] onBufferByteData(long seekposition, long size) {
                // The player asks for size bytes starting at seekposition. size is cast to int, so a
                // single request is limited to Integer.MAX_VALUE bytes. bufferByteStream must
                // already point at the current video_path, which setMedia sets up before
                // setSource.
                byte[] read = bufferByteStream.read((int) size, seekposition);
                // Each byte of the chunk is XORed in place with the same fixed constant before it
                // is returned. A null read is passed on unchanged.
                if (read != null) {
                    int length = read.length;
                    for (int i = 0; i < length; i++) {
                        read[i] ^= 0x58;
                    }
                }
                return read;
            }

            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onSeekFinish() {
            }

            // Returns an empty array for every track type and input.
            @Override
            public byte[] onDeEncryptData(WlTrackType wlTrackType, byte[] bytes) {
                return new byte[0];
            }
        });

        ((View) seekBar.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Widens the seek bar's touch area. Touches on its parent within 500 px above or
                // below the bar are redirected to the bar, and anything farther away returns false
                // so the parent handles it.
                Rect seekBarRect = new Rect();
                seekBar.getHitRect(seekBarRect);

                if (event.getY() < (seekBarRect.top - 500)
                        || event.getY() > (seekBarRect.bottom + 500)) {
                    return false;
                }

                float y = seekBarRect.top + seekBarRect.height() / 2;
                // x is moved into the bar's horizontal coordinates and clamped. For a bar with
                // left 40 and width 600, a touch at x 700 becomes 660 and is clamped to 600, the
                // far end.
                float x = event.getX() - seekBarRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekBarRect.width()) {
                    x = seekBarRect.width();
                }

                MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), x, y, event.getMetaState());

                return seekBar.onTouchEvent(me);
            }
        });

        // Progress is in whole seconds, matching the max set in onCurrentTime. time changes on
        // every progress change, including programmatic ones, but the text only updates while the
        // user drags.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //当进度条进行滑动时候
                time = progress;
                if (seekBarInUserTouch){
                    tvNowTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(time)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //当滑动条开始进行滑动的时候触发的事件
                //开始掉转到对应的时间
                seekBarInUserTouch = true;
                // seekStart(true) comes before each seek, the same pairing used by the gesture and
                // segment seeks.
                wlMedia.seekStart(true);
            }

            // The seek to the released position happens first, and only then does onCurrentTime
            // resume updating the bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //跳转
                wlMedia.seek(time);
                seekBarInUserTouch = false;

            }
        });
        /*倍速调节*/
        sb_alt_play_speed.setMax(20);
        // The bar runs 0–20 and is shown divided by 10, so it covers 0.0x to 2.0x; for example,
        // progress 15 shows 1.5.
        sb_alt_play_speed.setProgress(10);
        sb_alt_play_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double div = MathUtils.div(seekBar.getProgress(), 10.0f, 1);
                tv_alt_play_value.setText("倍速：X " + div);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                double div = MathUtils.div(seekBar.getProgress(), 10.0f, 1);
                // Speed is applied only when the thumb is released. speed_progress is kept so the
                // speed dialog opens at the same position.
                speed_value = (float)div;
                speed_progress = seekBar.getProgress();
                tv_alt_play_value.setText("倍速：X " + div);
                wlMedia.setSpeed(speed_value);
            }
        });

        iv_video_play_status.setOnClickListener(this);
        video_play_speed.setOnClickListener(this);
        video_play_pitch.setOnClickListener(this);
        video_play_track.setOnClickListener(this);
        tvCast.setOnClickListener(this);
        viewBinding.tvMp.setOnClickListener(this);
        tv_track_one.setOnClickListener(this);
        tv_track_two.setOnClickListener(this);
        tv_track_three.setOnClickListener(this);
        tv_track_four.setOnClickListener(this);
        tv_playlist.setOnClickListener(this);
        tv_colllist.setOnClickListener(this);

        // Toggles the side list. Hiding the bars by tap or timer hides it too.
        viewBinding.llBotList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewBinding.llRlist.isShown()){
                    viewBinding.llRlist.setVisibility(View.GONE);
                }else{
                    viewBinding.llRlist.setVisibility(View.VISIBLE);
                }
            }
        });
        // The play type is reset to list loop each time the views are built. The mode button
        // cycles 0 → 1 → 2 → 0, changing the icon and toast each time.
        MusicManager.getInstance().setPlayType(0);
        viewBinding.llBotMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                if(MusicManager.getInstance().getPlayType()==0){
                    MusicManager.getInstance().setPlayType(1);
                    viewBinding.ivMode.setImageResource(R.drawable.ic_myplayer_single);
                    msg="单集循环";
                }else if(MusicManager.getInstance().getPlayType()==1){
                    MusicManager.getInstance().setPlayType(2);
                    viewBinding.ivMode.setImageResource(R.drawable.ic_myplayer_onenoloop);
                    msg="当集播完即停";
                }else if(MusicManager.getInstance().getPlayType()==2){
                    MusicManager.getInstance().setPlayType(0);
                    viewBinding.ivMode.setImageResource(R.drawable.ic_myplayer_loop);
                    msg="列表循环";
                }
                YToast.shortToast(VideoPlayerActivity.this,msg);
            }
        });
        // Entries that are not VideoBean are skipped.
        List<Object> list = MusicManager.getInstance().getList();
        for(int i=0;i<list.size();i++){
            if(list.get(i) instanceof VideoBean){
                VideoBean videoBean = (VideoBean) list.get(i);
                allVideoList.add(videoBean);
            }
        }
    }

    /**
     * The rows come from MusicManager's list when listType is 0, and from the collected download
     * tasks in the database when it is 1.
     */
    public class PlayerRightListdapter extends RecyclerView.Adapter<PlayerRightListdapter.VH> {

        Context context;

        public PlayerRightListdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override

        public PlayerRightListdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlayerRightListdapter.VH(ItemPlayerrightlistBinding.inflate(LayoutInflater.from(context),parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerRightListdapter.VH holder, int position) {
            holder.update(position);
        }

        /**
         * In the collection tab the count queries the database on every call, and update queries
         * it again for each row.
         */
        @Override
        public int getItemCount() {
            List list;
            if(listType==0){
                list=MusicManager.getInstance().getList();
            }else{
                list=DownloadDBHelper.getInstance(getContext()).getAllCollTasksByFilter(2, "");
            }
            return list.size();
        }

        public class VH extends BaseVH2<ItemPlayerrightlistBinding> {
            public VH(ItemPlayerrightlistBinding viewBinding) {
                super(viewBinding);
            }

            /**
             * Builds a VideoBean per row: a cast of the queue entry for tab 0, or the task's JSON
             * parsed and marked collected for tab 1. Delete appears only in tab 0, and tapping a
             * name switches playback to that row.
             */
            @Override
            public void update(int position) {
                MusicManager.getInstance().getList().get(position);
                VideoBean videoBean1=null;
                if(listType==0) {
                    videoBean1 = (VideoBean) MusicManager.getInstance().getList().get(position);
                }else{
                    List allCollTasksByFilter = DownloadDBHelper.getInstance(getContext()).
                            getAllCollTasksByFilter(2, "");
                     videoBean1 = new Gson().fromJson(((DownloadTask) allCollTasksByFilter.get(position)).getJson(), VideoBean.class);
                    videoBean1.setColl(true);
                }
                if(listType==0){
                    viewBinding.ivDel.setVisibility(View.VISIBLE);
                }else{
                    viewBinding.ivDel.setVisibility(View.GONE);
                }
                VideoBean finalVideoBean = videoBean1;
                viewBinding.ivDel.setOnClickListener(v -> {
                    // The item currently playing cannot be deleted.
                    if(MusicManager.getInstance().getCurIndex()==position){
                       YToast.shortToast(getContext(),"不能删除当前播放内容");
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(v.getContext());
                    confirmDialog.setTitle("删除");
                    confirmDialog.setContent("是否从列表删除《"+ finalVideoBean.getVideo_detail_title()+"》?");
                    confirmDialog.setConfirm("确定", view -> {
                        // The whole list is rebound after a delete because every row's listeners
                        // capture their position at bind time, and a delete shifts the positions
                        // of later rows.
                        MusicManager.getInstance().deleteItem(position);
                        notifyDataSetChanged();
                    });
                    confirmDialog.setCancel("取消",null);
                    confirmDialog.show();
                });
                viewBinding.tvName.setText(videoBean1.getVideo_detail_title());
                // Row numbers are shown starting at 1.
                viewBinding.tvNum.setText(""+(position+1));
                if (MusicManager.getInstance().getCurIndex() == position) {
                    viewBinding.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.ivPlay.setVisibility(View.INVISIBLE);
                }
                if (videoBean1.isColl()) {//已收藏
                    viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_colling);
                } else {
                    viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_uncoll);
                }
                viewBinding.ivColl.setOnClickListener(new CollectClickListener(this, finalVideoBean));
                // Tapping a different row makes it current and plays it with setMedia followed by
                // upPlay. The list is refreshed either way so the play marker moves.
                viewBinding.tvName.setOnClickListener(v -> {
                    if(MusicManager.getInstance().getCurIndex()==position){
                        YToast.shortToast(MyApplication.getInstance(),"已经选择当前歌曲");
                    }else{
                        MusicManager.getInstance().setCurIndex(position);
                        setMedia((VideoBean) MusicManager.getInstance().getCurItem());
                        upPlay();
                    }
                    notifyDataSetChanged();
                });
            }
        }
    }

    private MarquueeView maqView;
    private MarquueeView maqViewPhone;
    PlayerRightListdapter playerRightListdapter;
    /**
     * Attaches the adapter with a vertical layout and a 1 dp gap under each row.
     */
    private void initSearchList() {
        playerRightListdapter = new PlayerRightListdapter(this);
        viewBinding.rvList.setLayoutManager(new LinearLayoutManager(this));
        viewBinding.rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dp2px(getContext(), 1);
            }
        });
        viewBinding.rvList.setAdapter(playerRightListdapter);
    }

    /**
     * Any non-null PlayBean shows the stored user name on the phone marquee and makes that marquee
     * visible. It reads the same MMKV key as setMedia.
     */
    @Subscribe
    public void onEvent(PlayBean playOption) {
        if (playOption != null) {
            // When no user info is stored, the marquee is left as it was.
            UserInfoBean phone = MmkvManager.getObj("adlajdlfj", UserInfoBean.class);
            if (phone != null && phone.getUserName() != null) {
                maqViewPhone.setTextHalfColor(phone.getUserName());
                maqViewPhone.setVisibility(View.VISIBLE);
            }
        }
        Log.i(TAG, "onEvent: updateUserDes");
    }

    /**
     * The item now loaded. Its id keys the stored pitch and sync values, and its title is matched
     * to find the current index when a list tab is chosen.
     */
    VideoBean videoBean;
    boolean isFirst;

    /**
     * Loads the item passed in the intent extra "data" and wires the paragraph, clock, next,
     * previous and collect buttons. Playback of this first item begins in initSuccess, which
     * prepares the source setMedia bound.
     */
    @Override
    protected void initData() {

        // CastHelper has to exist before setMedia runs, because setMedia calls
        // castHelper.initCastFile.
        castHelper=new CastHelper(this,findViewById(R.id.flCast));
        isFirst = true;
        videoBean = (VideoBean) getIntent().getSerializableExtra("data");
        setMedia(videoBean);

        viewBinding.tvParagraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParagraph();
            }
        });

        viewBinding.tvClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClock();
            }
        });
        viewBinding.ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result leaves the current item playing and shows a toast. Otherwise the
                // new current item is loaded and prepared.
                boolean next = MusicManager.getInstance().nextItem();
                if(!next){
                    YToast.shortToast(VideoPlayerActivity.this,"没有下一个");
                    return;
                }
                VideoBean curItem1 = (VideoBean)MusicManager.getInstance().getCurItem();
                setMedia(curItem1);
                upPlay();
            }
        });

        viewBinding.ivPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as next, but moving backward through MusicManager's list.
                boolean pre = MusicManager.getInstance().preItem();
                if(!pre){
                    YToast.shortToast(VideoPlayerActivity.this,"没有上一个");
                    return;
                }
                VideoBean curItem1 = (VideoBean)MusicManager.getInstance().getCurItem();
                setMedia(curItem1);
                upPlay();

            }
        });

        viewBinding.llBotColl.setOnClickListener(new VideoPlayerCollectClickListener(this));
    }


    /**
     * Toggles a one-shot start time. If one is pending it is removed; otherwise the dialog's hour
     * and minute are turned into a delay for message 1, which handleMessage uses to start
     * playback.
     */
    final void setClock(){
       if(isLock){
           handler.removeMessages(1);
           isLock=false;
           YToast.shortToast(VideoPlayerActivity.this,"已取消定时");
       }else{
              PlayerClockDialog playerClockDialog = new PlayerClockDialog(VideoPlayerActivity.this,
            new PlayerClockDialog.OnItemClick(){

                @Override
                public void onItemClick(int hour, int min) {
                    //在这里设置定时任务
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date());
                    int hh = now.get(Calendar.HOUR_OF_DAY);
                    int mm = now.get(Calendar.MINUTE);
                    // Only times later today are accepted. The current minute passes this check
                    // because min == mm is not less than mm.
                    if((hour <hh)
                            || (hour ==hh && min <mm)){
                        YToast.shortToast(VideoPlayerActivity.this,
                                "请设置"+hh+"点"+mm+"分"+"之后的时间");
                        return;
                    }
                    now.set(Calendar.HOUR_OF_DAY, hour);
                    now.set(Calendar.MINUTE, min);
                    now.set(Calendar.SECOND, 0);
                    now.set(Calendar.MILLISECOND, 0);
                    YToast.shortToast(VideoPlayerActivity.this,hour+"点"+min+"分进行播放");
                    long timerBySecond= System.currentTimeMillis();
                    // Example: at 14:20:30, choosing 14:25 gives 14:25:00 and a delay of 270000
                    // ms. Choosing 14:20 gives -30000, which Handler treats as no delay, so the
                    // start fires at once.
                    long time=now.getTimeInMillis()-timerBySecond;
                    YLog.d(TAG,now.getTimeInMillis()+"-time="+time+"--"+timerBySecond);
                    handler.removeMessages(1);
                    // Any earlier pending start is dropped first, so only one is ever queued.
                    handler.sendEmptyMessageDelayed(1,time);
                    isLock=true;
                }
            });
            playerClockDialog.show();
       }

    }
    /**
     * Toggles segment looping. When a segment is active, clearing maxParagraph stops the check in
     * onCurrentTime; otherwise the dialog offers a range once the duration is known.
     */
    final void setParagraph(){
        if(maxParagraph!=0){
            maxParagraph=0;
            YToast.shortToast(VideoPlayerActivity.this,"已取消段落播放");
            return;
        }
        // With no duration yet (source not prepared), no segment can be chosen.
        if(wlMedia.getDuration()>0){
            PlayerParagraphDialog playerParagraphDialog = new PlayerParagraphDialog(VideoPlayerActivity.this,(long)wlMedia.getDuration(),

                    new PlayerParagraphDialog.onChange() {
                        @Override
                        public void onChange(double min, double max) {
                            if(wlMedia!=null&&wlMedia.getDuration()>0){
                                // The dialog's min and max are scaled as percentages of the
                                // duration; for example, 25 and 50 on a 240 s video give 60 s and
                                // 120 s. Playback jumps to the start at once.
                                minParagraph=min*wlMedia.getDuration()/100;
                                maxParagraph=max*wlMedia.getDuration()/100;
                                wlMedia.seekStart(true);

                                wlMedia.seek(minParagraph);
                                YToast.shortToast(VideoPlayerActivity.this,"段落播放成功");
                            }
                        }
                    });
            playerParagraphDialog.setVideoPath(castHelper.getDeCodeFilePath());
            playerParagraphDialog.show();
            return;
        }else{
            YToast.shortToast(VideoPlayerActivity.this,"无法选择段落播放");
        }
    }
    private boolean isDemo = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isDemo) YToast.shortToast(getContext(), "onKeyUp : " + keyCode);//遥控
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Makes videoBean1 current. It picks a file path by MusicManager's music type, opens a
     * BufferByteStream on it, reloads the per-video pitch and sync offset, and binds the source
     * without preparing it. Callers must follow with upPlay, except for the first item, which
     * initSuccess prepares.
     */
    final void setMedia(VideoBean videoBean1) {
        videoBean=videoBean1;
        video_title = videoBean.getVideo_detail_title();

        // Type 5 uses the item's own path, but an http path is swapped for the downloaded local
        // file when that file exists.
        if(MusicManager.getInstance().getMusicType()==5){
            video_path = videoBean.getVideo_detail_path();
            if(!TextUtils.isEmpty(video_path)&&video_path.contains("http")){
                File localFile = DownloadManager.getInstance().getLocalFile(videoBean);
                if(new File(localFile.getPath()).exists()){
                    video_path = localFile.getPath();
                }
            }
        }else if(MusicManager.getInstance().getMusicType()==4){
            // Type 4 prefers the file from getLocalPxFile and falls back to getLocalFile. Other
            // types try them in the opposite order. The fallback path is used without checking
            // that it exists.
            File localPxFile2 = DownloadManager.getInstance().getLocalPxFile(videoBean);
            video_path=localPxFile2.getPath();
            File file1 = new File(video_path);
            if(!file1.exists()){
                File localFile01= DownloadManager.getInstance().getLocalFile(videoBean);
                video_path=localFile01.getPath();
            }
        }else{
            File localFile1= DownloadManager.getInstance().getLocalFile(videoBean);
            video_path=localFile1.getPath();
            File file1 = new File(video_path);
            if(!file1.exists()){
                File localPxFile2 = DownloadManager.getInstance().getLocalPxFile(videoBean);
                video_path=localPxFile2.getPath();
            }
        }


        // The stream and its length must match video_path before setSource, because in buffer mode
        // the player reads through onBufferByteLength and onBufferByteData.
        bufferByteStream = new BufferByteStream(video_path);
        length = bufferByteStream.getLength();
        isEncrypt = false;
        chanelsNum = -1; // 音轨数按新视频重新读取
        tv_play_title.setText(video_title);
        maqView.setText(video_title);
        viewBinding.tvTitle.setText(video_title);
        UserInfoBean userInfo = MmkvManager.getObj("adlajdlfj", UserInfoBean.class);
        if (userInfo != null && userInfo.getUserName() != null) {
            maqViewPhone.setTextHalfColor(userInfo.getUserName());
        }

        wlMedia.setPlayModel(WlPlayModel.WL_PLAY_MODEL_AUTO);
        // loadLocalPitch must run before getPitchValue, since it replaces a stored -1 with 0 for
        // the indices passed here.
        PitchValueUtil pitchValueUtil = new PitchValueUtil();
        loadLocalPitch();
        loadLocalMpValue();
        YLog.d(TAG, "setPitch : " + pitchValueUtil.getPitchValue(pitch_i, pitch_j));
        pitch_value  = pitchValueUtil.getPitchValue(pitch_i, pitch_j);
        wlMedia.setPitch(pitch_value);  //设置音调
        wlMedia.setSpeed(speed_value);//设置倍速
        wlMedia.setSyncOffset(mp_value);
         // The source type depends on whether the title contains a dot. "song.mp4" is played as a
         // normal file, while "song" is read in buffer mode through onBufferByteData.
         if(videoBean1.getVideo_detail_title().lastIndexOf('.')==-1){
                 wlMedia.setSourceType(WlSourceType.WL_SOURCE_BUFFER);
             }else{
                 wlMedia.setSourceType(WlSourceType.WL_SOURCE_NORMAL);
             }
        wlMedia.setSource(video_path); //绑定数据源
        YLog.d(TAG,"video_path="+video_path);
        // The surface is pointed at the same player again after each source change.
        WLSurface_view_player.setWlPlayer(wlMedia);
        castHelper.initCastFile(video_title, video_path);

        if(videoBean1.isColl()){
            viewBinding.ivColl.setImageResource(R.drawable.ic_ll_bot_coll);
        }else{
            viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_uncoll);
        }
                // A segment chosen for the previous item does not carry over.
                maxParagraph=0;
    }

    /**
     * Uses reflection to read the player's private field named "handler" and posts an empty
     * message with the given what. Any exception, such as a missing field, is printed and ignored.
     */
    private void sendWLPlayerMsg(int what) {
        try {
            Field field = wlMedia.getClass().getDeclaredField("handler");
            field.setAccessible(true);
            Handler mainHandler = (Handler) field.get(wlMedia);
            mainHandler.sendEmptyMessage(what);
            YLog.d(TAG,"send msg : "+what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes the bottom collect icon and shows a toast; the collected state is not touched
     * here.
     */
    final void setIvUnColl() {
        viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_uncoll);
        YToast.shortToast(MyApplication.getInstance(),"已取消收藏");
    }

    /**
     * The same icon-and-toast-only update, for the collected state.
     */
    final void setIvColl() {
        viewBinding.ivColl.setImageResource(R.drawable.ic_ll_bot_coll);
        YToast.shortToast(MyApplication.getInstance(),"收藏成功");
    }

    /**
     * onDestroy also calls releaseSomeThing, so on the back path it runs twice.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        YLog.d(TAG,"onBackPressed");
        releaseSomeThing();
    }

    /**
     * Stops and releases the player, posts message 2046 to the player's handler, hides casting,
     * clears this activity's queued messages and flags the USB file manager to exit. The whole
     * sequence sits in one try, so a failure stops the remaining steps.
     */
    private void releaseSomeThing() {
        try {
            isClick=true;
            YLog.d(TAG,"releaseSomeThing");
            if(wlMedia!=null){
                wlMedia.stop();
                wlMedia.release();
                // Runs only after release, through the player's own handler.
                sendWLPlayerMsg(2046);
            }
            if (castHelper!=null){
                castHelper.hide();
            }

            // This also removes a pending timed start and a pending next-item step from
            // onComplete, so neither can touch the released player.
            if (WLSurface_view_player !=null&&handler!=null){
                handler.removeCallbacksAndMessages(null);
            }

            // UsbFileManager is a shared singleton. The exit flag and clear run on every release.
            UsbFileManager.getInstance().setExit(true);
            UsbFileManager.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.d(TAG,"onDestroy");
        releaseSomeThing();
        if (timer!=null){
            timer.cancel();
        }
    }

    /**
     * Pauses only a playing video and remembers that it did so in stop. onResume then resumes just
     * that case, so a video the user paused stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (wlMedia.isPlaying()) {
            stop = true;
            is_video_Playing = false;
            iv_video_play_status.setImageResource(R.drawable.ic_myplayer_paly);
            wlMedia.pause();
        }
    }
    /**
     * Set in onStop only when playback was paused there, and cleared by onResume.
     */
    boolean stop;
    @Override
    protected void onResume() {
        super.onResume();
        if (stop) {
            stop = false;
            wlMedia.resume();
            is_video_Playing = true;
            iv_video_play_status.setImageResource(R.drawable.play_selector);
        }
    }

    /**
     * Built once by the static block and shared by every click, as the static part of each join
     * point.
     */
    private static /* synthetic */ JoinPoint.StaticPart onClickJoinPoint = null;    // 复用切片对象
    static {
        initJoinPoints();// 初始化拦截对象
    }

    private static void initJoinPoints() {
        Factory factory =
                new Factory("VideoPlayerActivity.java", VideoPlayerActivity.class);
        onClickJoinPoint =
                factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onClick",
                                "com.norbenor.ui.VideoPlayerActivity", "android.view.View", "view", "",
                                "void"), 1068);
    }

    /**
     * Every click registered with this listener goes through onClickAdvice before onClickBody
     * runs.
     */
    @Override
    public void onClick(View view) {
        // 点击事件的切面拦截
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view); // 连接点
        onClickAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                (ProceedingJoinPoint) joinPoint);
    }

    private static final /* synthetic */ void onClickAdvice(VideoPlayerActivity target, View view, JoinPoint joinPoint,
                                                            SingleClickAspect singleClickAspect,
                                                            ProceedingJoinPoint proceedingJoinPoint) {

        YLog.d("aroundJoinPoint");// 需要处理的，如点击事件是否过快
        Signature signature = proceedingJoinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();
        // A signature that resolves no Method goes straight to the throttled path.
        if (method != null) {
            if (method.isAnnotationPresent(DoubleClick.class)) {
                onClickBody(target, view, proceedingJoinPoint);
                return;
            }
        }
        Object[] args = proceedingJoinPoint.getArgs();
        View mView = null;
        for (Object object : args) {
            if (object instanceof View) {
                mView = (View) object;
                break;
            }
        }
        // With no View argument the click is dropped.
        if (mView == null) return;

        // A click that XClickUtil reports as a fast repeat on the same view is discarded without
        // feedback.
        if (!XClickUtil.isFastDoubleClick(mView, 650)) {
            onClickBody(target, view, proceedingJoinPoint);
        }
    }

    /**
     * Dispatches on the clicked view's id. It works through the passed activity because it is
     * static.
     */
    private static final /* synthetic */ void onClickBody(VideoPlayerActivity videoPlayerActivity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            // Play button. After completion it prepares again and resumes, and onPrepared also
            // calls start. Otherwise it flips between pause and resume according to
            // is_video_Playing, not the player's own state.
            case R.id.iv_video_play_status:
                if(videoPlayerActivity.is_video_complete){
                    videoPlayerActivity.is_video_Playing = true;
                    videoPlayerActivity.iv_video_play_status.setImageResource(R.drawable.play_selector);
                    videoPlayerActivity.is_video_complete=false;
                    videoPlayerActivity.wlMedia.prepare();
                    videoPlayerActivity.wlMedia.resume();
                }else{
                    YLog.d(TAG,"isPlaying="+videoPlayerActivity.wlMedia.isPlaying());
                    if (videoPlayerActivity.is_video_Playing){
                        videoPlayerActivity.is_video_Playing = false;
                        videoPlayerActivity.iv_video_play_status.setImageResource(R.drawable.ic_myplayer_paly);
                        videoPlayerActivity.wlMedia.pause();
                    }else{
                        videoPlayerActivity.is_video_Playing = true;
                        videoPlayerActivity.iv_video_play_status.setImageResource(R.drawable.play_selector);
                        videoPlayerActivity.wlMedia.resume();
                    }
                }
                break;
            // The playlist tab restores the startup snapshot as MusicManager's list. The current
            // index is the first entry whose title equals the current item's, and 0 when none
            // does.
            case R.id.tv_playlist:
                videoPlayerActivity.tv_colllist.setTextColor(0xff516a77);
                videoPlayerActivity.tv_playlist.setTextColor(videoPlayerActivity.getResources().getColor(com.cast.R.color.white));
                videoPlayerActivity.tv_colllist.setBackgroundColor(0xffededee);
                videoPlayerActivity.tv_playlist.setBackgroundColor(0xffdf4301);
                videoPlayerActivity.listType=0;
                int index=0;
                for(int i=0;i<videoPlayerActivity.allVideoList.size();i++){
                    if(videoPlayerActivity.allVideoList.get(i).getVideo_detail_title().equals(videoPlayerActivity.videoBean.getVideo_detail_title())){
                        index=i;
                        break;
                    }
                }
                MusicManager.getInstance().setMusicList(videoPlayerActivity.allVideoList);
                MusicManager.getInstance().setCurIndex(index);
                videoPlayerActivity.playerRightListdapter.notifyDataSetChanged();

                break;
            case R.id.video_play_speed: //倍速调节
                videoPlayerActivity.setSpeed();
                break;
            case R.id.tvCast:
                videoPlayerActivity.castHelper.switchVisible();
                break;
            case R.id.video_play_pitch:  // 音调调节
                videoPlayerActivity.setPitch();
                break;

            case R.id.video_play_track:  //音轨选择
                videoPlayerActivity.setTrack(view);
                break;

            case R.id.tv_mp:
                videoPlayerActivity.setMP();
                break;

            // getAudioChannels leaves chanelsNum at -1 or sets it to 2 or more, so buttons one and
            // two work once tracks have been read, button four needs at least 3 tracks and selects
            // index 2, and button three needs at least 4 and selects index 3. Each button hides
            // the track row whatever the outcome.
            case R.id.tv_track_one:
                if (videoPlayerActivity.chanelsNum > 0) {
                    videoPlayerActivity.tv_track_one.setTextColor(0XFFEC4C48);
                    videoPlayerActivity.tv_track_two.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_three.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_four.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));

                    videoPlayerActivity.wlMedia.setAudioTrackIndex(0);  //切换音轨
                } else {
                    Toast.makeText(videoPlayerActivity, "该视频无伴奏", Toast.LENGTH_SHORT).show();
                }
                videoPlayerActivity.rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tv_track_two:
                if (videoPlayerActivity.chanelsNum > 1) {
                    videoPlayerActivity.tv_track_one.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_two.setTextColor(0XFFEC4C48);
                    videoPlayerActivity.tv_track_three.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_four.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));

                    videoPlayerActivity.wlMedia.setAudioTrackIndex(1);
                } else {
                    Toast.makeText(videoPlayerActivity, "该视频无示范", Toast.LENGTH_SHORT).show();
                }
                videoPlayerActivity.rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tv_track_three:
                // For example, with 3 tracks, button three shows its toast while button four
                // switches to index 2.
                if (videoPlayerActivity.chanelsNum > 3) {
                    videoPlayerActivity.tv_track_one.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_two.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_three.setTextColor(0XFFEC4C48);
                    videoPlayerActivity.tv_track_four.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));

                    videoPlayerActivity.wlMedia.setAudioTrackIndex(3);
                } else {
                    Toast.makeText(videoPlayerActivity, "该视频无原唱", Toast.LENGTH_SHORT).show();
                }
                videoPlayerActivity.rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tv_track_four:
                if (videoPlayerActivity.chanelsNum > 2) {
                    videoPlayerActivity.tv_track_one.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_two.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_three.setTextColor(videoPlayerActivity.getResources().getColor(R.color.color_9B4520));
                    videoPlayerActivity.tv_track_four.setTextColor(0XFFEC4C48);
                    videoPlayerActivity.wlMedia.setAudioTrackIndex(2);
                } else {
                    Toast.makeText(videoPlayerActivity, "该视频无唱谱", Toast.LENGTH_SHORT).show();
                }
                videoPlayerActivity.rl_alt_play_track.setVisibility(View.GONE);
                break;
            // The collection tab rebuilds its list from the database on each tap.
            case R.id.tv_colllist:
                showCollList(videoPlayerActivity);
                break;
        }
    }

    /** Shows the 收藏 tab: its list, rebuilt from the database, becomes MusicManager's list. */
    static void showCollList(VideoPlayerActivity videoPlayerActivity) {
        videoPlayerActivity.tv_playlist.setTextColor(0xff516a77);
        videoPlayerActivity.tv_colllist.setTextColor(videoPlayerActivity.getResources().getColor(com.cast.R.color.white));
        videoPlayerActivity.tv_playlist.setBackgroundColor(0xffededee);
        videoPlayerActivity.tv_colllist.setBackgroundColor(0xffdf4301);
        videoPlayerActivity.listType=1;
        List allCollTasksByFilter = DownloadDBHelper.getInstance(videoPlayerActivity.getContext()).
                getAllCollTasksByFilter(2, "");
        List<Object> list2 = new ArrayList<>();
        // Every collected task's JSON becomes a VideoBean marked collected. An empty collection
        // yields an empty list with index 0.
        for(int i=0;i<allCollTasksByFilter.size();i++){
            VideoBean videoBean1 = new Gson().fromJson(((DownloadTask) allCollTasksByFilter.get(i)).getJson(), VideoBean.class);
            videoBean1.setColl(true);
            list2.add(videoBean1);
        }
        // Index matching works as in the playlist tab: the first matching title wins, and 0 is
        // used when none matches.
        int index1=0;
        for(int i=0;i<list2.size();i++){
            if(((VideoBean) list2.get(i)).getVideo_detail_title().equals(videoPlayerActivity.videoBean.getVideo_detail_title())){
                index1=i;
                break;

            }
        }
        MusicManager.getInstance().setMusicList(list2);
        MusicManager.getInstance().setCurIndex(index1);
        videoPlayerActivity.playerRightListdapter.notifyDataSetChanged();
    }

    /**
     * Creates the pitch dialog once and reuses it, and a later open refreshes the selection with
     * updatePitch. The first listener sets pitch_i, the second pitch_j, and both save and apply
     * through set_pitch_value, while fine steps go to setPitchValue.
     */
    private void setPitch() {
        if (playerPitchDialog ==null) {
            int baseValue, addValue;
            // -1 tells the dialog to show no selection for a row that has no stored value.
            baseValue = isChangePitchI ? pitch_i : -1;
            addValue = isChangePitchJ ? pitch_j : -1;
            playerPitchDialog = new PlayerPitchDialog(VideoPlayerActivity.this, baseValue, addValue, new PlayerPitchDialog.OnItemClick() {
                @Override
                public void onItemClick(int i) {
                    is_selected_pitch_original = true;
                    pitch_i = i;
                    isChangePitchI = true;
                    set_pitch_value();
                }

                @Override
                public boolean onAdd(float add) {
                    return setPitchValue(add);
                }
            }, new PlayerPitchDialog.OnItemClick() {
                @Override
                public void onItemClick(int i) {
                    is_selected_pitch_new = true;
                    pitch_j = i;
                    isChangePitchJ = true;
                    set_pitch_value();
                }

                @Override
                public boolean onAdd(float add) {
                    return setPitchValue(add);
                }
            });
        }else{
            // The reused dialog gets the same -1 rule.
            int baseValue, addValue;
            baseValue = isChangePitchI ? pitch_i : -1;
            addValue = isChangePitchJ ? pitch_j : -1;
            playerPitchDialog.updatePitch(baseValue,addValue);
        }
            playerPitchDialog.show();
        isLLSpeedPitchTrack = true;

    }

    /**
     * The track count is read every time the row opens, so it reflects the source prepared at that
     * moment.
     */
    private void setTrack(View view) {
        getAudioChannels(view);
        rl_alt_play_track.setVisibility(View.VISIBLE);
        isLLSpeedPitchTrack = true;
    }

    /**
     * Needs a prepared source to report tracks. Zero or one track returns early and leaves
     * chanelsNum unchanged, which is -1 after setMedia.
     */
    public void getAudioChannels(View view) {
        WlTrackInfoBean[] audioTracks = wlMedia.getAudioTracks();
        if (audioTracks == null || audioTracks.length <=1) {
            return;
        }
        isChanels = true;
        chanelsNum = audioTracks.length;
    }

    /**
     * Prepares whatever setMedia last bound. The icon switches to playing before onPrepared
     * actually starts playback, and the list refresh moves the play marker.
     */
    final void upPlay(){
        isClick=true;
        is_video_Playing = true;
        iv_video_play_status.setImageResource(R.drawable.play_selector);
        // Prepare is asynchronous; playback starts in onPrepared.
        wlMedia.prepare();
        if(playerRightListdapter!=null){
            playerRightListdapter.notifyDataSetChanged();
        }
    }
    /*设置倍速*/
    private void setSpeed() {
        // Reapplies the current speed and opens the dialog at the saved bar position. Dialog
        // changes update speed_value and the player.
        wlMedia.setSpeed(speed_value);
        PlayerSpeedDialog playerSpeedDialog=
                new PlayerSpeedDialog(VideoPlayerActivity.this, speed_progress, speed_value, new PlayerSpeedDialog.OnSpeedListener() {
                    @Override
                    public void onSpeedChangeListener(float value) {
                        speed_value = value;
                        YLog.e(TAG,value+"onStopTrackingTouch="+value);
                        wlMedia.setSpeed(value);
                    }
                });
        playerSpeedDialog.show();
        isLLSpeedPitchTrack = true;
    }
    /*设置mp时间调节*/
    private void setMP() {
        // Each change from the dialog is saved for this video id and then applied, so the next
        // setMedia of the same video restores it.
        PlayMuPiDialog playerSpeedDialog=
                new PlayMuPiDialog(VideoPlayerActivity.this, mp_value,new PlayMuPiDialog .OnSpeedListener() {
                    @Override
                    public void onSpeedChangeListener(float value) {
                        mp_value = value;
                        YLog.e(TAG,value+"onStopTrackingTouch="+value);
                        saveLocalMpValue(mp_value);//mp
                        wlMedia.setSyncOffset(mp_value);
                    }
                });
        playerSpeedDialog.show();
    }
    /**
     * Fine pitch offset added to the base value from PitchValueUtil. set_pitch_value resets it to
     * 0 whenever an index changes.
     */
    private float lastPitchAdd=0;

    /*调节音调*/
    private boolean setPitchValue(float pitchAdd) {
        // Fine steps count only after both pitch rows were picked in this session. The return
        // value tells the dialog whether the step was accepted.
        if (is_selected_pitch_original && is_selected_pitch_new) {
            float newPitchAdd = lastPitchAdd + pitchAdd;
            // The total offset stays within ±0.25. For example, from 0.2, a step of +0.1 gives 0.3
            // and is rejected, leaving 0.2, while -0.1 gives 0.1 and the pitch becomes base + 0.1.
            if (Math.abs(newPitchAdd) > 0.25) {
                YToast.shortToast(getContext(), "超出范围");
                return false;
            } else {
                lastPitchAdd = newPitchAdd;
                PitchValueUtil pitchValueUtil = new PitchValueUtil();
                pitch_value = pitchValueUtil.getPitchValue(pitch_i, pitch_j) + lastPitchAdd;
                wlMedia.setPitch(pitch_value);  //设置音调
                return true;
            }

        } else {
            return false;
        }
    }

    /**
     * Saves both indices for this video and applies the base pitch with no fine offset.
     */
    private void set_pitch_value() {
        PitchValueUtil pitchValueUtil = new PitchValueUtil();
        savePitch(pitch_i, pitch_j);
        double pitch = pitchValueUtil.getPitchValue(pitch_i, pitch_j);
        wlMedia.setPitch(pitch);  //设置音调
        lastPitchAdd=0;
    }

    /**
     * Each index has its own key, both ending in the video id.
     */
    private void savePitch(int i, int j) {
        MmkvManager.put("alskdjflasjkdf" + videoBean.getId(), i);
        MmkvManager.put("alskdjflasjkdf2_" + videoBean.getId(), j);
    }

    /**
     * Reads both stored indices, with -1 when one is missing.
     */
    private void loadLocalPitch() {
        pitch_i = MmkvManager.get("alskdjflasjkdf" + videoBean.getId(), -1);
        pitch_j = MmkvManager.get("alskdjflasjkdf2_" + videoBean.getId(), -1);
        // A missing index becomes 0 for the pitch lookup, and its flag marks it as unset for the
        // dialog.
        if (pitch_i == -1) {
            pitch_i = 0;
            isChangePitchI = false;
        }
        if (pitch_j == -1) {
            isChangePitchJ = false;
            pitch_j = 0;
        }
    }

    //mp 时间差
    private void loadLocalMpValue() {
        // The sync offset is stored as a string and defaults to "0".
        mp_value= Double.valueOf(MmkvManager.get("speed_va" + videoBean.getId(), "0"));
    }

    //保存到本地---- mp 时间差
    private void saveLocalMpValue(double value) {
        // Stored as a decimal string, which loadLocalMpValue turns back into a double.
        MmkvManager.put("speed_va" + videoBean.getId(), "" + value);
    }

    /**
     * Drives the auto-hide of the control bars. It is replaced on each show and cancelled on hide
     * and in onDestroy.
     */
    private Timer timer;
    /**
     * Ticks once a second from one second after the bars appear. At count 16 (more than 15), about
     * 16 s in, the bars and side list are hidden on the UI thread and the timer stops.
     */
    private void startDownTimer() {
        if(timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            int count=0;

            @Override
            public void run() {
                count+=1;
                // Views may only be changed on the UI thread, so the hide is posted there; the
                // Timer runs on its own thread.
                if(count>15){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewBinding.llRlist.setVisibility(View.GONE);
                            ll_bottom_play_progress.setVisibility(View.GONE);
                            ll_TOP_play_func.setVisibility(View.GONE);
                            isShow = false;
                        }
                    });
                    // Cancelling from inside the task makes this run the timer's last.
                    timer.cancel();
                }
                Log.i(TAG, "onTick: "+count);
            }
        };
        // A fixed rate keeps the ticks one second apart.
        timer.scheduleAtFixedRate(timerTask,1000,1000);
    }

    /**
     * Maps AiUiEvent types to actions on the main thread: 100 prompts for a command, 2 opens sync,
     * 3 segment, 4 tracks, 5 pitch, 6 speed and 7 toggles casting. Types 8 and 9 resume or pause,
     * and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AiUiEvent event){
        if(event.getEventType()==100){
            YToast.shortToast(this,"请发送命令");
        }else if(event.getEventType()==2){
            setMP();
        }else if(event.getEventType()==3){
            setParagraph();
        }else if(event.getEventType()==4){
            setTrack(viewBinding.videoPlayTrack);
        }else if(event.getEventType()==5){
            setPitch();
        }else if(event.getEventType()==6){
            setSpeed();
        }else if(event.getEventType()==7){
            castHelper.switchVisible();
        }else if(event.getEventType()==8){
            // Resume and pause go by is_video_Playing, so a repeated type 8 or 9 does nothing.
            if(!is_video_Playing){
                is_video_Playing=true;
                iv_video_play_status.setImageResource(R.drawable.play_selector);
                wlMedia.resume();
            }
        }else if(event.getEventType()==9){
            if(is_video_Playing){
                is_video_Playing=false;
                iv_video_play_status.setImageResource(R.drawable.ic_myplayer_paly);
                wlMedia.pause();
            }
        }
    }

    /**
     * 0 shows MusicManager's play queue in the side list and 1 shows the collected items. The tab
     * handlers set it and the adapter reads it.
     */
    int listType=0;
    boolean isClick = false;
}
