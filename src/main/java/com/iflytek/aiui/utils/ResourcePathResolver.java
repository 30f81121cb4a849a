/*
 * Turns a file path, an asset name or a raw resource id into an "fo|file|offset|length" string
 * that says where the bytes sit inside a file. Plain files use offset 0 and their full length.
 * Assets and raw resources point into the app's package file at the descriptor's start offset. An
 * empty source, a missing file, a null context or any failure yields null.
 */
package com.iflytek.aiui.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import java.io.File;

/**
 * 将assets/res资源或文件路径转换为fo前缀的资源描述
 */
public class ResourcePathResolver {

    public enum SourceType {
        assets, // apk中asset
        res, //apk中R.raw
        path, //文件存储路径
    }

    public static String resolvePath(Context cxt, SourceType sourceType, String source) {
        if (sourceType == SourceType.path) {
            return resolveFilePath(source);
        }else {
            return resolveDescriptorPath(cxt, sourceType, source);
        }
    }

    private static String resolveFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        final File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            // For example, a 1024-byte file at /sdcard/a.bin gives "fo|/sdcard/a.bin|0|1024".
            return "fo|" + filePath + "|" + 0 + "|" + file.length();
        }
        return null;
    }

    private static String resolveDescriptorPath(Context cxt, SourceType sourceType, String source) {
        String result = null;
        if (TextUtils.isEmpty(source)) {
            return result;
        }
        if (cxt != null) {
            // Descriptor offsets are relative to this package file, which is why it is named in
            // the result.
            String path = cxt.getPackageResourcePath();
            AssetFileDescriptor fd = null;
            try {
                if (sourceType == SourceType.assets) {
                    fd = cxt.getAssets().openFd(source);
                }else {
                    // For res the source must be the decimal resource id; a non-numeric string
                    // throws NumberFormatException, which is caught below, so null is returned.
                    int resId = Integer.valueOf(source);
                    fd = cxt.getResources().openRawResourceFd(resId);
                }
                result = "fo|" + path + "|" + fd.getStartOffset() + "|" + fd.getLength();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
