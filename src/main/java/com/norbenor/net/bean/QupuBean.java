/*
 * Holds a score both as a Gson model and as a Serializable payload, through plain getters and
 * setters. The snake_case field names double as the JSON keys, so renaming a field changes both
 * the JSON that is read and the JSON that is written.
 */
package com.norbenor.net.bean;

import java.io.Serializable;

/**
 * A score (曲谱) image: search result, download record (Gson JSON in the DB) and Intent extra.
 */
public class QupuBean implements Serializable {
    /**
     * Kept as a String even when the value looks numeric, so ids must be compared with equals.
     */
    private String id;
    private String qupu_detail_title;
    private String qupu_detail_path;
    private String qupu_detail_singer;
    private String qupu_detail_type;
    /**
     * When the JSON has no downState, Gson leaves it at 0, which is the first state listed.
     */
    private int downState;//0 未下载 1 下载中 2 已下载
    /**
     * Download progress while a download runs; nothing here checks its range.
     */
    private int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQupu_detail_title() {
        return qupu_detail_title;
    }

    public void setQupu_detail_title(String qupu_detail_title) {
        this.qupu_detail_title = qupu_detail_title;
    }

    public String getQupu_detail_path() {
        return qupu_detail_path;
    }

    public void setQupu_detail_path(String qupu_detail_path) {
        this.qupu_detail_path = qupu_detail_path;
    }

    public String getQupu_detail_singer() {
        return qupu_detail_singer;
    }

    public void setQupu_detail_singer(String qupu_detail_singer) {
        this.qupu_detail_singer = qupu_detail_singer;
    }

    public String getQupu_detail_type() {
        return qupu_detail_type;
    }

    public void setQupu_detail_type(String qupu_detail_type) {
        this.qupu_detail_type = qupu_detail_type;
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
}
