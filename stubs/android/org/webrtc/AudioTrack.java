/*
 * Stands in for org.webrtc.AudioTrack of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here). No sound is recorded or played here.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}
