package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_update.xml: the views the code reads.
 */
public abstract class ActivityUpdateBinding extends ViewDataBinding {
    public final Button btnUpdate;
    public final TextView txtVersion;

    /**
     * Views arrive in field-name order; the subclass feeds them from slots 2 and 1.
     */
    protected ActivityUpdateBinding(Object bindingComponent, View root, int localFieldCount, Button btnUpdate, TextView txtVersion) {
        super(bindingComponent, root, localFieldCount);
        this.btnUpdate = btnUpdate;
        this.txtVersion = txtVersion;
    }
}
