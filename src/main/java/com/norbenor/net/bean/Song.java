/*
 * Holds an accompaniment for both Gson parsing and Java serialization. album and typeName have
 * setters only, and originSinger, downloadurl and userImge have getters only, so only
 * deserialization fills those last three.
 */
package com.norbenor.net.bean;

import java.io.Serializable;

/**
 * An accompaniment (music) item: search result, download record (Gson JSON in the DB) and Intent
 * extra "data".
 */
public class Song implements Serializable {
    private String songId;
    private String songName;
    private String album;
    private String singer;
    private String typeName;
    private String hqurl;
    private String originSinger;
    private String downloadurl;
    private String userImge;
    /**
     * Public field that setColl also writes. Gson reads and writes it under the key isColl.
     */
    public boolean isColl;
    /**
     * Gson leaves this at 0 when the JSON has no downState.
     */
    private int downState;//0 未下载 1 下载中 2 已下载
    /**
     * Download progress; no range is checked here.
     */
    private int progress;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getHqurl() {
        return hqurl;
    }

    public void setHqurl(String hqurl) {
        this.hqurl = hqurl;
    }

    public String getOriginSinger() {
        return originSinger;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getUserImge() {
        return userImge;
    }

    /**
     * The setter is named setColl but writes isColl. There is no getter, so readers use the public
     * field.
     */
    public void setColl(boolean coll) {
        isColl = coll;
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
