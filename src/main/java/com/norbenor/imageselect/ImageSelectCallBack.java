/*
 * Callback that receives the list of AlbumFile items picked in the gallery.
 */
package com.norbenor.imageselect;

import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;

public interface ImageSelectCallBack {
    void onResultOK(ArrayList<AlbumFile> paths);
}
