package com.example.huoying;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Test helpers: the API server stand-in in this JVM, and waiting for work that ends on the main thread. */
public final class TestSupport {
    private static final String KEY = "huoying.test.server";

    private TestSupport() {
    }

    /**
     * The stand-in server at the address that the setting huoying.server (surefire sets it) names, started once.
     * A server that an earlier Robolectric sandbox started belongs to another class loader: it is replaced.
     */
    public static synchronized ApiServer server() {
        Object running = System.getProperties().get(KEY);
        if (running instanceof ApiServer) {
            return (ApiServer) running;
        }
        try {
            if (running != null) {
                running.getClass().getMethod("stop").invoke(running);
            }
            ApiServer server = ApiServer.start(URI.create(System.getProperty("huoying.server")).getPort());
            System.getProperties().put(KEY, server);
            return server;
        } catch (Exception e) {
            throw new AssertionError("API server stand-in did not start", e);
        }
    }

    /**
     * Robolectric gives each test a new application and data folder, but the app's singletons live on in the
     * class loader; they are dropped so that each test starts as the app does (call it in @Before). So is the
     * main thread's Choreographer's last frame time: the clock starts again with each test, and frames earlier
     * than the last one of an earlier test would be skipped ("frame time going backwards"). An earlier test's
     * AsyncTasks (folder scans) are let finish first, so that none writes into this test's database. The shared
     * storage folder is dropped too: Robolectric picks it on first use, and an earlier test's thread that asks for it
     * after that test has ended would otherwise pin that test's folder for this one.
     */
    public static void reset() {
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            if (!drained.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
                fail("an earlier test's AsyncTask did not end");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        String[][] singletons = {
                {"com.norbenor.utils.SPUtils", "instance"},
                {"com.example.huoying.db.DownloadDBHelper", "instance"},
                {"com.norbenor.manager.UserManager", "manager"},
                {"com.norbenor.manager.MusicManager", "manager"},
                {"com.norbenor.manager.SoundManager", "manager"},
                {"com.norbenor.utils.DialogUtils", "waitDialog"},
                {"com.norbenor.utils.AiUiMessageUtil", "util"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}};
        try {
            for (String[] s : singletons) {
                java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // An earlier test's home screen would go on turning its banner from a timer thread and build the next
        // slide in this test, on that test's torn-down resources: it is stopped, and earlier screens are forgotten.
        java.util.List<android.app.Activity> earlier = org.robolectric.util.ReflectionHelpers.getField(
                com.norbenor.utils.ActivityStackManager.getInstance(), "activities");
        for (android.app.Activity activity : earlier) {
            if (activity instanceof MainActivity) {
                com.daimajia.slider.library.SliderLayout slider = ((MainActivity) activity).viewBinding.slider;
                slider.stopAutoCycle();
                org.robolectric.util.ReflectionHelpers.<android.os.Handler>getField(slider, "mh").removeCallbacksAndMessages(null);
            }
        }
        earlier.clear();
        org.robolectric.util.ReflectionHelpers.setField(android.view.Choreographer.getInstance(), "mLastFrameTimeNanos", 0L);
        org.robolectric.shadows.ShadowEnvironment.reset();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger held on the view past the long-press time, then lifted; then time for a click to follow. */
    public static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
