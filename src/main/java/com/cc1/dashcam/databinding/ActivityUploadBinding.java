package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.cc1.dashcam.listeners.ClickHandler;

/**
 * Binding of activity_upload.xml: the views the code reads and the variables it sets.
 */
public abstract class ActivityUploadBinding extends ViewDataBinding {
    public final Button btnCommand;
    public final Button btnHighAccuracy;
    public final Button btnNativePermission;
    public final Button btnSettings;
    public final Button btnUpdate;
    public final Button btnVideos;
    public final TextView txtVersionNumber;
    /**
     * Null until setHandler; all six buttons use it.
     */
    protected ClickHandler mHandler;

    /**
     * Parameters follow field-name order; the subclass picks each one from its slot.
     */
    protected ActivityUploadBinding(Object bindingComponent, View root, int localFieldCount, Button btnCommand, Button btnHighAccuracy, Button btnNativePermission, Button btnSettings, Button btnUpdate, Button btnVideos, TextView txtVersionNumber) {
        super(bindingComponent, root, localFieldCount);
        this.btnCommand = btnCommand;
        this.btnHighAccuracy = btnHighAccuracy;
        this.btnNativePermission = btnNativePermission;
        this.btnSettings = btnSettings;
        this.btnUpdate = btnUpdate;
        this.btnVideos = btnVideos;
        this.txtVersionNumber = txtVersionNumber;
    }

    public abstract void setHandler(ClickHandler handler);

    public ClickHandler getHandler() {
        return mHandler;
    }
}
