// Stand-in for ffmpeg-kit's SessionState (com.arthenica.ffmpegkit): where one ffmpeg run stands.
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
