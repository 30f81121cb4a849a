/*
 * Listener contract reporting progress figures or an IOException to its implementer.
 */
package com.norbenor.net;

import java.io.IOException;

public interface ProgressListener {
    void onError(IOException error);

    void onProgress(int current, long total, long status);
}
