package com.cc1.dashcam.model.retrofit;

import com.cc1.dashcam.model.utils.Log;

/**
 * Result of a REST call run by {@link RestCall}. Written in Java so that overrides may take the
 * message as String or String?, as the callers do.
 */
public interface OnCallExecuted<T> {

    void onResponse(T response);

    /**
     * Any failure other than 401/403: an error status or no response at all.
     */
    default void onError(String error) {
        // This default only logs, so a caller that does not override it sees no other sign of the
        // failure.
        Log.INSTANCE.e("OnCallExecuted", "REST call failed: " + error);
    }

    /**
     * 401/403: the credentials or the saved access token were refused. Handled as an error unless
     * overridden.
     */
    default void onAuthError(String response) {
        // Forwards to onError, so an overriding onError also receives auth failures.
        onError(response);
    }
}
