/*
 * Customer service is reached in WeChat: this opens the WeChat app, or says that it is not
 * installed.
 */
package com.norbenor.utils;

import android.content.Context;
import android.content.Intent;

public class WXUtils {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static void gotoWX(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
        if (intent == null) {
            YToast.shortToast(context, "未安装微信");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
