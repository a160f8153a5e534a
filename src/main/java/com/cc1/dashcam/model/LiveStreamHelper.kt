/*
 * Starts and stops a dashcam live stream in one of two ways, chosen by
 * HardwareDetector.isNewT10(). On those devices it sends per-camera RTMP start and stop
 * broadcasts, binds UploadService to report stream status, and schedules a timed shutdown. On
 * other devices it either broadcasts a camera-switch request or binds an external DVR service,
 * calls startLive or stopLive through its AIDL interface, and hands off to KinesisStreamHelper
 * after a delay. The stop handlers and runnables live in the companion object, so they are shared
 * by all instances, and each finishStreaming call cancels the pending ones before scheduling new
 * ones.
 */
package com.cc1.dashcam.model

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.bx.carDVR.IMyAidlInterface
import com.cc1.dashcam.BuildConfig
import com.cc1.dashcam.R
import com.cc1.dashcam.listeners.CameraHandler
import com.cc1.dashcam.model.bean.LiveStreamPojo
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.views.activity.KinesisStreamActivity
import kotlinx.coroutines.runBlocking

class LiveStreamHelper(val context: Context, val liveStreamPojo: LiveStreamPojo): CameraHandler {
   /**
    * Set only when the DVR service connects, and null until then; onStopCamera does nothing while
    * it is null.
    */
   var service: IMyAidlInterface? = null

    /**
     * Read in the UploadService connection callback to choose between the initial "started"
     * message and the switch-camera message; initConnection sets it to true before binding in the
     * T10 switch path.
     */
    private var isSwitchCamera = false

    private var uploadService: UploadService<*>? = null
    /**
     * Set to true only when the connection callback arrives, not when bindService is called; it
     * guards every unbindService call, which would otherwise throw for a connection that is not
     * registered.
     */
    private var isServiceBound = false

    private var mUploadServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
            Log.d(TAG, "Upload service connected", 1)
            // Only the in-process LocalBinder is accepted; any other binder leaves uploadService
            // null and isServiceBound false.
            if (boundService is UploadService<*>.LocalBinder) {
                uploadService = boundService.service
                isServiceBound = true

                Log.d(TAG, "Upload service connected 2", 1)
                // Run only when stream has first started
                if (!isSwitchCamera) {
                    // The !! makes this callback throw if liveStreamId is null, unlike
                    // sendSwitchCameraSNS, which tolerates a null id.
                    uploadService?.sendKinesisStatusMsg(liveStreamPojo.liveStreamId!!, context.getString(R.string.started), liveStreamPojo.atSNSId)
                    isSwitchCamera = false
                }else{
                    // Run only when camera is switched
                    sendSwitchCameraSNS()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isServiceBound = false
            Log.d(TAG, "Upload service disconnected", 1)
        }
    }

