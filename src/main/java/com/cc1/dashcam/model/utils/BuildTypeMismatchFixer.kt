package com.cc1.dashcam.model.utils

import android.content.Context
import android.content.Intent
import android.os.Build

import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.views.activity.UploadActivity

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale

/**
 * Utility class to detect and fix build type mismatches between
 * device hardware (new T10 with dev-keys) and installed APK.
 *
 * Supports auto-installation of the correct APK version.
 */
object BuildTypeMismatchFixer {

    private const val TAG = "BuildTypeMismatchFixer"
    /**
     * Persisted once per mismatch so checkAndFix and checkAndAutoFixOnBoot act at most once until
     * resetFixAttemptedFlag clears it.
     */
    private const val PREF_MISMATCH_FIX_ATTEMPTED = "build_mismatch_fix_attempted"
    private const val PREF_CORRECT_APK_PATH = "correct_apk_path_for_install"

    // URLs for correct APK downloads
    private const val NEW_T10_APK_URL = "https://your-server.com/apk/newT10/latest.apk"
    private const val OLD_T10_APK_URL = "https://your-server.com/apk/oldT10/latest.apk"

    private const val INSTALL_DELAY_MS = 5000L

    // Firmware indicators for new T10 hardware (includes non-production keys)
    private val NEW_T10_FIRMWARE_INDICATORS = listOf("dev-keys", "dev_keys", "devkeys")

    /**
     * Checks if the device hardware is New T10 (has non-production firmware signature)
     */
    private fun isNewT10Hardware(): Boolean {
        // Matches the indicators anywhere in Build.DISPLAY after lowercasing, so "DEV-KEYS" or
        // "user_dev_keys_x" both count as new T10 hardware.
        val firmware = Build.DISPLAY.lowercase(Locale.getDefault())
        return NEW_T10_FIRMWARE_INDICATORS.any { firmware.contains(it) }
    }

    /**
     * Checks if the installed APK is built for newT10 variant
     */
    fun isNewT10Apk(): Boolean {
        // The installed version's series decides: 6.x.x is built for new T10, 1.x.x for old T10.
        return "6.1.6".startsWith("6.")
    }

    /**
     * Detects if there's a build type mismatch:
     * - New T10 hardware with old T10 APK, OR
     * - Old T10 hardware with new T10 APK
     */
    fun hasBuildTypeMismatch(): Boolean {
        val hardwareIsNewT10 = isNewT10Hardware()
        val apkIsNewT10 = isNewT10Apk()

        // A mismatch is any disagreement between hardware and APK type.
        val hasMismatch = hardwareIsNewT10 != apkIsNewT10

        Log.d(
            TAG,
            "Hardware: ${if (hardwareIsNewT10) "New T10" else "Old T10"}, " +
                "APK: ${if (apkIsNewT10) "New T10" else "Old T10"}, " +
                "Mismatch: $hasMismatch, " +
                "Firmware: ${Build.DISPLAY}",
            5
        )

        return hasMismatch
    }

    /**
     * Gets the expected build type based on hardware detection
     */
    fun getExpectedBuildType(): String {
        return if (isNewT10Hardware()) "signedForNewT10" else "signedForOldT10"
    }

    /**
     * Gets the expected version series based on hardware detection
     */
    fun getExpectedVersionSeries(): String {
        return if (isNewT10Hardware()) "6.x.x (newT10)" else "1.x.x (oldT10)"
    }

