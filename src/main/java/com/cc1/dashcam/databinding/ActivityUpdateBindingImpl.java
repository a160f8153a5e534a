package com.cc1.dashcam.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.cc1.dashcam.R;

public class ActivityUpdateBindingImpl extends ActivityUpdateBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 and 2 are used and slot 0 is the root, so the array needs 3 slots.
        sViewsWithIds.put(R.id.txtVersion, 1);
        sViewsWithIds.put(R.id.btnUpdate, 2);
    }

    public ActivityUpdateBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityUpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // btnUpdate is slot 2 and txtVersion is slot 1; swapping them breaks the casts.
        super(bindingComponent, root, 0, (Button) bindings[2], (TextView) bindings[1]);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
