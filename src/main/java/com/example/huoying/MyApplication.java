/*
 * Application class that publishes itself through a static instance and counts started activities
 * to tell whether any screen is visible. It also keeps a device id that persists across launches.
 * Crash reporting and the user service start only when initSthAfterAgreeProtocol is called.
 */
package com.example.huoying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norbenor.base.BaseApp;
import com.norbenor.server.UserServer;
import com.norbenor.utils.MmkvManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.UUID;

public class MyApplication extends BaseApp {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    public static MyApplication instance;

    /** 处于 started 状态的 Activity 数 */
    private int startedCount;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A counter rather than a flag handles overlapping screens: A starts (1), B starts
                // (2), A stops (1), and the app is still in the foreground.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** 是否有界面在前台 */
    public boolean isForeground() {
        return startedCount > 0;
    }

    /** 设备标识（作为 imei 上报）：首次生成后保存，之后不变 */
    public String getUuid() {
        String uuid = MmkvManager.get("device_uuid", "");
        if (uuid.isEmpty()) {
            // UUID.randomUUID is random rather than derived from the hardware, so clearing the
            // MMKV store gives the device a new id.
            uuid = UUID.randomUUID().toString();
            MmkvManager.put("device_uuid", uuid);
        }
        return uuid;
    }

    /** 用户同意协议后才初始化的 SDK 和服务 */
    public void initSthAfterAgreeProtocol() {
        // The third argument turns CrashReport's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        startService(new Intent(this, UserServer.class));
    }
}
