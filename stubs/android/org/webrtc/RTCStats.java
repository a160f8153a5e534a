/*
 * Stands in for org.webrtc.RTCStats of the WebRTC media engine (stream-webrtc-android, whose native
 * code cannot load here): one named set of figures of a PeerConnection.
 */
package org.webrtc;

import java.util.Map;

/**
 * Unlike WebRTC's RTCStats, this stub has no getters for its fields.
 */
public class RTCStats {

    private final long timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    RTCStats(long timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", type: " + type + ", id: " + id + ", " + members + " }";
    }
}
