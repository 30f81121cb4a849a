/*
 * Maps a music search reply: data holds Song items.
 */
package com.norbenor.net.bean;

import java.util.List;

public class SearchMusicBean {
    private List<Song> data;

    public List<Song> getData() {
        return data;
    }
}
