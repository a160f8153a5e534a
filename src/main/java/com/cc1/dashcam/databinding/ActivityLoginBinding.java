package com.cc1.dashcam.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.databinding.ViewDataBinding;
import com.cc1.dashcam.listeners.ClickHandler;
import com.cc1.dashcam.viewmodel.LoginViewModel;
import com.cc1.dashcam.views.widget.ProgressWidget;

/**
 * Binding of activity_login.xml: the views the code reads and the variables it sets.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    public final Button btnLogin;
    public final ProgressWidget loading;
    public final EditText password;
    public final ImageView settingsIcon;
    public final EditText username;
    /**
     * Null until set; the subclass reads both when it binds.
     */
    protected ClickHandler mHandler;
    protected LoginViewModel mModel;

    /**
     * Views arrive in field-name order; the subclass maps each one from its slot.
     */
    protected ActivityLoginBinding(Object bindingComponent, View root, int localFieldCount, Button btnLogin, ProgressWidget loading, EditText password, ImageView settingsIcon, EditText username) {
        super(bindingComponent, root, localFieldCount);
        this.btnLogin = btnLogin;
        this.loading = loading;
        this.password = password;
        this.settingsIcon = settingsIcon;
        this.username = username;
    }

    public abstract void setHandler(ClickHandler handler);

    public ClickHandler getHandler() {
        return mHandler;
    }

    public abstract void setModel(LoginViewModel model);

    public LoginViewModel getModel() {
        return mModel;
    }
}
