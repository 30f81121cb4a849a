package com.norbenor.utils;

import android.content.Context;
import android.widget.Toast;

public class YToast {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 数字按文本显示（UserCenterActivity 传入的是 hashCode，不是字符串资源 id） */
    public static void shortToast(Context context, int value) {
        shortToast(context, String.valueOf(value));
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
