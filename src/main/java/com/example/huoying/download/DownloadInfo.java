package com.example.huoying.download;

/**
 * One download: posted on EventBus while it runs (progress/total in bytes, downloadStatus "over"
 * once the file is in place) and stored as a record by DownloadDBHelper.
 * type: 1 song, 2 video, 3 score, 4 drum rhythm (6 / 7 are score import / rename events).
 */
public class DownloadInfo {
    private String id;
    private int type;
    private String url;
    private String path;
    private String fileName;
    private long progress;
    private long total;
    private String downloadStatus;
    /** The bean (Song, QupuBean or VideoBean) as Gson JSON. */
    private String json;

    /**
     * For a local item the url is its path, so both start as the given value.
     */
    public DownloadInfo(String url) {
        this.url = url;
        this.path = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", type=" + type + ", url=" + url + ", path=" + path
                + ", fileName=" + fileName + ", progress=" + progress + ", total=" + total
                + ", downloadStatus=" + downloadStatus + "}";
    }
}
