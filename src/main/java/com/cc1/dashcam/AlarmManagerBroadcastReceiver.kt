/*
 * Restarts upload work when an alarm broadcast with action uk.ac.shef.oak.restarter arrives. If
 * the device is logged in, UploadService is started as a foreground service; any other action or a
 * null intent is ignored.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.services.UploadService

class AlarmManagerBroadcastReceiver : BroadcastReceiver() {

    private val TAG: String = AlarmManagerBroadcastReceiver::class.java.name

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "== : received alarm on AlarmManagerBroadcastReceiver", 1)
        if (intent != null && intent.action == "uk.ac.shef.oak.restarter") {
            // Only start service if device is logged in
            if (SharedPrefsHelper.isLoggedIn(context)) {
                context?.let {
                    it.startForegroundService(getIntent(it))
                }
            }
        }
    }

    /**
     * Builds the explicit intent that targets UploadService in this app.
     */
    fun getIntent(context: Context): Intent {
        return Intent(context, UploadService::class.java)
    }
}
