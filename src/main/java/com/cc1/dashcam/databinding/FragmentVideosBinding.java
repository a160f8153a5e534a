package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cc1.dashcam.listeners.ClickHandler;

/**
 * Binding of fragment_videos.xml: the views the code reads and the variables it sets.
 */
public abstract class FragmentVideosBinding extends ViewDataBinding {
    public final Button btnMove;
    public final Button btnUpload;
    public final RecyclerView recyclerView;
    /**
     * Null until setHandler; both buttons use it.
     */
    protected ClickHandler mHandler;

    /**
     * Parameters follow field-name order; the subclass picks them from slots 1 to 3.
     */
    protected FragmentVideosBinding(Object bindingComponent, View root, int localFieldCount, Button btnMove, Button btnUpload, RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.btnMove = btnMove;
        this.btnUpload = btnUpload;
        this.recyclerView = recyclerView;
    }

    public abstract void setHandler(ClickHandler handler);

    public ClickHandler getHandler() {
        return mHandler;
    }
}
