/*
 * Runs a metronome screen: the user picks a rate in beats per minute, a bar length of 1 to 16
 * beats from a four-column grid, and one of three sound sets, and the chosen pattern plays in a
 * loop. initSound loads twenty clips into a SoundPool under keys 1 to 20. toPlay turns the current
 * tab and grid index into a queue of sample ids in playMap, and toPLaying walks that queue with an
 * RxJava interval of speedNum milliseconds, starting itself again on completion while isPlaying
 * stays true. Stream ids of played clips collect in playMap_new so that a restart can stop them.
 * onPause copies the state into the SoundManager singleton, the load-complete callback reads it
 * back to resume, and the submit button posts a PlayJpEvent on EventBus and closes the screen.
 */
package com.norbenor.ui;

import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenor.base.BaseActivity;
import com.norbenor.base.BaseVH2;
import com.norbenor.event.PlayJpEvent;
import com.norbenor.manager.SoundManager;
import com.norbenor.utils.DensityUtil;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.R;
import com.example.huoying.databinding.ActivitySoundBinding;
import com.example.huoying.databinding.SoundItemListBinding;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * All metronome state lives in fields shared by the click handlers, the timer callbacks and the
 * adapter; the timer observes on the main thread, so these callbacks all run on the main thread.
 */
public class SoundActivity extends BaseActivity<ActivitySoundBinding> {

    /**
     * Sound set 0, 1 or 2, matching tv1 to tv3; toPlay switches on it to pick the clips.
     */
    int selectTab;
    RAdapter adapter;
    List<String> listDatas = new ArrayList<>();
    /**
     * Selected grid position 0 to 15; a bar then holds index + 1 beats, e.g. position 3 gives four
     * clips per loop.
     */
    int index;
    /**
     * Maps the keys 1 to 20 given in initSound to the sample ids that SoundPool.load returned.
     */
    private HashMap<Integer, Integer> mSoundMap;
    /**
     * Sample ids for one bar in play order; its size is both the take count of the timer and the
     * progress bar maximum.
     */
    private List<Integer> playMap = new ArrayList<>();
    /**
     * Stream ids returned by each play call; it is cleared only in toPlay, so it grows across
     * looped bars until the next toPlay.
     */
    private List<Integer> playMap_new = new ArrayList<>();
    SoundPool mSoundPool;
    /**
     * Count of load-complete callbacks received, whatever their status.
     */
    int okNum;
    double speedBase;
    /**
     * Milliseconds between beats; starts at 1000 and is recomputed by setProgressBar.
     */
    long speedNum = 1000;
    /**
     * Subscription of the running timer, disposed before a new timer is started so that one timer
     * drives playback.
     */
    Disposable disposable;

