package com.example.huoying.download;

import android.os.Environment;

import java.io.File;

/**
 * Storage locations of the app's media. Everything downloaded or imported lives under
 * getRootPath()/CreateFileUtil.FirstFolder.
 */
public class Constant {

    /**
     * Folder the USB player copies files into; callers append the file name directly.
     */
    public static String USB_FILE_PATH = getRootPath() + File.separator + CreateFileUtil.FirstFolder
            + File.separator + "usb" + File.separator;

    /**
     * Root of the shared external storage.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
