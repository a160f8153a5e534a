/*
 * Stands in for org.webrtc.EglBase of the WebRTC media engine (stream-webrtc-android, whose native
 * code cannot load here). Nothing is drawn with EGL here: the context is only passed along.
 */
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        // Holds no EGL display or surface, so there is nothing to free.
    }
}