    @Override
    protected void initView() {
        viewBinding.rootHead.setBackgroundResource(R.drawable.ic_normal_top_bg);
        viewBinding.tvTitle.setTextColor(getResources().getColor(com.norbenor.R.color.black));
        viewBinding.tvTitle.setText("节拍器");
        viewBinding.ivStart.setOnClickListener(v -> {
            SoundActivity.this.finish();
        });
        // Four columns, so the 16 cells form four rows.
        viewBinding.recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        for (int i = 0; i < 16; i++) {
            listDatas.add((i + 1) + "拍");
        }
        adapter = new RAdapter();
        viewBinding.recycler.setAdapter(adapter);

        // One dp in pixels, used to give each cell 4dp of space above and below.
        int dp = DensityUtil.dp2px(getContext(), 1);
        viewBinding.recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = dp * 4;
                outRect.bottom = dp * 4;
            }
        });
        // An intent extra type of 1 makes the button offer to undo an existing link; any other
        // value, including a missing extra, offers to link.
        if (getIntent().getIntExtra("type", 0) != 1)
            viewBinding.tvSubmit.setText("关联");
        else
            viewBinding.tvSubmit.setText("取消关联");
        viewBinding.tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayJpEvent event = new PlayJpEvent();
                // The branch follows the button's current label, so the intent value matters only
                // through the text set above.
                if (viewBinding.tvSubmit.getText().toString().equals("关联")) {
                    // Linking sends the current bar position, tab and beat interval.
                    event.setIndex(index);
                    event.setCode(1);
                    event.setTabIndex(selectTab);
                    event.setSoundNum(speedNum);
                    EventBus.getDefault().post(event);
                    SoundActivity.this.finish();
                } else {
                    // Unlinking sends the bar position with the fixed values 1000 and 10001 in
                    // place of tab and interval.
                    viewBinding.tvSubmit.setText("关联");
                    event.setIndex(index);
                    event.setCode(1);
                    event.setTabIndex(1000);
                    event.setSoundNum(10001);
                    EventBus.getDefault().post(event);
                    SoundActivity.this.finish();
                }

            }
        });
    }

    @Override
    protected void initData() {
        viewBinding.tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab highlights its label, stores selectTab and restarts playback with the
                // new sound set, which also starts playback when it was paused.
                changeTabTxt(0);
                toPlay();
            }
        });
        viewBinding.tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabTxt(1);
                toPlay();
            }
        });
        viewBinding.tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabTxt(2);
                toPlay();
            }
        });
        // Selects the first tab at start without starting playback.
        changeTabTxt(0);
        viewBinding.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only silences streams through autoPause and clears isPlaying; the timer
                // still ticks to the end of the bar, but onNext plays nothing and onComplete does
                // not restart it.
                if (isPlaying) {
                    viewBinding.ivPlay.setImageResource(R.drawable.ic_myplayer_paly);
                    mSoundPool.autoPause();
                    isPlaying = false;
                } else {
                    // Resuming goes through toPlay, so the bar starts again from its first beat.
                    viewBinding.ivPlay.setImageResource(R.drawable.play_selector);
                    toPlay();
                }
            }
        });

        viewBinding.tvSpeedAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the rate by one beat per minute through the same path as dragging the seek
                // bar.
                setProgressBar(viewBinding.progressBarSpeed.getProgress() + 1);
            }
        });
        viewBinding.tvSpeedReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProgressBar(viewBinding.progressBarSpeed.getProgress() - 1);
            }
        });
        // Starts at 60 beats per minute, which gives a 1000 ms interval.
        setProgressBar(60);
        viewBinding.mProgress.setProgress(0);
        viewBinding.tvBarProgress.setText("" + viewBinding.mProgress.getProgress());
        viewBinding.progressBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user and programmatic changes alike; setProgressBar sets the same value
                // again, which SeekBar ignores because it is unchanged, so no callback loop forms.
                setProgressBar(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The wait dialog stays up until the load callback has counted every clip loaded.
        DialogUtils.showWaitDialog(SoundActivity.this);
        initSound();
    }

    /**
     * Converts beats per minute into the beat interval and, while playing, restarts the timer at
     * the new rate. Example: 90 gives 60000 / 90 = 666.67, which changeDouble rounds to 666.7 and
     * the cast truncates to 666 ms in speedNum.
     */
    void setProgressBar(int progress) {
        viewBinding.progressBarSpeed.setProgress(progress);
        // The bar keeps the value within 0 to its maximum, so +/- stop at either end.
        progress = viewBinding.progressBarSpeed.getProgress();
        // 每分钟拍数换算成每拍间隔毫秒
        speedBase = 60000.0 / progress;
        double interval = (float) changeDouble(speedBase);
        speedNum = (long) (interval);
        Log.e("zw==jp", "" + speedNum);
        viewBinding.tvBarSpeed.setText(progress + "拍");
        YLog.d(TAG, speedBase + "-speedBase-" + interval + "b=" + speedNum);
        // A running interval keeps its old period, so it is disposed and a new one is started; the
        // new bar begins at its first beat without clearing playMap_new.
        if (isPlaying) {
            isPlaying = false;
            if (disposable != null)
                disposable.dispose();
            toPLaying();
        }
    }

    /**
     * Rounds to one decimal by formatting with the pattern 0.0 (half-even rounding) and parsing
     * the text back, e.g. 666.666 becomes 666.7. If parsing fails, as it can where the locale uses
     * a comma as decimal separator, the input comes back unrounded.
     */
    public double changeDouble(Double dou) {
        DecimalFormat df = new DecimalFormat("0.0");
        try {
            dou = Double.parseDouble(df.format(dou));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dou;
    }

    boolean isFistPlay, isPlaying = false;

    /**
     * Rebuilds the bar queue and starts a fresh loop. Tab 0 queues key 1 followed by index copies
     * of key 2, and tab 1 does the same with keys 3 and 4. Tab 2 queues index + 1 distinct clips
     * from key 5 upward, e.g. index 3 queues keys 5, 6, 7 and 8.
     */
    void toPlay() {
        // Stops clips still sounding from the previous loop before their ids are cleared.
        if (isPlaying) {
            for (int i = 0; i < playMap_new.size(); i++) {
                int streamId = playMap_new.get(i);
                mSoundPool.stop(streamId);
            }
        }
        playMap.clear();
        playMap_new.clear();
        switch (selectTab) {
            case 0:
                playSound(1);
                for (int i = 0; i < index; i++) {
                    playSound(2);
                }
                break;
            case 1:
                playSound(3);
                for (int i = 0; i < index; i++) {
                    playSound(4);
                }
                break;
            case 2:
                // Index 15 reaches key 20, the last clip loaded, so every grid cell has a clip.
                for (int i = 0; i < index + 1; i++) {
                    playSound(5 + i);
                }
                break;
        }
        viewBinding.ivPlay.setImageResource(R.drawable.play_selector);
        isFistPlay = true;
        isPlaying = true;
        if (disposable != null)
            disposable.dispose();
        // Progress counts beats of the current bar; the reset is posted so that it runs after
        // progress updates already posted.
        viewBinding.mProgress.setMax(playMap.size());
        viewBinding.mProgress.post(new Runnable() {
            @Override
            public void run() {
                viewBinding.mProgress.setProgress(0);
                viewBinding.tvBarProgress.setText("" + viewBinding.mProgress.getProgress());
            }
        });
        toPLaying();
    }

    /**
     * Plays one bar: interval emits 0, 1, 2 and so on every speedNum ms, take stops after as many
     * values as the queue holds, and each value indexes playMap. The first beat sounds after one
     * full interval, not at once.
     */
    private void toPLaying() {
        isPlaying = true;
        // 每隔speedNum毫秒播放队列中的下一个声音，一轮结束后重新开始
        Observable.interval(speedNum, TimeUnit.MILLISECONDS)
                .take(playMap.size()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        YLog.d(TAG, "Disposable");
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        YLog.d(TAG, "aLong=" + aLong);
                        // Ticks after a pause are skipped here; the timer itself is not disposed.
                        if (isPlaying) {
                            playSound_new(playMap.get(Math.toIntExact(aLong)));
                            viewBinding.mProgress.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the beats played so far, counting from 1.
                                    viewBinding.mProgress.setProgress(Math.toIntExact(aLong) + 1);
                                    viewBinding.tvBarProgress.setText("" + viewBinding.mProgress.getProgress());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only onComplete starts the next bar, so an error ends the loop.
                        YLog.d(TAG, "Throwable");
                    }

                    @Override
                    public void onComplete() {
                        YLog.d(TAG, "onComplete");
                        viewBinding.mProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                // Fills the bar completely before the next loop resets it.
                                viewBinding.mProgress.setProgress(playMap.size());
                                viewBinding.tvBarProgress.setText("" + viewBinding.mProgress.getProgress());
                            }
                        });
                        // Resubscribing starts the next bar with the current speedNum, and
                        // onSubscribe replaces disposable with the new subscription.
                        if (isPlaying) {
                            toPLaying();
                        }
                    }
                });
    }

    /**
     * Resets all three labels to the plain style, then whitens and bolds the one at i; a value
     * outside 0 to 2 leaves all three plain but is still stored.
     */
    void changeTabTxt(int i) {
        viewBinding.tv1.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tv1.getPaint().setFakeBoldText(false);
        viewBinding.tv2.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tv2.getPaint().setFakeBoldText(false);
        viewBinding.tv3.setTextColor(getResources().getColor(R.color.textColor1));
        viewBinding.tv3.getPaint().setFakeBoldText(false);
        switch (i) {
            case 0:
                viewBinding.tv1.setTextColor(getResources().getColor(com.cast.R.color.white));
                viewBinding.tv1.getPaint().setFakeBoldText(true);
                break;
            case 1:
                viewBinding.tv2.setTextColor(getResources().getColor(com.cast.R.color.white));
                viewBinding.tv2.getPaint().setFakeBoldText(true);
                break;
            case 2:
                viewBinding.tv3.setTextColor(getResources().getColor(com.cast.R.color.white));
                viewBinding.tv3.getPaint().setFakeBoldText(true);
                break;
        }
        if (selectTab == i)
            return;
        selectTab = i;
    }


    /**
     * Shows listDatas as grid cells, one per position.
     */
    private class RAdapter extends RecyclerView.Adapter<ItemVH> {

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the cell's root layout params come from the
            // RecyclerView rather than from the item layout.
            return new ItemVH(SoundItemListBinding.inflate(LayoutInflater.from(getContext())));

        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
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
            viewBinding.tvPitchValue.setTextColor(getResources().getColor(R.color.baseColor));
            // notifyDataSetChanged rebinds every cell, so only the cell at index keeps the
            // highlighted background.
            if (index == position)
                viewBinding.tvPitchValue.setBackgroundResource(R.drawable.background_around_radius);
            else
                viewBinding.tvPitchValue.setBackgroundResource(R.drawable.background_around_radius_new);

            // A tap selects that many beats and restarts playback, even when it was paused.
            viewBinding.getRoot().setOnClickListener(v -> {
                index = position;
                adapter.notifyDataSetChanged();
                toPlay();
            });
        }
    }

    /**
     * Creates a 16-stream SoundPool, registers the load callback and queues twenty clips; loading
     * finishes asynchronously, so playback waits for the callback.
     */
    private void initSound() {
        // 初始化声音池
        mSoundMap = new HashMap<Integer, Integer>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            YLog.e("SoundPool", "onFalling: SDK_INT>=21");
            SoundPool.Builder builder = new SoundPool.Builder();
            // 传入音频数量
            builder.setMaxStreams(16);
            // AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // 设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            // 加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            YLog.e("SoundPool", "onFalling: SDK_INT<21");
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             *第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用 0 作为默认值。
             */
            mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        }
        // 通过异步的方式来装载
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                YLog.d(TAG, "onLoadComplete");
                // Completion is counted per clip without checking status, and the block below runs
                // when the count equals the number of clips queued, 20.
                okNum++;
                if (okNum == mSoundMap.size()) {
                    DialogUtils.dismissDialog();
                    SoundManager.getInstance().release();
                    DialogUtils.dismissDialog();
                    // 恢复上次离开时仍在播放的节拍
                    if (SoundManager.getInstance().getMusicType() == SoundManager.LOC_JP && SoundManager.getInstance().isPlaying()) {
                        isPlaying = SoundManager.getInstance().isPlaying();
                        if (isPlaying) {
                            viewBinding.ivPlay.setImageResource(R.drawable.ic_myplayer_paly);
                        } else {
                            viewBinding.ivPlay.setImageResource(R.drawable.play_selector);
                        }
                        // Restores the bar position, rate and tab saved in onPause, then toPlay
                        // rebuilds the queue and starts the loop.
                        index = SoundManager.getInstance().getCurIndex();
                        adapter.notifyDataSetChanged();
                        setProgressBar(SoundManager.getInstance().getSpeed());
                        changeTabTxt(SoundManager.getInstance().getSelectTab());
                        toPlay();
                    }
                }
            }
        });

        loadSound(1, R.raw.b1);
        loadSound(2, R.raw.b2);
        loadSound(3, R.raw.g1);
        loadSound(4, R.raw.g2);
        loadSound(5, R.raw.c1);
        loadSound(6, R.raw.c2);
        loadSound(7, R.raw.c3);
        loadSound(8, R.raw.c4);
        loadSound(9, R.raw.c5);
        loadSound(10, R.raw.c6);
        loadSound(11, R.raw.c7);
        loadSound(12, R.raw.c8);
        loadSound(13, R.raw.c9);
        loadSound(14, R.raw.c10);
        loadSound(15, R.raw.c11);
        loadSound(16, R.raw.c12);
        loadSound(17, R.raw.c13);
        loadSound(18, R.raw.c14);
        loadSound(19, R.raw.c15);
        loadSound(20, R.raw.c16);
    }

    /*
     *     * 参数1：放入HashMap的key,从1开始
     *      * 参数2：传入资源id
     *      */
    private void loadSound(int sound, int resid) {
        // load returns a sample id at once while decoding continues in the background, and that id
        // is stored under the caller's key.
        int sampleId = mSoundPool.load(this, resid, 1);
        mSoundMap.put(sound, sampleId);
    }

    // 根据key取出声音id加入播放队列
    private void playSound(int sound) {
        // The key must be one loaded in initSound, 1 to 20; the value is a sample id, not a stream
        // id.
        int sampleId = mSoundMap.get(sound);
        playMap.add(sampleId);
    }

    // 播放声音并记录流id
    private void playSound_new(int sound) {
        if (mSoundPool != null) {
            // Full volume on both channels, priority 1, no looping and normal rate; the returned
            // stream id is what stop needs later.
            int streamId = mSoundPool.play(sound, 1, 1, 1, 0, 1);
            playMap_new.add(streamId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the pool makes playSound_new skip any timer tick that arrives after release.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        // Ends the loop, which would otherwise start each next bar for the closed screen.
        isPlaying = false;
        if (disposable != null)
            disposable.dispose();
    }


    /**
     * Saves rate, bar position, tab, pool, stream ids and play state to the SoundManager
     * singleton. Music type 2 is the value the load callback checks before it resumes playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().setSpeed(viewBinding.progressBarSpeed.getProgress());
        SoundManager.getInstance().setCurIndex(index);
        SoundManager.getInstance().setSelectTab(selectTab);
        SoundManager.getInstance().setMusicType(SoundManager.LOC_JP);
        SoundManager.getInstance().setmSoundPool(mSoundPool);
        SoundManager.getInstance().setPlayMap_new(playMap_new);
        SoundManager.getInstance().setPlaying(isPlaying);
    }
}
