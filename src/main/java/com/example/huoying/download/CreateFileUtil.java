package com.example.huoying.download;

/**
 * Folder names of the app's media tree: root/FirstFolder holds music/, qupu/, the video folder
 * and the training (px) video folder, each video folder holding one level of album folders.
 */
public class CreateFileUtil {
    public static final String FirstFolder = "huoying";
    public static final String SecondVideoFolder = "video";
    public static final String SecondPxVideoFolder = "pxvideo";
}
