// Stand-in for ffmpeg-kit's FFmpegKit (com.arthenica.ffmpegkit, not served): runs Debian's ffmpeg
// with the same arguments in a separate process per session.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FFmpegKit {
    private static final int SESSION_HISTORY = 10;
    private static final List<FFmpegSession> sessions = new ArrayList<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ffmpeg-session");
        thread.setDaemon(true);
        return thread;
    });

    private FFmpegKit() {
    }

    public interface CompleteCallback {
        void apply(FFmpegSession session);
    }

    public interface LogCallback {
        void apply(Log log);
    }

    public interface StatisticsCallback {
        void apply(Statistics statistics);
    }

    /** One line ffmpeg printed. */
    public static final class Log {
        private final String message;

        Log(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** ffmpeg's progress; the callers read none of it, so none is passed on. */
    public static final class Statistics {
    }

    /** Starts ffmpeg on a worker thread; the callbacks run on that thread. */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, CompleteCallback completeCallback,
            LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments);
        synchronized (sessions) {
            sessions.add(session);
            // Keeps a short history: the oldest finished sessions are dropped.
            Iterator<FFmpegSession> it = sessions.iterator();
            while (sessions.size() > SESSION_HISTORY && it.hasNext()) {
                SessionState state = it.next().getState();
                if (state == SessionState.COMPLETED || state == SessionState.FAILED) it.remove();
            }
        }
        executor.execute(() -> {
            session.run(logCallback);
            if (completeCallback != null) completeCallback.apply(session);
        });
        return session;
    }

    public static List<FFmpegSession> listSessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    /** Stops every running ffmpeg process. */
    public static void cancel() {
        for (FFmpegSession session : listSessions()) session.cancel();
    }
}
