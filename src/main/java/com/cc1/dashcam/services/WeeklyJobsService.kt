/*
 * Runs a weekly storage cleanup on the platform JobScheduler. schedule() registers this service as
 * a periodic job under JOB_ID, and cancel() removes it by the same ID. Each run deletes garbage
 * files through StorageUtils, then logs the free external storage.
 */
package com.cc1.dashcam.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.StorageUtils

class WeeklyJobsService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        StorageUtils.deleteGarbageFiles(this)
        Log.d(TAG, "External storage capacity remaining : ${StorageUtils.getAvailableExternalMemorySize(this)}", 5)
        // Returning false means all the work finished synchronously, so the job is already
        // complete and jobFinished() is never needed.
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }

    companion object {
        /**
         * schedule() and cancel() both use this ID; scheduling again with it replaces the pending
         * job rather than adding a second one.
         */
        private const val JOB_ID = 2
        private const val TAG = "WeeklyJobsService"
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        private const val ONE_WEEK_INTERVAL = 7 * 24 * 60 * 60 * 1000L
        private const val ONE_WEEK_INTERVAL_FLEX = ONE_WEEK_INTERVAL - 60000L //  doing it for 6 days 23 hrs 59 mins

        /**
         * This method will do never stopping periodic job with given interval.
         */
        fun schedule(context: Context) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val componentName = ComponentName(context, WeeklyJobsService::class.java)
            val builder = JobInfo.Builder(JOB_ID, componentName)
            // JobScheduler places the flex window at the end of each period, so a 604,740,000 ms
            // flex lets the job run any time from one minute into each week.
            builder.setPeriodic(ONE_WEEK_INTERVAL, ONE_WEEK_INTERVAL_FLEX)
            val jobInfo = builder.build()
            scheduler.schedule(jobInfo)
            Log.d(TAG, "job scheduled " + " for ${ONE_WEEK_INTERVAL}", 5)
        }

        /**
         * This method will cancel this job.
         */
        fun cancel(context: Context) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.cancel(JOB_ID)
        }
    }

}
