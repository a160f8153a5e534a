/*
 * Stands in for org.webrtc.CapturerObserver of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here): what a capturer reports to its video source.
 */
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
