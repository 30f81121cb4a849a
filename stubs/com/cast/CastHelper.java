/*
 * Stand-in for com.cast.CastHelper (cast-to-screen module, not served by any registry): no cast
 * device can be found here, so its panel only says so. It also keeps a decoded copy of the current
 * video: a file whose title has no extension is stored XOR 0x58 (as the players read it) and is
 * decoded in the background into the cache folder.
 */
package com.cast;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CastHelper {

    private final Activity activity;
    private final ViewGroup container;
    private TextView panel;
    private String filePath;
    private volatile String decodeFilePath;

    public CastHelper(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /** 显示/隐藏投屏面板 */
    public void switchVisible() {
        if (panel == null) {
            panel = new TextView(activity);
            panel.setText("未发现投屏设备");
            panel.setTextColor(Color.WHITE);
            panel.setBackgroundColor(0xCC333333);
            panel.setGravity(Gravity.CENTER);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            panel.setPadding(pad, pad, pad, pad);
            panel.setVisibility(View.GONE);
            container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /** 设置要投屏的文件；加密文件(标题无扩展名)在后台解码 */
    public void initCastFile(String title, String path) {
        filePath = path;
        if (title.lastIndexOf('.') != -1) {
            decodeFilePath = path;
            return;
        }
        decodeFilePath = null;
        final String source = path;
        final File out = new File(activity.getCacheDir(), "cast" + File.separator + title + ".mp4");
        new Thread(() -> {
            File tmp = new File(out.getPath() + ".tmp");
            out.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[10240];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    for (int i = 0; i < len; i++) {
                        buffer[i] ^= 0x58;
                    }
                    os.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // 解码完成前仍返回原文件
            if (tmp.renameTo(out) && source.equals(filePath)) {
                decodeFilePath = out.getPath();
            }
        }).start();
    }

    /** 可直接读取的文件路径：解码后的副本，未就绪时为原文件 */
    public String getDeCodeFilePath() {
        return decodeFilePath != null ? decodeFilePath : filePath;
    }
}
