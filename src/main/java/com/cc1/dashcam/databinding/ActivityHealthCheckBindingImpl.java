package com.cc1.dashcam.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.cc1.dashcam.BR;
import com.cc1.dashcam.R;
import com.cc1.dashcam.listeners.ClickHandler;
import com.cc1.dashcam.viewmodel.HealthCheckViewModel;
import com.cc1.dashcam.views.widget.ProgressWidget;

public class ActivityHealthCheckBindingImpl extends ActivityHealthCheckBinding {
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root, so ids take 1 to
     * 14.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.filePathStatus, 1);
        sViewsWithIds.put(R.id.sdCardStatus, 2);
        sViewsWithIds.put(R.id.gprsStrengthStatus, 3);
        sViewsWithIds.put(R.id.simNumberStatus, 4);
        sViewsWithIds.put(R.id.batteryLevelStatus, 5);
        sViewsWithIds.put(R.id.dataConnectionStatus, 6);
        sViewsWithIds.put(R.id.isRecordingStatus, 7);
        sViewsWithIds.put(R.id.latitudeStatus, 8);
        sViewsWithIds.put(R.id.longitudeStatus, 9);
        sViewsWithIds.put(R.id.dateTimeStatus, 10);
        sViewsWithIds.put(R.id.timeZoneStatus, 11);
        sViewsWithIds.put(R.id.firmwareStatus, 12);
        sViewsWithIds.put(R.id.healthCheckReload, 13);
        sViewsWithIds.put(R.id.loading, 14);
    }

    public ActivityHealthCheckBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 15 slots: the root plus the 14 views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    private ActivityHealthCheckBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers must match sViewsWithIds or the wrong view is cast; for example, slot 5 is
        // batteryLevelStatus.
        super(bindingComponent, root, 0, (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[10], (TextView) bindings[1], (TextView) bindings[12], (TextView) bindings[3], (Button) bindings[13], (TextView) bindings[7], (TextView) bindings[8], (ProgressWidget) bindings[14], (TextView) bindings[9], (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[11]);
        // Clears the layout tag the mapper checked, before setRootTag marks the root as bound.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void setHandler(ClickHandler handler) {
        // Only stored. No view reads it here and no rebind is requested.
        mHandler = handler;
    }

    @Override
    public void setModel(HealthCheckViewModel model) {
        mModel = model;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.handler) {
            setHandler((ClickHandler) variable);
            return true;
        }
        if (variableId == BR.model) {
            setModel((HealthCheckViewModel) variable);
            return true;
        }
        // false tells the caller that the layout declares no such variable.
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
        // Nothing is observed, so no field change can need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
