/*
 * Stands in for org.webrtc.VideoSink of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): what a video track hands its frames to.
 */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
