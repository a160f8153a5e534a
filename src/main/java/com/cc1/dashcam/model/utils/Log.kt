/*
 * Sends app log messages to logcat and, when allowed, to Loggly. Debug calls decide on each call
 * from the build environment and a stored flag. Error calls always go to both outputs.
 */
package com.cc1.dashcam.model.utils

import android.content.SharedPreferences
import com.cc1.dashcam.AppFlavour
import com.cc1.dashcam.model.Loggly
import com.cc1.dashcam.model.preferences.SharedPrefsHelper

object Log {

    private const val ENVIRONMENT_DEV = "dev"

    /**
     * Reads the LOG_PRIORITY_HIGH preference on every call. A missing preferences object or any
     * exception gives false, so this check never makes logging fail.
     */
    private fun isLogPriorityHighEnabled(): Boolean {
        return try {
            SharedPrefsHelper.sharedPreferences?.getBoolean("LOG_PRIORITY_HIGH", false) ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Goes to Loggly and logcat when the environment is dev, the priority equals
     * Constants.PRIORITY_HIGH, or the stored flag is set. Otherwise only Constants.PRIORITY_LOW
     * reaches logcat, and any other priority is dropped.
     */
    fun d(className: String, message: String, priority: Int) {
        val highPriority = isLogPriorityHighEnabled()

        val isDebugEnabledInNonLive = AppFlavour.environment == ENVIRONMENT_DEV

        // priority 5 is always sent to Loggly, priority 1 only goes to logcat
        if (isDebugEnabledInNonLive || priority == Constants.PRIORITY_HIGH || highPriority) {
            Loggly.d(
                className,
                message
            )
            android.util.Log.d(className, message)
        } else if (priority == Constants.PRIORITY_LOW) {
            android.util.Log.d(className, message)
        }
    }

    fun e(className: String, message: String) {
        Loggly.e(
            className,
            message
        )
        android.util.Log.e(className, message)
    }
}
