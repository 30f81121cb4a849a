/*
 * Looks up package information: another app's launch Intent and this app's own version name.
 */
package com.norbenor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtils {

    /** 已安装应用的启动 Intent，未安装时为 null */
    public static Intent getAppStartIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; on failure an empty string is returned
            // instead of throwing.
            return "";
        }
    }
}