    private var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
            Log.d(TAG, "AIDL service connected", 1)
            service = IMyAidlInterface.Stub.asInterface(boundService)
            // Live capture begins as soon as the DVR service binds; the KinesisStreamHelper step
            // follows seven seconds later.
            acquireCameraAndStartStreaming(service!!)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(TAG, "AIDL service disconnected", 1)
        }
    }

    /**
     * Any existing UploadService binding is dropped first, so the later rebind delivers a fresh
     * onServiceConnected and the matching status message. The rear path is taken when switchCamera
     * is true or streamCamera is "1"; otherwise the front path runs.
     */
    fun initConnection() {
        if (isServiceBound) {
            context.unbindService(mUploadServiceConnection)
            Log.d(TAG, "Upload Service instance ${uploadService != null}", 1)
            Log.d(TAG, "Upload service unbounded. isServiceBound: $isServiceBound", 1)
            isServiceBound = false
        } else {
            Log.d(TAG, "Service was not bound. Cannot unbind. isServiceBound: $isServiceBound", 1)
        }
        // check if camera is for rear#1 or its switched
        if (liveStreamPojo.switchCamera == true || liveStreamPojo.streamCamera == "1") {

            // check if t10
            if (HardwareDetector.isNewT10()) {
                // stop front camera
                rtmpLive(null, 0)
                // start back camera
                rtmpLive(liveStreamPojo.liveStreamUrl, 1)
                // This must be set before bindService so the connection callback sends the switch
                // message rather than the initial one.
                isSwitchCamera = true
                Log.d(TAG, "Trying to send sns for switch camera, Upload Service instance: ${uploadService != null}", 1)
                if (!isServiceBound){
                    val intent = Intent(context, UploadService::class.java)
                    context.bindService(intent, mUploadServiceConnection, Context.BIND_AUTO_CREATE)
                }else{
                    sendSwitchCameraSNS()
                }
                // Schedules the automatic stop for both cameras from timeInMillis.
                finishStreaming(liveStreamPojo.timeInMillis)
            } else {
                // On non-T10 devices the switch is only requested by broadcast, with the camera
                // name and SNS id as extras; no timed stop is scheduled here.
                val intent = Intent()
                intent.action = SWITCH_CAMERA_ACTION
                intent.putExtra("deviceName", liveStreamPojo.streamCamera)
                intent.putExtra("SNSId", liveStreamPojo.atSNSId)
                context.sendBroadcast(intent)
            }
        } else {
            Log.d(TAG, "isLiveStreamRunning: ${KinesisStreamActivity.isLiveStreamRunning}, Build type: ${BuildConfig.BUILD_TYPE}, isUploadServiceRunning: ${UploadService.isRunning.get()}", 1)
            if (HardwareDetector.isNewT10()) {
                Log.d(TAG, "inside liveStreamRTMP and buildType: ${BuildConfig.BUILD_TYPE}", 1)
                // stop back camera
                rtmpLive(null, 1)
                // start front camera
                rtmpLive(liveStreamPojo.liveStreamUrl, 0)

                // The binding happens only while UploadService reports itself running; otherwise
                // no "started" message is sent for this stream.
                if (UploadService.isRunning.get() && !isServiceBound) {
                    val intent = Intent(context, UploadService::class.java)
                    context.bindService(intent, mUploadServiceConnection, Context.BIND_AUTO_CREATE)
                } else {
                    Log.d(TAG, "Service was not running. Cannot bind. isServiceBound : $isServiceBound", 1)
                }
                finishStreaming(liveStreamPojo.timeInMillis)
            } else {
                // Binds the DVR service only when KinesisStreamActivity's flag says no live stream
                // is running, so a second request does nothing.
                if (!KinesisStreamActivity.isLiveStreamRunning) {
                    val intent = Intent()
                    intent.`package` = DVR_PACKAGE
                    intent.action = DVR_LIVE_SERVICE_ACTION
                    context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
                }
            }
        }
    }

    private fun sendSwitchCameraSNS() {
        // A null SNS id becomes "", and toString turns a null liveStreamId into "null" instead of
        // throwing.
        val snsId = liveStreamPojo.atSNSId ?: ""
        Log.d(TAG, "sendSwitchCameraSNS is upload service running: ${UploadService.isRunning.get()}, isServiceBound $isServiceBound, liveStreamPojo.atSNSId: ${snsId}", 1)
        uploadService?.sendKinesisStatusMsg(liveStreamPojo.liveStreamId.toString(), context.getString(R.string.started), snsId)
    }

    fun releaseService() {
        // Android's unbindService throws IllegalArgumentException if mConnection is not currently
        // bound.
        context.unbindService(mConnection)
    }
    companion object {
        private const val TAG = "LiveStreamHelper"

        const val SWITCH_CAMERA_ACTION = "com.cc1.dashcam.SwitchCameraBroadcastReceiver"

        const val DVR_PACKAGE = "com.bx.carDVR"

        const val DVR_LIVE_SERVICE_ACTION = "com.bx.carDVR.live_service"

        /**
         * These companion fields are shared by all instances, so finishStreaming on any helper
         * cancels a stop that another helper scheduled.
         */
        private var stopStreamRunnable: Runnable? = null
        private var stopStreamHandler: Handler? = null

        private var stopMessageRunnable: Runnable? = null
        private var stopMessageHandler: Handler? = null

        /**
         * Creates the handlers lazily on the main looper, so both stop runnables run on the main
         * thread.
         */
        private fun initializeHandlers() {
            if (stopMessageHandler == null) {
                stopMessageHandler = Handler(Looper.getMainLooper())
            }
            if (stopStreamHandler == null) {
                stopStreamHandler = Handler(Looper.getMainLooper())
            }
        }
        /**
         * Removes pending callbacks before clearing the references; the next finishStreaming
         * recreates them through initializeHandlers.
         */
        private fun cleanupHandlers() {
            stopMessageRunnable?.let {
                stopMessageHandler?.removeCallbacks(it)
            }
            stopStreamRunnable?.let {
                stopStreamHandler?.removeCallbacks(it)
            }
            stopMessageHandler = null
            stopMessageRunnable = null
            stopStreamHandler = null
            stopStreamRunnable = null
        }
    }

    override fun onStopCamera() {
        Log.d(TAG, "on stop live called: checking if service is null or not = ${service}", 1)
        if (service != null) {
            // For this one exact Build.DISPLAY value the calls are swapped, and stopping the
            // camera calls startLive, mirroring acquireCameraAndStartStreaming.
            if (Build.DISPLAY == "T10_C2399_pr2000_ 04/23/23 22:42:29 V2.0") {
                service?.startLive()
            } else {
                service?.stopLive()
            }
        }
    }

    /**
     * Starts or stops the RTMP live stream of a camera via broadcast
     */
    private fun rtmpLive(rtmpLiveStreamUrl: String?, cameraID: Int) {
        Log.d(TAG, "RTMPLiveStreamUrl: $rtmpLiveStreamUrl and cameraID: $cameraID", 1)
        // The extras carry the camera id (0 for front, 1 for rear) and action 1 with a URL to
        // start, or action 0 with an empty URL to stop.
        val intent = Intent("com.car.camera.living")
        intent.putExtra("camid", cameraID)
        if (rtmpLiveStreamUrl != null) {
            val streamUrl = rtmpLiveStreamUrl.replace("=".toRegex(), "%3D")
            intent.putExtra("action", 1)
            intent.putExtra("url", streamUrl)
        } else {
            intent.putExtra("action", 0)
            intent.putExtra("url", "")
        }

        context.applicationContext.sendBroadcast(intent)
    }

    /**
     * streamTime is in milliseconds. For 60000, the stop message runs at 58300 ms and the camera
     * stop at 59300 ms, so the status is sent before the streams end. When streamTime is 0 or
     * less, nothing is scheduled, but earlier pending stops are still cancelled.
     */
    private fun finishStreaming(streamTime: Long) {
        initializeHandlers()
        stopMessageRunnable?.let {
            stopMessageHandler?.removeCallbacks(it)
        }
        stopStreamRunnable?.let {
            stopStreamHandler?.removeCallbacks(it)
        }
        // Check if streamTime is greater than 0 before scheduling

        if (streamTime > 0) {
            // Post stop messages delay before stopping stream
            stopMessageRunnable = object : Runnable {
                override fun run() {
                    // This code will be executed after the specified delay
                    // when the stopMessageRunnable is called.

                    if (NetworkUtils.isOnline(context)) {
                        // When online the "stopped" status is sent; when offline it is passed to
                        // saveKinesisMessages. Nothing happens if uploadService is null.
                        uploadService?.sendKinesisStatusMsg(liveStreamPojo.liveStreamId!!, context.getString(R.string.stopped), liveStreamPojo.atSNSId)
                    } else {
                        uploadService?.saveKinesisMessages(liveStreamPojo.liveStreamId!!, context.getString(R.string.stopped), liveStreamPojo.atSNSId)
                    }
                }
            }
            // Schedule the stopMessageRunnable to run after (streamTime - 1.7 second delay)
            stopMessageHandler?.postDelayed(stopMessageRunnable!!, streamTime - 1700)

            stopStreamRunnable = object : Runnable {
                override fun run() {
                    // This code will be executed after the specified delay
                    // when the stopStreamRunnable is called.

                    // Stop both camera streams
                    rtmpLive(null, 0)
                    // Stops both cameras whichever one was streaming, since the helper does not
                    // record which camera is active.
                    rtmpLive(null, 1)

                    // Handlers are cleaned up only when the unbind happens; otherwise the
                    // companion handlers stay allocated until the next call.
                    if (UploadService.isRunning.get() && isServiceBound) {
                        context.unbindService(mUploadServiceConnection)
                        Log.d(TAG, "Upload service instance ${uploadService != null}", 1)
                        Log.d(TAG, "Upload service unbounded. isServiceBound: $isServiceBound", 1)
                        isServiceBound = false
                        cleanupHandlers()
                    } else {
                        Log.d(TAG, "Service was not bound. Cannot unbind. isServiceBound: $isServiceBound", 1)
                    }
                }
            }

            // Schedule the stopStreamRunnable to run after (streamTime - 0.7 second delay)
            stopStreamHandler?.postDelayed(stopStreamRunnable!!, streamTime - 700)
        }
    }

    // Acquire Camera and Start Amazon Kinesis Live Stream
    private fun acquireCameraAndStartStreaming(service: IMyAidlInterface) {
        // The same display-string check as onStopCamera decides whether stopLive or startLive
        // begins the capture.
        if (Build.DISPLAY == "T10_C2399_pr2000_ 04/23/23 22:42:29 V2.0") {
            service.stopLive()
        } else {
            service.startLive()
        }
        // get signaling channel info after a 7 second delay
        Handler().postDelayed({
            // Passes this helper as the CameraHandler, which gives KinesisStreamHelper access to
            // onStopCamera.
            val kinesisStreamHelper =  KinesisStreamHelper(liveStreamPojo, this)
            runBlocking {
                kinesisStreamHelper.updateSignalingChannelInfo(context)
            }
        },7000)
    }
}
