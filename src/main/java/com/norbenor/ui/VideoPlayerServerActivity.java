/*
 * Full-screen video player that also runs a local control server and lets connected clients hold
 * playback until the host starts it. initView waits for client messages through
 * ServerControlManager, builds the WlPlayer and its surface, and wires the speed, track, cast and
 * list controls. initData resolves the first item through setMedia, which needs wlMedia,
 * castHelper and the views to exist already. Files without an extension are streamed to the player
 * through BufferByteStream, with every byte XOR-ed. Pitch indices are stored per video, and the
 * auto-hide timer, scheduled-start handler and paragraph range are all kept in fields of this
 * activity.
 */
package com.norbenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.norbenor.annotations.IEventBus;
import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.UserInfoBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.ui.dialog.ConfirmDialog;
import com.norbenor.ui.dialog.PlayMuPiDialog;
import com.norbenor.ui.dialog.PlayerClockDialog;
import com.norbenor.ui.dialog.PlayerParagraphDialog;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.usb.UsbFileManager;
import com.norbenor.utils.BufferByteStream;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.DialogUtils;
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
import com.example.huoying.databinding.ActivityVideoPlayerServerBinding;
import com.example.huoying.databinding.ItemPlayerrightlistBinding;
import com.example.huoying.db.DownloadDBHelper;
import com.example.huoying.db.DownloadTask;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.hy.phone.server.control.ServerControlManager;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the player and the control server on one screen. viewBinding comes from the generic
 * BaseActivity parameter, and this class is the click listener for the player controls registered
 * in initView.
 */
@IEventBus
public class VideoPlayerServerActivity extends BaseActivity<ActivityVideoPlayerServerBinding> implements View.OnClickListener {
    private static final String TAG = "VideoPlayerActivity";

    private LinearLayout rl_alt_play_track;
    private TextView tv_alt_play_value, tv_track_one, tv_track_two, tv_track_three, tv_track_four;
    private SeekBar seekBar, sb_alt_play_speed;
    private TextView tv_play_title, tvNowTime, tvTotalTime;
    private TextView tv_playlist, tv_colllist;
    private LinearLayout ll_bottom_play_progress;
    private LinearLayout ll_TOP_play_func;
    private TextView video_play_speed, tvCast;//倍速
    private TextView video_play_pitch;//音调
    private TextView video_play_track;//声道
    private LinearLayout ll_speed_pitch_track;
    private ImageView iv_video_play_status;
    /**
     * Only one player instance is created, in initView, and it is reused for every item; setMedia
     * swaps its source, pitch and speed.
     */
    WlPlayer wlMedia;
    CastHelper castHelper;
    /**
     * Started in initView once its callback is set, and stopped in onDestroy.
     */
    ServerControlManager masterControlManager;
    boolean isFirst;

    private WlSurfaceView WLSurface_view_player;
    PlayerRightListdapter playerRightListdapter;
    private MarquueeView maqView;
    private MarquueeView maqViewPhone;
    private boolean isDemo = false;
    /**
     * Tracks whether the top and bottom control bars are visible. A single tap toggles it, and the
     * auto-hide timer sets it back to false.
     */
    private Boolean isShow = false, isLLSpeedPitchTrack = false;    //是否显示view
    private Boolean isChanels = false;
    /**
     * Stays at -1 until getAudioChannels finds more than one audio track. The track buttons
     * compare against it, so at -1 every button shows its "no track" toast.
     */
    private int chanelsNum = -1;

    private int position = 0;

    private double speed_value = 1.0;//倍速

    /**
     * Seek bar position for speed. Speed is progress divided by 10, so the default of 10 means
     * 1.0x.
     */
    private int speed_progress = 10;
    private double pitch_value = 1.0;//音调
    private String video_title = null;
    private String video_path = null;
    /**
     * Two indices passed to PitchValueUtil.getPitchValue. loadLocalPitch fills them per video from
     * MMKV and falls back to 0 when nothing is stored.
     */
    int pitch_i = 0, pitch_j = 0;

