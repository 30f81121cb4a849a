/*
 * Callback that receives the file path reported by a camera capture.
 */
package com.norbenor.imageselect;

public interface CameraCallBack {
    void onCameraOK(String path);
}
