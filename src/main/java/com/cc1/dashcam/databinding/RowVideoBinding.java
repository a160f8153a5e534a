package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of row_video.xml: the views the code reads.
 */
public abstract class RowVideoBinding extends ViewDataBinding {
    public final ImageView imgSelected;
    public final ImageView thumbnail;
    public final TextView txtLoading;
    public final TextView txtName;

    /**
     * Called only by RowVideoBindingImpl, which passes the four views it finds by id in the
     * inflated row, with a localFieldCount of 0.
     */
    protected RowVideoBinding(Object bindingComponent, View root, int localFieldCount, ImageView imgSelected, ImageView thumbnail, TextView txtLoading, TextView txtName) {
        super(bindingComponent, root, localFieldCount);
        this.imgSelected = imgSelected;
        this.thumbnail = thumbnail;
        this.txtLoading = txtLoading;
        this.txtName = txtName;
    }
}