    /**
     * setPitchValue accepts a fine offset only after both a pitch_i and a pitch_j choice have been
     * made in the pitch dialog.
     */
    Boolean is_selected_pitch_original = false, is_selected_pitch_new = false;
    private Boolean is_video_complete = false;
    private Boolean is_video_Playing = false;
    /**
     * Auto-hide timer for the control bars. startDownTimer replaces it each time the bars are
     * shown.
     */
    private Timer timer;
    private boolean isEncrypt = false;
    /**
     * False when no stored index existed for the current video, in which case the pitch dialog
     * receives -1 for that index instead of the default 0.
     */
    boolean isChangePitchI = true, isChangePitchJ = true;
    private PlayerPitchDialog playerPitchDialog;
    private List<VideoBean> allVideoList = new ArrayList<>();
    VideoBean videoBean;
    /**
     * Total byte length of the current source as reported by BufferByteStream. It is returned to
     * the player from onBufferByteLength.
     */
    private long length;
    /**
     * Becomes true once the host taps the server layout, so later client messages no longer make
     * that layout visible again.
     */
    boolean startServer = false;
    /**
     * Distinct client identifiers that have sent at least one message. The joined-count label is
     * only refreshed in onMessageReceive, so a disconnect shortens the list but the label keeps
     * its value until the next message.
     */
    List<String> ipList = new ArrayList<>();
    RandomAccessFile file = null;
    /**
     * Recreated by setMedia for each item; onBufferByteData reads byte ranges from it on the
     * player's request.
     */
    BufferByteStream bufferByteStream = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Hides the system bars so the video covers the whole display.
        immersionBar.fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. The surface is
        // marked secure as well so that its video layer is covered too. Casting clears this flag
        // later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        WLSurface_view_player = findViewById(R.id.WLSurface_view_player);
        if (WLSurface_view_player != null) {
            WLSurface_view_player.setSecure(true);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // This dialog stays up until the first client message arrives, because onMessageReceive
        // dismisses it.
        DialogUtils.showWaitDialog(this, "等待连接。。。");
        masterControlManager = new ServerControlManager();
        masterControlManager.setControlManagerCallback(new ServerControlManager.MasterControlManagerCallback() {
            @Override
            public void onClientConnected(String clientSocket) {

            }

            @Override
            public void onMessageReceive(String clientSocket, String message) {
                // Each client is counted once however many messages it sends. For example, two
                // clients that each send three messages give the label "已加入 2 人".
                if (!ipList.contains(clientSocket)) {
                    ipList.add(clientSocket);
                }
                viewBinding.tvPer.setText("已加入 " + ipList.size() + " 人");
                // Any client message closes the waiting dialog. The start layout appears only
                // while the host has not yet started playback.
                DialogUtils.dismissDialog();
                if (!startServer) {
                    viewBinding.layoutServer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceiveFile(String clientSocket, String fileName) {
            }

            @Override
            public void onClientDisconnect(String clientSocket) {
                // The count label is not updated here; only the list shrinks.
                ipList.remove(clientSocket);
            }

            @Override
            public void onServerError(Exception exception) {
            }
        });
        // Starts listening only after the callback is installed; onDestroy stops it.
        masterControlManager.start();
        viewBinding.layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startServer = true;
                // Sends "200" through the control server, then starts local playback with start()
                // followed by resume(). The scheduled-start handler uses the same pair.
                masterControlManager.send("200");
                wlMedia.start();
                wlMedia.resume();
                // Hiding the layout here, together with startServer being true, keeps it hidden
                // when later client messages arrive.
                viewBinding.layoutServer.setVisibility(View.GONE);
            }
        });

        ll_bottom_play_progress = findViewById(R.id.ll_bottom_play_progress);
        ll_TOP_play_func = findViewById(R.id.ll_TOP_play_func);
        ll_speed_pitch_track = findViewById(R.id.ll_speed_pitch_track);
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
        // Every overlay starts hidden. A single tap on the surface reveals the top and bottom
        // bars.
        viewBinding.llRlist.setVisibility(View.GONE);
        ll_bottom_play_progress.setVisibility(View.GONE);
        ll_TOP_play_func.setVisibility(View.GONE);
        ll_speed_pitch_track.setVisibility(View.GONE);
        rl_alt_play_track.setVisibility(View.GONE);
        // Track one is highlighted as the initial selection, which matches audio track index 0.
        tv_track_one.setTextColor(0xffEC4C48);

