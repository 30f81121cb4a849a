package com.example.huoying.db;

/**
 * One stored download record, read back by DownloadDBHelper.
 */
public class DownloadTask {
    /** Row id, used to delete exactly this record. */
    long rowId;
    int type;
    String id;
    String json;
    boolean coll;
    /** For scores (type 3): path of the linked accompaniment. */
    String ext;

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public boolean isColl() {
        return coll;
    }

    public String getExt() {
        return ext;
    }
}
