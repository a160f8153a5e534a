/*
 * Starts an APK download by broadcasting a DOWNLOAD intent, limited to this package, which
 * DownloadReceiver handles. triggerApkUpdate does nothing while offline. Otherwise it adds the
 * version and an update type mapped from apkType, adds the URL for job updates, makes sure the
 * receiver is registered and then sends the broadcast.
 */
package com.cc1.dashcam.model

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.cc1.dashcam.DownloadReceiver
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils

object UpdateApkHelper {
    private const val TAG = "UpdateApkHelper"
    // The application the download receiver is registered with, here or by the other download
    // triggers (APK alarm, update buttons, build type fix), so it is registered once.
    internal var receiverContext: Context? = null

    /** Registers the DownloadReceiver with the application, once. */
    internal fun registerDownloadReceiver(context: Context) {
        // The comparison is by identity, so a new registration happens only when the application
        // context differs from the stored one; in practice that is the first call.
        if (receiverContext !== context.applicationContext) {
            receiverContext = context.applicationContext
            receiverContext!!.registerReceiver(DownloadReceiver(), IntentFilter("com.intent.action.DOWNLOAD"))
        }
    }

    fun triggerApkUpdate(context : Context, version : String, apkType:String, url:String?) {
        Log.d(TAG, "triggerApkUpdate  url $url", 5)
        if(NetworkUtils.isOnline(context)) {
           val intent = Intent()
           intent.action = "com.intent.action.DOWNLOAD"
           intent.setPackage(context.packageName)
           intent.putExtra("VERSION_NAME", version)
           // The match ignores case: "Auto" or "automatic_daily" give AUTOMATIC, "job_automatic"
           // gives JOB_AUTOMATIC, and "beta" gives MANUAL. JOB_AUTOMATIC does not start with
           // "auto", so the first branch cannot catch it.
           val type=
           when{
               apkType.startsWith(prefix = "auto", ignoreCase = true) -> {
                   "AUTOMATIC"
               }
               apkType.equals("JOB_AUTOMATIC", ignoreCase = true) -> {
                   "JOB_AUTOMATIC"
               }
               else -> {
                   "MANUAL"
               }
           }
           intent.putExtra("UPDATE_TYPE",type)
           if(apkType.equals("JOB_AUTOMATIC",true)){
               // The URL travels only with job updates that have a non-empty url, and
               // IS_DOWNLOAD_URL is set only together with it.
               if(url.isNullOrEmpty().not()) {
                   intent.putExtra("URL", url)
                   intent.putExtra("IS_DOWNLOAD_URL", true)
               }
           }
           // Registering before sending means the receiver is already in place when this broadcast
           // is delivered.
           registerDownloadReceiver(context)
           context.sendBroadcast(intent)
        }
    }
}
