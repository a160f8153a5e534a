/*
 * Stands in for org.webrtc.CameraVideoCapturer of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here): a capturer that can move to the next camera.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
