/*
 * Stands in for org.webrtc.VideoFrame of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): a frame's size and time, without pixels.
 */
package org.webrtc;

/**
 * This stub has no rotation, retain or release, unlike WebRTC's VideoFrame.
 */
public class VideoFrame {

    private final int width;
    private final int height;
    private final long timestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        this.width = width;
        this.height = height;
        this.timestampNs = timestampNs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
