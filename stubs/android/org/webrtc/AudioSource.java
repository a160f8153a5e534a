/*
 * Stands in for org.webrtc.AudioSource of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here). The microphone is not opened here.
 */
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }
}
