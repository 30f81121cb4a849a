package com.norbenor.net.bean;

/**
 * A row of the local score list: the score, or a folder of imported images, and its favourite flag.
 */
public class PuLocalitemDataBean {
    public QupuBean song;
    public boolean isColl;
    public boolean isfolder;

    public void setSong(QupuBean song) {
        this.song = song;
    }
}
