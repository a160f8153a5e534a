package com.cc1.dashcam.model

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.os.Looper
import com.cc1.dashcam.listeners.LocationHandler
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.PermissionUtils
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

/**
 * A null handler is accepted here, but the first location that passes the filter then throws at
 * the non-null assertion.
 */
class LocationManagerHelper(context: Context, iLocationHandler: LocationHandler?) {

    private val TAG = LocationManagerHelper::class.java.name

    // Location constants
    companion object {
        // Request code to use when launching the resolution activity. It may be anything
        const val REQUEST_CODE = 12301

        // Desired interval for location updates. Inexact. Updates may be more or less frequent.
        const val UPDATE_INTERVAL = 1000L * 60 * 2

        const val LOCATION_UPDATE_SMALL_DISPLACEMENT = 0f

        // The max time before batched results are delivered.
        const val MAX_WAIT_TIME = UPDATE_INTERVAL * 1

        const val ACCURACY = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null

    private val mContext = context

    // Forwards only locations whose accuracy is better than ACCURACY metres
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            Log.d(TAG, "Location result called", 1)

            // An absent result or absent last location is dropped silently, and the handler is not
            // called.
            if (locationResult?.lastLocation == null) return

            // Only the latest fix in the result is checked; earlier fixes in a batch are ignored.
            if (locationResult.lastLocation.accuracy < ACCURACY) {
                iLocationHandler!!.onLocationChanged(locationResult.lastLocation)
            }
        }
    }

    fun registerLocationListener() {

        // A new client is obtained on every call, replacing the previous reference.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)

        // A missing fine permission is granted through the shell and execution continues to the
        // coarse check.
        if (!PermissionUtils.isFineLocationGranted(mContext)) {
            Log.e(TAG, "Fine Location is not granted. Granting access")
            PermissionUtils.runShellCommand("pm grant com.cc1.dashcam android.permission.ACCESS_FINE_LOCATION")
        }
        // A missing coarse permission is granted the same way and updates are then requested.
        if (!PermissionUtils.isCoarseLocationGranted(mContext)) {
            Log.e(TAG, "Coarse Location Permission is not granted. Granting access")
            PermissionUtils.runShellCommand("pm grant com.cc1.dashcam android.permission.ACCESS_COARSE_LOCATION")
        }
        Log.d(TAG, "Requesting Location Updates", 5)
        try {
            // The callback object is the same each time, so registering again reuses the same
            // listener.
            fusedLocationClient!!.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // A revoked permission is only logged, leaving the helper without updates.
            e.printStackTrace()
        }
    }


    /**
     * Sets up the location request.
     */
    private fun createLocationRequest(): LocationRequest {
        val locationRequest = LocationRequest()
        // Set the desired interval for active location updates, in milliseconds.
        locationRequest.interval = UPDATE_INTERVAL
        // Explicitly set the fastest interval for location updates, in milliseconds.
        locationRequest.fastestInterval = UPDATE_INTERVAL
        // Set the priority of the request to high accuracy.
        locationRequest.priority = ACCURACY

        locationRequest.maxWaitTime = MAX_WAIT_TIME

        // With zero displacement, updates are delivered even when the device doesn't move.
        locationRequest.smallestDisplacement = LOCATION_UPDATE_SMALL_DISPLACEMENT

        return locationRequest
    }

    /*
	 * Checks whether the device's location settings satisfy the location request.
	 * If they can be resolved, a dialog is shown asking the user to change them.
	 */
    fun displayLocationSettingsRequest(context: Activity) {
        val googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API).build()
        googleApiClient.connect()

        val locationRequest = createLocationRequest()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        // Asks for the dialog to be shown even when the user has chosen not to see it again.
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(
            googleApiClient, builder.build())

        result.setResultCallback { result ->
            // The client was only needed for this check.
            googleApiClient.disconnect()
            val status = result.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> Log.d(TAG, "All location settings are satisfied.", 5)

                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Log.d(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ", 1)

                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult()
                        status.startResolutionForResult(context, REQUEST_CODE)
                    } catch (e: IntentSender.SendIntentException) {
                        Log.e(TAG, "PendingIntent unable to execute request.")
                    }

                }
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.d(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.", 1)
            }

        }
    }
}
