package com.example.huoying.db;

/**
 * The local files changed (import, new or renamed folder); local lists reload.
 */
public class UpDataEvent {
    private int type;
    private String id;

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
