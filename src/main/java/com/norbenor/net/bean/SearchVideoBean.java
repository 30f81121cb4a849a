/*
 * Maps a video search reply: data holds VideoBean items.
 */
package com.norbenor.net.bean;

import java.util.List;

public class SearchVideoBean {
    private List<VideoBean> data;

    public List<VideoBean> getData() {
        return data;
    }
}
