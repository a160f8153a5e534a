package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AlarmUtils
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.Utilities

/**
 * Retries a pending APK download once the alarm fires, using the version and update type saved to
 * preferences.
 */
class ApkAlarmBroadcastReceiver : BroadcastReceiver() {

    private val TAG: String = ApkAlarmBroadcastReceiver::class.java.name

    override fun onReceive(context: Context?, intent: Intent?) {

        Log.d(TAG, "== : received apk alarm manager", 1)
        if (NetworkUtils.isOnline(context!!)) {

            val apkVersion = SharedPrefsHelper.getInstance(context)!!.get("VERSION_NAME", "")
            val updateType = SharedPrefsHelper.getInstance(context)!!.get("TYPE", "")

            // An empty saved version means nothing is pending, so no broadcast is sent.
            if (!Utilities.isEmpty(apkVersion)) {
                val downloadIntent = Intent()
                downloadIntent.action = "com.intent.action.DOWNLOAD"
                downloadIntent.setPackage(context.packageName)
                downloadIntent.putExtra("VERSION_NAME", apkVersion)
                downloadIntent.putExtra("UPDATE_TYPE", updateType)

                // A manifest receiver's context may not register receivers, so the application
                // context registers one DownloadReceiver, the one UpdateApkHelper also keeps, for
                // the later alarms and offers. From Android 13
                // a runtime receiver must declare whether it is exported, and this one is kept
                // private.
                if (UpdateApkHelper.receiverContext !== context.applicationContext) {
                    UpdateApkHelper.receiverContext = context.applicationContext
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.applicationContext.registerReceiver(
                            DownloadReceiver(),
                            IntentFilter("com.intent.action.DOWNLOAD"),
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        context.applicationContext.registerReceiver(DownloadReceiver(), IntentFilter("com.intent.action.DOWNLOAD"))
                    }
                }
                // The DownloadReceiver is registered before sending, so a handler exists for
                // this broadcast.
                context.sendBroadcast(downloadIntent)
            }

        } else {
            // While offline, the alarm is set again and the check repeats later.
            AlarmUtils.setApkAlarm(context)
        }

    }
}
