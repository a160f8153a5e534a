/*
 * Turns raw location values into display values: the straight-line distance in meters between two
 * coordinates, and speed converted from meters per second to kilometers per hour as text.
 */
package com.cc1.dashcam.model.utils

import android.location.Location

object MeasurementUtils {

    fun getDistanceFromLocation(fromLat: Double, fromLon: Double, toLat: Double, toLon: Double) : Float {
        // Location.distanceBetween writes the distance to index 0 and the initial bearing to index
        // 1; only the distance is returned.
        val results = FloatArray(2)
        Location.distanceBetween(
            fromLat,
            fromLon,
            toLat,
            toLon,
            results
        )

        return results[0]
    }

    fun changeSpeedMetric(speedInMetersPerSecond : Float): String {
        // 1 meter/second is approximately equal to 3.6 km/h
        return FormatUtils.formatToTwoDecimal(speedInMetersPerSecond * 3.6f)
    }
}
