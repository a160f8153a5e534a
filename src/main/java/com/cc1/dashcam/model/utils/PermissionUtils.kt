/*
 * Checks runtime permissions and the device location setting, asks for missing permissions, and
 * runs shell commands while logging their output. The checks keep no state and read the system on
 * every call. Asking for permissions needs the activity held by the app singleton, so
 * handlePermissions only logs when that activity is not set.
 */
package com.cc1.dashcam.model.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.cc1.dashcam.views.DashCamApp
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.concurrent.thread

object PermissionUtils {

    private const val TAG = "PermissionUtils"

    fun isFineLocationGranted(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun isCoarseLocationGranted(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True when either fine or coarse location is granted, so an approximate-only grant also
     * passes.
     */
    fun isLocationPermissionGranted(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Every entry in Constants.PERMISSIONS must be granted. If the array is empty, this returns true.
     */
    fun allPermissionGranted(context: Context): Boolean {
        for (permission in Constants.PERMISSIONS) {
            val grantResult = ActivityCompat.checkSelfPermission(context, permission)
            // Stops at the first permission that is not granted.
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    /**
     * On KitKat and later, the location mode setting decides: any mode other than off counts as
     * enabled, and a missing setting counts as disabled. Earlier versions count location as
     * enabled when the allowed-providers string is not empty.
     */
    fun isLocationEnabled(context: Context): Boolean {
        var locationMode = 0
        val locationProviders: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * The grant check uses the given context, but the request is shown on the app's stored
     * activity. The answer arrives at that activity's permission result callback with
     * Constants.REQ_PERMISSION_CODE. Nothing is requested when every permission is already
     * granted.
     */
    fun handlePermissions(context: Context) {
        if (DashCamApp.getInstance() != null && DashCamApp.getInstance()!!.activityContext != null) {
            Log.d(
                TAG,
                "activity context is not null, required to ask permission",
                1
            )
            if (!allPermissionGranted(context)) {
                Log.d(
                    TAG,
                    "some permissions are missing",
                    1
                )
                ActivityCompat.requestPermissions(
                    DashCamApp.getInstance()?.activityContext!!,
                    Constants.PERMISSIONS,
                    Constants.REQ_PERMISSION_CODE
                )
            }
        } else {
            Log.d(
                TAG,
                "activity context is null, not able to ask for permission",
                1
            )
        }
    }

    /**
     * Output and errors are read while the process runs, the output on its own thread, so neither
     * pipe fills and blocks the command. Both stdout and stderr are logged at priority 5, and any
     * failure is logged as an error rather than thrown.
     */
    fun runShellCommand(command: String){
        try {
            // Runtime.exec with one string splits the command on whitespace and runs it without a
            // shell, so quotes, pipes and redirects are not interpreted.
            val process = Runtime.getRuntime().exec(command)
            val stdInput = BufferedReader(InputStreamReader(process.inputStream))
            val stdError = BufferedReader(InputStreamReader(process.errorStream))

            // Read the output of the command
            val output = thread {
                var s: String?
                while (stdInput.readLine().also { s = it } != null) {
                    Log.d(TAG, "logs after executing command: $s", 5)
                }
            }

            // Read any errors from the attempted command
            var s: String?
            while (stdError.readLine().also { s = it } != null) {
                Log.d(TAG, "error after executing command: $s", 5)
            }
            // Joining first makes sure every output line is logged before the wait for the exit
            // status.
            output.join()
            process.waitFor()
            // Closes the process's streams.
            process.destroy()
        }
        catch (e: Exception){
            Log.e(TAG, "error while executing command: ${e.message}")
        }
    }
}
