/*
 * Loads a URL or file path into an ImageView through Glide, using the view's own context.
 */
package com.norbenor.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public class GlideUtils {

    public static void showImg(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
