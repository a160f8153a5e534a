/*
 * Holds app-wide compile-time values: service endpoints, shell commands that grant location
 * permissions, driving-event labels, firmware build strings, timing and limit values, preference
 * keys, intent actions, log priorities, compression defaults and the runtime permission list.
 */
package com.cc1.dashcam.model.utils

import android.Manifest

object Constants {
    const val BASE_URL = "https://api.fleetcam.example/"
    const val LOGGLY_URL = "https://logs-01.loggly.com/"
    const val RESTART_INTENT = "uk.ac.shef.oak.restarter"

    /**
     * These are package-manager grant commands for this package, so they only work when run from a
     * shell with the rights to call pm grant.
     */
    const val COARSE_PERMISSION_COMMAND =
        "pm grant com.cc1.dashcam android.permission.ACCESS_COARSE_LOCATION"
    const val LOCATION_PERMISSION_COMMAND =
        "pm grant com.cc1.dashcam android.permission.ACCESS_FINE_LOCATION"

    const val HB = "HardBrake"
    const val HA = "HardAcceleration"
    const val REQ_PERMISSION_CODE = 12301
    @Deprecated("Use HardwareDetector.isNewT10() for runtime hardware detection")
    const val BUILD_TYPE_NEW_T10 = "signedForNewT10"
    @Deprecated("Use HardwareDetector.isNewT10() for runtime hardware detection")
    const val BUILD_TYPE_OLD_T10 = "signedForOldT10"
    const val BUILD_NUMBER_V1 = "T10_C2399_pr2000_ 03/17/21 19:24:44 V2.0"
    const val BUILD_NUMBER_V2 = "T10_C2399_pr2000_ 04/23/23 22:42:29 V2.0"
    const val BUILD_NUMBER_V3 = "OPM2.171019.012 dev-keys"
    /**
     * 2 × 60 × 1000 = 120000, which is two minutes if read as milliseconds.
     */
    const val DEFAULT_CHECK_IN_RATE = 2 * 60 * 1000L
    const val LAST_VIDEO_OFFSET = 30

    const val KINESIS_BITRATE_DEFAULT = 500_000
    const val INTERNAL_DEVICE_ID = "InternalDeviceId"
    const val SWITCH_MAP = "switchMap"
    const val SWITCH_MAP_ = "Switch_Map"
    const val UPLOAD_LOCKED_VIDEO_LIMIT = 200
    const val LOCATION_INTERVAL = 5000L
    const val GAODE = "gaode"
    const val HERE = "here"
    const val SD_CARD_FREE_SPACE_LIMIT = 4294967296 //4GB
    const val MAX_LIVESTREAM_RETRIES = 10
    const val VELOCITY_LIMIT = 1

    const val DOWNLOAD_JOB_ACTION = "com.cc1.dashcam.job.download"
    const val DOWNLOAD_ACTION = "com.intent.action.DOWNLOAD"
    const val DATA = "DATA"
    const val LOCKED = "Locked"
    const val LOCK = "lock_"
    const val REQUESTED = "Requested"
    /**
     * Passed as the priority argument of Log calls; CompressionUtils logs routine steps at 1 and
     * exceptions at 5.
     */
    const val PRIORITY_LOW = 1
    const val PRIORITY_HIGH = 5

    const val KINESIS_FPS_DEFAULT_VALUE = 25
    const val HD_COMPRESSION_RESOLUTION = "1280x720"
    const val DEFAULT_COMPRESSION_RESOLUTION = "640x480"
    const val DEFAULT_COMPRESSION_FPS = 20
    const val DEFAULT_VIDEO_INDEX_COMPRESSION = 180
    const val MIN_SPEED_LIMIT = 8.94
    const val ACCELERATION_LIMIT = 3.78
    const val DECELERATION_LIMIT = 4.69
    /**
     * Has no leading dot, because CompressionUtils appends it to a base name that already ends
     * with one.
     */
    const val MP4 = "mp4"
    const val WEBM = "webm"

    /**
     * Seven runtime permissions covering location, storage, phone state, audio and camera.
     */
    val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    )
}
