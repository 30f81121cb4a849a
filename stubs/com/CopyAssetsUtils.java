/*
 * Stand-in for com.CopyAssetsUtils (asset copy helper shipped with the AIUI demo code, not served by
 * any registry): copies an assets folder, with its sub-folders, to destDir/<assetDir>/.
 */
package com;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsUtils {

    public static void copyAssetsFolderToSDCard(Context context, String assetDir, String destDir) {
        try {
            copy(context.getAssets(), assetDir, new File(destDir, assetDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(AssetManager assets, String assetPath, File dest) throws IOException {
        String[] names = assets.list(assetPath);
        if (names != null && names.length > 0) {
            dest.mkdirs();
            for (String name : names) {
                copy(assets, assetPath + "/" + name, new File(dest, name));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException e) {
            // 空文件夹：list 为空，也不能作为文件打开
            dest.mkdirs();
            return;
        }
        dest.getParentFile().mkdirs();
        try (InputStream src = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = src.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
