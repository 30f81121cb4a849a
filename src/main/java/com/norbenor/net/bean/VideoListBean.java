package com.norbenor.net.bean;

/**
 * Reply of MusicApi.getVideoDetail, which nothing calls; only named as a type.
 */
public class VideoListBean {
}
