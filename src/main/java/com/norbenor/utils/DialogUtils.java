/*
 * Shows and dismisses one shared progress dialog held in a static field.
 */
package com.norbenor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** 全局唯一的等待框 */
public class DialogUtils {
    private static ProgressDialog waitDialog;

    public static void showWaitDialog(Context context) {
        showWaitDialog(context, "加载中...");
    }

    public static void showWaitDialog(Context context, String msg) {
        // Closes any previous dialog first, so at most one is referenced and showing.
        dismissDialog();
        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(msg);
        // Outside touches don't close it; the back key is not blocked here.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

    public static boolean isShowWaitDialog() {
        return waitDialog != null && waitDialog.isShowing();
    }

    public static void dismissDialog() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            // Clearing the field releases the dialog and the Context it holds.
            waitDialog = null;
        }
    }
}
