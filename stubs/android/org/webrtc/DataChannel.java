/*
 * Stands in for org.webrtc.DataChannel of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): a labelled channel of its PeerConnection, open once the
 * connection is, whose messages travel over the connection's socket.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    /**
     * Empty in this stub, unlike WebRTC's, whose ordered and retransmit fields configure the
     * channel.
     */
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSED }

    private final String label;
    private final PeerConnection connection;
    volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(String label, PeerConnection connection) {
        this.label = label;
        this.connection = connection;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        return connection.send(this, buffer);
    }

    void changeState(State newState) {
        state = newState;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    void deliver(Buffer buffer) {
        if (observer != null) {
            observer.onMessage(buffer);
        }
    }
}
