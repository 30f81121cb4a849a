/*
 * Fetches an apk over HTTP on OkHttp's thread into the app's download folder, then opens the
 * system installer on the main thread. The helpers getDownloadDir, saveTo and installApk are
 * package-level statics that DownloadUtils reuses for its progress-dialog upgrade.
 */
package com.example.huoying.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.norbenor.utils.YToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an app's apk into the app's download folder and hands it to the package installer.
 */
public class DownloadAppUtils {
    private final Context context;
    private final String url;
    private final String appName;

    public DownloadAppUtils(Context context, String url, String appName) {
        // The application context is kept so this object can outlive the screen that created it.
        this.context = context.getApplicationContext();
        this.url = url;
        this.appName = appName;
    }

    public void download() {
        // Named after appName; FileOutputStream overwrites an earlier apk of the same name.
        File apk = new File(getDownloadDir(context), appName + ".apk");
        Handler main = new Handler(Looper.getMainLooper());
        // A new client per call; the callbacks run on OkHttp's background thread, hence the
        // handler posts.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> YToast.shortToast(context, appName + "下载失败"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // No progress listener here, so nothing is shown until the file is complete.
                    saveTo(response.body().byteStream(), apk, null);
                    // The installer opens only after saveTo has written and closed the whole file.
                    main.post(() -> installApk(context, apk));
                } catch (IOException e) {
                    e.printStackTrace();
                    main.post(() -> YToast.shortToast(context, appName + "下载失败"));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Private download folder of the app (no storage permission needed). */
    static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; the fallback is
        // files/Download in internal storage.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }

    /** Progress callback of saveTo: bytes written so far. */
    interface OnBytes {
        void onBytes(long written);
    }

    /** Writes the stream to the file; listener may be null. */
    static void saveTo(InputStream in, File file, OnBytes listener) throws IOException {
        // Declaring the caller's stream in the try closes it as well, even when a write fails.
        try (InputStream is = in; FileOutputStream os = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            long written = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                written += len;
                // Called on whatever thread runs saveTo, which for both callers is OkHttp's
                // background thread.
                if (listener != null) listener.onBytes(written);
            }
        }
    }

    /**
     * Opens the installer for the apk; from API 24 through the app's FileProvider
     * (authority "<package>.fileprovider").
     */
    static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may be the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
