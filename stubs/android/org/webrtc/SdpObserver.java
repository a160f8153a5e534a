/*
 * Stands in for org.webrtc.SdpObserver of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): the outcome of creating or setting an offer or answer.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
