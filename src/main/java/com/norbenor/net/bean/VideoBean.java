/*
 * Holds a video for both Gson and Java serialization. Getters and setters wrap snake_case and
 * plain fields alike. video_detail_size, isNew, mode and down have setters but no getters, so
 * their values leave this class only through serialization.
 */
package com.norbenor.net.bean;

import java.io.Serializable;

/**
 * A playable/downloadable video (accompaniment, training or local file). Travels in Intents
 * ("data"), is stored as Gson JSON in the download DB and posted on EventBus.
 */
public class VideoBean implements Serializable {
    private String id;
    private String video_detail_title;
    private String video_detail_path;
    private String video_detail_type;
    /**
     * A long, so sizes beyond the int range fit. It is 0 when the JSON omits it.
     */
    private long video_detail_size;
    private String video_type_id;
    /**
     * No values of type are defined here, so callers and the JSON have to agree on what each
     * number means.
     */
    private int type;
    /**
     * Field coll, reached through isColl and setColl. Gson uses the key coll, while Song uses
     * isColl.
     */
    private boolean coll;
    /**
     * Gson leaves this at 0 when the key is absent.
     */
    private int downState;//0 未下载 1 下载中 2 已下载
    /**
     * Progress of a running download; nothing here checks its range.
     */
    private int progress;
    /**
     * The field is isNew and its setter is setNew. The JSON key is isNew.
     */
    private boolean isNew;
    private String tone;
    private String mode;
    /**
     * Primitive, so this is false when absent.
     */
    private boolean down;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideo_detail_title() {
        return video_detail_title;
    }

    public void setVideo_detail_title(String video_detail_title) {
        this.video_detail_title = video_detail_title;
    }

    public String getVideo_detail_path() {
        return video_detail_path;
    }

    public void setVideo_detail_path(String video_detail_path) {
        this.video_detail_path = video_detail_path;
    }

    public String getVideo_detail_type() {
        return video_detail_type;
    }

    public void setVideo_detail_type(String video_detail_type) {
        this.video_detail_type = video_detail_type;
    }

    public void setVideo_detail_size(long video_detail_size) {
        this.video_detail_size = video_detail_size;
    }

    public String getVideo_type_id() {
        return video_type_id;
    }

    public void setVideo_type_id(String video_type_id) {
        this.video_type_id = video_type_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isColl() {
        return coll;
    }

    public void setColl(boolean coll) {
        this.coll = coll;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
