package com.cc1.dashcam.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.cc1.dashcam.BR;
import com.cc1.dashcam.R;
import com.cc1.dashcam.listeners.ClickHandler;

public class FragmentVideosBindingImpl extends FragmentVideosBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only recyclerView is found by id. btnMove and btnUpload, in slots 1 and 2, are found by
        // their binding tags.
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    private boolean mDirty;

    public FragmentVideosBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 4 slots: the root, two buttons and recyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[1], (Button) bindings[2], (RecyclerView) bindings[3]);
        root.setTag(null);
        btnMove.setTag(null);
        btnUpload.setTag(null);
        setRootTag(root);
        // The first bind sets both click listeners.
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
        if (fieldId != BR._all) return false;
        synchronized (this) {
            mDirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before mHandler is read, so a setHandler call during binding schedules
            // another pass.
            mDirty = false;
        }
        // A null handler leaves both buttons with no click listener.
        View.OnClickListener listener = mHandler == null ? null : mHandler::onClick;
        btnMove.setOnClickListener(listener);
        btnUpload.setOnClickListener(listener);
    }
}
