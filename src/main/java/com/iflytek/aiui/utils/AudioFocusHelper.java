/*
 * Gates audio-focus requests and releases behind a caller flag and a minimum platform level,
 * handing the real work to AudioFocusRequester. If either check fails, the call does nothing and
 * returns false.
 */
package com.iflytek.aiui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {

    public static int minSdk = 9;

    public static boolean requestFocusIfSupported(Context context, Boolean focus, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        // Unboxes focus, so a null Boolean throws NullPointerException instead of returning false.
        if (focus) {
            if(Build.VERSION.SDK_INT >= AudioFocusHelper.minSdk){
                return AudioFocusRequester.requestFocus(context, afChangeListener);
            }
        }
        return false;
    }

    public static boolean abandonFocusIfSupported(Context context, Boolean focus, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        if (focus) {
            if(Build.VERSION.SDK_INT >= AudioFocusHelper.minSdk){
                return AudioFocusRequester.abandonFocus(context, afChangeListener);
            }
        }
        return false;
    }

}
