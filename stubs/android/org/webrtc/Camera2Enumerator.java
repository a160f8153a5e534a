/*
 * Stands in for org.webrtc.Camera2Enumerator of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here). The cameras are those Android's CameraManager lists; its
 * capturer checks that its camera is there and sends one frame of the asked size when it starts
 * or switches, without opening the camera or reading pixels.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

public class Camera2Enumerator implements CameraEnumerator {

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera2Capturer(deviceName, eventsHandler);
    }

    private boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    private class Camera2Capturer implements CameraVideoCapturer {
        private final CameraEventsHandler eventsHandler;
        private volatile String cameraName;
        private Handler handler;
        private CapturerObserver observer;
        private int width;
        private int height;
        private volatile boolean capturing;

        Camera2Capturer(String cameraName, CameraEventsHandler eventsHandler) {
            this.cameraName = cameraName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                               CapturerObserver capturerObserver) {
            handler = surfaceTextureHelper.getHandler();
            observer = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            handler.post(this::open);
        }

        /** Runs on the helper's thread, as the camera's callbacks do. */
        private void open() {
            capturing = Arrays.asList(getDeviceNames()).contains(cameraName);
            if (observer != null) {
                observer.onCapturerStarted(capturing);
            }
            if (!capturing) {
                if (eventsHandler != null) {
                    eventsHandler.onCameraError("Camera " + cameraName + " is not present");
                }
            } else if (observer != null) {
                observer.onFrameCaptured(new VideoFrame(width, height, System.nanoTime()));
            }
        }

        @Override
        public void stopCapture() {
            if (capturing) {
                capturing = false;
                if (observer != null) {
                    observer.onCapturerStopped();
                }
            }
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            List<String> names = Arrays.asList(getDeviceNames());
            if (names.size() < 2) {
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchError("No camera to switch to");
                }
                return;
            }
            cameraName = names.get((names.indexOf(cameraName) + 1) % names.size());
            if (capturing) {
                handler.post(this::open);
            }
            if (switchEventsHandler != null) {
                // Reported before the posted open checks the new camera; WebRTC reports it only
                // once the new camera's session has started.
                switchEventsHandler.onCameraSwitchDone(isFrontFacing(cameraName));
            }
        }

        @Override
        public String toString() {
            return "Camera2Capturer(camera " + cameraName + ")";
        }
    }
}
