package com.cc1.dashcam.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.cc1.dashcam.R;

public class RowVideoBindingImpl extends RowVideoBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each id maps to a slot in the array that mapBindings fills. The constructor below reads
        // slot 4 as imgSelected, 1 as thumbnail, 2 as txtLoading and 3 as txtName.
        sViewsWithIds.put(R.id.thumbnail, 1);
        sViewsWithIds.put(R.id.txtLoading, 2);
        sViewsWithIds.put(R.id.txtName, 3);
        sViewsWithIds.put(R.id.imgSelected, 4);
    }

    public RowVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array holds 5 entries, one more than the highest slot above, so slot 4 is in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private RowVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[4], (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        // The root's tag is cleared before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted; returning false tells the caller the id is unknown here.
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
