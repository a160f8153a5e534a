/*
 * Stands in for org.webrtc.VideoCapturer of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here).
 */
package org.webrtc;

import android.content.Context;

/**
 * Unlike WebRTC, this stub lacks changeCaptureFormat, dispose and isScreencast.
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                    CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;
}
