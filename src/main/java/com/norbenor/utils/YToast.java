/*
 * Shows Toast messages in short or long duration; each call creates and shows a new Toast at once.
 */
package com.norbenor.utils;

import android.content.Context;
import android.widget.Toast;

public class YToast {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
