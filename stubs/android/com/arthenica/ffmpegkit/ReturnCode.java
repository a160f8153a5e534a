// Stand-in for ffmpeg-kit's ReturnCode (com.arthenica.ffmpegkit): the exit code of the ffmpeg process.
package com.arthenica.ffmpegkit;

public class ReturnCode {
    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    /** True when ffmpeg exited with 0; a session that never ran has no return code. */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
