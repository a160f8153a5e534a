package com.cc1.dashcam.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import com.cc1.dashcam.BR;
import com.cc1.dashcam.R;
import com.cc1.dashcam.listeners.ClickHandler;
import com.cc1.dashcam.viewmodel.LoginViewModel;
import com.cc1.dashcam.views.adapters.BindingAdapters;
import com.cc1.dashcam.views.widget.ProgressWidget;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only views without expressions are found by id. Slots 1 to 3 (username, password,
        // btnLogin) are found by their binding tags.
        sViewsWithIds.put(R.id.settingsIcon, 4);
        sViewsWithIds.put(R.id.loading, 5);
    }

    private boolean mDirty;

    public ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 slots: the root plus five views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed values: slot 0 holds usernameError and slot 1 holds passwordError.
        super(bindingComponent, root, 2, (Button) bindings[3], (ProgressWidget) bindings[5], (EditText) bindings[2], (ImageView) bindings[4], (EditText) bindings[1]);
        root.setTag(null);
        // Binding tags are cleared once the views are mapped.
        username.setTag(null);
        password.setTag(null);
        btnLogin.setTag(null);
        // The watchers are added once and read mModel on each change, so a model set later is
        // still fed.
        username.addTextChangedListener(new ModelFeed(true));
        password.addTextChangedListener(new ModelFeed(false));
        setRootTag(root);
        // Marks everything dirty so the first bind sets the click listener and the error messages.
        invalidateAll();
    }

    @Override
    public void setHandler(ClickHandler handler) {
        mHandler = handler;
        // Every read and write of mDirty holds this lock.
        synchronized (this) {
            mDirty = true;
        }
        notifyPropertyChanged(BR.handler);
        // Views change only in executeBindings, which requestRebind schedules.
        super.requestRebind();
    }

    @Override
    public void setModel(LoginViewModel model) {
        mModel = model;
        synchronized (this) {
            mDirty = true;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.handler) {
            setHandler((ClickHandler) variable);
            return true;
        }
        if (variableId == BR.model) {
            setModel((LoginViewModel) variable);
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
        // A LiveData change reports BR._all; other ids are ignored.
        if (fieldId != BR._all) return false;
        synchronized (this) {
            mDirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the variables are read, so a change made during binding marks the
            // binding dirty again.
            mDirty = false;
        }
        // A null handler clears the button's click listener.
        View.OnClickListener listener = mHandler == null ? null : mHandler::onClick;
        LiveData<String> usernameError = mModel == null ? null : mModel.getUsernameError();
        LiveData<String> passwordError = mModel == null ? null : mModel.getPasswordError();
        // Registering a new LiveData drops the observer on the old one, and null clears the slot.
        updateLiveDataRegistration(0, usernameError);
        updateLiveDataRegistration(1, passwordError);
        // A null model or a null LiveData passes null as the message.
        BindingAdapters.Companion.setErrorMessage(username, usernameError == null ? null : usernameError.getValue());
        BindingAdapters.Companion.setErrorMessage(password, passwordError == null ? null : passwordError.getValue());
        btnLogin.setOnClickListener(listener);
    }

    /** Hands each change of a login field to the model, as the layout's text-changed expressions do. */
    private class ModelFeed implements TextWatcher {
        private final boolean isUsername;

        ModelFeed(boolean isUsername) {
            this.isUsername = isUsername;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Edits made before a model is set are not replayed to it later.
            if (mModel == null) return;
            if (isUsername) mModel.getUsername(s.toString());
            else mModel.getPassword(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
