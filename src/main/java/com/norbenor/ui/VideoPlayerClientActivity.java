/*
 * Plays a video on a client screen that waits for a remote host before starting. initView sets up
 * a full-screen, screen-on window whose content is kept out of captures, shows a waiting dialog,
 * and prepares the WlPlayer and its surface. It then starts a ClientControlManager whose "200"
 * message dismisses the dialog and starts playback. initData reads the VideoBean from the intent,
 * and setMedia picks the file path and source type. Titles without an extension are read through
 * BufferByteStream and unmasked byte by byte in onBufferByteData. Back press and onDestroy both
 * release the player and the UsbFileManager state, and onDestroy also stops the control manager.
 */
package com.norbenor.ui;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norbenor.base.BaseActivity;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.usb.UsbFileManager;
import com.norbenor.utils.BufferByteStream;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.DownloadManager;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityVideoPlayerClientBinding;
import com.gyf.immersionbar.BarHide;
import com.hy.phone.server.control.ClientControlManager;
import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlSampleRate;
import com.ywl5320.wlmedia.enums.WlSourceType;
import com.ywl5320.wlmedia.enums.WlTrackType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.listener.WlOnVideoViewListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoPlayerClientActivity extends BaseActivity<ActivityVideoPlayerClientBinding> {
    private static final String TAG ="VideoPlayerActivity" ;
    private double speed_value = 1.0;
    private double pitch_value = 1.0;

    private WlSurfaceView WLSurface_view_player;
    private WlPlayer wlMedia;

    private String video_title = null;
    private String video_path = null;



    private VideoBean videoBean;
    private List<VideoBean> allVideoList = new ArrayList<>();


    RandomAccessFile file = null;
    /**
     * Opened on video_path by setMedia and read by onBufferByteData, so setMedia must have run
     * before the player asks for buffer data.
     */
    BufferByteStream bufferByteStream = null;
    private long length;



    private boolean isEncrypt = false;
    boolean isFirst;


    private ClientControlManager slaveControlManager;

    @Override
    protected void initView() {
        immersionBar
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WLSurface_view_player = findViewById(R.id.WLSurface_view_player);
        if (null!=WLSurface_view_player) {
            WLSurface_view_player.setSecure(true);
        }
        // Together with setSecure on the surface, FLAG_SECURE keeps the window's content out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        slaveControlManager = new ClientControlManager();
        // The dialog stays up until onReceiveMessage gets "200".
        DialogUtils.showWaitDialog(this,"等待房主开播。。。");

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        int w = metric.widthPixels;
        int h = metric.heightPixels;

        wlMedia = new WlPlayer();
        // The scale and the clear-last-frame setting are both keyed by the surface's hashCode, so
        // they apply to this surface; w and h are the full display size read above.
        wlMedia.setVideoScale(WLSurface_view_player.hashCode(), w, h);
        wlMedia.setSampleRate(WlSampleRate.WL_SAMPLE_RATE_44100);
        wlMedia.setBufferSize(0,480);
        wlMedia.setClearLastVideoFrame(WLSurface_view_player.hashCode(), false);
        WLSurface_view_player.setOnVideoViewListener(new WlOnVideoViewListener() {
            @Override
            public void initSuccess() {
                // Runs once the surface is ready. The source is set again here and prepare is
                // called only at this point, so video_path must already be filled in by setMedia.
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

            }

            @Override
            public void onDoubleClick() {

            }

            @Override
            public void moveLeft(double step, int moveType) {

            }

            @Override
            public void moveRight(double step, int moveType) {

            }

            @Override
            public void moveX(double step, int moveType) {

            }
        });

        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onSeekFinish() {

            }

            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public byte[] onDeEncryptData(WlTrackType trackType, byte[] data) {
                return new byte[0];
            }

            @Override
            public long onBufferByteLength() {
                return length;
            }

            @Override
            public byte[] onBufferByteData(long position, long size) {
                // Each byte is XORed with 88, which undoes itself: a stored 88 becomes 0 and a
                // stored 0 becomes 88. A null read is returned unchanged.
                byte[] data = bufferByteStream.read((int) size, position);
                if (null != data) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) (data[i] ^ 88);
                    }
                }
                return data;
            }

            @Override
            public void onLoad(WlLoadStatus loadType, int loadProg, long loadSpeed) {
                // Only progress values of exactly 1 and 100 are logged; every other value passes
                // silently.
                if (loadProg==1) {
                    WlLog.d("加载中");
                } else if (loadProg==100) {
                    WlLog.d("加载完成");
                }
            }

            @Override
            public void onCurrentTime(double currentTime, double totalTime) {

            }

            @Override
            public void onComplete(WlCompleteType completeType, String message) {
                // Completion reports that arrive after the activity is finishing or destroyed are
                // ignored.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                YLog.d(TAG, "-onComplete=" + completeType.getKey() + "--" + message);
            }
        });

        // Only VideoBean entries of the shared list are copied; entries of any other type are
        // skipped.
        MusicManager.getInstance().setPlayType(0);
        List<Object> list = MusicManager.getInstance().getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof VideoBean) {
                VideoBean bean = (VideoBean) list.get(i);
                allVideoList.add(bean);
            }
        }
        slaveControlManager.setControlManagerCallback(new ClientControlManager.SlaveControlManagerCallback() {
            @Override
            public void onFoundMaster(String remoteIP, JSONObject msg) {

            }

            @Override
            public void onConnectedMaster(String remoteIP, Exception e) {

            }

            @Override
            public void onDisconnectMaster(String remoteIP, Exception e) {

            }


            @Override
            public void onReceiveMessage(String msg) {
                // Any message other than "200", including an empty one, is ignored and the waiting
                // dialog stays. On "200", start is followed by resume so playback runs from this
                // point.
                if (!TextUtils.isEmpty(msg) && msg.equals("200")) {
                    DialogUtils.dismissDialog();
                    wlMedia.start();
                    wlMedia.resume();
                }
            }
        });

        slaveControlManager.start();
    }

    @Override
    protected void initData() {
        isFirst=true;
        videoBean = (VideoBean) getIntent().getSerializableExtra("data");
        setMedia(videoBean);
    }

    /**
     * Uses wlMedia and WLSurface_view_player, which initView creates, so initView must have run
     * first. Music type 5 plays the bean's own path. Type 4 prefers the px file and falls back to
     * the plain local file, and other types reverse that order. For example, type 1 with no plain
     * local file on disk plays the px file. Only the first choice is checked for existence.
     */
    private void setMedia(VideoBean videoBean) {
        this.videoBean = videoBean;
        video_title = videoBean.getVideo_detail_title();
        if (MusicManager.getInstance().getMusicType()==5) {
            video_path = videoBean.getVideo_detail_path();
        } else {
            if (MusicManager.getInstance().getMusicType()==4) {
                video_path = DownloadManager.getInstance().getLocalPxFile(videoBean).getPath();
                if (!new File(video_path).exists()) {
                    video_path = DownloadManager.getInstance().getLocalFile(videoBean).getPath();
                }
            } else {
                video_path = DownloadManager.getInstance().getLocalFile(videoBean).getPath();
                if (!new File(video_path).exists()) {
                    video_path = DownloadManager.getInstance().getLocalPxFile(videoBean).getPath();
                }
            }
        }
        // Every call opens a new stream, replacing the one onBufferByteData reads from.
        bufferByteStream = new BufferByteStream(video_path);
        length = bufferByteStream.getLength();
        isEncrypt = false;
        wlMedia.setPlayModel(WlPlayModel.WL_PLAY_MODEL_AUTO);
        // A title without an extension is played from the XOR-masked byte buffer
        if (video_title.lastIndexOf('.') == -1) {
            // For example, a title "clip" has no dot and uses the buffer source, while "clip.mp4"
            // plays as a normal source.
            wlMedia.setSourceType(WlSourceType.WL_SOURCE_BUFFER);
        } else {
            wlMedia.setSourceType(WlSourceType.WL_SOURCE_NORMAL);
        }
        wlMedia.setSource(video_path);
        YLog.d(TAG, "video_path=" + video_path);
        WLSurface_view_player.setWlPlayer(wlMedia);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        YLog.d(TAG, "onBackPressed");
        releaseSomeThing();
    }
    /**
     * Runs from onBackPressed and again from onDestroy. Exceptions from either release are caught
     * and printed, so the remaining teardown steps still run.
     */
    private void releaseSomeThing(){
        try {
            YLog.d(TAG, "releaseSomeThing");
            if (wlMedia != null) {
                wlMedia.stop();
                wlMedia.release();
            }

            if (WLSurface_view_player != null) {
                // The exit flag is set only when the surface exists, but the clear call below
                // always runs.
                UsbFileManager.getInstance().setExit(true);
            }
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
        // Only onDestroy stops the control manager, so after a back press it keeps running until
        // the activity is destroyed.
        slaveControlManager.stop();
    }
}
