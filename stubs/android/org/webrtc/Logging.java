/*
 * Stands in for org.webrtc.Logging of the WebRTC media engine (stream-webrtc-android, whose native
 * code cannot load here): the debug line goes to Android's log.
 */
package org.webrtc;

import android.util.Log;

public class Logging {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
