package com.example.huoying.db;

/**
 * Posted by DownloadDBHelper.changeColl with the record after its collect flag changed.
 */
public class CollEvent {
    private final DownloadTask task;

    public CollEvent(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }
}
