/*
 * Stands in for org.webrtc.VideoSource of the WebRTC media engine (stream-webrtc-android, whose
 * native code cannot load here): takes a capturer's frames and hands them to its tracks.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {

    final List<VideoTrack> tracks = new CopyOnWriteArrayList<VideoTrack>();

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            // The tracks stay live either way; they simply get no frames from a failed camera.
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) {
                track.onFrame(frame);
            }
        }
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        for (VideoTrack track : tracks) {
            track.state = MediaStreamTrack.State.ENDED;
        }
        tracks.clear();
    }
}
