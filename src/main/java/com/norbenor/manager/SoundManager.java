/*
 * Holds shared sound playback state for one process-wide instance: a SoundPool supplied from
 * outside, a list of integers, a playing flag, index, tab, speed and music type. It only stores
 * and returns these values through getters and setters, and release frees the pool.
 */
package com.norbenor.manager;

import android.content.Context;
import android.media.SoundPool;

import com.example.huoying.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    boolean isPlaying;
    public static final int LOC_GU = 1;
    public static final int LOC_JP = 2;
    /**
     * Created lazily by getInstance, but setManager can replace it and getManager returns it
     * without creating one, so it may be null.
     */
    private volatile static SoundManager manager;
    private int speed;

    private int curIndex;
    private int selectTab;
    int musicType;
    private SoundPool mSoundPool;
    private List<Integer> playMap_new ;

    public int getMusicType() {
        return musicType;
    }

    Context context;

    public SoundManager() {
        playMap_new = new ArrayList<>();
        context = MyApplication.getInstance();
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public static SoundManager getInstance() {
        if (manager == null) {
            synchronized (SoundManager.class) {
                if (manager == null) {
                    manager = new SoundManager();
                }
            }
        }
        return manager ;
    }
    public SoundPool getmSoundPool() {
        return mSoundPool;
    }

    public void setmSoundPool(SoundPool mSoundPool) {
        this.mSoundPool = mSoundPool;
    }

    public List<Integer> getPlayMap_new() {
        return playMap_new;
    }

    /**
     * Replaces the list reference itself; the list made in the constructor is dropped.
     */
    public void setPlayMap_new(List<Integer> playMap_new) {
        this.playMap_new = playMap_new;
    }

    public static SoundManager getManager() {
        return manager;
    }

    public static void setManager(SoundManager manager) {
        SoundManager.manager = manager;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public int getSelectTab() {
        return selectTab;
    }

    public void setSelectTab(int selectTab) {
        this.selectTab = selectTab;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Releases the pool but keeps the reference, so the released SoundPool stays in the field
     * until setmSoundPool stores a new one; a released pool can no longer play.
     */
    public void release() {
        if (mSoundPool != null) {
                mSoundPool.release( );

        }


    }

}
