/*
 * Collects device status readings for a health report: the DVR video folder, its free and total
 * space, the SIM serial, battery percentage, network type, whether a video was recorded in the
 * last ten minutes, GPS position, UTC time and time zone. Each reading is a separate method with
 * no shared state, so they can be called in any order. The storage and recording methods all use
 * StorageUtils.getVideosPath(context, false, true, false) as the video folder. Most of those
 * methods catch exceptions and return an empty string, which callers must treat as distinct from
 * "false" or "Memory card not found".
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.StatFs
import android.telephony.TelephonyManager

import com.cc1.dashcam.model.LocationTracker

import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

object DeviceHealthUtils {
    const val TAG = "DeviceHealthUtils"

    /**
     * Returns the video folder path only if it contains "DVR" (case-sensitive), for example a path
     * ending in "/DVR". Otherwise it returns an empty string, and it does the same if the path
     * lookup throws.
     */
    fun checkDvrFolderPath(context: Context): String {
        return try {
            val folderPath = StorageUtils.getVideosPath(context, false, true, false)
            if (folderPath.contains("DVR", false) || folderPath.contains(
                    "DVR-BX", false)
            ) {
                Log.d(TAG, "The DVR  folder path of the device: $folderPath", 1)
                return folderPath
            }
            Log.d(TAG, "The DVR folder path of the device does not exist: $folderPath", 1)
            ""
        } catch (e: Exception) {
            Log.d(TAG, "checkDvrFolderPath Exception: ${e.message}", 5)
            ""
        }
    }

    /* ================================ Available/Total Storage ================================ */
    private fun getAvailableExternalMemorySize(context: Context): String {
        // Returns "Memory card not found" when no external memory is reported, and an empty string
        // if StatFs or the path lookup throws.
        try {
            return if (StorageUtils.externalMemoryAvailable()) {
                val path = StorageUtils.getVideosPath(context, false, true, false)
                val stat = StatFs(path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong

                // The Long multiplication keeps large cards from overflowing, e.g. 1,000,000 free
                // blocks of 4096 bytes gives 4,096,000,000 bytes before formatting.
                FormatUtils.formatSizeWithoutComma(availableBlocks * blockSize)
            } else {
                "Memory card not found"
            }
        } catch (e: Exception) {
            Log.d(TAG, "getAvailableExternalMemorySize Exception: ${e.message}", 5)
            return ""
        }
    }

    /**
     * Uses the same path and fallbacks as the available-size method, but counts every block on the
     * volume rather than only the free ones.
     */
    private fun getTotalExternalMemorySize(context: Context): String {
        try {
            if (StorageUtils.externalMemoryAvailable()) {
                val path = StorageUtils.getVideosPath(context, false, true, false)
                val stat = StatFs(path)
                val blockSize = stat.blockSizeLong
                val blockCount = stat.blockCountLong

                return FormatUtils.formatSizeWithoutComma(blockCount * blockSize);
            } else {
                return "Memory card not found";
            }
        } catch (e: Exception) {
            Log.d(TAG, "getTotalExternalMemorySize Exception: ${e.message}", 5)
            return ""
        }
    }

    /**
     * Joins both sizes as "available/total". Each half carries its own fallback, so a failed read
     * can give "/" or "Memory card not found/Memory card not found".
     */
    fun getAvailableExternalStorage(context: Context): String {
        val availableMemorySize = getAvailableExternalMemorySize(context)
        val totalMemorySize = getTotalExternalMemorySize(context)
        Log.d(TAG, "The available storage of the device: " +
                "${availableMemorySize}/{${totalMemorySize}}", 1)

        return "$availableMemorySize/$totalMemorySize"
    }

    /* ================================ Device Information ================================ */
    fun getSimNumber(context: Context): String? {
        // Only SIM_STATE_ABSENT gives null. Any other state, such as locked or unknown, still goes
        // on to read simSerialNumber.
        val telephonyManager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if (telephonyManager != null) {
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_ABSENT) {
                Log.d(TAG, "The SIM number of the device is unavailable: SIM card absent", 1)
                null
            } else {
                Log.d(TAG, "The SIM number of the device is available: " +
                        "${telephonyManager.simSerialNumber}", 1)
                telephonyManager.simSerialNumber
            }
        } else null
    }

    fun getBatteryLevel(context: Context): Int {
        val batteryStatus: Intent? =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        return if((level != -1) && (scale != -1)) {
            // Converts to a percentage and truncates, e.g. level 90 of scale 200 gives 45, and
            // level 2 of scale 3 gives 66. The method returns -1 when either extra or the intent
            // itself is missing.
            val batteryLevel = (level.toFloat() / scale.toFloat() * 100).toInt()
            Log.d(TAG, "The battery level of the device is: " + batteryLevel, 1)
            return batteryLevel
        } else -1
    }

    fun getCurrentNetworkConnection(context: Context): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // WiFi
        val networkCapabilities: NetworkCapabilities? =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Wi-Fi is checked first, so an active network that reports both transports is returned as
        // "Wifi". A null active network gives null capabilities and falls through to "No network
        // connection", as do other transports such as Ethernet.
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            Log.d(
                TAG,
                "The current network connection the device: Wifi",
                1)
            return "Wifi"
        }

        // Mobile
        val networkCapabilities1: NetworkCapabilities? =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (networkCapabilities1?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
            Log.d(
                TAG,
                "The current network connection the device: SIM card",
                1)
            return "SIM"
        }

        Log.d(
            TAG,
            "No network connection the device",
            1)
        return "No network connection"
    }

    fun isRecordingPostLogin(context: Context): String {
        try {
            // Compares date and time, so a file from an earlier day never counts as recent.
            val tenMinutesAgo = LocalDateTime.now().minus(Duration.ofMinutes(10))
            // The recency test uses the timestamp parsed from the latest video's file name, not
            // the file's modification time.
            val latestFile = FilterUtils.getLatestVideo(context)
            var result = "false"
            if (latestFile != null) {
                val lastTime = DateTimeUtils.getLocalTime((latestFile.name))
                // Gives "true" or "false" as a string, e.g. with the clock at 14:30 the threshold
                // is 14:20, so a file named for 14:25 gives "true". The method keeps "false" when
                // there is no video and returns an empty string if parsing the name throws.
                result = lastTime.isAfter(tenMinutesAgo).toString()
                Log.d(TAG, "isRecordingPostLogin : ${lastTime.isAfter(tenMinutesAgo)}, since last file recorded is 10 min ago", 5)
                Log.d(TAG, "The path/name of last video is: ${latestFile.absolutePath}", 5)
            }
            return result
        } catch (e: Exception) {
            Log.d(TAG, "isRecordingPostLogin Exception: ${e.message}", 5)
            return ""
        }
    }

    fun isRecordingPreLogin(context: Context): String {
        try {
            val tenMinutesAgo = LocalDateTime.now().minus(Duration.ofMinutes(10))
            // Unlike the post-login check, this version reads modification times straight from the
            // folder listing, so it does not depend on file names parsing.
            var folderPath = StorageUtils.getVideosPath(context, false, true, false)
            val dvrFolder = File(folderPath)
            var result = "false"
            if (dvrFolder.exists() || dvrFolder.isDirectory()) {
                val dvrFiles: Array<File>? = dvrFolder.listFiles()

                // A null listing (unreadable or not a directory) or an empty folder leaves the
                // result as "false".
                if (dvrFiles != null && dvrFiles.isNotEmpty()) {
                    // Linear scan over every entry, subfolders included. Because the comparison is
                    // strict, the earliest-listed file wins a tie in modification time.
                    var latestFile = dvrFiles[0]
                    dvrFiles.forEach { file ->
                        if (latestFile.lastModified() < file.lastModified()) {
                            // The file is more recent than the current latest one
                            latestFile = file
                        }
                    }
                    // Converted to local date and time in the system zone so it matches the
                    // threshold built from LocalDateTime.now().
                    val timeStamp = LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(latestFile.lastModified()),
                        ZoneId.systemDefault()
                    )
                    Log.d(TAG, "The timeStamp of the latest file is: $timeStamp", 1)
                    // For example, last modified at 14:25 with the clock at 14:30 gives "true",
                    // and last modified at 14:15 gives "false".
                    result = timeStamp.isAfter(tenMinutesAgo).toString()
                    Log.d(TAG, "The path/name of the latest file is: ${latestFile.absolutePath}", 5)
                    Log.d(TAG, "Is the latest file created before 10 minutes ago: ${timeStamp.isAfter(tenMinutesAgo)}", 5)
                }
            }
            return result
        } catch (e: Exception) {
            Log.d(TAG, "isRecordingPreLogin Exception: ${e.message}", 5)
            return ""
        }
    }

    /* ================================ Current Location and time ================================ */
    fun getCurrentLatitude(): String? {
        // Reads LocationTracker's shared state and returns null when tracking is off or no fix has
        // arrived yet. The latitude is the Double's text form, e.g. "51.5".
        return if(LocationTracker.isLocationTrackerActive && (LocationTracker.currentLocation != null)) {
            val currentLatitude = LocationTracker.currentLocation?.latitude.toString()
            Log.d(TAG, "The Current latitude of the device is: " + currentLatitude, 1)
            currentLatitude
        } else null
    }

    /**
     * Follows the same null rules as the latitude getter, reading longitude from the same shared
     * location.
     */
    fun getCurrentLongitude(): String? {
        return if(LocationTracker.isLocationTrackerActive && (LocationTracker.currentLocation != null)) {
            val currentLongitude = LocationTracker.currentLocation?.longitude.toString()
            Log.d(TAG, "The Current longitude of the device is: " + currentLongitude, 1)
            currentLongitude
        } else null
    }

    fun getCurrentDateTimeUtc(): String {
        val currentDateTime = DateTimeUtils.currentDateTimeInUtc()
        val inputFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
        val outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
        // The string from DateTimeUtils must match "dd/MM/yyyy HH:mm:ss" exactly. A parse failure
        // is not caught here and propagates to the caller.
        val parsedDate = LocalDateTime.parse(currentDateTime, inputFormatter)
        // atZone with UTC attaches the offset without shifting the clock fields, since the parsed
        // value is already UTC.
        val dateObject = parsedDate.atZone(ZoneOffset.UTC)
        Log.d(TAG, "The Current UTC date time of the device is: " + dateObject, 1)
        // The Z pattern letter prints the offset as "+0000", so "dd/MM/yyyy HH:mm:ss" input comes
        // out as "yyyy-MM-ddTHH:mm:ss+0000".
        return dateObject.format(outputFormatter)
    }

    fun getCurrentTimeZone(): String {
        // Returns the default zone's region ID, such as "Europe/London", not an offset.
        return TimeZone.getDefault().getID();
    }
}
