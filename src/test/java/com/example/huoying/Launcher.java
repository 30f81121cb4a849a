package com.example.huoying;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here (README: `mvn test -Dtest=Launcher`): the launcher activity, as the manifest names it, runs
 * in Robolectric against the API server stand-in; its window (and a dialog it shows) is drawn to
 * target/screenshot.png and, with -Dshow.window=SECONDS, shown in a desktop window. Not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class Launcher {
    @Test
    public void start() throws Exception {
        try {
            TestSupport.server();
        } catch (AssertionError e) {
            // a stand-in started by hand already listens at huoying.server
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        int seconds = Integer.getInteger("show.window", 0);
        if (seconds > 0) {
            System.setProperty("java.awt.headless", "false"); // RobolectricTestRunner's static init sets it to true
            javax.swing.JFrame frame = new javax.swing.JFrame("com.example.huoying");
            frame.add(new javax.swing.JLabel(new javax.swing.ImageIcon(javax.imageio.ImageIO.read(out))));
            frame.pack();
            frame.setVisible(true);
            Thread.sleep(seconds * 1000L);
            frame.dispose();
        }
    }
}
