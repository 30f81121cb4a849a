/*
 * Runs an upgrade download with a visible progress bar. The constructor shows a non-cancelable
 * dialog, fetches the url on OkHttp's thread and writes it through DownloadAppUtils.saveTo. The
 * progress listener converts bytes into whole percents for the dialog. On success the dialog
 * closes and DownloadAppUtils.installApk opens the installer. On any failure onFail closes the
 * dialog and shows a toast. Every UI change is sent back through activity.runOnUiThread.
 */
package com.example.huoying.download;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.norbenor.utils.YToast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App upgrade: the constructor starts downloading the apk from url into the download folder as
 * filePath, shows the progress in a dialog and opens the installer when done.
 */
public class DownloadUtils {
    private final AppCompatActivity activity;
    private final ProgressDialog dialog;

    /**
     * The dialog is shown here, so the constructor must be called on the UI thread.
     */
    public DownloadUtils(AppCompatActivity activity, String url, String filePath) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        // filePath is a name relative to the app's download folder.
        File apk = new File(DownloadAppUtils.getDownloadDir(activity), filePath);
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    // A one-element array so the lambda can update the last shown percentage.
                    int[] shown = {0};
                    DownloadAppUtils.saveTo(response.body().byteStream(), apk, written -> {
                        // the dialog is updated only when the whole percentage changes
                        int percent = total > 0 ? (int) (written * 100 / total) : 0;
                        // For total 2,000,000, writing 20,000 bytes reaches 1%, giving at most 101
                        // UI posts. With an unknown length the percent stays 0 and the bar never
                        // moves.
                        if (percent != shown[0]) {
                            shown[0] = percent;
                            activity.runOnUiThread(() -> dialog.setProgress(percent));
                        }
                    });
                    activity.runOnUiThread(() -> {
                        dialog.dismiss();
                        DownloadAppUtils.installApk(activity, apk);
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    onFail();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Called from OkHttp's thread, so both dismissal and toast go through runOnUiThread.
     */
    private void onFail() {
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            YToast.shortToast(activity, "下载失败");
        });
    }
}
