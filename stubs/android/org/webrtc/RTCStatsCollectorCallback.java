/*
 * Stands in for org.webrtc.RTCStatsCollectorCallback of the WebRTC media engine
 * (stream-webrtc-android, whose native code cannot load here).
 */
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
