/*
 * Handles PackageInstaller status callbacks: it opens the installer's confirmation screen when
 * user action is pending and logs success or failure.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

import com.cc1.dashcam.model.utils.Log

class InstallReceiver : BroadcastReceiver() {
    private val TAG = InstallReceiver::class.java.name

    override fun onReceive(context: Context, intent: Intent?) {
        // A missing status extra reads as STATUS_FAILURE, while a null intent makes status null,
        // which falls to the unknown-status branch.
        val status = intent?.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)

        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val activityIntent = intent?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // The confirmation activity comes from the EXTRA_INTENT extra.
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                context.startActivity(activityIntent?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
            PackageInstaller.STATUS_SUCCESS -> {
                Log.d(TAG, "Install succeeded!", 5)
            }
            PackageInstaller.STATUS_FAILURE -> {
                val message = intent?.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                Log.d(TAG, "Install failed: $message", 5)
            }
            else -> {
                Log.d(TAG, "Install failed with unknown status", 5)
            }
        }
    }
}
