package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.cc1.dashcam.listeners.ClickHandler;
import com.cc1.dashcam.viewmodel.HealthCheckViewModel;
import com.cc1.dashcam.views.widget.ProgressWidget;

/**
 * Binding of activity_health_check.xml: the views the code reads and the variables it sets.
 */
public abstract class ActivityHealthCheckBinding extends ViewDataBinding {
    public final TextView batteryLevelStatus;
    public final TextView dataConnectionStatus;
    public final TextView dateTimeStatus;
    public final TextView filePathStatus;
    public final TextView firmwareStatus;
    public final TextView gprsStrengthStatus;
    public final Button healthCheckReload;
    public final TextView isRecordingStatus;
    public final TextView latitudeStatus;
    public final ProgressWidget loading;
    public final TextView longitudeStatus;
    public final TextView sdCardStatus;
    public final TextView simNumberStatus;
    public final TextView timeZoneStatus;
    /**
     * Set only through setHandler and setModel, so the getters return null until then.
     */
    protected ClickHandler mHandler;
    protected HealthCheckViewModel mModel;

    /**
     * Views arrive in field-name order, not slot order; the subclass maps each slot to its
     * parameter.
     */
    protected ActivityHealthCheckBinding(Object bindingComponent, View root, int localFieldCount, TextView batteryLevelStatus, TextView dataConnectionStatus, TextView dateTimeStatus, TextView filePathStatus, TextView firmwareStatus, TextView gprsStrengthStatus, Button healthCheckReload, TextView isRecordingStatus, TextView latitudeStatus, ProgressWidget loading, TextView longitudeStatus, TextView sdCardStatus, TextView simNumberStatus, TextView timeZoneStatus) {
        // localFieldCount is the number of observed values; the subclass passes 0, so none are
        // observed.
        super(bindingComponent, root, localFieldCount);
        this.batteryLevelStatus = batteryLevelStatus;
        this.dataConnectionStatus = dataConnectionStatus;
        this.dateTimeStatus = dateTimeStatus;
        this.filePathStatus = filePathStatus;
        this.firmwareStatus = firmwareStatus;
        this.gprsStrengthStatus = gprsStrengthStatus;
        this.healthCheckReload = healthCheckReload;
        this.isRecordingStatus = isRecordingStatus;
        this.latitudeStatus = latitudeStatus;
        this.loading = loading;
        this.longitudeStatus = longitudeStatus;
        this.sdCardStatus = sdCardStatus;
        this.simNumberStatus = simNumberStatus;
        this.timeZoneStatus = timeZoneStatus;
    }

    /**
     * Whether a new value reaches the views is left to the subclass.
     */
    public abstract void setHandler(ClickHandler handler);

    public ClickHandler getHandler() {
        return mHandler;
    }

    public abstract void setModel(HealthCheckViewModel model);

    public HealthCheckViewModel getModel() {
        return mModel;
    }
}
