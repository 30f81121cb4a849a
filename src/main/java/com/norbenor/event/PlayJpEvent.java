/*
 * Mutable EventBus message whose fields are set one by one through setters. Which fields matter
 * depends on code, as the class comment describes. Fields a sender leaves unset keep Java
 * defaults: 0, 0f or null.
 */
package com.norbenor.event;

/**
 * 曲谱关联事件。code 1：节拍关联（index、tabIndex、soundNum 间隔毫秒）；
 * code 2：伴奏关联（path、speed）。
 */
public class PlayJpEvent {
    private int code;
    private int index;
    private int tabIndex;
    /**
     * A long because it holds an interval in milliseconds.
     */
    private long soundNum;
    /**
     * Playback speed of the accompaniment, read when code is 2.
     */
    private float speed;
    private String path;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public long getSoundNum() {
        return soundNum;
    }

    public void setSoundNum(long soundNum) {
        this.soundNum = soundNum;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