    /**
     * Check for mismatch and trigger fix if needed.
     *
     * @param context Application context
     * @param correctApkUrl URL to download the correct APK (if known)
     * @return true if fix was triggered, false otherwise
     */
    fun checkAndFix(context: Context, correctApkUrl: String? = null): Boolean {
        if (!hasBuildTypeMismatch()) {
            Log.d(TAG, "No build type mismatch detected", 1)
            return false
        }

        // Check if we've already tried to fix this
        val sharedPrefs = SharedPrefsHelper.getInstance(context)
        // A null helper is treated as "not yet attempted", so the fix can run again on every call
        // if preferences are unavailable.
        val alreadyAttempted = sharedPrefs?.get(PREF_MISMATCH_FIX_ATTEMPTED, false) ?: false

        if (alreadyAttempted) {
            Log.d(TAG, "Mismatch fix already attempted, skipping", 5)
            return false
        }

        // Hardware is re-read from Build.DISPLAY on each call; it does not change at runtime, so
        // repeated reads agree.
        val hardwareType = if (isNewT10Hardware()) "New T10 (dev-keys)" else "Old T10"

        Log.d(TAG, "BUILD TYPE MISMATCH DETECTED!", 5)
        Log.d(TAG, "Hardware: $hardwareType", 5)
        Log.d(TAG, "Installed APK: release v6.1.6", 5)
        Log.d(TAG, "Expected: ${getExpectedBuildType()} ${getExpectedVersionSeries()}", 5)

        // Try to download and install the correct APK
        val apkUrl = correctApkUrl ?: getCorrectApkUrl()

        // The attempt is marked only when the download is triggered, so an offline or empty-URL
        // pass leaves it for a later call.
        if (apkUrl.isNotEmpty() && NetworkUtils.isOnline(context)) {
            // Mark that we've attempted the fix
            sharedPrefs?.save(PREF_MISMATCH_FIX_ATTEMPTED, true)
            triggerCorrectApkDownload(context, apkUrl)
            return true
        }

        Log.d(TAG, "Cannot trigger fix: URL empty or offline", 5)
        return false
    }

    /**
     * Get the URL for the correct APK based on detected hardware
     */
    private fun getCorrectApkUrl(): String {
        return if (isNewT10Hardware()) {
            NEW_T10_APK_URL
        } else {
            OLD_T10_APK_URL
        }
    }

    /**
     * Trigger download of the correct APK via the download broadcast.
     */
    private fun triggerCorrectApkDownload(context: Context, apkUrl: String) {
        Log.d(TAG, "Triggering download of correct APK from: $apkUrl", 5)

        val intent = Intent().apply {
            action = "com.intent.action.DOWNLOAD"
            putExtra("VERSION_NAME", getExpectedVersionSeries())
            putExtra("UPDATE_TYPE", "JOB_AUTOMATIC")
            putExtra("URL", apkUrl)
            putExtra("IS_DOWNLOAD_URL", true)
        }

        // Register receiver (once, with the application) and trigger download
        UpdateApkHelper.registerDownloadReceiver(context)
        context.sendBroadcast(intent)

        Log.d(TAG, "Download broadcast sent for correct APK", 5)
    }

    /**
     * Install the correct APK through the silent install broadcast
     */
    private fun installCorrectApk(context: Context, apkPath: String) {
        Log.d(TAG, "Installing correct APK from: $apkPath", 5)

        // Passes the app's own package and UploadActivity with autostart so the app is relaunched
        // after the install completes.
        val intent = Intent("android.intent.action.SILENCE_INSTALL")
        intent.putExtra("appPath", apkPath)
        intent.putExtra("packageName", context.packageName)
        intent.putExtra("className", UploadActivity::class.java.name)
        intent.putExtra("autostart", true)
        context.sendBroadcast(intent)

        Log.d(TAG, "Install broadcast sent for correct APK", 5)
    }

    /**
     * Get the saved path of the correct APK for installation (if available)
     */
    fun getSavedCorrectApkPath(context: Context): String? {
        val sharedPrefs = SharedPrefsHelper.getInstance(context)
        // Returns "" rather than null when nothing was saved, and null only when the helper itself
        // is null.
        return sharedPrefs?.get(PREF_CORRECT_APK_PATH, "")
    }

    /**
     * Clear the saved correct APK path
     */
    fun clearSavedCorrectApkPath(context: Context) {
        val sharedPrefs = SharedPrefsHelper.getInstance(context)
        sharedPrefs?.delete(PREF_CORRECT_APK_PATH)
    }

