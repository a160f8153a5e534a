package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

/**
 * The check-in interval in seconds, sent back for GET_GPS_INTERVAL.
 */
data class GpsIntervalPojo(
    @SerializedName("gpsInterval")
    val gpsInterval: Int
)
