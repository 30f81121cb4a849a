/*
 * Maps a reply whose data list holds VideoAlbumBean course types.
 */
package com.norbenor.net.bean;

import java.util.List;

public class VideoAlbumListBean {
    private List<VideoAlbumBean> data;

    public List<VideoAlbumBean> getData() {
        return data;
    }
}
