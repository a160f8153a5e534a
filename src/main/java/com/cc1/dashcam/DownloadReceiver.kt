/*
 * Decides whether an advertised app version is downloaded now or later. When the device is online,
 * a version above 6.1.6 is handed to DownloadViewModel. When it is offline, the version and type
 * are stored under the preference keys that ApkAlarmBroadcastReceiver reads, and an APK alarm is
 * set so that receiver re-sends this broadcast later.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AlarmUtils
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.viewmodel.DownloadViewModel

import net.swiftzer.semver.SemVer

class DownloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "download broadcast called", 5)

        // VERSION_NAME is required, and a missing extra throws here. URL and IS_DOWNLOAD_URL are
        // optional and default to null and false.
        val version = intent!!.getStringExtra(VERSION_NAME)!!
        val updateType = intent.getStringExtra(UPDATE_TYPE) ?: ""
        var url: String? = null
        if (intent.hasExtra(URL)) {
            url = intent.getStringExtra(URL)!!
        }
        val isDownloadUrl = if(intent.hasExtra(IS_DOWNLOAD_URL)) {
            intent.getBooleanExtra(IS_DOWNLOAD_URL, false)
        } else {
            false
        }

        Log.d(TAG, "available version: $version", 5)

        if (NetworkUtils.isOnline(context!!) && isVersionHigher(version)) {
            Log.d(TAG, "version is higher, downloading apk...", 5)
            val downloadViewModel = DownloadViewModel(context, intent.getStringExtra(UPDATE_TYPE), version, url)
            downloadViewModel.downloadApk(isDownloadUrl)
        } else if (isVersionHigher(version)) {
            Log.d(TAG, "version is higher, as internet is not available so scheduling later", 5)
            // Set Alarm for downloading APK
            SharedPrefsHelper.getInstance(context)!!.save(VERSION_NAME, version)
            SharedPrefsHelper.getInstance(context)!!.save("TYPE", updateType)
            AlarmUtils.setApkAlarm(context)
        }
    }

    /**
     * Compares only major, minor and patch against the fixed local 6.1.6, dropping any pre-release
     * or build part. For example, 6.2.0 gives true, 6.1.7-rc1 becomes 6.1.7 and gives true, and
     * 6.1.6 gives false.
     */
    private fun isVersionHigher(version: String): Boolean {
        val versionCheck = SemVer.parse(version)

        val versionDefault = SemVer.parse("6.1.6")
        val versionLocal = SemVer(
            versionDefault.major,
            versionDefault.minor,
            versionDefault.patch
        )

        val versionRemote = SemVer(
            versionCheck.major,
            versionCheck.minor,
            versionCheck.patch
        )

        val versionCompare = versionRemote.compareTo(versionLocal)

        return versionCompare > 0
    }

    companion object {
        private val TAG = DownloadReceiver::class.java.name


        /**
         * These keys are shared with ApkAlarmBroadcastReceiver and JobDownloadAPKReceiver, and
         * VERSION_NAME is also used as the preference key.
         */
        const val VERSION_NAME = "VERSION_NAME"

        const val UPDATE_TYPE = "UPDATE_TYPE"
        const val JOB_AUTOMATIC = "JOB_AUTOMATIC"
        const val AUTOMATIC = "AUTOMATIC"
        const val MANUAL = "MANUAL"
        const val URL = "URL"
        const val IS_DOWNLOAD_URL = "IS_DOWNLOAD_URL"
    }
}
