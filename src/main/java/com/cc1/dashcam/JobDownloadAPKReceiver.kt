/*
 * Requests a pre-signed APK URL for a pushed version and passes it to UpdateApkHelper as an
 * automatic job update. onReceive stores the version and context in fields, calls the REST
 * endpoint and stops compression. The asynchronous onResponse then reads those fields.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.bean.PreSignedUrl
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.retrofit.RestCall
import com.cc1.dashcam.model.utils.CompressionUtils
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.DashCamApp

class JobDownloadAPKReceiver : BroadcastReceiver(), OnCallExecuted<PreSignedUrl> {

    /**
     * Stays 6.1.6 when the intent has no VERSION_NAME extra, and then the check below skips the
     * request.
     */
    var version = "6.1.6"
    var contextBR: Context? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "JobDownloadAPKReceiver broadcast called", 1)
        if (intent!!.hasExtra(VERSION_NAME)) {
            version = intent.getStringExtra(VERSION_NAME)!!
        }

        contextBR = context

        // Hardware type sent with the request: 6 when HardwareDetector.isNewT10() holds, otherwise
        // 1.
        val type = if(HardwareDetector.isNewT10()) "6" else "1"

        if ("6.1.6" != version) {
            val apiInterface = DashCamApp.getInstance()!!.restClient!!
            val presignedUrlCall = apiInterface.getApkUrlByVersion(version, type)
            RestCall<PreSignedUrl>().executeCall(this, presignedUrlCall!!)

            CompressionUtils.stopCompressionProcess()
        }
    }

    override fun onResponse(data: PreSignedUrl) {
        Log.d(TAG, "onResponse  PreSignedUrl called", 5)
        UpdateApkHelper.triggerApkUpdate(contextBR!!, version, DownloadReceiver.JOB_AUTOMATIC, data.preSignedUrl)
    }

    companion object {
        private val TAG = JobDownloadAPKReceiver::class.java.name
        const val VERSION_NAME = "VERSION_NAME"
    }
}
