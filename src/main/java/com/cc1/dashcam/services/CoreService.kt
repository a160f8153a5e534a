/*
 * A sticky foreground base service that subclasses extend through onCreateService, onStartService
 * and handleMessage. onCreate sets up a coroutine scope, the location tracker, a database helper
 * and a file view model, reads the stored device id, shows the foreground notification, then calls
 * the subclass hook. Each start command restarts a timer. After 10 s and then every 60 s, the
 * timer sends an acknowledgement over the TCP connection when it is connected, and records the
 * current location in the shared DashCamApp.locationsList. TCP callbacks update the shared
 * isTcpConnected flag and pass text messages on to handleMessage.
 */
package com.cc1.dashcam.services

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.provider.Settings
import androidx.lifecycle.LifecycleService
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.LocationTracker
import com.cc1.dashcam.model.NotificationHelper
import com.cc1.dashcam.model.TCPConnection
import com.cc1.dashcam.model.bean.LocationTmePojo
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AcknowledgeMessage
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.SettingUtils
import com.cc1.dashcam.viewmodel.FileOperationsViewModel
import com.cc1.dashcam.views.DashCamApp
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The service passes itself as the listener to both TCPConnection and LocationTracker, so their
 * callbacks arrive at the overrides below.
 */
abstract class CoreService : LifecycleService(), TCPConnection.OnMessageReceived,
    LocationTracker.LocationUpdateListener {

    /**
     * Assigned in init, so it is only usable after onCreate has started.
     */
    internal lateinit var context: Context

    /**
     * Stays null until initTcpConnection runs while online, and goes back to null in onClosed,
     * which is why every use goes through safe calls.
     */
    internal var mTcpClient: TCPConnection? = null
    protected lateinit var locationTracker: LocationTracker
    /**
     * Read from the MASTER_ID preference in onCreate and null when that key is absent; used both
     * for the connection and in the acknowledgement message.
     */
    protected var deviceId: String? = null
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later timer ticks
     * can still send.
     */
    internal lateinit var scope: CoroutineScope

    var databaseHelper: DatabaseHelper? = null
    var fileOperationsViewModel: FileOperationsViewModel? = null

    /**
     * Replaced on every startTimer.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    abstract fun onCreateService()
    abstract fun onStartService(intent: Intent?)
    abstract fun handleMessage(message: String)

    override fun onCreate() {
        super.onCreate()
        // Runs before onCreateService so that subclasses find the tracker, scope and helpers
        // already built.
        init()

        if (SharedPrefsHelper.getInstance(this)!!.has("MASTER_ID")) {
            deviceId = SharedPrefsHelper.getInstance(this)!!.get("MASTER_ID") as String?
        }

        NotificationHelper.createAndShowForegroundNotification(this)
        // The subclass hook runs last, after the device id and the notification are in place.
        onCreateService()
    }

    private fun init() {
        context = this
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        locationTracker = LocationTracker(context, this)
        locationTracker.startLocationUpdates()
        databaseHelper = DatabaseHelper(AppDatabase.invoke(context))
        fileOperationsViewModel = FileOperationsViewModel(context)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        onStartService(intent)
        // startTimer cancels any earlier schedule first, so repeated start commands leave only one
        // active timer.
        startTimer()
        // With START_STICKY the system may recreate the service after killing it and pass a null
        // intent, hence the nullable parameter handed to onStartService.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        // Binding is not offered; clients can only start the service.
        return null
    }


    protected fun initTcpConnection() {
        // When offline nothing is created and mTcpClient keeps its previous value.
        if (NetworkUtils.isOnline(this)) {
            Log.d(TAG, "Initializing Connection to Server", 1)
            mTcpClient = TCPConnection(this, this)
            mTcpClient?.initConnection(deviceId)
        } else {
            Log.d(
                TAG,
                "Not initializing connection to server as network was not online",
                5
            )
        }
    }

    override fun messageReceived(message: String?) {
        Log.d(TAG, "message received from websocket : $message", 5)
        // A null message is dropped, so handleMessage always gets a non-null string.
        message?.let { handleMessage(it) }
    }

    override fun onConnected() {
        Log.d(TAG, "socket connected", 1)
        // The flag lives in the companion object, so every instance and any other reader sees the
        // same value.
        isTcpConnected = true
    }

    override fun onClosed() {
        Log.d(TAG, "Socket connection was closed", 5)
        isTcpConnected = false
        mTcpClient = null
    }

    protected fun requestLocationUpdate() {
        val modeValue = SettingUtils.getLocationMode(this)
        Log.d(TAG, "requestLocationUpdate: current location mode: ${SettingUtils.getLocationMode(modeValue)}, modeValue: $modeValue", 5)
        // Any mode other than off counts as enabled, and updates start only if the tracker reports
        // it is inactive.
        if (modeValue != Settings.Secure.LOCATION_MODE_OFF) {
            Log.d(TAG, "requestLocationUpdate: isLocationTrackerActive: ${LocationTracker.isLocationTrackerActive}", 5)
            if (!LocationTracker.isLocationTrackerActive) {
                Log.d(TAG, "requestLocationUpdate: LocationTracker not active, starting location updates", 5)
                locationTracker.startLocationUpdates()
            } else {
                Log.d(TAG, "requestLocationUpdate: LocationTracker already active, skipping start", 5)
            }
        } else {
            Log.d(
                TAG,
                "requestLocationUpdate: GPS Location Mode was off. Turning it back on",
                5
            )
            // Here updates are started without checking isLocationTrackerActive, right after
            // turning GPS on.
            SettingUtils.turnGpsOn(this)
            Log.d(TAG, "requestLocationUpdate: GPS turned on, now starting location updates", 5)
            locationTracker.startLocationUpdates()
        }
    }


    private fun startTimer() {
        stopTimerTask()
        // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is made each time.
        timer = Timer()
        initializeTimer()
        // First run after 10000 ms, then every 60000 ms, on the Timer's own background thread.
        timer?.schedule(timerTask, 10000, 60000)
    }

    private fun initializeTimer() {
        timerTask = object : TimerTask() {
            override fun run() {
                // The message is built on the timer thread, and only the send moves to the IO
                // scope.
                val data =
                    AcknowledgeMessage.createOldestVideoAndCameraDetailsMessageFormat(
                        this@CoreService,
                        deviceId
                    )
                scope.launch {
                    // Send old video's acknowledgment
                    if (mTcpClient != null && NetworkUtils.isOnline(this@CoreService) && mTcpClient?.isConnected == true) {
                        mTcpClient?.sendMessage(data)
                        Log.d("AcknowledgeMessage", "data sent $data", 5)
                    }
                }
                // Example: on the first tick the list is empty and nothing is stored, so the last
                // branch pushes one point without saving. On the next tick the list is not empty
                // and the tracker is active, so the first branch pushes again and saves.
                if (LocationTracker.currentLocation != null) {
                    if (LocationTracker.isLocationTrackerActive &&
                        !DashCamApp.locationsList!!.isEmpty()
                    ) {
                        Log.d(TAG, "locationsList1 : ${DashCamApp.locationsList?.joinToString()}", 1)
                        DashCamApp.locationsList?.push(
                            LocationTmePojo(
                                LocationTracker.currentLocation!!.latitude,
                                LocationTracker.currentLocation!!.longitude,
                                System.currentTimeMillis()
                            )
                        )
                        // The value from setLimitDeque is stored under VIDEO_LOCATION_LIST, and
                        // the second branch reads that value back with getLimitDeque.
                        SharedPrefsHelper.getInstance(this@CoreService)!!.save(
                            "VIDEO_LOCATION_LIST", SharedPrefsHelper.getInstance(
                                this@CoreService
                            )!!.setLimitDeque(
                                DashCamApp.locationsList!!, LocationTmePojo::class.java
                            )
                        )
                        Log.d(TAG, "locationsList2 : ${DashCamApp.locationsList?.joinToString()}", 1)
                    } else if (DashCamApp.locationsList != null && DashCamApp.locationsList!!.size == 0 &&
                        SharedPrefsHelper.getInstance(this@CoreService)!!.has("VIDEO_LOCATION_LIST")
                    ) {
                        // This branch replaces the empty in-memory list with the stored one and
                        // pushes no new point on this tick.
                        DashCamApp.locationsList = SharedPrefsHelper.getInstance(this@CoreService)!!.getLimitDeque(
                            SharedPrefsHelper.getInstance(this@CoreService)!!.get("VIDEO_LOCATION_LIST") as String, LocationTmePojo::class.java
                        )
                        Log.d(TAG, "locationsList3 : ${DashCamApp.locationsList?.joinToString()}", 1)
                    } else {
                        DashCamApp.locationsList?.push(
                            LocationTmePojo(
                                LocationTracker.currentLocation!!.latitude,
                                LocationTracker.currentLocation!!.longitude,
                                System.currentTimeMillis()
                            )
                        )
                    }
                    Log.d(TAG, "locationsList : ${DashCamApp.locationsList?.joinToString()}", 1)
                }
            }
        }
    }

    private fun stopTimerTask() {
        // cancel stops future runs and purge removes the cancelled tasks from the timer's queue.
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
        }
        if (timerTask != null) {
            timerTask?.cancel()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Sends a broadcast with a fixed action when the app's task is removed, and onDestroy
        // sends the same one.
        sendBroadcast(Intent("uk.ac.shef.oak.restarter"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the tracker started in init.
        locationTracker.stopLocationUpdates()
        sendBroadcast(Intent("uk.ac.shef.oak.restarter"))
        stopTimerTask()
    }

    /**
     * Open so that subclasses can supply their own log tag.
     */
    open val TAG = CoreService::class.java.simpleName

    companion object {
        /**
         * Set to true by onConnected and false by onClosed.
         */
        var isTcpConnected = true
    }

}
