/*
 * Stand-in for com.ywl5320.wlmedia.WlPlayer (wlmedia player library, not served by any registry):
 * hands playback on to android.media.MediaPlayer. Times are in seconds; listener callbacks arrive
 * on the main thread (buffer reads come from MediaPlayer's reader thread).
 */
package com.ywl5320.wlmedia;

import android.media.AudioAttributes;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ywl5320.wlmedia.bean.WlTrackInfoBean;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlSampleRate;
import com.ywl5320.wlmedia.enums.WlSourceType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;

import java.util.ArrayList;
import java.util.List;

public class WlPlayer {

    private static final int MSG_TIME = 1;
    /** 释放完成；应用在 stop/release 后通过反射发送 */
    private static final int MSG_RELEASE_DONE = 2046;
    private static final int TIME_INTERVAL = 200;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_TIME) {
                if (isPlaying()) {
                    // 先排下一次，回调里 stop/release 会把它撤掉
                    handler.sendEmptyMessageDelayed(MSG_TIME, TIME_INTERVAL);
                    if (!seeking) {
                        listener.onCurrentTime(mediaPlayer.getCurrentPosition() / 1000.0, getDuration());
                    }
                }
            } else if (msg.what == MSG_RELEASE_DONE) {
                handler.removeCallbacksAndMessages(null);
            }
            return true;
        }
    });

    private MediaPlayer mediaPlayer;
    private WlOnMediaInfoListener listener;
    private WlPlayModel playModel = WlPlayModel.WL_PLAY_MODEL_AUTO;
    private WlSourceType sourceType = WlSourceType.WL_SOURCE_NORMAL;
    private String source;
    private Surface surface;
    private double speed = 1;
    private double pitch = 1;
    private boolean prepared;
    private boolean started;
    private boolean seeking;

    public void setOnMediaInfoListener(WlOnMediaInfoListener listener) {
        this.listener = listener;
    }

    public void setPlayModel(WlPlayModel playModel) {
        this.playModel = playModel;
    }

    public void setSourceType(WlSourceType sourceType) {
        this.sourceType = sourceType;
    }

    /** 只记下数据源，prepare 时才打开 */
    public void setSource(String source) {
        this.source = source;
    }

    // MediaPlayer scales the video to the surface, mixes at the device rate, buffers by itself and
    // keeps audio and video in step, so these four settings have nothing to act on.
    public void setVideoScale(long surfaceId, int width, int height) {
    }

    public void setClearLastVideoFrame(long surfaceId, boolean clear) {
    }

    public void setSampleRate(WlSampleRate sampleRate) {
    }

    public void setBufferSize(float min, float max) {
    }

    public void setSyncOffset(double offset) {
    }

    /** 由 WlSurfaceView 在画面可用时交给播放器 */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null && playModel != WlPlayModel.WL_PLAY_MODEL_ONLY_AUDIO) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** 每次都用新的 MediaPlayer 打开当前数据源，准备好后回调 onPrepared */
    public void prepare() {
        releasePlayer();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        mp.setOnPreparedListener(p -> {
            prepared = true;
            listener.onPrepared();
        });
        mp.setOnCompletionListener(p -> {
            handler.removeMessages(MSG_TIME);
            listener.onComplete(WlCompleteType.WL_COMPLETE_EOF, "play complete");
        });
        mp.setOnErrorListener((p, what, extra) -> {
            handler.removeMessages(MSG_TIME);
            listener.onComplete(WlCompleteType.WL_COMPLETE_ERROR, "what=" + what + ", extra=" + extra);
            return true;
        });
        mp.setOnSeekCompleteListener(p -> {
            seeking = false;
            listener.onSeekFinish();
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                listener.onLoad(WlLoadStatus.WL_LOADING_STATUS_START, 1, 0);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onLoad(WlLoadStatus.WL_LOADING_STATUS_FINISH, 100, 0);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                listener.onFirstFrameRendered();
            }
            return false;
        });
        if (surface != null && playModel != WlPlayModel.WL_PLAY_MODEL_ONLY_AUDIO) {
            mp.setSurface(surface);
        }
        try {
            if (sourceType == WlSourceType.WL_SOURCE_BUFFER) {
                mp.setDataSource(new BufferSource());
            } else {
                mp.setDataSource(source);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            final String message = String.valueOf(e.getMessage());
            handler.post(() -> listener.onComplete(WlCompleteType.WL_COMPLETE_ERROR, message));
        }
    }

    public void start() {
        if (!prepared) {
            return;
        }
        started = true;
        play();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(MSG_TIME);
        }
    }

    /** 只继续已开始过的播放 */
    public void resume() {
        if (started && !isPlaying()) {
            play();
        }
    }

    public void stop() {
        releasePlayer();
    }

    public void release() {
        releasePlayer();
    }

    /** 接下来的 seek 完成前不报告播放时间 */
    public void seekStart(boolean start) {
        seeking = start;
    }

    public void seek(double seconds) {
        if (prepared) {
            mediaPlayer.seekTo((int) (seconds * 1000));
        }
    }

    /** 总时长(秒)，未准备好时为 0 */
    public double getDuration() {
        return prepared ? mediaPlayer.getDuration() / 1000.0 : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setSpeed(double speed) {
        this.speed = speed;
        if (isPlaying()) {
            applyParams();
        }
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
        if (isPlaying()) {
            applyParams();
        }
    }

    /** 音轨列表，未准备好时为 null */
    public WlTrackInfoBean[] getAudioTracks() {
        if (!prepared) {
            return null;
        }
        // Each track bean is left with its default fields in this stub, while the wlmedia library
        // fills in the details of each audio track.
        WlTrackInfoBean[] tracks = new WlTrackInfoBean[audioTrackIndexes().size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new WlTrackInfoBean();
        }
        return tracks;
    }

    /** index 为第几条音轨(从 0 起) */
    public void setAudioTrackIndex(int index) {
        if (prepared) {
            mediaPlayer.selectTrack(audioTrackIndexes().get(index));
        }
    }

    private List<Integer> audioTrackIndexes() {
        List<Integer> list = new ArrayList<>();
        MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                list.add(i);
            }
        }
        return list;
    }

    private void play() {
        applyParams();
        mediaPlayer.start();
        handler.removeMessages(MSG_TIME);
        handler.sendEmptyMessage(MSG_TIME);
    }

    /** 倍速和音调(比例)，API 23 起由 PlaybackParams 完成 */
    private void applyParams() {
        // Below API 23, this stub drops speed and pitch, so playback stays at normal rate and
        // pitch. The wlmedia library changes speed and pitch in its own audio processing, which
        // does not depend on PlaybackParams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) speed).setPitch((float) pitch));
        }
    }

    private void releasePlayer() {
        handler.removeMessages(MSG_TIME);
        prepared = false;
        started = false;
        seeking = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** 缓冲源：字节由监听器的 onBufferByteLength/onBufferByteData 提供 */
    private class BufferSource extends MediaDataSource {
        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) {
            byte[] data = listener.onBufferByteData(position, size);
            if (data == null || data.length == 0) {
                return -1;
            }
            int n = Math.min(size, data.length);
            System.arraycopy(data, 0, buffer, offset, n);
            return n;
        }

        @Override
        public long getSize() {
            long length = listener.onBufferByteLength();
            return length > 0 ? length : -1;
        }

        @Override
        public void close() {
        }
    }
}
