/*
 * Image loader for the Album picker: thumbnails and previews are loaded with Glide, from the
 * file's path (a video shows its first frame).
 */
package com.norbenor.imageselect;

import android.widget.ImageView;

import com.norbenor.glide.GlideUtils;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

public class ImageSelectLoader implements AlbumLoader {

    @Override
    public void load(ImageView imageView, AlbumFile albumFile) {
        load(imageView, albumFile.getPath());
    }

    @Override
    public void load(ImageView imageView, String url) {
        GlideUtils.showImg(imageView, url);
    }
}
