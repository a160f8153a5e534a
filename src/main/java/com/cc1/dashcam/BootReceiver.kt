/*
 * After boot or a system wake-up broadcast, resets interrupted work and restarts the app's
 * background jobs. A background thread clears database rows left mid-upload, returns
 * mid-compression rows to pending and removes the resized-videos folder. Meanwhile the calling
 * thread, for a logged-in device only, logs build diagnostics, refreshes credentials, starts
 * UploadService after a short delay and schedules the daily, weekly and hourly health jobs. The
 * database thread and the rest run concurrently, so their relative order is not fixed.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.BuildTypeMismatchFixer
import com.cc1.dashcam.model.utils.CompressionFileStatus
import com.cc1.dashcam.model.utils.CredentialRefreshManager
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.StorageUtils
import com.cc1.dashcam.services.DailyJobsService
import com.cc1.dashcam.services.HourlyDeviceHealthCheckService
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.services.WeeklyJobsService

import java.io.File

import kotlin.concurrent.thread

class BootReceiver : BroadcastReceiver() {
    private val TAG = BootReceiver::class.java.name

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "boot received", 5)
        val action = intent?.action

        if (action == Intent.ACTION_BOOT_COMPLETED || action == "com.bx.action.system_wake_up") {
            // Database and file work runs off the calling thread, and it starts before the login
            // check, so it runs for logged-in and logged-out devices alike.
            thread {
                val db = AppDatabase(context!!)
                val databaseHelper = DatabaseHelper(db)
                databaseHelper.deleteUploadingFile(FileStatus.UPLOADING)
                // Both started and completed compression states go back to PENDING, so those files
                // are compressed again.
                databaseHelper.updateCompressionStartedFiles(CompressionFileStatus.COMPRESSION_STARTED, CompressionFileStatus.PENDING)
                databaseHelper.updateCompressionStartedFiles(CompressionFileStatus.COMPRESSION_COMPLETED, CompressionFileStatus.PENDING)
                try {
                    // The resized-videos folder is removed with its contents.
                    File(
                        StorageUtils.getVideosPath(
                            context,
                            false,
                            false,
                            true
                        )
                    ).deleteRecursively()
                } catch (e: Exception) {
                    Log.e(TAG, "exception on deleting resized folder : ${e.message}")
                }
            }

            val isLoggedIn = SharedPrefsHelper.isLoggedIn(context)
            Log.d(TAG, "Is device logged in : $isLoggedIn", 1)

            if (isLoggedIn) {
                Log.d(TAG, BuildTypeMismatchFixer.getDiagnosticInfo(), 5)
                if (BuildTypeMismatchFixer.hasBuildTypeMismatch()) {
                    Log.d(TAG, "BUILD TYPE MISMATCH - Wrong APK installed on this device!", 5)
                }

                CredentialRefreshManager.refreshCredentialsOnBoot()

                // Handler() uses the looper of the calling thread, the main thread for a receiver,
                // so the UploadService start runs there 1500 ms later.
                val handler = Handler()
                handler.postDelayed({
                    Log.d(TAG, "starting upload service after boot received", 5)
                    if (context != null) {
                        context.startForegroundService(Intent(context, UploadService::class.java))
                    }
                }, 1500)

                // MUTE_NOTIFICATION is reset to false on every boot or wake-up of a logged-in
                // device.
                SharedPrefsHelper.getInstance(context!!)?.save("MUTE_NOTIFICATION", false)
                DailyJobsService.schedule(context)
                WeeklyJobsService.schedule(context)

                // Device health monitoring
                HourlyDeviceHealthCheckService.scheduleJob(context)

                StorageUtils.deleteCompressionNotCompletedFiles(context)
            }
        } else {
            Log.d(TAG, "Ignoring unexpected action: $action", 5)
        }
    }

}
