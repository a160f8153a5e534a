/*
 * Stands in for org.webrtc.VideoTrack of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): passes its source's frames to its sinks while enabled.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<VideoSink>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        if (source != null) {
            source.tracks.add(this);
        }
    }

    public void addSink(VideoSink sink) {
        // A null sink is ignored here; WebRTC throws IllegalArgumentException.
        if (sink != null) {
            sinks.add(sink);
        }
    }

    void onFrame(VideoFrame frame) {
        if (enabled() && state == State.LIVE) {
            for (VideoSink sink : sinks) {
                sink.onFrame(frame);
            }
        }
    }
}
