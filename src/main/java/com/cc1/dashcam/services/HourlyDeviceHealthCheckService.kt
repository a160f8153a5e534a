/*
 * Runs an hourly background job that gathers device status readings (storage, battery, network,
 * SIM, location, time, recording state and signal strength) and either uploads them through a
 * bound UploadService or stores them locally when offline. scheduleJob registers the periodic job.
 * On each run, onStartJob starts a signal-strength listener and binds UploadService. The
 * connection callback takes the service and its databaseHelper, then calls sendHealthDetails. That
 * method waits three seconds, sends or stores on an IO thread, then finishes the job, stops the
 * listener and unbinds. isServiceBound is shared with onStopJob so that only one of the two paths
 * unbinds.
 */
package com.cc1.dashcam.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.bean.DeviceHealthInfo
import com.cc1.dashcam.model.database.DeviceHealthModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AcknowledgeMessage
import com.cc1.dashcam.model.utils.DeviceHealthUtils
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.PhoneCustomStateListener

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HourlyDeviceHealthCheckService : JobService() {
    /**
     * Kept from onStartJob so the connection callback, which has no job arguments, can pass it on
     * to sendHealthDetails and jobFinished.
     */
    private var params: JobParameters? = null
    /**
     * Taken from the bound UploadService and null until it connects; every database call uses ?.
     * so it is skipped while this is null.
     */
    private var databaseHelper: DatabaseHelper? = null
    private var telephonyManager: TelephonyManager? = null
    private var psListener: PhoneStateListener? = null
    private var uploadService: UploadService<*>? = null
    /**
     * Set true only in onServiceConnected and cleared with getAndSet, so the completion path and
     * onStopJob cannot both unbind.
     */
    private var isServiceBound = AtomicBoolean(false)

    companion object {
        private const val TAG = "HourlyDeviceHealthCheckService"
        // JobScheduler replaces any pending job that has the same id, so repeated scheduleJob
        // calls keep a single periodic job.
        private const val JOB_ID = 5
        private const val ONE_HOUR_INTERVAL = 3600000L // 60 minutes * 60 seconds * 1000 ms
        // With 3,600,000 ms and a flex of 3,540,000 ms, each run may start anywhere in the last 59
        // minutes of its hour-long period.
        private const val ONE_HOUR_INTERVAL_FLEX = ONE_HOUR_INTERVAL - 60000L // One minute less than the interval

        fun scheduleJob(context: Context) {
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val componentName =
                ComponentName(context, HourlyDeviceHealthCheckService::class.java)

            val builder = JobInfo.Builder(JOB_ID, componentName)
                .setPeriodic(ONE_HOUR_INTERVAL, ONE_HOUR_INTERVAL_FLEX)

            jobScheduler.schedule(builder.build())
            Log.d(TAG, "job scheduled  for $ONE_HOUR_INTERVAL", 5)

        }
    }

    /**
     * Returning true tells the system the work goes on asynchronously, so the job stays active
     * until jobFinished or onStopJob.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        Log.d(TAG, "== :onStartJob ", 5)
        psListener = PhoneCustomStateListener()
        telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // The listener stores readings in PhoneCustomStateListener.gsmSignalStrength, which the
        // delayed block reads later.
        telephonyManager?.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        this.params = params

        Log.d(TAG, "isServiceBound $isServiceBound", 1)
        if (!isServiceBound.get()) {
            Log.d(TAG, "onStart bindService UploadService", 1)
            val intent = Intent(this, UploadService::class.java)
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } else {
            Log.d(TAG, "Service was bound. Cannot bind.", 5)
        }
        return true
    }

    private val connection =
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // Assumes UploadService hands back its LocalBinder; any other binder type throws
                // ClassCastException here.
                val binder: UploadService<*>.LocalBinder = service as UploadService<*>.LocalBinder
                uploadService = binder.service
                databaseHelper = uploadService?.databaseHelper
                isServiceBound.set(true)
                Log.d(TAG, "onServiceConnected", 1)
                // The params passed here is the field set in onStartJob just before binding.
                sendHealthDetails(params)
            }

            override fun onServiceDisconnected(className: ComponentName) {
                isServiceBound.set(false)
                Log.d(TAG, "onServiceDisconnected", 1)
                uploadService = null
            }
        }

    /**
     * Every reading except signal strength is captured at once. Signal strength is read after the
     * delay, and network state is checked only when the IO work starts.
     */
    fun sendHealthDetails(params: JobParameters?) {
        Log.d(TAG, "called after onServiceConnected", 1)
        val context: Context = this
        val filepath = DeviceHealthUtils.checkDvrFolderPath(context)
        val externalStorageAvailable = DeviceHealthUtils.getAvailableExternalStorage(
            context
        )
        val simNumber = "" + DeviceHealthUtils.getSimNumber(context)
        val batteryLevel = DeviceHealthUtils.getBatteryLevel(context)
        val dataConnection =
            DeviceHealthUtils.getCurrentNetworkConnection(context)
        val isRecording =
            DeviceHealthUtils.isRecordingPostLogin(context)
        val latitude = DeviceHealthUtils.getCurrentLatitude()
        val longitude = DeviceHealthUtils.getCurrentLongitude()
        val dateTime = DeviceHealthUtils.getCurrentDateTimeUtc()
        val datetimezone = DeviceHealthUtils.getCurrentTimeZone()
        // Fails the run with a NullPointerException if no preferences instance is available.
        val sharedPrefsHelper = SharedPrefsHelper.getInstance(context)
            ?: throw NullPointerException()
        val id = sharedPrefsHelper.get<Any?>("MASTER_ID") as String?
        val firmwareVersion = Build.DISPLAY

        // The 3000 ms delay gives the signal-strength listener registered in onStartJob time to
        // receive a reading before it is read; the reading is taken on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            // An empty SIM string records a strength of 0 instead of the listener's value.
            val gsmSignalStrength = if (simNumber.isNotEmpty()) {
                PhoneCustomStateListener.gsmSignalStrength
            } else {
                0
            }
            Log.d(TAG, "The signal strength is: $gsmSignalStrength", 1)
            // The sends and the database work run on an IO thread, not the main thread; jobFinished
            // and the unbind below only run after the upload or the store is done.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.IO) {
                    // Online, any stored backlog is replayed first and the current reading is sent
                    // after it.
                    if (NetworkUtils.isOnline(context)) {
                        val deviceHealthInfo = DeviceHealthInfo(
                            filepath,
                            externalStorageAvailable,
                            gsmSignalStrength,
                            simNumber,
                            batteryLevel,
                            dataConnection,
                            isRecording.toBoolean(),
                            latitude,
                            longitude,
                            dateTime,
                            datetimezone,
                            firmwareVersion
                        )
                        val healthMessage = AcknowledgeMessage.createDeviceHealthMessageFormat(
                            id, deviceHealthInfo
                        )
                        // Null entries are dropped, and a missing helper or an empty table skips
                        // the backlog.
                        val deviceHealthData = databaseHelper?.deviceHealthData?.filterNotNull()
                        if (deviceHealthData != null && deviceHealthData.isNotEmpty()) {
                            var allSent = true
                            // Stored rows carry no firmware version, so each replayed message uses
                            // the current Build.DISPLAY.
                            for (i in 0 until deviceHealthData.size) {
                                val deviceHealthInfo = DeviceHealthInfo(
                                    deviceHealthData[i].filepath,
                                    deviceHealthData[i].externalStorageAvailable,
                                    deviceHealthData[i].gprsStrength,
                                    deviceHealthData[i].simNumber,
                                    deviceHealthData[i].batteryLevel,
                                    deviceHealthData[i].dataConnection,
                                    deviceHealthData[i].isRecording?.toBoolean(),
                                    deviceHealthData[i].latitude,
                                    deviceHealthData[i].longitude,
                                    deviceHealthData[i].dateTime,
                                    deviceHealthData[i].timezone,
                                    firmwareVersion
                                )
                                val storedHealthMessage =
                                    AcknowledgeMessage.createDeviceHealthMessageFormat(
                                        id, deviceHealthInfo
                                    )
                                Log.d(TAG, "data in array= $storedHealthMessage", 1)
                                // sendMessage runs before && allSent, so each stored message is
                                // still tried after a failure. For example, with three rows where
                                // the second fails, allSent becomes false, the third is still
                                // sent, and all three rows are kept.
                                if (storedHealthMessage.isNotEmpty()) allSent = uploadService?.sendMessage(storedHealthMessage) == true && allSent
                            }
                            // The stored rows are deleted after the loop only when the connection
                            // took every message; otherwise they stay for the next run.
                            if (allSent) databaseHelper?.deleteDeviceHealthData()
                        }
                        // Sent whatever the backlog outcome. If it fails, this reading is not
                        // stored.
                        uploadService?.sendMessage(healthMessage)
                    } else {
                        // Offline, the current reading is stored as a one-element list;
                        // isRecording keeps its raw form here, while the online message converts
                        // it with toBoolean.
                        val deviceHealthModels: MutableList<DeviceHealthModel> = ArrayList()
                        val deviceHealthModel = DeviceHealthModel(
                            null,
                            filepath,
                            externalStorageAvailable,
                            gsmSignalStrength,
                            simNumber,
                            batteryLevel,
                            dataConnection,
                            isRecording,
                            latitude,
                            longitude,
                            dateTime,
                            datetimezone
                        )
                        deviceHealthModels.add(deviceHealthModel)
                        databaseHelper?.insertDeviceHealthData(deviceHealthModels)
                    }
                }
                // Once the job is done, call jobFinished to indicate it has completed
                jobFinished(params, false)
                Log.d(TAG, "== :onJobComplete", 5)
                Log.d(TAG, "isServiceBound $isServiceBound", 1)
                // Stops the signal-strength updates registered in onStartJob.
                telephonyManager?.listen(psListener, PhoneStateListener.LISTEN_NONE)
                // getAndSet clears the flag in the same step it is tested, so the unbind is
                // attempted at most once, whether by this path or by onStopJob.
                if (isServiceBound.getAndSet(false)) {
                    try {
                        unbindService(connection)
                        Log.d(TAG, "onStop unbindService UploadService", 1)
                    } catch (e: IllegalArgumentException) {
                        Log.d(TAG, "Service not registered: " + e.message, 5)
                    }
                } else {
                    Log.d(TAG, "Service was not bound. Cannot unbind.", 5)
                }
            }
        }, 3000)
    }

    /**
     * Called when the system stops the job before jobFinished. It does the same cleanup as the
     * completion path, and returning false asks for no retry of this run.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        Log.d(TAG, "onStopJob == :onJobComplete", 5)
        Log.d(TAG, "onStopJob isServiceBound $isServiceBound", 1)
        telephonyManager?.listen(psListener, PhoneStateListener.LISTEN_NONE)
        // The IllegalArgumentException catch below covers an unbind of a connection that is no
        // longer registered.
        if (isServiceBound.getAndSet(false)) {
            try {
                unbindService(connection)
                Log.d(TAG, "onStopJob unbindService UploadService", 1)
            } catch (e: IllegalArgumentException) {
                Log.d(TAG, "Service not registered: " + e.message, 5)
            }
        } else {
            Log.d(TAG, "onStopJob, Service was not bound. Cannot unbind.",5)
        }
        return false
    }
}
