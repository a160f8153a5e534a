/*
 * Stands in for org.webrtc.CameraEnumerator of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here).
 */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
