/*
 * On connectivity or Wi-Fi state broadcasts, a logged-in online device resends a stored F_TOKEN to
 * the server and starts UploadService. The receiver keeps its context in a field so that the token
 * callback, which runs later, can delete the sent token from preferences.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

import com.cc1.dashcam.model.bean.VoidPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.services.UploadService

/**
 * Broadcast receiver for detect internet change
 */
class NetworkReceiver : BroadcastReceiver() {
    private var context: Context? = null
    private val TAG = NetworkReceiver::class.java.name

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "connection NetworkReceiver broadcast called", 1)
        this.context = context
        // A null intent or action ends handling here, and the check below ignores any other
        // action.
        val action = intent?.action ?: return

        if (action == ConnectivityManager.CONNECTIVITY_ACTION ||
            action == WifiManager.WIFI_STATE_CHANGED_ACTION ||
            action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
            // Both online and logged in are required. The token update is asynchronous, so
            // UploadService starts without waiting for it.
            if (NetworkUtils.isOnline(context!!) && SharedPrefsHelper.isLoggedIn(context)) {
                Log.d(TAG, "inside this method to start upload service", 1)
                updateTokenToServer()
                context.startService(Intent(context, UploadService::class.java))
            }
        }
    }

    private fun updateTokenToServer() {
        // The token is sent only when one is stored and MASTER_ID is set.
        if(SharedPrefsHelper.getInstance(context!!)!!.has("F_TOKEN") && !Utilities.isEmpty(SharedPrefsHelper.getInstance(context!!)!!.get("MASTER_ID", ""))) {
            val loginRepository = LoginRepository()
            loginRepository.updateToken(SharedPrefsHelper.getInstance(context!!)!!["F_TOKEN", ""], tokenData)
        }
    }

    /**
     * Deleting F_TOKEN once onResponse runs means later connectivity changes send nothing until a
     * new token is stored.
     */
    private val tokenData = object : OnCallExecuted<VoidPojo> {
        override fun onResponse(data: VoidPojo) {
            SharedPrefsHelper.getInstance(context!!)!!.delete("F_TOKEN")
        }
    }
}
