// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging): a push message's data and
// the time it was sent.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final long sentTime;

    public RemoteMessage(Map<String, String> data, long sentTime) {
        this.data = data;
        this.sentTime = sentTime;
    }

    public RemoteMessage(Map<String, String> data) {
        this(data, System.currentTimeMillis());
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Milliseconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }
}
