/*
 * Stands in for org.webrtc.PeerConnectionFactory of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here): makes the stand-in sources, tracks, streams and
 * PeerConnections, once initialize has been called.
 */
package org.webrtc;

import android.content.Context;
import android.util.Log;

import java.net.SocketException;

public class PeerConnectionFactory {

    private static volatile boolean initialized;

    private final VideoCodecInfo[] videoCodecs;

    public static class InitializationOptions {

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        private DefaultVideoEncoderFactory encoderFactory;

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
            // The decoder factory is ignored in this stub; WebRTC decodes received video with it.
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory(
                    encoderFactory == null ? new VideoCodecInfo[0] : encoderFactory.getSupportedCodecs());
        }
    }

    private PeerConnectionFactory(VideoCodecInfo[] videoCodecs) {
        this.videoCodecs = videoCodecs;
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // The source is dropped here, while a WebRTC audio track is built on it.
        return new AudioTrack(id);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /** Returns null when no socket can be opened, as WebRTC returns null when it cannot create one. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
                                               PeerConnection.Observer observer) {
        try {
            return new PeerConnection(rtcConfig, observer, videoCodecs);
        } catch (SocketException e) {
            Log.e("PeerConnectionFactory", "Cannot open the connection's socket", e);
            return null;
        }
    }
}
