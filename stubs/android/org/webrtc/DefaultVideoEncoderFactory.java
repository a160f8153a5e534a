/*
 * Stands in for org.webrtc.DefaultVideoEncoderFactory of the WebRTC media engine
 * (stream-webrtc-android, whose native code cannot load here). There is no hardware encoder here,
 * so the flags change nothing: it names the software codecs, which the stand-in PeerConnection
 * offers and accepts in its SDP.
 */
package org.webrtc;

public class DefaultVideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
    }

    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[] {
                new VideoCodecInfo("VP8"), new VideoCodecInfo("VP9"), new VideoCodecInfo("H264")};
    }
}
