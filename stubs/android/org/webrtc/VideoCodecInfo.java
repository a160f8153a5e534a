/*
 * Stands in for org.webrtc.VideoCodecInfo of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): a codec name, as the SDP rtpmap lines carry it.
 */
package org.webrtc;

/**
 * Unlike WebRTC, this stub carries no codec parameters.
 */
public class VideoCodecInfo {

    public final String name;

    public VideoCodecInfo(String name) {
        this.name = name;
    }
}
