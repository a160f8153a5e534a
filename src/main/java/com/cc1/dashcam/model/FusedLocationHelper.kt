/*
 * Checks whether the device's location settings can satisfy a request built from the stored
 * check-in rate and, if they cannot, asks the calling Activity to show the system dialog that
 * fixes them. The constructor keeps the context and gets a fused location provider client.
 * createLocationRequest reads the preference on every call, so a changed rate applies to the next
 * check. displayLocationSettingsRequest connects a GoogleApiClient, sends the check through
 * SettingsApi and handles the outcome later in a callback that logs the status. The dialog's
 * result reaches that Activity's onActivityResult with REQUEST_CODE.
 */
package com.cc1.dashcam.model

import android.app.Activity
import android.content.Context
import android.content.IntentSender

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

class FusedLocationHelper(context: Context) {

    companion object {
        /**
         * Zero means updates are not filtered by distance moved, so only the check-in rate paces
         * them.
         */
        const val LOCATION_UPDATE_SMALL_DISPLACEMENT = 0f // in meters

        /**
         * Request code given to startResolutionForResult, so the Activity can tell this dialog's
         * result from others.
         */
        const val REQUEST_CODE = 12301
    }

    private val TAG = FusedLocationHelper::class.java.name

    private val mContext: Context

    private var googleApiClient: GoogleApiClient? = null

    private var fusedLocationClient: FusedLocationProviderClient

    init {
        mContext = context
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    private fun createLocationRequest(): LocationRequest {

        // If the preferences helper is null this throws instead of building a request. Because
        // displayLocationSettingsRequest calls it after connect, the exception leaves that method
        // with the client still connected.
        val checkInRate = SharedPrefsHelper.getInstance(mContext)?.checkInRate
            ?: throw NullPointerException()

        val locationRequest = LocationRequest()
        // LocationRequest intervals are in milliseconds, and interval, fastest interval and max
        // wait all take the same value. For example, a rate of 60000 asks for one update a minute,
        // none faster and none held back for batching.
        locationRequest.interval = checkInRate
        locationRequest.fastestInterval = checkInRate
        locationRequest.maxWaitTime = checkInRate
        locationRequest.smallestDisplacement = LOCATION_UPDATE_SMALL_DISPLACEMENT

        return locationRequest
    }

    /**
     * Any previous client is disconnected and replaced, and each is disconnected once its check
     * has a result.
     */
    fun displayLocationSettingsRequest(context: Activity) {
        // cleanup google api client
        if (googleApiClient != null) googleApiClient?.disconnect()

        // build google api
        googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API).build()
        googleApiClient?.connect()

        // build location settings request
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(createLocationRequest())
        builder.setAlwaysShow(true)

        // send location settings request
        val result =
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        // The callback runs once the check completes, and the method returns right after sending
        // the request.
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                // The client was only needed for this check.
                googleApiClient?.disconnect()
                val status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> Log.d(
                        TAG,
                        "All location settings are satisfied.",
                        5
                    )
                    // Only this status leads to a dialog. startResolutionForResult needs an
                    // Activity, which is why the method takes one rather than a plain Context.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.d(
                            TAG,
                            "Location settings are not satisfied. Show the user a dialog to upgrade location settings ",
                            1
                        )
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            status.startResolutionForResult(context, REQUEST_CODE)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.e(TAG, "PendingIntent unable to execute request.")
                        }
                    }
                    // Any status code not listed here matches no branch, so it is neither logged
                    // nor acted on.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.d(
                        TAG,
                        "Location settings are inadequate, and cannot be " + "fixed here. Dialog not created.",
                        1
                    )
                }
            }
        })
    }

}
