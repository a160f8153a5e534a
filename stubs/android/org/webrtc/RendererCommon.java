/*
 * Stands in for org.webrtc.RendererCommon of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): what a renderer tells of its first frame.
 */
package org.webrtc;

public class RendererCommon {

    /**
     * Unlike WebRTC, this stub has no onFrameResolutionChanged event.
     */
    public interface RendererEvents {
        void onFirstFrameRendered();
    }
}
