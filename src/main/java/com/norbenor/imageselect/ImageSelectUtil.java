/*
 * Opens the Album library's image picker or camera and hands the picked files or captured path to
 * the caller's callback. Every entry point first checks the static isInit flag and, when it is
 * false, runs init with the application context, so Album.initialize happens before the first
 * Album.image or Album.camera call. The gallery methods build the same dark widget from app colour
 * resources and differ in camera tile, selection limit and MIME filter. Results are not processed
 * here; each Action forwards the library's value unchanged to the callback.
 */
package com.norbenor.imageselect;

import android.content.Context;
import android.graphics.Color;

import com.norbenor.R;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.api.widget.Widget;

import java.util.ArrayList;
import java.util.Locale;

public class ImageSelectUtil {

    /**
     * Set to true only by init and never reset; every entry point reads it to decide whether Album
     * still needs initializing.
     */
    static boolean isInit;

    /**
     * Registers the global Album configuration with ImageSelectLoader as loader and the default
     * locale read once at this call, so a later locale change is not picked up unless init runs
     * again.
     */
    public static void init(Context mContext) {
        Album.initialize(AlbumConfig.newBuilder(mContext)
                .setAlbumLoader(new ImageSelectLoader())
                .setLocale(Locale.getDefault())
                .build()
        );
        isInit = true;
    }

    /**
     * Multi-select gallery with a camera tile, four columns and at most imgCount picks; callBack
     * is invoked from the result action, so it must be non-null by then or the call throws.
     */
    public static void openGallery(Context mContext, int imgCount, final ImageSelectCallBack callBack) {
        // The lazy path passes the application context rather than mContext into the global
        // configuration.
        if (!isInit) {
            init(mContext.getApplicationContext());
        }
        // Every colour and the title are resolved through mContext's resources at call time.
        Album.image(mContext)
                .multipleChoice()
                .camera(true)
                .columnCount(4)
                .selectCount(imgCount)
                .widget(Widget.newDarkBuilder(mContext)
                        .title(mContext.getString(R.string.select_image))
                        .bucketItemCheckSelector(mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.alume_select_color))
                        .statusBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .toolBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .mediaItemCheckSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                        .navigationBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(mContext)
                                .setButtonSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                                .build())
                        .build()
                ).onResult(new Action<ArrayList<AlbumFile>>() {
            @Override
            public void onAction(ArrayList<AlbumFile> result) {
                // Forwards the library's list as is; this class keeps no copy.
                callBack.onResultOK(result);
            }
        })
                .start();
    }

    /**
     * Same picker as the first openGallery but without the camera tile; callers needing a MIME
     * restriction use the four-argument overload.
     */
    public static void openGalleryNoCamera(Context mContext, int imgCount, final ImageSelectCallBack callBack) {
        if (!isInit) {
            init(mContext.getApplicationContext());
        }
        Album.image(mContext)
                .multipleChoice()
                .camera(false)
                .columnCount(4)
                .selectCount(imgCount)
                .widget(Widget.newDarkBuilder(mContext)
                        .title(mContext.getString(R.string.select_image))
                        .bucketItemCheckSelector(mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.alume_select_color))
                        .statusBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .toolBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .mediaItemCheckSelector(Color.RED, mContext.getResources().getColor(R.color.alume_select_color))
                        .navigationBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(mContext)
                                .setButtonSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                                .build())
                        .build()
                ).onResult(new Action<ArrayList<AlbumFile>>() {
            @Override
            public void onAction(ArrayList<AlbumFile> result) {
                callBack.onResultOK(result);
            }
        })
                .start();
    }

    /**
     * Adds filterMimeType(filter) to the no-camera picker; everything else matches the
     * three-argument overload.
     */
    public static void openGalleryNoCamera(Context mContext, int imgCount, final ImageSelectCallBack callBack, Filter filter) {
        if (!isInit) {
            init(mContext.getApplicationContext());
        }
        Album.image(mContext)
                .multipleChoice()
                .camera(false)
                .columnCount(4)
                .filterMimeType(filter)
                .selectCount(imgCount)
                .widget(Widget.newDarkBuilder(mContext)
                        .title(mContext.getString(R.string.select_image))
                        .bucketItemCheckSelector(mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.alume_select_color))
                        .statusBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .toolBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .mediaItemCheckSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                        .navigationBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(mContext)
                                .setButtonSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                                .build())
                        .build()
                ).onResult(new Action<ArrayList<AlbumFile>>() {
            @Override
            public void onAction(ArrayList<AlbumFile> result) {
                callBack.onResultOK(result);
            }
        })
                .start();
    }

    /**
     * Single-pick variant: selectCount(1) caps the multiple-choice picker at one file, with the
     * camera tile on. afterFilterVisibility(false) turns off the display of files the MIME filter
     * catches instead of listing them.
     */
    public static void openGallery(Context mContext, Filter<String> filter, final ImageSelectCallBack callBack) {
        if (!isInit) {
            init(mContext.getApplicationContext());
        }
        Album.image(mContext)
                .multipleChoice()
                .selectCount(1)
                .camera(true)
                .columnCount(4)
                .filterMimeType(filter)
                .afterFilterVisibility(false)
                .widget(Widget.newDarkBuilder(mContext)
                        .title(mContext.getString(R.string.select_image))
                        .bucketItemCheckSelector(mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.alume_select_color))
                        .statusBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .toolBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .mediaItemCheckSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                        .navigationBarColor(mContext.getResources().getColor(R.color.image_select_color))
                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(mContext)
                                .setButtonSelector(Color.WHITE, mContext.getResources().getColor(R.color.alume_select_color))
                                .build())
                        .build()
                ).onResult(new Action<ArrayList<AlbumFile>>() {
            @Override
            public void onAction(ArrayList<AlbumFile> result) {
                callBack.onResultOK(result);
            }
        })
                .start();
    }


    /**
     * Launches the Album camera for a still image and passes the path it reports to
     * callBack.onCameraOK; no picker screen or widget styling is involved.
     */
    public static void openCamera(Context mContext, final CameraCallBack callBack) {
        if (!isInit) {
            init(mContext.getApplicationContext());
        }
        Album.camera(mContext)
                .image()
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(String path) {
                        callBack.onCameraOK(path);
                    }
                })
                .start();
    }

}
