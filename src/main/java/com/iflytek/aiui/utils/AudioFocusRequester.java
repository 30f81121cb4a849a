/*
 * Gets the system AudioManager from the given context and then either requests or abandons audio
 * focus for one listener. Any exception along the way becomes a false result.
 */
package com.iflytek.aiui.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusRequester {

    public static boolean requestFocus(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The status returned by requestAudioFocus is not checked, so true means only that no
            // exception was thrown, not that focus was granted.
            audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        } catch (Exception ex) {

            return false;
        }
        return true;
    }

    public static boolean abandonFocus(Context context, AudioManager.OnAudioFocusChangeListener afChangeListener) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Passing the same listener object used in requestFocus is what links this release to
            // that request.
            audioManager.abandonAudioFocus(afChangeListener);

        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