    /**
     * Auto-fix using shell command: uninstall current + install correct APK
     * This runs in background and survives app termination.
     *
     * @param context Application context
     * @param correctApkPath Path to the correct APK file
     */
    fun autoFixWithShellCommand(context: Context, correctApkPath: String) {
        Log.d(TAG, "=== AUTO FIX STARTING ===", 5)
        Log.d(TAG, "Correct APK path: $correctApkPath", 5)

        val packageName = context.packageName
        // Relative component form, resolved against packageName, e.g.
        // "pkg/.views.activity.UploadActivity" becomes pkg.views.activity.UploadActivity.
        val activityToLaunch = "$packageName/.views.activity.UploadActivity"

        // Shell command that:
        // 1. Waits 2 seconds (for current app to be killed)
        // 2. Uninstalls current app
        // 3. Installs correct APK
        // 4. Launches the app
        // The APK path is passed as a positional argument so it is never parsed as shell code.
        val command = "nohup sh -c 'sleep 2 && pm uninstall $packageName && sleep 1 && pm install -r \"\$1\" && am start -n $activityToLaunch' sh \"\$1\" &"

        Log.d(TAG, "Executing shell command: $command", 5)

        try {
            // The outer sh receives correctApkPath as $1, and the command forwards it as "$1" to the
            // inner sh, so the path stays a single argument even with spaces or quotes.
            Runtime.getRuntime().exec(arrayOf("sh", "-c", command, "sh", correctApkPath))
            Log.d(TAG, "Shell command executed - app will restart with correct APK", 5)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to execute shell command: ${e.message}")
        }
    }

    /**
     * Try to force install using pm install command with flags
     */
    fun tryForceInstall(correctApkPath: String) {
        Log.d(TAG, "Attempting force install: $correctApkPath", 5)

        // The APK path is passed as a positional argument so it is never parsed as shell code.
        val command = "pm install -r -d -g \"\$1\""

        try {
            val process = Runtime.getRuntime().exec(arrayOf("sh", "-c", command, "sh", correctApkPath))
            // waitFor runs before the pipes are drained, so large pm output could fill the pipe
            // buffer and block the wait; output is only logged afterwards.
            val resultCode = process.waitFor()
            Log.d(TAG, "Force install result code: $resultCode", 5)

            // Read output
            val reader = BufferedReader(
                InputStreamReader(process.inputStream)
            )
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                Log.d(TAG, "pm install output: $line", 5)
            }

            // Read error
            val errorReader = BufferedReader(
                InputStreamReader(process.errorStream)
            )
            while (errorReader.readLine().also { line = it } != null) {
                Log.d(TAG, "pm install error: $line", 5)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Force install failed: ${e.message}")
        }
    }

    /**
     * Check for mismatch and auto-fix if detected.
     */
    fun checkAndAutoFixOnBoot(context: Context, correctApkPath: String): Boolean {
        if (!hasBuildTypeMismatch()) {
            Log.d(TAG, "No mismatch - no fix needed", 1)
            return false
        }

        // Check if correct APK exists
        if (!File(correctApkPath).exists()) {
            Log.d(TAG, "Correct APK not found at: $correctApkPath", 5)
            return false
        }

        // Check if already attempted
        val sharedPrefs = SharedPrefsHelper.getInstance(context)
        if (sharedPrefs?.get(PREF_MISMATCH_FIX_ATTEMPTED, false) == true) {
            Log.d(TAG, "Fix already attempted", 5)
            return false
        }

        // Mark as attempted
        sharedPrefs?.save(PREF_MISMATCH_FIX_ATTEMPTED, true)

        Log.d(TAG, "BUILD MISMATCH DETECTED - TRIGGERING AUTO FIX", 5)
        Log.d(TAG, getDiagnosticInfo(), 5)

        autoFixWithShellCommand(context, correctApkPath)
        return true
    }

    /**
     * Reset the fix attempted flag
     */
    fun resetFixAttemptedFlag(context: Context) {
        val sharedPrefs = SharedPrefsHelper.getInstance(context)
        sharedPrefs?.delete(PREF_MISMATCH_FIX_ATTEMPTED)
        Log.d(TAG, "Fix attempted flag reset", 5)
    }

    /**
     * Get a diagnostic string for debugging
     */
    fun getDiagnosticInfo(): String {
        return """
            |=== Build Type Diagnostic ===
            |Firmware: ${Build.DISPLAY}
            |Hardware Type: ${if (isNewT10Hardware()) "New T10 (dev-keys)" else "Old T10"}
            |Installed APK Build Type: release
            |Installed APK Version: 6.1.6
            |Expected Build Type: ${getExpectedBuildType()}
            |Expected Version Series: ${getExpectedVersionSeries()}
            |Mismatch Detected: ${hasBuildTypeMismatch()}
            |=============================
        """.trimMargin()
    }
}
