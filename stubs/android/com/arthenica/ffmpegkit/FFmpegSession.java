// Stand-in for ffmpeg-kit's FFmpegSession (com.arthenica.ffmpegkit): one run of Debian's ffmpeg
// with the arguments given, reporting what the process did.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegSession {
    private final String[] arguments;
    private final StringBuffer output = new StringBuffer();
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;
    private volatile long duration;
    private Process process;
    private boolean cancelled;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    void run(FFmpegKit.LogCallback logCallback) {
        long start = System.currentTimeMillis();
        state = SessionState.RUNNING;
        try {
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.addAll(Arrays.asList(arguments));
            Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
            synchronized (this) {
                process = started;
                if (cancelled) started.toHandle().destroy();
            }
            started.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    if (logCallback != null) logCallback.apply(new FFmpegKit.Log(line));
                }
            }
            returnCode = new ReturnCode(started.waitFor());
            duration = System.currentTimeMillis() - start;
            state = SessionState.COMPLETED;
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            failStackTrace = trace.toString();
            duration = System.currentTimeMillis() - start;
            state = SessionState.FAILED;
        }
    }

    /** Asks ffmpeg to stop (SIGTERM); it ends with its own return code and output. */
    synchronized void cancel() {
        cancelled = true;
        if (process != null) process.toHandle().destroy();
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Milliseconds the run took. */
    public long getDuration() {
        return duration;
    }

    /** Everything ffmpeg printed. */
    public String getOutput() {
        return output.toString();
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
