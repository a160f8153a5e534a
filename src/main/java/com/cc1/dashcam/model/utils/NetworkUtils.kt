package com.cc1.dashcam.model.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * True when the active network is connected.
     */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        // A missing ConnectivityManager or no active network counts as offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
