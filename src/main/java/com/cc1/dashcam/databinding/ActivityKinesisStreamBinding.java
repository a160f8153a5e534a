package com.cc1.dashcam.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_kinesis_stream.xml: the views the code reads.
 */
public abstract class ActivityKinesisStreamBinding extends ViewDataBinding {

    /**
     * Exposes no views or variables; only the root is bound.
     */
    protected ActivityKinesisStreamBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
