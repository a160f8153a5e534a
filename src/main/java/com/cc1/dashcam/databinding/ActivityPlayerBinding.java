package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.VideoView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_player.xml: the views the code reads.
 */
public abstract class ActivityPlayerBinding extends ViewDataBinding {
    public final VideoView videoView;

    /**
     * Only the video view is exposed; the layout declares no variables.
     */
    protected ActivityPlayerBinding(Object bindingComponent, View root, int localFieldCount, VideoView videoView) {
        super(bindingComponent, root, localFieldCount);
        this.videoView = videoView;
    }
}
