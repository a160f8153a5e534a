/*
 * Stands in for org.webrtc.SurfaceViewRenderer of the WebRTC media engine (stream-webrtc-android,
 * whose native code cannot load here). A plain Android View that shows one colour for its state:
 * blue-grey once initialised and waiting for video, green once a track has delivered a frame,
 * black once released.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {

    private static final int WAITING = 0xFF37474F;
    private static final int RECEIVING = 0xFF2E7D32;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RendererCommon.RendererEvents rendererEvents;
    private volatile boolean initialized;
    private volatile boolean frameShown;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * sharedContext is ignored here; WebRTC's renderer draws with an EGL context shared from it.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        initialized = true;
        frameShown = false;
        setBackgroundColor(WAITING);
    }

    public void setEnableHardwareScaler(boolean enabled) {
        // One colour fills the View at any size: there is no video buffer to scale.
    }

    public void release() {
        initialized = false;
        setBackgroundColor(Color.BLACK);
    }

    /** Frames come on the capturer's or connection's thread; the View changes on the main thread. */
    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized || frameShown) {
            return;
        }
        frameShown = true;
        mainHandler.post(() -> {
            if (initialized) {
                setBackgroundColor(RECEIVING);
                if (rendererEvents != null) {
                    rendererEvents.onFirstFrameRendered();
                }
            }
        });
    }
}
