/*
 * Starts UploadService, building its intent once per instance and reusing it on later launches.
 */
package com.cc1.dashcam.services

import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.ContextCompat

class ProcessMainClass {

    val TAG = ProcessMainClass::class.java.simpleName
    private var serviceIntent: Intent? = null

    private fun setServiceIntent(context: Context) {
        if (serviceIntent == null) {
            serviceIntent = Intent(context, UploadService::class.java)
        }
    }

    fun launchService(context: Context?) {
        if (context == null) return
        setServiceIntent(context)
        // On Android 8.0 and later the service must be started as a foreground service, and it
        // must then call startForeground promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent!!)
        } else {
            context.startService(serviceIntent)
        }
    }
}
