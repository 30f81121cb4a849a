/*
 * Lets the user pick one of twenty drum rhythm loops from a four-column grid, downloads its MP3 on
 * first selection, plays it through one MediaPlayer at an adjustable speed, and can post the
 * chosen file and speed to other subscribers. listDatas holds the shown names and listfile the
 * matching file keys at the same positions, and getIndex turns either into a 1-based id, so
 * position p maps to id p+1. Files already on disk are registered in mSoundFileMap by initSound;
 * other files arrive through DownloadInfo events after a tap, which then register the file and
 * start playback. The selection in index, the isPlaying flag and path are shared by the grid, the
 * play button, the speed buttons and the submit button.
 */
package com.norbenor.ui;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.event.PlayJpEvent;
import com.norbenor.net.ServerIpUtils;
import com.norbenor.net.bean.Song;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.YLog;
import com.norbenor.utils.YToast;
import com.example.huoying.DownloadManager;
import com.example.huoying.MyApplication;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivityGusoundBinding;
import com.example.huoying.databinding.SoundItemListBinding;
import com.example.huoying.download.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuSoundActivity extends BaseActivity<ActivityGusoundBinding> {
    /**
     * Display names, parallel to listfile: entry i of each list describes the same rhythm, so both
     * must be added together and in the same order.
     */
    List<String> listDatas = new ArrayList<>();
    /**
     * File keys used to find downloaded files, to build download names and, through getIndex, as
     * keys into mSoundFileMap.
     */
    List<String> listfile = new ArrayList<>();
    RAdapter adapter;

    @Override
    protected void initView() {
        viewBinding.title.setBackgroundResource(R.drawable.ic_normal_top_bg);
        viewBinding.tvTitle.setTextColor(getResources().getColor(com.norbenor.R.color.black));
        isCreat = true;
        // Needed so onEvent receives download progress; undone in onDestroy.
        EventBus.getDefault().register(this);
        viewBinding.tvTitle.setText("节奏鼓");
        viewBinding.ivStart.setOnClickListener(v -> finish());
        // Four columns, so the twenty entries fill five rows.
        viewBinding.recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Order matters: getIndex returns position+1 for every key added here, and playSound
        // relies on that when it reads sound+1.
        listDatas.add("摇滚节奏一");
        listfile.add("y1");
        listDatas.add("摇滚节奏二");
        listfile.add("y2");
        listDatas.add("摇滚节奏三");
        listfile.add("y3");
        listDatas.add("摇滚节奏四");
        listfile.add("y4");
        listDatas.add("乡村节奏一");
        listfile.add("x1");
        listDatas.add("乡村节奏二");
        listfile.add("x2");
        listDatas.add("布鲁斯节奏");
        listfile.add("bls");
        listDatas.add("流行节奏一");
        listfile.add("l1");
        listDatas.add("流行节奏二");
        listfile.add("l2");
        listDatas.add("流行节奏三");
        listfile.add("l3");
        listDatas.add("流行节奏四");
        listfile.add("l4");
        listDatas.add("流行节奏五");
        listfile.add("l5");
        listDatas.add("流行节奏六");
        listfile.add("l6");
        listDatas.add("流行节奏七");
        listfile.add("l7");
        listDatas.add("流行节奏八");
        listfile.add("l8");
        listDatas.add("44拍节奏一");
        listfile.add("j44");
        listDatas.add("44拍节奏二");
        listfile.add("j442");
        listDatas.add("86拍节奏一");
        listfile.add("j86");
        listDatas.add("43拍节奏");
        listfile.add("j43");
        listDatas.add("42拍节奏");
        listfile.add("j42");

        adapter = new RAdapter();
        viewBinding.recycler.setAdapter(adapter);
        // One dp in pixels, used for the 4dp gaps above and below each cell.
        int dp = DensityUtil.dp2px(getContext(), 1);
        viewBinding.recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = dp * 4;
                outRect.bottom = dp * 4;
            }
        });
        mediaPlayer = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        mediaPlayer.setAudioAttributes(audioAttributes);

        // A type of 1 offers to unlink; any other value, or no extra, offers to link.
        if (getIntent().getIntExtra("type", 0) != 1) {
            viewBinding.tvSubmit.setText("关联");
        } else {
            viewBinding.tvSubmit.setText("取消关联");
        }
        viewBinding.tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the preview so it doesn't keep sounding while the screen closes.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The button text is the only record of which mode the screen is in.
                if (viewBinding.tvSubmit.getText().toString().equals("关联")) {
                    // path is set only once playSound has run, so linking with nothing played
                    // posts no event but still closes the screen.
                    if (!TextUtils.isEmpty(path)) {
                        // Code 2 carries the chosen file path and the current speed to
                        // subscribers.
                        PlayJpEvent event = new PlayJpEvent();
                        event.setCode(2);
                        event.setSpeed(speed);
                        event.setPath(path);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    viewBinding.tvSubmit.setText("关联");
                    // Code 2 with an empty path asks subscribers to drop the link; the speed is
                    // sent unchanged.
                    PlayJpEvent event = new PlayJpEvent();
                    event.setCode(2);
                    event.setSpeed(speed);
                    event.setPath("");
                    EventBus.getDefault().post(event);
                }
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInfo msg) {  //下载状态
        // Only type 4 events belong to this screen's downloads; progress updates the dialog text
        // while it exists.
        if (msg.getType() != 4) return;
        if (dialog != null) {
            dialog.setMessage("正在下载资源中...当前进度" + msg.getProgress() * 100 / msg.getTotal() + "%");
        }
        if ("over".equals(msg.getDownloadStatus())) {
            try {
                // Strips the extension to get back the file key, e.g. "j44.mp3" becomes "j44",
                // which getIndex maps to 16.
                String name = msg.getFileName().replace(".mp3", "");
                YLog.d(TAG, "name=" + name);
                File guDownload = DownloadManager.getInstance().isGUDownload(name);
                // Registering the file under its id is what lets toPlay's map lookup succeed; if
                // the file is absent, toPlay finds no entry and only resets the play icon.
                if (guDownload.exists()) {
                    loadSound(getIndex(name), guDownload.getAbsolutePath());
                }
                dialog.setMessage("正在解析资源中...");
                // After 2000 ms playback starts for the current index, which is the tapped item
                // unless another was tapped meanwhile, and the dialog is dismissed and cleared.
                viewBinding.ivPlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A destroyed screen has released its player.
                        if (mediaPlayer != null) {
                            toPlay();
                        }
                        if(dialog!=null){
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                },2000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog for the download in progress; created on a grid tap and cleared after playback
     * starts.
     */
    ProgressDialog dialog;

    @Override
    protected void initData() {
        viewBinding.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index stays -1 until a grid item is tapped.
                if (index == -1) {
                    YToast.shortToast(MyApplication.getInstance(), "请先下载资源");
                    return;
                }
                // Toggle: when playing, reset returns the player to idle and shows the play icon;
                // otherwise toPlay loads the selected file and starts it from the beginning.
                if (isPlaying) {
                    viewBinding.ivPlay.setImageResource(R.drawable.ic_myplayer_paly);
                    mediaPlayer.reset();
                    isPlaying = false;
                } else {
                    viewBinding.ivPlay.setImageResource(R.drawable.play_selector);
                    GuSoundActivity.this.toPlay();
                }
            }
        });
        viewBinding.tvSpeedAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the bar one step; setProgress keeps the value in the bar's range,
                // so taps at either end change nothing.
                setProgressBar(viewBinding.progressBarSpeed.getProgress() + 1);
            }
        });

        viewBinding.tvSpeedReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProgressBar(viewBinding.progressBarSpeed.getProgress() - 1);
            }
        });
        // initSound shows and dismisses its own wait dialog; the check below dismisses again when
        // no file was found on disk.
        initSound();
        if (loadnum == 0) {
            DialogUtils.dismissDialog();
        }
    }

    //拍速
    final void setProgressBar(int pro) {
        // Speed is 0.5 plus 0.1 per progress step, rounded to one decimal: progress 5 gives 1.0
        // and progress 10 gives 1.5.
        viewBinding.progressBarSpeed.setProgress(pro);
        pro = viewBinding.progressBarSpeed.getProgress();
        double rawSpeed = 0.5f + pro * 0.1;
        float newSpeed = (float) changeDouble(rawSpeed);
        viewBinding.tvBarSpeed.setText(changeDouble(rawSpeed) + "倍");
        YLog.d(TAG, newSpeed + "b=");

        // PlaybackParams exists only from API 23, so on older devices the bar and label change but
        // the playback rate and speed stay as they were.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams param = mediaPlayer.getPlaybackParams();
                param.setSpeed(newSpeed);
                // speed is stored before setPlaybackParams, so it keeps the new value even if that
                // call throws; it is the value the submit button posts.
                speed = newSpeed;
                mediaPlayer.setPlaybackParams(param);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rounds to one decimal by formatting with the pattern "0.0 " and parsing the text back;
     * Double.parseDouble ignores the trailing space. For 0.5 plus 7 times 0.1, which is not
     * exactly 1.2 in binary, it returns 1.2.
     */
    public double changeDouble(Double myNumber) {
        DecimalFormat df = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.parseDouble(df.format(myNumber));
    }


    /**
     * Starts the selected rhythm if its file is registered, otherwise clears isPlaying and shows
     * the play icon. Requires index of at least 0, which each caller ensures by checking or
     * setting it first; position index has id index+1, the same id playSound reads.
     */
    final void toPlay() {
        YLog.d(TAG, "toPlay-" + index);
        if (!mSoundFileMap.containsKey(getIndex(listfile.get(index)))) {
            isPlaying = false;
            viewBinding.ivPlay.setImageResource(R.drawable.ic_myplayer_paly);
            return;
        }
        if (isPlaying) {
            mediaPlayer.reset();
        }
        playSound(index);
        // A reset player plays at normal speed, so the speed on the bar is applied again.
        setProgressBar(viewBinding.progressBarSpeed.getProgress());
        viewBinding.ivPlay.setImageResource(R.drawable.play_selector);
        isFistPlay = true;
        isPlaying = true;
    }

    // 播放器
    MediaPlayer mediaPlayer;
    /**
     * Released in onDestroy when set; playSound_new plays through it.
     */
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundMap;
    /**
     * Maps a 1-based rhythm id to the absolute path of its downloaded file; an id is present only
     * after loadSound.
     */
    private HashMap<Integer, String> mSoundFileMap;
    /**
     * Counts loadSound calls, at startup and after downloads; zero after initSound means no file
     * was on disk.
     */
    int loadnum;
    /**
     * Incremented each time the MediaPlayer finishes playing a file.
     */
    int okNum;
    boolean isCreat;
    boolean isFistPlay;

    private void initSound() {
        DialogUtils.showWaitDialog(this, "正在加载音频资源");
        // Both maps are created here, so this must run before any grid tap or download event uses
        // them.
        mSoundMap = new HashMap<>();
        mSoundFileMap = new HashMap<>();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                YLog.d(TAG, "onLoadComplete");
                okNum++;
            }
        });
        // Registers every rhythm already on disk, using the same position-to-id mapping as the
        // grid.
        for (int i = 0; i < listfile.size(); i++) {
            File guDownload = DownloadManager.getInstance().isGUDownload(listfile.get(i));
            if (guDownload.exists()) {
                loadSound(getIndex(listfile.get(i)), guDownload.getAbsolutePath());
            }
        }
        DialogUtils.dismissDialog();
    }


    /***
     * @param sound  加载的音频索引
     * @descriotion 加载音频资源
     */
    private void loadSound(int sound, String resid) {
        // Counts the load and records the path; a repeated id overwrites the earlier path.
        loadnum++;
        mSoundFileMap.put(sound, resid);
    }

    /**
     * File path of the rhythm last passed to playSound; null until something plays, and posted by
     * the submit button.
     */
    String path;

    /***
     * @param sound 播放音频的索引
     * @descriotion 播放音频
     */

    private void playSound(int sound) {
        // sound is a 0-based grid position, so the file is read under sound+1: position 15 reads
        // id 16, the "j44" file.
        Log.d(TAG, "playSound: "+mSoundFileMap.get(sound+1));
        if (mediaPlayer != null) {
            try {
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.reset();
                }
                // path is set before setDataSource, so it names the selected file even if
                // preparing fails; failures are only printed and the player stays silent.
                path = mSoundFileMap.get(sound + 1);
                mediaPlayer.setDataSource(mSoundFileMap.get(sound + 1));
                // prepare runs synchronously, reading the local file before start is called.
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    private List<Integer> playMap_new = new ArrayList<>();

    /***
     * @param sound 播放音频的索引
     * @descriotion 播放音频
     */

    private void playSound_new(int sound) {
        // Plays a SoundPool sample at full volume on both channels, priority 1, rate 1; a loop of
        // -1 repeats it until stopped, and the returned stream id is kept in playMap_new.
        int playID = mSoundPool.play(sound, 1, 1, 1,
                -1, 1);
        playMap_new.add(playID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus no longer delivers download events to the finished screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mSoundPool != null) {
            mSoundPool.release();

            // 将SoundPool对象的引用置空
            mSoundPool = null;
        }
        // Releasing frees the player's native resources; the null is what the null checks in the
        // submit handler and playSound test.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Playback speed last applied; 1 until the speed bar changes it on API 23 and above.
     */
    float speed = 1;
    /**
     * Selected grid position, or -1 when nothing has been tapped.
     */
    int index = -1;
    /**
     * Set when this screen starts playback; it is not cleared when a file finishes playing.
     */
    boolean isPlaying = false;

    private class RAdapter extends RecyclerView.Adapter<ItemVH> {

        @Override
        public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemVH(SoundItemListBinding.inflate(LayoutInflater.from(getContext())));
        }

        @Override
        public void onBindViewHolder(ItemVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // Row count follows listDatas, so listfile must be at least as long.
            return listDatas.size();
        }
    }

    private class ItemVH extends BaseVH2<SoundItemListBinding> {

        public ItemVH(SoundItemListBinding viewBinding) {
            super(viewBinding);

        }

        @Override
        public void update(int position) {
            viewBinding.tvPitchValue.setText(listDatas.get(position));
            // The selected row is drawn red on the highlighted background; all other rows are
            // blue.
            if (index == position) {
                viewBinding.tvPitchValue.setBackgroundResource(R.drawable.background_around_radius);
                viewBinding.tvPitchValue.setTextColor(GuSoundActivity.this.getResources().getColor(com.norbenor.R.color.red));
            } else {
                viewBinding.tvPitchValue.setBackgroundResource(R.drawable.background_around_radius_new);
                viewBinding.tvPitchValue.setTextColor(GuSoundActivity.this.getResources().getColor(R.color.blue));
            }
            viewBinding.getRoot().setOnClickListener(v -> {
                index = position;
                // Rebinding every row clears the old highlight and shows the new one.
                adapter.notifyDataSetChanged();
                // Not yet downloaded: builds a Song whose URL and name come from the file key and
                // whose id is the 1-based id, resets any playback, shows a progress dialog the
                // user can't cancel and starts the download; onEvent continues from there.
                if (!mSoundFileMap.containsKey(getIndex(listfile.get(index)))) {
                    Song song = new Song();
                    song.setHqurl(ServerIpUtils.getHost("http://203.0.113.10/") + "mp3/" + listfile.get(index) + ".mp3");
                    song.setSongName(listfile.get(index));
                    song.setSongId("" + getIndex(listfile.get(index)));
                    if (isPlaying) {
                        mediaPlayer.reset();
                    }
                    dialog = new ProgressDialog(GuSoundActivity.this);
                    dialog.setMessage("正在下载资源中...当前进度0");
                    dialog.setCancelable(false);
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                    // Dialog width is the screen width minus 65dp, centered, with height fitting
                    // its content.
                    lp.width = ScreenUtils.getScreenSize(GuSoundActivity.this)[0] - DensityUtil.dp2px(GuSoundActivity.this, 65);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;

                    dialog.getWindow().setAttributes(lp);
                    DownloadManager.getInstance().downloadGuMusic(song);
                } else {
                    // Already on disk, so playback starts at once.
                    GuSoundActivity.this.toPlay();
                }
            });
        }
    }

    /**
     * Accepts either a file key or a display name and returns the 1-based rhythm id, 1 to 20 in
     * list order, or -1 for any other string; the id is also the key of mSoundFileMap.
     */
    public int getIndex(String msg) {
        switch (msg) {
            case "y1":
            case "摇滚节奏一":
                return 1;
            case "y2":
            case "摇滚节奏二":
                return 2;
            case "y3":
            case "摇滚节奏三":
                return 3;
            case "y4":
            case "摇滚节奏四":
                return 4;

            case "x1":
            case "乡村节奏一":
                return 5;

            case "x2":
            case "乡村节奏二":
                return 6;
            case "bls":
            case "布鲁斯节奏":
                return 7;
            case "l1":
            case "流行节奏一":
                return 8;

            case "l2":
            case "流行节奏二":
                return 9;
            case "l3":
            case "流行节奏三":
                return 10;
            case "l4":
            case "流行节奏四":
                return 11;

            case "l5":
            case "流行节奏五":
                return 12;
            case "l6":
            case "流行节奏六":
                return 13;
            case "l7":
            case "流行节奏七":
                return 14;
            case "l8":
            case "流行节奏八":
                return 15;
            case "j44":
            case "44拍节奏一":
                return 16;
            case "j442":
            case "44拍节奏二":
                return 17;
            case "j86":
            case "86拍节奏一":
                return 18;
            case "j43":
            case "43拍节奏":
                return 19;
            case "42拍节奏":
            case "j42":
                return 20;
            default:
                return -1;
        }
    }
}
