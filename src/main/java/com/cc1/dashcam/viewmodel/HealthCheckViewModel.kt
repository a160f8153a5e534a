/*
 * Wraps DeviceHealthUtils checks for a device health screen and reports a progress flag through
 * LiveData. progressDialog is set true in checkDVRFilePath and false in checkCurrentLongitude, so
 * a caller showing progress has to run the path check first and the longitude check last.
 */
package com.cc1.dashcam.viewmodel

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.cc1.dashcam.model.utils.DeviceHealthUtils
import com.cc1.dashcam.model.utils.PhoneCustomStateListener

class HealthCheckViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * postValue lets the checks run off the main thread; observers get the latest value later on
     * the main thread.
     */
    val progressDialog : MutableLiveData<Boolean> = MutableLiveData()

    fun checkDVRFilePath(context: Context): String {
        progressDialog.postValue(true)
        return DeviceHealthUtils.checkDvrFolderPath(context)
    }

    fun checkIsExternalStorageAvailable(context: Context): String {
        return DeviceHealthUtils.getAvailableExternalStorage(context)
    }

    fun checkGPRSStrength(context: Context): Int {
        // The signal strength is reported only when a non-empty SIM number is found; with no SIM
        // or an empty number the result is 0.
        return if (DeviceHealthUtils.getSimNumber(context) != null && DeviceHealthUtils.getSimNumber(context)!!.isNotEmpty())
            PhoneCustomStateListener.gsmSignalStrength
        else
            0
    }

    fun checkSIMNumber(context: Context): String? {
        return DeviceHealthUtils.getSimNumber(context)
    }

    fun checkBatteryLevel(context: Context): Int {
        return DeviceHealthUtils.getBatteryLevel(context)
    }

    fun checkNetworkConnection(context: Context): String {
        return DeviceHealthUtils.getCurrentNetworkConnection(context)
    }

    fun checkIsRecording(context: Context): Boolean {
        // The utility returns text, and only the exact string "true" counts as recording.
        return DeviceHealthUtils.isRecordingPreLogin(context) == "true"
    }

    fun checkCurrentLatitude(): String? {
        return DeviceHealthUtils.getCurrentLatitude()
    }

    fun checkCurrentLongitude(): String? {
        progressDialog.postValue(false)
        return DeviceHealthUtils.getCurrentLongitude()
    }

    fun checkCurrentDateTime(): String {
        return DeviceHealthUtils.getCurrentDateTimeUtc()
    }

    fun checkTimeZone(): String {
        return DeviceHealthUtils.getCurrentTimeZone()
    }

    fun checkFirmwareNumber(): Boolean {
        // Build.DISPLAY must exactly match one of the listed build strings; any other value,
        // including a difference in spacing, gives false.
        when (Build.DISPLAY) {
            "OPM2.171019.012 dev-keys",
            "T10_C2399_pr2000_ 03/17/21 19:24:44 V2.0",
            "T10_C2399_pr2000_ 04/23/23 22:42:29 V2.0" -> return true
        }
        return false
    }
}
