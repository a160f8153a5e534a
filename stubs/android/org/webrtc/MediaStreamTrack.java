/*
 * Stands in for org.webrtc.MediaStreamTrack of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here): a track's id, enabled flag and live/ended state.
 */
package org.webrtc;

public abstract class MediaStreamTrack {

    public enum State { LIVE, ENDED }

    private final String id;
    private volatile boolean enabled = true;
    volatile State state = State.LIVE;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public State state() {
        return state;
    }
}
