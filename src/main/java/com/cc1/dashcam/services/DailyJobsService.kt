/*
 * Runs a daily background job that asks the REST client for the latest uploaded APK and hands the
 * reported version to a download receiver through a broadcast. schedule registers this service
 * with JobScheduler under JOB_ID, and cancel removes it by the same ID. When the job fires,
 * onStartJob starts the asynchronous call with this service as the callback, so onResponse runs
 * after the job has already reported itself finished. Each response creates and registers a new
 * receiver, stores it in the companion field, then sends the broadcast.
 */
package com.cc1.dashcam.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.cc1.dashcam.JobDownloadAPKReceiver
import com.cc1.dashcam.model.bean.LatestApk
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.retrofit.RestCall
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.DashCamApp
import com.google.gson.Gson

import retrofit2.Call

class DailyJobsService : JobService(), OnCallExecuted<LatestApk> {
    override fun onStartJob(params: JobParameters): Boolean {
        // The device type sent to the server depends only on the HardwareDetector.isNewT10()
        // check.
        val deviceType = if (HardwareDetector.isNewT10()) "6" else "1"
        val call: Call<LatestApk> =
            DashCamApp.instance!!.restClient!!.getLatestUploadAPK(deviceType)!!
        RestCall<LatestApk>().executeCall(
            this,
            call
        )
        // Returning false tells JobScheduler that no work is still running, so the response may
        // arrive after the job is treated as done.
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false asks the system not to retry a stopped run; the periodic schedule still
        // brings the next one.
        return false
    }

    override fun onResponse(response: LatestApk) {
        Log.d(TAG, " onResponse : " + Gson().toJson(response), 5)
        val intent = Intent()
        intent.action = "com.cc1.dashcam.job.download"
        intent.putExtra("VERSION_NAME", response.version)
        // Each response replaces the stored receiver, so the field only ever refers to the latest
        // one.
        jobDownloadAPKReceiver = JobDownloadAPKReceiver()
        // Registration comes before sendBroadcast so this receiver is listening when the intent is
        // sent.
        registerReceiver(
            jobDownloadAPKReceiver,
            IntentFilter("com.cc1.dashcam.job.download")
        )
        sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "DailyJobsService"

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
        private const val ONE_DAY_INTERVAL: Long = 24 * 60 * 60 * 1000
        /**
         * 86,400,000 − 60,000 = 86,340,000 ms, so each run may fall anywhere in the period except
         * its first minute.
         */
        private const val ONE_DAY_INTERVAL_FLEX: Long = ONE_DAY_INTERVAL - 60*1000
        private const val JOB_ID = 1

        /**
         * Reading this before the first onResponse throws UninitializedPropertyAccessException.
         */
        lateinit var jobDownloadAPKReceiver: JobDownloadAPKReceiver

        // schedule the service to run once a day when any network is available
        fun schedule(context: Context) {
            val scheduler =
                context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
            val serviceComponent =
                ComponentName(context, DailyJobsService::class.java)
            val builder =
                JobInfo.Builder(JOB_ID, serviceComponent)
            builder.setRequiredNetworkType(
                JobInfo.NETWORK_TYPE_ANY
            )
            builder.setPeriodic(ONE_DAY_INTERVAL,ONE_DAY_INTERVAL_FLEX)
            // Scheduling again with the same JOB_ID replaces the existing job, so repeated calls
            // do not stack.
            scheduler.schedule(builder.build())
            Log.d(TAG, "job scheduled  for ${ONE_DAY_INTERVAL}",1)
        }

        fun cancel(context: Context) {
            val scheduler = context.getSystemService(
                JOB_SCHEDULER_SERVICE
            ) as JobScheduler
            scheduler.cancel(JOB_ID)
        }
    }
}
