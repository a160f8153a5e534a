/*
 * Stands in for org.webrtc.RTCStatsReport of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): the stats of a PeerConnection by id.
 */
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {

    private final Map<String, RTCStats> stats;

    RTCStatsReport(Map<String, RTCStats> stats) {
        this.stats = stats;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
