/*
 * Stands in for org.webrtc.MediaConstraints of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here): the mandatory key/value pairs, e.g. OfferToReceiveVideo.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * WebRTC's also has an optional list.
     */
    public final List<KeyValuePair> mandatory = new ArrayList<KeyValuePair>();
}
