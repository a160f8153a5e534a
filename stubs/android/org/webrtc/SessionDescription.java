/*
 * Stands in for org.webrtc.SessionDescription of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here): an offer or answer and its SDP text.
 */
package org.webrtc;

public class SessionDescription {

    /**
     * This stub lacks WebRTC's PRANSWER and ROLLBACK types.
     */
    public enum Type { OFFER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
