/*
 * Shows a device health screen. On attach it binds a view model, starts location updates if they
 * are not already running, registers a signal-strength listener and observes the view model's
 * progress flag. checkHealthAttributes asks the view model for each reading, appends the value to
 * its row, and puts a check or blocked icon at the row's end based on a test for that reading.
 * Signal strength, latitude and longitude are read three seconds later on the main thread. All
 * readings are then packed into one DeviceHealthModel and inserted on an IO coroutine, while
 * onStop unregisters the listener, stops location updates and clears the helper fields.
 */
package com.cc1.dashcam.views.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cc1.dashcam.R
import com.cc1.dashcam.databinding.ActivityHealthCheckBinding
import com.cc1.dashcam.listeners.ClickHandler
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.LocationTracker
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.DeviceHealthModel
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.PhoneCustomStateListener
import com.cc1.dashcam.viewmodel.HealthCheckViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Passed to the layout as its handler and to LocationTracker as its update listener.
 */
class HealthCheckActivity : BaseActivity(), ClickHandler, LocationTracker.LocationUpdateListener {

    private val TAG = "HealthCheckActivity"
    /**
     * All fields below are nullable and set in onActivityAttached; onStop clears the telephony,
     * location, database and scope fields but leaves bindingView and viewModel, which the delayed
     * part of checkHealthAttributes still dereferences with !!.
     */
    private var bindingView: ActivityHealthCheckBinding? = null
    private var viewModel: HealthCheckViewModel? = null
    private var locationTracker: LocationTracker? = null
    private var databaseHelper: DatabaseHelper? = null
    /**
     * Own IO scope for database inserts, not tied to the activity lifecycle; once onStop sets it
     * to null, addHealthDataToDataBase launches nothing.
     */
    private var scope: CoroutineScope? = null
    private var psListener: PhoneStateListener? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Layout resource for this screen; the binding that onActivityAttached casts must have been
     * inflated from it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_health_check
    }

    @SuppressLint("SetTextI18n", "MissingPermission", "NewApi")
    override fun onActivityAttached() {
        // The cast throws ClassCastException if the base binding was created from a different
        // layout.
        bindingView = binding as ActivityHealthCheckBinding
        // With this activity as owner, ViewModelProvider returns the same HealthCheckViewModel
        // across configuration changes instead of building a new one.
        viewModel = ViewModelProvider(this@HealthCheckActivity).get(HealthCheckViewModel::class.java)
        // Layout expressions reach the view model through model and this activity's onClick
        // through handler.
        bindingView?.model = viewModel
        bindingView?.handler = this@HealthCheckActivity
        // The activity serves both as the Context and as the listener for location callbacks.
        locationTracker = LocationTracker(this@HealthCheckActivity, this)
        databaseHelper = DatabaseHelper(AppDatabase(this@HealthCheckActivity))
        scope = CoroutineScope(Dispatchers.IO)
        // isLocationTrackerActive is read on the class, not on this instance, so updates that were
        // already started elsewhere are not started a second time.
        if (!LocationTracker.isLocationTrackerActive) {
            locationTracker?.startLocationUpdates()
        }
        psListener = PhoneCustomStateListener()
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Subscribes to signal strength changes only; onStop must unregister with LISTEN_NONE
        // before the reference is dropped.
        telephonyManager?.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        // The observer is bound to this activity's lifecycle, so progress changes reach
        // setProgress only while the screen is started, and the observer is removed on destroy.
        viewModel!!.progressDialog.observe(this@HealthCheckActivity, Observer {
            setProgress(it)
        })

        // Runs once per attach; every row is written by appending, so calling it again on the same
        // views would add a second value to each row.
        checkHealthAttributes()
        // recreate() rebuilds the activity rather than rerunning the checks on the current views,
        // so each row starts again without the previously appended value.
        bindingView?.healthCheckReload?.setOnClickListener { recreate() }
    }

    @SuppressLint("SetTextI18n", "SdCardPath", "MissingPermission")
    private fun checkHealthAttributes() {

        //DVR File Path--
        val dvrFolderPath = viewModel!!.checkDVRFilePath(this@HealthCheckActivity)
        // Both branches append the same path and only the icon differs; the four ids are left,
        // top, right and bottom, and 0 means no drawable, so the icon sits only at the end of the
        // text.
        if (dvrFolderPath.contains("/DVR") || dvrFolderPath.contains("/DVR-BX/Video")) {
            bindingView!!.filePathStatus.append("\t".plus(dvrFolderPath))
            bindingView!!.filePathStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.filePathStatus.append("\t".plus(dvrFolderPath))
            bindingView!!.filePathStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //External Storage Status--
        val availableExternalStorage =
            viewModel!!.checkIsExternalStorageAvailable(this@HealthCheckActivity)
        // Only a result containing MB or KB gets the check icon; any other text, such as a message
        // or a size in another unit, is still shown but with the blocked icon.
        if (availableExternalStorage.contains("MB") || availableExternalStorage.contains("KB")) {
            bindingView!!.sdCardStatus.append("\t".plus(availableExternalStorage))
            bindingView!!.sdCardStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.sdCardStatus.append("\t".plus(availableExternalStorage))
            bindingView!!.sdCardStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //SIM Number--
        val simNumber = viewModel?.checkSIMNumber(this@HealthCheckActivity)
        // The safe call makes simNumber nullable; when it is null, the else branch appends the
        // text null, because String.plus renders a null argument that way.
        if (simNumber != null) {
            bindingView!!.simNumberStatus.append("\t".plus(simNumber))
            bindingView!!.simNumberStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.simNumberStatus.append("\t".plus(simNumber))
            bindingView!!.simNumberStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //Battery status--
        val batteryLevel = viewModel!!.checkBatteryLevel(this@HealthCheckActivity)
        // The threshold is strict: a level of 10 appends a tab and 10% with the blocked icon,
        // while 11 appends 11% with the check icon.
        if (batteryLevel > 10) {
            bindingView!!.batteryLevelStatus.append("\t".plus(batteryLevel).plus("%"))
            bindingView!!.batteryLevelStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.batteryLevelStatus.append("\t".plus(batteryLevel).plus("%"))
            bindingView!!.batteryLevelStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //Data Connection--
        val currentNetworkConnection =
            viewModel!!.checkNetworkConnection(this@HealthCheckActivity)
        // Failure is recognised only by this exact string; any other value, including an empty
        // one, is treated as a working connection.
        if (currentNetworkConnection != "No network connection") {
            bindingView!!.dataConnectionStatus.append("\t".plus(currentNetworkConnection))
            bindingView!!.dataConnectionStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.dataConnectionStatus.append("\t".plus(currentNetworkConnection))
            bindingView!!.dataConnectionStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //Is recording--
        val isRecording = viewModel!!.checkIsRecording(this@HealthCheckActivity)
        // The boolean is shown as Yes or No rather than as its own text.
        if (isRecording) {
            bindingView!!.isRecordingStatus.append("\t".plus("Yes"))
            bindingView!!.isRecordingStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.isRecordingStatus.append("\t".plus("No"))
            bindingView!!.isRecordingStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //Date and Time status--
        val currentDateTime = viewModel!!.checkCurrentDateTime()
        // Only an empty string counts as a failed reading here, and the time zone row below uses
        // the same rule.
        if (currentDateTime != "") {
            bindingView!!.dateTimeStatus.append("\t".plus(currentDateTime))
            bindingView!!.dateTimeStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.dateTimeStatus.append("\t".plus(currentDateTime))
            bindingView!!.dateTimeStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //Time Zone status--
        val currentTimeZone = viewModel!!.checkTimeZone()
        if (currentTimeZone != "") {
            bindingView!!.timeZoneStatus.append("\t".plus(currentTimeZone))
            bindingView!!.timeZoneStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.timeZoneStatus.append("\t".plus(currentTimeZone))
            bindingView!!.timeZoneStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //Firmware Status--
        val currentFirmwareVersion = Build.DISPLAY
        // The shown text is Build.DISPLAY, the build display ID, while the icon comes from
        // checkFirmwareNumber, so the text and the icon are decided independently.
        if (viewModel!!.checkFirmwareNumber()) {
            bindingView!!.firmwareStatus.append("\t".plus(currentFirmwareVersion))
            bindingView!!.firmwareStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_check_24,
                0
            )
        } else {
            bindingView!!.firmwareStatus.append("\t".plus(currentFirmwareVersion))
            bindingView!!.firmwareStatus.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.baseline_not_interested_24,
                0
            )
        }

        //GPRS Strength, location and saving are done after a 3 second delay--
        Handler().postDelayed({
            // This block runs on the main thread 3000 ms after being posted. That gives the signal
            // strength listener and the location updates registered in onActivityAttached time to
            // report before these values are read, and it reuses the readings captured above.
            val gsmSignalStrength =
                viewModel!!.checkGPRSStrength(this@HealthCheckActivity)
            // Zero or a negative value counts as no signal: 0 appends a tab and 0 with the blocked
            // icon, while 1 or more gets the check icon.
            if (gsmSignalStrength > 0) {
                bindingView!!.gprsStrengthStatus.append("\t".plus(gsmSignalStrength))
                bindingView!!.gprsStrengthStatus.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.baseline_check_24,
                    0
                )
            } else {
                bindingView!!.gprsStrengthStatus.append("\t".plus(gsmSignalStrength))
                bindingView!!.gprsStrengthStatus.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.baseline_not_interested_24,
                    0
                )
            }

            //Latitude--
            val currentLatitude = viewModel!!.checkCurrentLatitude()
            // As with date and time, only an empty string marks the coordinate as missing;
            // longitude below follows the same rule.
            if (currentLatitude != "") {
                bindingView!!.latitudeStatus.append("\t".plus(currentLatitude))
                bindingView!!.latitudeStatus.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.baseline_check_24,
                    0
                )
            } else {
                bindingView!!.latitudeStatus.append("\t".plus(currentLatitude))
                bindingView!!.latitudeStatus.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.baseline_not_interested_24,
                    0
                )
            }

            //Longitude--
            val currentLongitude = viewModel!!.checkCurrentLongitude()
            if (currentLongitude != "") {
                bindingView!!.longitudeStatus.append("\t".plus(currentLongitude))
                bindingView!!.longitudeStatus.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.baseline_check_24,
                    0
                )
            } else {
                bindingView!!.longitudeStatus.append("\t".plus(currentLongitude))
                bindingView!!.longitudeStatus.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.baseline_not_interested_24,
                    0
                )
            }

            // Called only after every row has been filled; simNumber.toString() stores a null
            // number as the text null, isRecording becomes true or false, and battery and signal
            // stay integers.
            addHealthDataToDataBase(
                dvrFolderPath,
                availableExternalStorage,
                gsmSignalStrength,
                simNumber.toString(),
                batteryLevel,
                currentNetworkConnection,
                isRecording.toString(),
                currentLatitude,
                currentLongitude,
                currentDateTime,
                currentTimeZone
            )
        }, 3000)
        // Logged as soon as the delayed block is posted, before signal strength, location and the
        // database insert have been handled.
        Log.d(TAG, "First health check completed", 5)
    }

    /**
     * Called only by the progressDialog observer; true starts and shows the loading view, and
     * false stops it and removes it from the layout with GONE.
     */
    private fun setProgress(show: Boolean) {
        if (show) {
            bindingView!!.loading.startProgress()
            bindingView!!.loading.visibility = View.VISIBLE
        } else {
            bindingView!!.loading.stopProgress()
            bindingView!!.loading.visibility = View.GONE
        }
    }

    //This will add health check data to the database Once loaded--
    @SuppressLint("CheckResult")
    private fun addHealthDataToDataBase(
        dvrFolderPath: String,
        availableExternalStorage: String,
        gsmSignalStrength: Int,
        simNumber: String,
        batteryLevel: Int,
        currentNetworkConnection: String,
        isRecording: String,
        currentLatitude: String?,
        currentLongitude: String?,
        currentDateTime: String,
        currentTimeZone: String

    ) {
        // Because of the safe call, nothing is stored once onStop has cleared scope, which happens
        // if the screen stops before the 3 second delay ends.
        scope?.launch(Dispatchers.IO) {
            // The single model is wrapped in a list to match the argument of
            // insertDeviceHealthData; its first constructor argument is passed as null.
            val addDeviceHealth = arrayListOf(
                DeviceHealthModel(
                    null,
                    dvrFolderPath,
                    availableExternalStorage,
                    gsmSignalStrength,
                    simNumber,
                    batteryLevel,
                    currentNetworkConnection,
                    isRecording,
                    currentLatitude,
                    currentLongitude,
                    currentDateTime,
                    currentTimeZone
                )
            )
            databaseHelper?.insertDeviceHealthData(addDeviceHealth)
        }
    }

    // The rows are read once per check (location from LocationTracker.currentLocation), so a
    // click, a check-in or a harsh event has nothing to change on this screen.
    override fun onClick(view: View) {
    }

    override fun onLocationUpdate(locationData: LocationTracker.LocationData) {
    }

    override fun onEventTriggered(
        eventPreviousSpeed: String,
        eventSpeed: String,
        eventVelocity: String,
        eventType: String,
        eventTime: String
    ) {
    }

    override fun onStop() {
        super.onStop()
        // The listener is unregistered before both references are nulled, because afterwards it
        // could no longer be passed to listen; location updates are stopped the same way before
        // the tracker is dropped.
        telephonyManager?.listen(psListener, PhoneStateListener.LISTEN_NONE)
        telephonyManager = null
        psListener = null
        locationTracker?.stopLocationUpdates()
        locationTracker = null
        databaseHelper = null
        scope = null
    }
}