        // The display size in pixels is passed to setVideoScale so the video is scaled to the full
        // screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        wlMedia = new WlPlayer();
        // The player keys its per-surface settings by the surface's hashCode. The same key is used
        // for setClearLastVideoFrame.
        wlMedia.setVideoScale(WLSurface_view_player.hashCode(), screenWidth, screenHeight);
        wlMedia.setSampleRate(WlSampleRate.WL_SAMPLE_RATE_44100);
        wlMedia.setClearLastVideoFrame(WLSurface_view_player.hashCode(), false);
        wlMedia.setBufferSize(0, 480);
        WLSurface_view_player.setOnVideoViewListener(new WlOnVideoViewListener() {
            // Runs once the surface is ready. It reapplies pitch and speed, then sets whichever
            // path setMedia last stored in video_path and prepares it.
            @Override
            public void initSuccess() {
                YLog.d(TAG, "initSuccess, " + video_path);
                wlMedia.setPitch(pitch_value);
                wlMedia.setSpeed(speed_value);
                wlMedia.setSource(video_path);
                wlMedia.prepare();
            }

            @Override
            public void onSurfaceChange(int width, int height) {
                YLog.d(TAG, "onSurfaceChange");
            }

            @Override
            public void onSingleClick() {
                // Showing the bars starts the auto-hide countdown. Hiding them cancels the timer
                // and also closes the right-hand list panel.
                if (!isShow) {
                    ll_bottom_play_progress.setVisibility(View.VISIBLE);
                    ll_TOP_play_func.setVisibility(View.VISIBLE);
                    isShow = true;
                    startDownTimer();
                } else {
                    viewBinding.llRlist.setVisibility(View.GONE);
                    ll_bottom_play_progress.setVisibility(View.GONE);
                    ll_TOP_play_func.setVisibility(View.GONE);
                    isShow = false;
                    if (timer != null) timer.cancel();
                }
            }

            @Override
            public void onDoubleClick() {
            }

            @Override
            public void moveLeft(double rate, int what) {
            }

            @Override
            public void moveRight(double rate, int what) {
            }

            @Override
            public void moveX(double rate, int what) {
            }
        });

        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                WlLog.d("onPrepared");
                // The total time is shown only when the duration is positive. It is floored to
                // whole seconds first, so 125.8 s becomes 125 before formatting.
                if (wlMedia.getDuration() > 0) {
                    tvTotalTime.setText(WlTimeUtil.secondToTimeFormat((int) Math.floor(wlMedia.getDuration())));
                }
            }

            @Override
            public void onComplete(WlCompleteType wlCompleteType, String s) {
                // Ignores completion events that arrive after the activity has started finishing
                // or has been destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                YLog.d(TAG, "-onComplete=" + wlCompleteType.getKey() + "--" + s);
            }

            @Override
            public void onLoad(WlLoadStatus wlLoadStatus, int i, long l) {
                // Only the values 1 and 100 are logged, as loading started and loading finished;
                // any other value is ignored.
                if (i == 1) {
                    WlLog.d("加载中");
                } else if (i == 100) {
                    WlLog.d("加载完成");
                }
            }

            @Override
            public void onCurrentTime(double progress, double totalProgress) {
            }

            @Override
            public byte[] onDeEncryptData(WlTrackType type, byte[] fileData) {
                return new byte[0];
            }

            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onSeekFinish() {
            }

            // In buffer source mode the player asks for the total size here and then pulls byte
            // ranges through onBufferByteData.
            @Override
            public long onBufferByteLength() {
                return length;
            }

            @Override
            public byte[] onBufferByteData(long offset, long buffSize) {
                // Reads buffSize bytes at offset from the current stream. buffSize is narrowed to
                // int, so one request must stay below the int range.
                byte[] bytes = bufferByteStream.read((int) buffSize, offset);
                if (bytes != null) {
                    // Every byte is XOR-ed with the character 'X' (0x58) in place; for example
                    // 0x41 becomes 0x19. A null read is passed on to the player unchanged. The
                    // loop's local length shadows the field of the same name.
                    byte SQL_LIN_ENCRYPTKEY = (byte) 'X';
                    for (int i = 0, length = bytes.length; i < length; i++) {
                        byte aByte = bytes[i];
                        bytes[i] = (byte) (aByte ^ SQL_LIN_ENCRYPTKEY);
                    }
                    return bytes;
                }
                return null;
            }
        });

        // The main seek bar only displays progress; it cannot be dragged or focused.
        seekBar.setEnabled(false);
        seekBar.setClickable(false);//不可点击，只显示进度
        seekBar.setFocusable(false);//不可调整进度

        //倍速
        sb_alt_play_speed.setMax(20);
        sb_alt_play_speed.setProgress(10);
        sb_alt_play_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live, but the player's speed changes only when the
                // touch is released.
                double speed = MathUtils.div(seekBar.getProgress(), 10.0, 1);
                tv_alt_play_value.setText("倍速：X " + speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                double div = MathUtils.div(seekBar.getProgress(), 10.0, 1);
                // The value passes through float before reaching setSpeed. For example, progress
                // 13 gives the label 1.3, but the player receives about 1.2999999523 as a double.
                double speed = (float) div;
                speed_value = speed;
                // speed_value is kept so that setMedia applies the same speed to the next item.
                speed_progress = seekBar.getProgress();
                tv_alt_play_value.setText("倍速：X " + div);
                wlMedia.setSpeed(speed);
            }
        });

        iv_video_play_status.setOnClickListener(this);
        video_play_speed.setOnClickListener(this);
        video_play_pitch.setOnClickListener(this);
        video_play_track.setOnClickListener(this);
        tvCast.setOnClickListener(this);
        tv_track_one.setOnClickListener(this);
        tv_track_two.setOnClickListener(this);
        tv_track_three.setOnClickListener(this);
        tv_track_four.setOnClickListener(this);
        tv_playlist.setOnClickListener(this);
        tv_colllist.setOnClickListener(this);
        // Both branches set the list panel to GONE, so this tap only ever closes it.
        viewBinding.llBotList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewBinding.llRlist.getVisibility() == View.VISIBLE) {
                    viewBinding.llRlist.setVisibility(View.GONE);
                } else {
                    viewBinding.llRlist.setVisibility(View.GONE);
                }
            }
        });
        // The play type is reset to 0 on entry, which matches the "顺序播放" label.
        MusicManager.getInstance().setPlayType(0);
        viewBinding.llBotMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the shared play type. Types 0 and 2 get their own labels, and any other
                // value shows "单曲循环".
                MusicManager.getInstance().nextPlayType();
                if (MusicManager.getInstance().getPlayType() == 0) {
                    viewBinding.tvMode.setText("顺序播放");
                } else if (MusicManager.getInstance().getPlayType() == 2) {
                    viewBinding.tvMode.setText("单曲播放");
                } else {
                    viewBinding.tvMode.setText("单曲循环");
                }
            }
        });

        // Copies only the VideoBean entries of the shared list into allVideoList; entries of other
        // types are skipped.
        List<Object> list = MusicManager.getInstance().getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof VideoBean) {
                VideoBean videoBean = (VideoBean) list.get(i);
                allVideoList.add(videoBean);
            }
        }

        viewBinding.tvMp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mp_value is the audio/video sync offset. The dialog opens at the current value,
                // and each change goes straight to setSyncOffset.
                new PlayMuPiDialog(VideoPlayerServerActivity.this, mp_value, new PlayMuPiDialog.OnSpeedListener() {
                    @Override
                    public void onSpeedChangeListener(float speed) {
                        mp_value = speed;
                        YLog.e(TAG, speed + "onStopTrackingTouch=" + speed);
                        wlMedia.setSyncOffset(mp_value);
                    }
                }).show();
            }
        });
    }

    /**
     * Builds the list adapter and a vertical layout whose item decoration adds a 1 dp gap under
     * every row.
     */
    private void initSearchList() {
        playerRightListdapter = new PlayerRightListdapter(this);
        viewBinding.rvList.setLayoutManager(new LinearLayoutManager(this));
        viewBinding.rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dp2px(getContext(), 1.0F);
            }
        });
    }

    @Subscribe
    public void onEvent(PlayBean event) {
        // Shows the stored user's name on the phone watermark view, but only when a user object
        // with a non-null name is stored. The cast button also calls this method directly.
        if (event != null) {
            UserInfoBean obj = MmkvManager.getObj("adlajdlfj", UserInfoBean.class);
            if (obj != null && obj.getUserName() != null) {
                maqViewPhone.setTextHalfColor(obj.getUserName());
                maqViewPhone.setVisibility(View.VISIBLE);
            }
        }
        Log.i(TAG, "onEvent: updateUserDes");
    }

    @Override
    protected void initData() {
        // castHelper must exist before setMedia runs, because setMedia calls initCastFile on it.
        castHelper = new CastHelper(this, (ViewGroup) findViewById(R.id.flCast));
        isFirst = true;
        // The first item comes from the Serializable intent extra "data".
        videoBean = (VideoBean) getIntent().getSerializableExtra("data");
        setMedia(videoBean);

        viewBinding.tvParagraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-zero maxParagraph means a paragraph range is active, so a tap on this
                // button clears it instead of opening the dialog.
                if (maxParagraph != 0) {
                    maxParagraph = 0;
                    YToast.shortToast(VideoPlayerServerActivity.this, "已取消段落播放");
                } else {
                    // The range dialog needs a known duration. Before the player reports one, only
                    // a toast is shown.
                    if (wlMedia.getDuration() > 0) {
                        PlayerParagraphDialog playerParagraphDialog = new PlayerParagraphDialog(VideoPlayerServerActivity.this, (long) wlMedia.getDuration(), new PlayerParagraphDialog.onChange() {
                            @Override
                            public void onChange(double min, double max) {
                                if (wlMedia != null && wlMedia.getDuration() > 0) {
                                    // min and max arrive as percentages of the duration. With a
                                    // 200 s video, min 10 and max 60 give a range of 20 s to 120
                                    // s, and playback seeks to 20 s.
                                    minParagraph = min * wlMedia.getDuration() / 100;
                                    maxParagraph = wlMedia.getDuration() * max / 100;
                                    wlMedia.seekStart(true);
                                    wlMedia.seek(minParagraph);
                                    YToast.shortToast(VideoPlayerServerActivity.this, "段落播放成功");
                                }
                            }
                        });
                        playerParagraphDialog.setVideoPath(castHelper.getDeCodeFilePath());
                        playerParagraphDialog.show();
                    } else {
                        YToast.shortToast(VideoPlayerServerActivity.this, "无法选择段落播放");
                    }
                }
            }
        });
        viewBinding.tvClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLock true means a scheduled start is pending, so this tap cancels message 1
                // instead of opening the clock dialog.
                if (isLock) {
                    handler.removeMessages(1);
                    isLock = false;
                    YToast.shortToast(VideoPlayerServerActivity.this, "已取消定时");
                } else {
                    PlayerClockDialog playerClockDialog = new PlayerClockDialog(VideoPlayerServerActivity.this, new PlayerClockDialog.OnItemClick() {
                        @Override
                        public void onItemClick(int hour, int second) {
                            // The parameter named second is used as the minute. At 14:30, choosing
                            // 14:20 is rejected rather than moved to the next day, while 15:05 is
                            // accepted.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());

                            // 得到当前时间的小时数和分钟数
                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            int currentMinute = calendar.get(Calendar.MINUTE);
                            if (hour < currentHour || (hour == currentHour && second < currentMinute)) {
                                YToast.shortToast(VideoPlayerServerActivity.this, "请设置" + currentHour + "点" + currentMinute + "分之后的时间");
                            } else {
                                // 设置为选择的时间
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, second);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);

                                YToast.shortToast(VideoPlayerServerActivity.this, hour + "点" + second + "分进行播放");
                                long currentTimeMillis = System.currentTimeMillis();
                                // The delay is the chosen time minus now, in ms. Choosing the
                                // current minute gives a delay of zero or less, so the message is
                                // delivered at once.
                                long time = calendar.getTimeInMillis() - currentTimeMillis;
                                YLog.d(TAG, calendar.getTimeInMillis() + "-time=" + time + "--" + currentTimeMillis);
                                handler.removeMessages(1);
                                // Any earlier schedule is removed first, so at most one message 1
                                // is pending. The handler below consumes it.
                                handler.sendEmptyMessageDelayed(1, time);
                                isLock = true;
                            }
                        }
                    });
                    playerClockDialog.show();
                }
            }
        });
        viewBinding.ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches only when MusicManager reports that it moved. The new current item is
                // cast to VideoBean, loaded by setMedia, and then prepared by upPlay.
                if (MusicManager.getInstance().nextItem()) {
                    Object curItem = MusicManager.getInstance().getCurItem();
                    setMedia((VideoBean) curItem);
                    upPlay();
                }
            }
        });
        viewBinding.ivPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicManager.getInstance().preItem()) {
                    Object curItem = MusicManager.getInstance().getCurItem();
                    setMedia((VideoBean) curItem);
                    upPlay();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key codes are shown as toasts only when isDemo is true, and it starts false.
        if (isDemo) {
            YToast.shortToast(getContext(), "onKeyUp : " + keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, here
     * the main thread. It handles message 1, the scheduled start, and drops everything once the
     * activity is finishing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                // Acts only while the schedule is still armed, and disarms it first.
                if (isLock) {
                    isLock = false;

                    YToast.shortToast(VideoPlayerServerActivity.this, "定时播放开始");
                    viewBinding.tvClock.setTextColor(getResources().getColor(R.color.color_AFAFAF));
                    // Playback starts only when the player already reports a duration; otherwise
                    // only the toast and colour change happen.
                    if (wlMedia != null && wlMedia.getDuration() > 0) {
                        is_video_complete = false;
                        is_video_Playing = true;
                        iv_video_play_status.setImageResource(R.drawable.play_selector);
                        wlMedia.start();
                        wlMedia.resume();
                    }
                    System.out.println("receive....");
                }
            }
        }
    };

    /**
     * Resolves the file path by music type. Type 5 uses the bean's own path. Type 4 prefers
     * getLocalPxFile and falls back to getLocalFile when that file is missing, and every other
     * type uses the opposite order.
     */
    final void setMedia(VideoBean videoInfoBean) {
        this.videoBean = videoInfoBean;
        video_title = videoInfoBean.getVideo_detail_title();
        if (MusicManager.getInstance().getMusicType() == 5) {
            video_path = videoInfoBean.getVideo_detail_path();
        } else if (MusicManager.getInstance().getMusicType() == 4) {
            video_path = DownloadManager.getInstance().getLocalPxFile(videoInfoBean).getPath();
            File file = new File(video_path);
            if (!file.exists()) {
                video_path = DownloadManager.getInstance().getLocalFile(videoInfoBean).getPath();
            }
        } else {
            video_path = DownloadManager.getInstance().getLocalFile(videoInfoBean).getPath();
            File file = new File(video_path);
            if (!file.exists()) {
                video_path = DownloadManager.getInstance().getLocalPxFile(videoInfoBean).getPath();
            }
        }
        // A new stream is opened for each item; its length is what onBufferByteLength reports.
        bufferByteStream = new BufferByteStream(video_path);
        length = 0;
        length = bufferByteStream.getLength();
        isEncrypt = false;
        // Track data must be read again for the new item, so every track button refuses until
        // getAudioChannels runs.
        chanelsNum = -1; // 音轨数按新视频重新读取
        tv_play_title.setText(video_title);
        maqView.setText(video_title);
        viewBinding.tvTitle.setText(video_title);
        UserInfoBean obj = MmkvManager.getObj("adlajdlfj", UserInfoBean.class);
        if (obj != null && obj.getUserName() != null) {
            maqViewPhone.setTextHalfColor(obj.getUserName());
        }
        wlMedia.setPlayModel(WlPlayModel.WL_PLAY_MODEL_AUTO);
        PitchValueUtil pitchValueUtil = new PitchValueUtil();
        // loadLocalPitch must run before getPitchValue, because it fills pitch_i and pitch_j for
        // this video's id. Speed is carried over unchanged from the previous item.
        loadLocalPitch();
        YLog.d(TAG, "setPitch : " + pitchValueUtil.getPitchValue(pitch_i, pitch_j));
        pitch_value = pitchValueUtil.getPitchValue(pitch_i, pitch_j);
        wlMedia.setPitch(pitch_value);
        wlMedia.setSpeed(speed_value);
        // The source type depends on whether the title contains a '.'. For example, "song.mp4" is
        // played as a normal source, while "song" is streamed through the XOR-ing buffer
        // callbacks.
        if (video_title.lastIndexOf('.') != -1) {
            wlMedia.setSourceType(WlSourceType.WL_SOURCE_NORMAL);
        } else {
            wlMedia.setSourceType(WlSourceType.WL_SOURCE_BUFFER);
        }
        wlMedia.setSource(video_path);
        YLog.d(TAG, "video_path=" + video_path);
        // Attaching the player to the surface leads to initSuccess, which sets video_path and
        // prepares it.
        WLSurface_view_player.setWlPlayer(wlMedia);
        castHelper.initCastFile(video_title, video_path);

        if (videoInfoBean.isColl()) {
            viewBinding.ivColl.setImageResource(R.drawable.ic_ll_bot_coll);
        } else {
            viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_uncoll);
        }
        // Clears any paragraph range left over from the previous item.
        maxParagraph = 0;
    }

    /**
     * Uses reflection to read WlPlayer's private field named "handler" and posts an empty message
     * with the given what to it. Any failure, such as a missing field or a null handler, is caught
     * and printed.
     */
    private void sendWLPlayerMsg(int what) {
        try {
            Class wlPlayerClass = wlMedia.getClass();
            Field f = wlPlayerClass.getDeclaredField("handler");
            f.setAccessible(true);
            Handler handler = (Handler) f.get(wlMedia);
            handler.sendEmptyMessage(what);
            YLog.d(TAG, "send msg : " + what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void setIvUnColl() {
        viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_uncoll);
        YToast.shortToast(MyApplication.getInstance(), "已取消收藏");
    }

    final void setIvColl() {
        viewBinding.ivColl.setImageResource(R.drawable.ic_ll_bot_coll);
        YToast.shortToast(MyApplication.getInstance(), "收藏成功");
    }

    /**
     * releaseSomeThing runs here and runs again from onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        YLog.d(TAG, "onBackPressed");
        releaseSomeThing();
    }

    boolean isClick = false;
    /**
     * Sync offset in the player's units, starting at 0; the PlayMuPiDialog changes it.
     */
    double mp_value = 0;
    private boolean seekBarInUserTouch = false;
    boolean isLock = false;
    /**
     * 0 means no paragraph range is active. The range dialog sets it, and the paragraph button and
     * setMedia reset it.
     */
    double maxParagraph = 0;
    double minParagraph = 0;
    /**
     * Fine pitch offset accumulated on top of the table value and kept within ±0.25.
     * set_pitch_value resets it to 0.
     */
    private float lastPitchAdd = 0;
    /**
     * 0 makes the adapter show MusicManager's list with delete buttons. Any other value shows
     * collected tasks of type 2 from the database.
     */
    private int listType = 0;

    /**
     * 释放资源，返回和销毁时都会调用
     */
    private void releaseSomeThing() {
        // Steps run in order: stop, release, the 2046 message to the player's handler, hiding the
        // cast view, clearing pending messages and the USB manager. They share one try, so an
        // exception skips every later step and is only printed.
        try {
            isClick = true;
            YLog.d(TAG, "releaseSomeThing");
            if (wlMedia != null) {
                wlMedia.stop();
                wlMedia.release();
                sendWLPlayerMsg(2046);
            }
            if (castHelper != null) {
                castHelper.hide();
            }
            // Passing null removes every pending message and callback, which also drops a
            // scheduled start.
            if (WLSurface_view_player != null && handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            UsbFileManager.getInstance().setExit(true);
            UsbFileManager.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.d(TAG, "onDestroy");
        releaseSomeThing();
        // The server stops after the player resources are released.
        masterControlManager.stop();
        // Cancelling the timer keeps its task from touching views after destroy.
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_track_one://一声道
                // Track one needs at least one track counted and selects index 0. Track two needs
                // more than one and selects index 1. Because getAudioChannels counts only when
                // there are two or more tracks, a one-track video still shows the toast here.
                if (chanelsNum > 0) {
                    tv_track_one.setTextColor(0xffEC4C48);
                    tv_track_two.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_three.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_four.setTextColor(getResources().getColor(R.color.color_9B4520));
                    wlMedia.setAudioTrackIndex(0);
                } else {
                    Toast.makeText(this, "该视频无伴奏", Toast.LENGTH_SHORT).show();
                }
                rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tv_track_two://二声道
                if (chanelsNum > 1) {
                    tv_track_one.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_two.setTextColor(0xffEC4C48);
                    tv_track_three.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_four.setTextColor(getResources().getColor(R.color.color_9B4520));
                    wlMedia.setAudioTrackIndex(1);
                } else {
                    Toast.makeText(this, "该视频无示范", Toast.LENGTH_SHORT).show();
                }
                rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tv_track_three://三声道
                // Button three needs more than 3 tracks and selects index 3, while button four
                // needs more than 2 and selects index 2. With three tracks, only button four
                // works.
                if (chanelsNum > 3) {
                    tv_track_one.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_two.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_four.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_three.setTextColor(0xffEC4C48);
                    wlMedia.setAudioTrackIndex(3);
                } else {
                    Toast.makeText(this, "该视频无原唱", Toast.LENGTH_SHORT).show();
                }
                rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tv_track_four://四声道
                if (chanelsNum > 2) {
                    tv_track_one.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_two.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_three.setTextColor(getResources().getColor(R.color.color_9B4520));
                    tv_track_four.setTextColor(0xffEC4C48);
                    wlMedia.setAudioTrackIndex(2);
                } else {
                    Toast.makeText(this, "该视频无唱谱", Toast.LENGTH_SHORT).show();
                }
                rl_alt_play_track.setVisibility(View.GONE);
                break;
            case R.id.tvCast:
                // Toggles the cast panel, then clears FLAG_SECURE so the window can be captured
                // and mirrored. It also shows the user-name watermark through onEvent.
                castHelper.switchVisible();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                onEvent(new PlayBean());
                break;
            case R.id.video_play_speed://倍速
                // Only reapplies the stored speed; the value itself changes through
                // sb_alt_play_speed.
                wlMedia.setSpeed(speed_value);//设置倍速
                isLLSpeedPitchTrack = true;
                break;
            case R.id.video_play_pitch://音调
                // The dialog is built once and reused; later opens pass the current indices
                // through updatePitch. -1 is passed for any index that has never been stored or
                // chosen.
                if (playerPitchDialog == null) {
                    playerPitchDialog = new PlayerPitchDialog(this,
                            isChangePitchI ? pitch_i : -1, isChangePitchJ ? pitch_j : -1,
                            new PlayerPitchDialog.OnItemClick() {
                                @Override
                                public void onItemClick(int position) {
                                    // Choosing from the first list sets pitch_i, and the second
                                    // list sets pitch_j. Both then save the pair and apply the
                                    // table pitch through set_pitch_value.
                                    is_selected_pitch_original = true;
                                    pitch_i = position;
                                    isChangePitchI = true;
                                    set_pitch_value();
                                }

                                @Override
                                public boolean onAdd(float position) {
                                    return setPitchValue(position);
                                }
                            },
                            new PlayerPitchDialog.OnItemClick() {
                                @Override
                                public void onItemClick(int position) {
                                    is_selected_pitch_new = true;
                                    pitch_j = position;
                                    isChangePitchJ = true;
                                    set_pitch_value();
                                }

                                @Override
                                public boolean onAdd(float position) {
                                    return setPitchValue(position);
                                }
                            });
                } else {
                    playerPitchDialog.updatePitch(isChangePitchI ? pitch_i : -1, isChangePitchJ ? pitch_j : -1);
                }
                playerPitchDialog.show();
                isLLSpeedPitchTrack = true;
                break;
            case R.id.video_play_track://声道
                // Tracks are counted each time the panel opens, so chanelsNum reflects the current
                // media.
                getAudioChannels(view);
                rl_alt_play_track.setVisibility(View.VISIBLE);
                isLLSpeedPitchTrack = true;
                break;
            default:
                break;
        }
    }

    /**
     * Rows come from MusicManager's list when listType is 0, otherwise from collected database
     * tasks. The database is queried again on every count and every bind.
     */
    public class PlayerRightListdapter extends RecyclerView.Adapter<PlayerRightListdapter.VH> {
        Context context;

        public PlayerRightListdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(ItemPlayerrightlistBinding.inflate(LayoutInflater.from(context), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            List<?> list = listType == 0 ? MusicManager.getInstance().getList() : DownloadDBHelper.getInstance(VideoPlayerServerActivity.this.getContext()).getAllCollTasksByFilter(2, "");
            return list.size();
        }

        public class VH extends BaseVH2<ItemPlayerrightlistBinding> {

            public VH(@NonNull ItemPlayerrightlistBinding viewBinding) {
                super(viewBinding);
            }

            @Override
            public void update(int position) {
                VideoBean videoBean;
                MusicManager.getInstance().getList().get(position);
                if (listType == 0) {
                    // This branch assumes every entry of the shared list is a VideoBean.
                    videoBean = (VideoBean) MusicManager.getInstance().getList().get(position);
                } else {
                    List allCollTasksByFilter = DownloadDBHelper.getInstance(VideoPlayerServerActivity.this.getContext()).getAllCollTasksByFilter(2, "");
                    // Collected rows hold the video as JSON in DownloadTask. It is parsed here and
                    // marked as collected, because the parsed bean is shown with the collected
                    // icon.
                    videoBean = new Gson().fromJson(((DownloadTask) allCollTasksByFilter.get(position)).getJson(), VideoBean.class);
                    videoBean.setColl(true);
                }
                if (listType == 0) {
                    viewBinding.ivDel.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.ivDel.setVisibility(View.GONE);
                }
                viewBinding.ivDel.setOnClickListener(v -> {
                    // The row that is currently playing cannot be deleted. Other rows are deleted
                    // only after confirmation, and then the whole list is refreshed.
                    if (MusicManager.getInstance().getCurIndex() == position) {
                        YToast.shortToast(VideoPlayerServerActivity.this.getContext(), "不能删除当前播放内容");
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(v.getContext());
                    confirmDialog.setTitle("删除");
                    confirmDialog.setContent("是否从列表删除《" + videoBean.getVideo_detail_title() + "》?");
                    confirmDialog.setConfirm("确定", view1 -> {
                        MusicManager.getInstance().deleteItem(position);
                        PlayerRightListdapter.this.notifyDataSetChanged();
                    });
                    confirmDialog.setCancel("取消", null);
                    confirmDialog.show();
                });
                viewBinding.tvName.setText(videoBean.getVideo_detail_title());
                // Numbers are 1-based, so position 0 shows "1".
                viewBinding.tvNum.setText("" + (position + 1));

                if (MusicManager.getInstance().getCurIndex() == position) {
                    viewBinding.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.ivPlay.setVisibility(View.INVISIBLE);
                }
                if (videoBean.isColl()) {
                    viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_colling);
                } else {
                    viewBinding.ivColl.setImageResource(R.drawable.ic_playerrightlist_uncoll);
                }
                viewBinding.ivColl.setOnClickListener(new CollClickListener(videoBean));
                // Tapping a row switches to that item unless it is already current; either way the
                // list is redrawn.
                viewBinding.tvName.setOnClickListener(v -> {
                    if (MusicManager.getInstance().getCurIndex() == position) {
                        YToast.shortToast(MyApplication.getInstance(), "已经选择当前歌曲");
                    } else {
                        MusicManager.getInstance().setCurIndex(position);
                        setMedia((VideoBean) MusicManager.getInstance().getCurItem());
                        upPlay();
                    }
                    playerRightListdapter.notifyDataSetChanged();
                });
            }
        }
    }

    /**
     * Toggles the collected flag of a row's bean and writes it to the database as type 2. When the
     * bean has the same id as the playing video, the bottom icon, the toast and MusicManager's
     * current item follow the new state.
     */
    class CollClickListener implements View.OnClickListener {
        final VideoBean bean;

        CollClickListener(final VideoBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            YLog.d(TAG, bean.getId() + "=1111=" + videoBean.getId());
            bean.setColl(!bean.isColl());
            YLog.d(TAG, "=12211=" + bean.isColl());
            if (bean.getId().equals(videoBean.getId())) {
                videoBean.setColl(bean.isColl());
                YLog.d(TAG, "=122311=" + videoBean.isColl());
                if (videoBean.isColl()) {
                    setIvColl();
                } else {
                    setIvUnColl();
                }
                ((VideoBean) MusicManager.getInstance().getCurItem()).setColl(videoBean.isColl());
            }
            playerRightListdapter.notifyDataSetChanged();
            DownloadDBHelper.getInstance(getContext()).changeColl(2, bean.getId(), bean.isColl());
        }
    }

    /**
     * 在已选音调上微调，累计偏移不能超过0.25
     */
    final boolean setPitchValue(float position) {
        // The offset adds up across calls. With 0.2 already applied, +0.1 gives 0.3, which is over
        // 0.25, so it is rejected and 0.2 stays; -0.1 instead gives 0.1, and the pitch becomes the
        // table value plus 0.1.
        if (is_selected_pitch_original == true && is_selected_pitch_new == true) {
            float pitchAdd = lastPitchAdd + position;
            if (Math.abs(pitchAdd) > 0.25) {
                YToast.shortToast(getContext(), "超出范围");
                return false;
            }
            lastPitchAdd = pitchAdd;
            PitchValueUtil pitchValueUtil = new PitchValueUtil();
            pitch_value = pitchValueUtil.getPitchValue(pitch_i, pitch_j) + lastPitchAdd;
            wlMedia.setPitch(pitch_value);
            return true;
        }
        return false;
    }

    /**
     * 设置默认音调 更改I/J会重新设置音调
     */
    final void set_pitch_value() {
        // The index pair is saved before it is applied. The player receives the table value
        // without any offset, which matches resetting lastPitchAdd to 0.
        PitchValueUtil pitchValueUtil = new PitchValueUtil();
        savePitch(pitch_i, pitch_j);
        wlMedia.setPitch(pitchValueUtil.getPitchValue(pitch_i, pitch_j));
        lastPitchAdd = 0;
    }

    /**
     * Both keys end with the video id, so each video keeps its own pair of pitch indices.
     */
    private void savePitch(int i, int j) {
        MmkvManager.put("alskdjflasjkdf" + videoBean.getId(), i);
        MmkvManager.put("alskdjflasjkdf2_" + videoBean.getId(), j);
    }

    private void loadLocalPitch() {
        pitch_i = MmkvManager.get("alskdjflasjkdf" + videoBean.getId(), -1);
        pitch_j = MmkvManager.get("alskdjflasjkdf2_" + videoBean.getId(), -1);
        // -1 is the default for a missing key. It marks the index as never chosen, clears the
        // matching flag, and uses 0 for the pitch calculation.
        if (pitch_i == -1) {
            isChangePitchI = false;
            pitch_i = 0;
        }
        if (pitch_j == -1) {
            isChangePitchJ = false;
            pitch_j = 0;
        }
    }

    /***
     * 获取视频的声道
     */
    public void getAudioChannels(View view) {
        WlTrackInfoBean[] wlTrackInfoBeans = wlMedia.getAudioTracks();
        // Counts only when there are two or more tracks. With no array or a single track,
        // chanelsNum keeps the -1 set by setMedia.
        if (wlTrackInfoBeans != null && wlTrackInfoBeans.length > 1) {
            isChanels = true;
            chanelsNum = wlTrackInfoBeans.length;
        }
    }

    /**
     * 点播和切歌时播放
     */
    final void upPlay() {
        // Relies on setMedia having already set the new source; prepare is then called on that
        // source and the play icon is shown.
        isClick = true;
        is_video_Playing = true;
        iv_video_play_status.setImageResource(R.drawable.play_selector);
        wlMedia.prepare();
        if (playerRightListdapter != null) {
            playerRightListdapter.notifyDataSetChanged();
        }
    }

    /***
     * 约15秒后隐藏控制栏
     */
    private void startDownTimer() {
        // Any earlier countdown is cancelled first, so showing the bars again restarts it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                count++;
                // The task first runs 1 s after scheduling and then every second. On the 16th
                // tick, about 16 s after scheduling, it hides the bars and stops the timer.
                if (count > 15) {
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewBinding.llRlist.setVisibility(View.GONE);
                            ll_bottom_play_progress.setVisibility(View.GONE);
                            ll_TOP_play_func.setVisibility(View.GONE);
                            isShow = false;
                        }
                    });
                    timer.cancel();
                }
                Log.i(TAG, "onTick: " + count);
            }
        };
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }
}
