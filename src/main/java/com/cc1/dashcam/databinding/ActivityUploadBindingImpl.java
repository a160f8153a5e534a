package com.cc1.dashcam.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.cc1.dashcam.BR;
import com.cc1.dashcam.R;
import com.cc1.dashcam.listeners.ClickHandler;

public class ActivityUploadBindingImpl extends ActivityUploadBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only txtVersionNumber is found by id. The six buttons in slots 1 to 6 are found by their
        // binding tags.
        sViewsWithIds.put(R.id.txtVersionNumber, 7);
    }

    private boolean mDirty;

    public ActivityUploadBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 8 slots: the root, six buttons, and txtVersionNumber.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ActivityUploadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order; for example, btnNativePermission is slot 1 but
        // the third parameter.
        super(bindingComponent, root, 0, (Button) bindings[2], (Button) bindings[4], (Button) bindings[1], (Button) bindings[3], (Button) bindings[6], (Button) bindings[5], (TextView) bindings[7]);
        root.setTag(null);
        btnNativePermission.setTag(null);
        btnCommand.setTag(null);
        btnSettings.setTag(null);
        btnHighAccuracy.setTag(null);
        btnVideos.setTag(null);
        btnUpdate.setTag(null);
        setRootTag(root);
        // The first bind sets the click listeners.
        invalidateAll();
    }

    @Override
    public void setHandler(ClickHandler handler) {
        mHandler = handler;
        synchronized (this) {
            mDirty = true;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.handler) {
            setHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed values, only a whole-object change reaches this.
        if (fieldId != BR._all) return false;
        synchronized (this) {
            mDirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirty = false;
        }
        // One listener serves all six buttons, and the handler receives the clicked view. A null
        // handler clears every listener.
        View.OnClickListener listener = mHandler == null ? null : mHandler::onClick;
        btnNativePermission.setOnClickListener(listener);
        btnCommand.setOnClickListener(listener);
        btnSettings.setOnClickListener(listener);
        btnHighAccuracy.setOnClickListener(listener);
        btnVideos.setOnClickListener(listener);
        btnUpdate.setOnClickListener(listener);
    }
}
