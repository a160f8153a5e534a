/*
 * Reads the device location mode from secure settings, turns such a mode value into a readable
 * name for logging, and tries to enable the GPS provider. The two getLocationMode overloads can be
 * chained: the Context one gives the raw integer that the Int one names.
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import android.location.LocationManager
import android.provider.Settings

object SettingUtils {

    private const val TAG: String = "SettingUtils"


    /**
     * @return Return one of these types; <br></br>
     * Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, <br></br>
     * Settings.Secure.LOCATION_MODE_SENSORS_ONLY, <br></br>
     * Settings.Secure.LOCATION_MODE_BATTERY_SAVING, or <br></br>
     * Settings.Secure.LOCATION_MODE_OFF
     */
    fun getLocationMode(context: Context): Int {
        // This getInt overload has no default, so it throws Settings.SettingNotFoundException when
        // the setting is missing; the exception is not caught here and reaches the caller.
        return Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
    }

    fun getLocationMode(locationMode: Int): String {
        // Any value outside the four constants is still returned with a prefix, for example 7
        // gives "OTHER_LOCATION_MODE : 7", so logging never fails on an unknown mode.
        return when (locationMode) {
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY -> {
                "LOCATION_MODE_HIGH_ACCURACY"
            }
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY -> {
                "LOCATION_MODE_SENSORS_ONLY"
            }
            Settings.Secure.LOCATION_MODE_BATTERY_SAVING -> {
                "LOCATION_MODE_BATTERY_SAVING"
            }
            Settings.Secure.LOCATION_MODE_OFF -> {
                "LOCATION_MODE_OFF"
            }
            else -> {
                "OTHER_LOCATION_MODE : $locationMode"
            }
        }
    }

    /**
     * turn gps on
     *
     * @param context  context
     */
    fun turnGpsOn(context: Context) {
        val provider = LocationManager.GPS_PROVIDER
        Log.d(TAG, "New Set for setting location provider enabled: $provider", 5)
        try {
            // Writing a secure setting needs special permission. Any exception, such as a
            // SecurityException, is caught and only logged, so the caller gets no sign that GPS
            // stayed off.
            Settings.Secure.setLocationProviderEnabled(context.contentResolver, provider, true)
        } catch (ex: Exception) {
            Log.e(TAG, "There was an exception with turning gps on: ${ex.message}")
        }


    }
}
