/*
 * Stands in for org.webrtc.DefaultVideoDecoderFactory of the WebRTC media engine
 * (stream-webrtc-android, whose native code cannot load here). No video is decoded here.
 */
package org.webrtc;

public class DefaultVideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
