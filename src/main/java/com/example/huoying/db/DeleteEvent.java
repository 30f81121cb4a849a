package com.example.huoying.db;

/**
 * A local item was deleted: type as in DownloadInfo (1 song, 2 video, 3 score, -1 video folder),
 * id the song id / video id / score title / folder name.
 */
public class DeleteEvent {
    private int type;
    private String id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
