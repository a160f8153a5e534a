/*
 * Runs as a long-lived service that takes dashcam videos from the local database, trims or
 * compresses them when needed, uploads them, and reports each step to a server over a socket
 * connection that it also keeps open. The shared AtomicBoolean isVideoProcessing works as the
 * pipeline lock. processRequestedFiles and resizeVideo take it with compareAndSet, and the
 * completion and failure callbacks clear it and usually call getVideosAndProcess again, so videos
 * go through one at a time in a loop. Videos requested by the server come before ordinary
 * recordings, and ordinary recordings are uploaded only while a monthly counter kept in
 * preferences stays below a limit. handleMessage turns parsed server messages into settings
 * changes, acknowledgments, live streams, uploads, reboots or a logout. onStartService also
 * registers sensor, storage-media and SIM-state listeners, and onDestroy releases them.
 */
package com.cc1.dashcam.services

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.SensorManager
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.FileObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.SessionState
import com.cc1.dashcam.OnSDCardInsertedReceiver
import com.cc1.dashcam.OnSIMCardInsertedReceiver
import com.cc1.dashcam.listeners.AllVideosCompressionCallback
import com.cc1.dashcam.listeners.VideosCompressionCallback
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.HarshEventDetection
import com.cc1.dashcam.model.LiveStreamHelper
import com.cc1.dashcam.model.LocationTracker
import com.cc1.dashcam.model.NotificationHelper
import com.cc1.dashcam.model.ResizeHelper
import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.aws.AWS3UploadDataRequest
import com.cc1.dashcam.model.aws.DataRequest
import com.cc1.dashcam.model.bean.CheckinPojo
import com.cc1.dashcam.model.bean.ClearPendingRequest
import com.cc1.dashcam.model.bean.ClearPendingVideoResponse
import com.cc1.dashcam.model.bean.CompressionConfig
import com.cc1.dashcam.model.bean.DeviceCleanUp
import com.cc1.dashcam.model.bean.DeviceRestart
import com.cc1.dashcam.model.bean.FirebaseTokenUpdatePojo
import com.cc1.dashcam.model.bean.GetGPSInterval
import com.cc1.dashcam.model.bean.GetRemainingVideo
import com.cc1.dashcam.model.bean.GpsIntervalPojo
import com.cc1.dashcam.model.bean.HaHbConfig
import com.cc1.dashcam.model.bean.LiveStreamPojo
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.LogoutUser
import com.cc1.dashcam.model.bean.MePojo
import com.cc1.dashcam.model.bean.RemainingVideoPojo
import com.cc1.dashcam.model.bean.RequestVideoInfoPojo
import com.cc1.dashcam.model.bean.RequestedDataPojo
import com.cc1.dashcam.model.bean.SetGPSInterval
import com.cc1.dashcam.model.bean.SetLogPriority
import com.cc1.dashcam.model.bean.UpdatePojo
import com.cc1.dashcam.model.database.CompressionFileModel
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.utils.AcknowledgeMessage
import com.cc1.dashcam.model.utils.AlarmUtils
import com.cc1.dashcam.model.utils.ApkUtils
import com.cc1.dashcam.model.utils.CompressionFileStatus
import com.cc1.dashcam.model.utils.CompressionUtils
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.FilterUtils
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.NetworkUtils
import com.cc1.dashcam.model.utils.Parser
import com.cc1.dashcam.model.utils.PermissionUtils
import com.cc1.dashcam.model.utils.StorageUtils
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.viewmodel.FileOperationsViewModel
import com.cc1.dashcam.viewmodel.ValidationViewModel
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.activity.LoginActivity
import com.google.gson.Gson
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.ShutdownReason

import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.launch

/**
 * The type parameter T appears only in the casts that hand parsed message models to
 * acknowledgeMessage and in the type LocalBinder exposes. The class is the callback target for
 * upload requests (DataRequestTransactions) and for both compression paths.
 */
class UploadService<T> : CoreService(), DataRequest.DataRequestTransactions, VideosCompressionCallback,
    AllVideosCompressionCallback {
    override val TAG: String = UploadService::class.java.simpleName

    /**
     * Returned from onBind, so a client bound in the same process reaches this exact instance
     * through LocalBinder.service.
     */
    private val binder = LocalBinder()
    /**
     * A null value means the receiver is not registered. onStartService registers it at most once
     * and onDestroy unregisters it and sets it back to null.
     */
    private var onSDCardInsertedReceiver: OnSDCardInsertedReceiver? = null
    private var onSIMCardInsertedReceiver: OnSIMCardInsertedReceiver? = null
    /**
     * sensorManager and harshEventDetection are created together and checked together, so a
     * repeated onStartService does not register a second sensor listener.
     */
    private var sensorManager: SensorManager? = null
    /**
     * Handed to the HarshEventDetection constructor and set back to false in onDestroy.
     */
    private var isHarshEventDetectionRegistered = false
    private var harshEventDetection: HarshEventDetection? = null

    // === LIFECYCLE ===

    override fun onCreateService() {
        // Runs once per service instance, so the observer on requested videos is attached at
        // creation and not again on each start command, which would otherwise add duplicates.
        Log.d(TAG, "OnCreateService", 1)
        observeRequestedFiles()
    }

    /**
     * Android can call this many times while the service is alive, so each one-time setup below is
     * guarded by a null or flag check.
     */
    override fun onStartService(intent: Intent?) {
        NotificationHelper.createAndShowForegroundNotification(this)
        // compareAndSet leaves the flag unchanged when a previous start already set it.
        isRunning.compareAndSet(false, true)
        // Cleared on each start; handleNotConnectedSocket sets it to true again when a client
        // object already exists.
        isTcpConnected = false

        Log.d(TAG, "==onStartCommand 6.1.6====", 5)

        Log.d(TAG, "onStartService check system process : ${Utilities.checkIsSystemApp(packageManager)}", 5)

        AlarmUtils.setAlarm(this)
        // Rebuilds the socket state before anything below tries to send;
        // sendOfflineKinesisMessages in particular sends only over a connected client.
        handleNotConnectedSocket()
        // getVideosAndProcess reads the database, so it runs off the main thread. It is skipped
        // while a video is in progress, so a repeated start does not begin a second pipeline.
        if (!isVideoProcessing.get()) AsyncTask.execute(RunnableThread())
        ApkUtils.checkIfSilentApkWorked(context)
        PermissionUtils.handlePermissions(context)
        requestLocationUpdate()

        // Clears the monthly upload counter once the month has changed and the day is past the
        // tenth (see resetLockedVideosCount).
        resetLockedVideosCount()
        // Sends live-stream status messages that were stored while offline; this happens only if
        // the socket is already connected at this point.
        sendOfflineKinesisMessages()

        // Start the compression process
        CompressionUtils.startCompressionProcess(this)

        // Start CompressionIntentService while compression is running
        if (CompressionUtils.isCompressionRunning) {
            // The companion service is started only when startCompressionProcess above left
            // compression running.
            startService(Intent(this@UploadService, CompressionIntentService::class.java))
        }

        Log.d(TAG, "onStartService SharedPrefsHelper MapType: ${SharedPrefsHelper.getInstance(context)?.mapType}", 1)
        try {
            Log.d(TAG, "External storage capacity remaining : ${StorageUtils.getAvailableExternalMemorySize(this)} / ${StorageUtils.getTotalExternalMemorySize(this)}", 5)
        } catch (e: Exception){
            e.printStackTrace()
        }

        Log.d(TAG, "Internal storage capacity remaining : ${StorageUtils.getAvailableInternalMemorySize()} / ${StorageUtils.getTotalInternalMemorySize()}", 5)
        Log.d(TAG, "Ram usage : ${StorageUtils.getRamAvailable(this).availMem}", 5)

        // Counts FFmpegKit sessions in the RUNNING state; a null or empty session list gives 0
        // without filtering.
        val runningSessions = if (FFmpegKit.listSessions().isNullOrEmpty()) 0 else FFmpegKit.listSessions().filter { it.state == SessionState.RUNNING }.size
        Log.d(TAG, "Total FFMPEG Sessions Running : $runningSessions", 5)

        val mi = StorageUtils.getRamAvailable(this)
        Log.d(TAG, "Ram usage : ${mi.availMem} isLowMemory: ${mi.lowMemory}, threshold: ${mi.threshold} ", 1)

        // The zone is stored only on the first start. Later starts keep the first value even if
        // the device time zone changes.
        if(!SharedPrefsHelper.getInstance(context)!!.has("CURRENT_TIMEZONE")) {
            SharedPrefsHelper.getInstance(context)!!.save("CURRENT_TIMEZONE", TimeZone.getDefault().id)
            Log.d(TAG, "The Current timezone saved is: ${SharedPrefsHelper.getInstance(context)!!
                .get("CURRENT_TIMEZONE") as String?}", 1)
        }

        Log.d(TAG, "Android Build Number : ${Build.DISPLAY}", 5)

        // Both fields are null only before the first start or after onDestroy, so the listener is
        // registered once per service lifetime.
        if (sensorManager == null && harshEventDetection == null) {
            sensorManager =  (applicationContext.getSystemService(SENSOR_SERVICE) as SensorManager)
            harshEventDetection = HarshEventDetection(sensorManager!!, isHarshEventDetectionRegistered)
            harshEventDetection!!.registerListener()

        }


        // Media broadcasts carry a file: URI in their data. An IntentFilter with actions but no
        // data scheme matches only intents without data, so addDataScheme("file") is what lets the
        // mount, unmount and removal broadcasts reach the receiver.
        if (onSDCardInsertedReceiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED)
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
            intentFilter.addDataScheme("file")
            onSDCardInsertedReceiver = OnSDCardInsertedReceiver()
            registerReceiver(onSDCardInsertedReceiver, intentFilter)
        }

        // Listens for the SIM state broadcast by its raw action string; the receiver is registered
        // once and released in onDestroy.
        if (onSIMCardInsertedReceiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED")
            onSIMCardInsertedReceiver = OnSIMCardInsertedReceiver()
            registerReceiver(onSIMCardInsertedReceiver, intentFilter)
        }
    }

    // === OBSERVATION ===

    private fun observeRequestedFiles(){
        // distinctUntilChanged delivers a posted list only when it differs (by equals) from the
        // previous one, so posting the same list twice does not start processing twice.
        fileOperationsViewModel?.requestedVideosObservable?.distinctUntilChanged()?.observe(this, ObserveRequestedFilesObserver(this))
    }

    /**
     * Needs a non-empty list, since requestedList[0] throws on an empty one. Only the first entry
     * is handled. For a list of three files, file one is trimmed or compressed now, and the other
     * two are read back from the database by getVideosAndProcess after file one finishes, not
     * taken from this list.
     */
    internal fun processRequestedFiles(requestedList: List<RequestedFileModel>) {
        Log.d(TAG, "processRequestedFiles: starting, total files: ${requestedList.size}, first file: ${requestedList[0].filePath}", 5)
        // Takes the pipeline lock; every path that starts work below depends on holding it.
        val flagSet = isVideoProcessing.compareAndSet(false, true)
        Log.d(TAG, "processRequestedFiles: isVideoProcessing flag set to true: $flagSet", 5)
        // When the flag was already set another pipeline is processing; it picks these files up
        // through getVideosAndProcess once it finishes.
        if (!flagSet) {
            Log.d(TAG, "processRequestedFiles: flag was already true, left for the running pipeline", 5)
            return
        }

        when {
            // A file that needs trimming goes through ResizeHelper first. onTrimmed or
            // onTrimFailed then passes it to convertModelAndRequestCompression, which is the same
            // step the else branch calls directly.
            requestedList[0].videoTrimmingRequired -> {
                Log.d(TAG, "processRequestedFiles: trimming required, calling ResizeHelper.trimVideo", 5)
                ResizeHelper.trimVideo(context, requestedList[0], this@UploadService)
            }
            else -> {
                Log.d(TAG, "processRequestedFiles: compression required (no trimming), calling convertModelAndRequestCompression", 5)
                convertModelAndRequestCompression(requestedList[0])
            }
        }
    }

    private fun getRequestedFiles(): MutableList<RequestedFileModel>? {
        // Gives null when the database helper is absent, which getVideosAndProcess treats like an
        // empty list.
        return databaseHelper?.getRequestedFileFromDb()
    }

    // === TCP CONNECTION ===

    private fun handleNotConnectedSocket() {
        // A client that exists but is not connected while the device is online is shut down: its
        // lifecycle is stopped gracefully, then completed, and its listener is told it closed. The
        // client object itself is not cleared here, so the else branch below still runs for it.
        if (mTcpClient != null && NetworkUtils.isOnline(this@UploadService) && !mTcpClient!!.isConnected) {
            Log.d(TAG, "Closing WebSocket Connection with id: " + mTcpClient!!.id, 1)
            if(mTcpClient?.lifecycleRegistry!=null){
                mTcpClient?.lifecycleRegistry?.onNext(Lifecycle.State.Stopped.WithReason(ShutdownReason.GRACEFUL))
            }
            Log.d(TAG, "Destroying Life Cycle with id: " + mTcpClient!!.id, 1)
            if(mTcpClient?.lifecycleRegistry!=null)mTcpClient?.lifecycleRegistry?.onComplete()
            mTcpClient?.mMessageListener?.onClosed()
        }
        // A new connection is created only when there is no client object at all.
        if (mTcpClient == null) {
            Log.d(TAG, "Initializing WebSocket Connection", 1)
            initTcpConnection()
        } else {
            isTcpConnected = true
        }
    }

    internal fun isVideoProcessing(): Boolean {
        // Reads the shared flag; the same value is reported to the server in the
        // ClearPendingRequest acknowledgment.
        return isVideoProcessing.get()
    }

    // === VIDEO PROCESSING ===

    private fun getVideosAndProcess() {
        // Picks the next job. Requested files in the database come first; with none, an ordinary
        // recording is taken only while the monthly counter is below UPLOAD_LOCKED_VIDEO_LIMIT. It
        // is called after starts, uploads, failures and skipped files, so it is what keeps the
        // loop going. It does not check the lock itself; processRequestedFiles and resizeVideo do.
        Log.d(TAG, "getVideosAndProcess: called, isVideoProcessing: ${isVideoProcessing()}", 5)
        val requestedFiles = getRequestedFiles()
        Log.d(TAG, "getVideosAndProcess: requestedFiles from DB: ${requestedFiles?.size ?: 0}", 5)

        if (requestedFiles.isNullOrEmpty()) {
            // When the counter has reached the limit, nothing is started and the loop stops here
            // until a later start command or posted request list calls back in.
            if(getLockedVideosCount()<Constants.UPLOAD_LOCKED_VIDEO_LIMIT) {
                Log.d(TAG,"requested files are null or empty and this month's upload limit not exhausted. LockedVideosCount: ${getLockedVideosCount()}", 5)
                resizeVideo(null,false)
            }else{
                Log.d(TAG,"requested files are null or empty and this month's upload limit is exhausted. LockedVideosCount: ${getLockedVideosCount()}", 5)
            }
        } else {
            Log.d(TAG, "getVideosAndProcess: processing ${requestedFiles.size} requested files, first: ${requestedFiles[0].filePath}", 5)
            processRequestedFiles(requestedFiles)
        }
    }

    /**
     * Starts compression of one video. For a requested video the caller already holds the lock, so
     * the compareAndSet result is ignored and compression begins anyway. For an ordinary pass,
     * work starts only if this call took the lock.
     */
    private fun resizeVideo(fileModel: FileModel?, requestedVideo : Boolean) {
        Log.d(TAG, "resizeVideo: called with requestedVideo=$requestedVideo, fileModel=${fileModel?.name}", 5)
        // A false result here means another path already holds the processing flag: a requested
        // video's caller owns it, while an unrequested pass leaves the work to that pipeline.
        val flagSet = isVideoProcessing.compareAndSet(false, true)
        Log.d(TAG, "resizeVideo: isVideoProcessing flag set to true: $flagSet", 5)

        when (requestedVideo) {
            true -> {
                // A requested video without a model cannot go on, so the lock is released and the
                // loop moves on in the background to the next database entry.
                if (fileModel == null) {
                    Log.d(TAG, "resizeVideo: ERROR - fileModel is null for requested video, resetting flag", 5)
                    isVideoProcessing.set(false)
                    AsyncTask.execute { getVideosAndProcess() }
                    return
                }
                Log.d(TAG, "resizeVideo: calling ResizeHelper.compressVideo for requested video", 5)
                ResizeHelper.compressVideo(this, fileModel, this)
            }
            false -> {
                // A false result means another pipeline holds the lock; this pass ends without
                // touching the flag.
                if (!flagSet) return
                // The fileModel parameter is not used on this branch. The next ordinary file comes
                // from the view model's query over the database.
                val fileModel: FileModel? = fileOperationsViewModel?.getFiles(databaseHelper)
                when (fileModel != null) {
                    true -> {
                        val filesToCompress: MutableList<RequestedFileModel> = ArrayList()
                        // Posting the adjacent files queues them for the requested-files observer;
                        // they are processed after this compression, as this pass holds the flag.
                        filesToCompress.addAll(
                            FilterUtils.findAdjacentFiles(
                                this,
                                fileModel.name
                            )
                        )
                        Log.d(TAG, "Size of list filesToCompress: ${filesToCompress.size}", 1)
                        fileOperationsViewModel?.requestedVideosObservable?.postValue(filesToCompress)
                        // The result arrives in onCompressed or in the two-argument
                        // onCompressionFailure.
                        ResizeHelper.compressVideo(this, fileModel, this@UploadService)
                    }
                    else -> {
                        // With no ordinary file left, the lock is released and background
                        // compression is stopped. The loop ends until a new start command or
                        // request list calls back in.
                        Log.d(TAG, "isVideoProcessing is false as there are no files to upload", 5)
                        isVideoProcessing.set(false)
                        // No files to upload, stop the compression process
                        CompressionUtils.stopCompressionProcess()
                    }
                }
            }
        }
    }

    /**
     * Uploads one video. On success or failure the loop continues from the upload callbacks, not
     * from here.
     */
    private fun uploadFile(fileModel: FileModel?) {
        Log.d(TAG, "uploadFile: starting upload for fileModel: ${fileModel?.name}, isRequestedFile: ${fileModel?.requestedFile}, filePath: ${fileModel?.filePath}", 5)

        // Same release-and-continue pattern as resizeVideo: clear the lock, then look for the next
        // job on a background thread.
        if (fileModel == null) {
            Log.d(TAG, "uploadFile: ERROR - fileModel is null, resetting flag", 5)
            isVideoProcessing.set(false)
            AsyncTask.execute { getVideosAndProcess() }
            return
        }

        // Ordinary recordings get a row in the file table before upload. InsertFile later updates
        // that row's status by name, and onDataRequestFailed deletes it. Requested files are
        // tracked in the requested-file table instead.
        if (!fileModel.requestedFile) {
            databaseHelper?.insertFile(fileModel)
        }
        val compressionProcessFile = databaseHelper?.getCompressionProcessFile(fileModel.name)
        if(compressionProcessFile?.status != null){
            // A status past COMPRESSION_COMPLETED marks a file that went further through
            // background compression. Only the upload name changes, to the base name plus .webm: a
            // path ending in clip.mp4 uploads as clip.webm, and filePath is left as it was.
            if(compressionProcessFile.status!! > CompressionFileStatus.COMPRESSION_COMPLETED){
                fileModel.name = File(File(fileModel.filePath).parent,File(fileModel.filePath).nameWithoutExtension+".webm").name
            }
        }
        Log.d(TAG, "uploadFile: enqueuing AWS3UploadDataRequest", 5)
        // This service is passed as the transaction listener, so the outcome comes back through
        // onDataRequestCompleted, onDataRequestProgress or onDataRequestFailed.
        AWS3UploadDataRequest(this, fileModel, this).enqueue()?.getLiveData()
    }

    // === MESSAGE HANDLING ===

    override fun handleMessage(message: String) {
        Log.d(TAG, "handleMessage : $message", 5)
        // Parser returns a typed model. A type not listed below matches no branch, so the message
        // gets no action and no acknowledgment.
        when (val model = Parser.parseMessage<Any>(message)) {
            is LoginPojo -> {
                // Login credentials are stored and no acknowledgment is sent.
                SharedPrefsHelper.getInstance(this)!!.saveCredentials(model, "UploadService_WebSocket")
            }
            is MePojo -> {
                ValidationViewModel(this).validateMe()
            }
            is UpdatePojo -> {
                // The acknowledgment goes out before the update is triggered, and background
                // compression is stopped once it has been.
                acknowledgeMessage(message, model as T)
                UpdateApkHelper.triggerApkUpdate(this, model.version!!, model.type!!, null)
                CompressionUtils.stopCompressionProcess()
            }
            is LiveStreamPojo -> {
                acknowledgeMessage(message, model as T)
                LiveStreamHelper(this, model).initConnection()
            }
            is CheckinPojo -> {
                // Location updates are stopped, the new check-in rate is saved, and updates are
                // started again, so the tracker restarts with the new rate.
                locationTracker.stopLocationUpdates()
                SharedPrefsHelper.getInstance(this)?.saveCheckInRate(model.movingCheckInRate)
                acknowledgeMessage(message, model as T)
                locationTracker.startLocationUpdates()
            }
            is RequestedDataPojo -> {
                acknowledgeMessage(message, model as T)
                // The list holds the videos tied to this request's atSNSId. Their names are joined
                // with commas for the reply, and entries with a null fileName are left out.
                val requestedVideoListForSNSId = fileOperationsViewModel?.getRequestedVideos(model)
                lateinit var requestVideoInfoPojo: RequestVideoInfoPojo
                val requestedVideoListAsStringForSNSId = requestedVideoListForSNSId?.mapNotNull { it.fileName }?.joinToString(",")
                // With no matching videos the reply carries zero counts and true in its last
                // argument. uploadVideo only chooses whether the message type is videoUpload or
                // videoRead.
                if (requestedVideoListForSNSId.isNullOrEmpty()) {
                    requestVideoInfoPojo = RequestVideoInfoPojo(0, requestedVideoListAsStringForSNSId, "", 0, 0, true)
                    if (model.uploadVideo) sendMessage(AcknowledgeMessage.createGenericMessageFormat("videoUpload", deviceId, Gson().toJson(requestVideoInfoPojo), model.atSNSId))
                    else sendMessage(AcknowledgeMessage.createGenericMessageFormat("videoRead", deviceId, Gson().toJson(requestVideoInfoPojo), model.atSNSId))
                } else {
                    val filteredVideoListForThisSession = requestedVideoListForSNSId.filter { it.status == FileStatus.UPLOADED }
                    // The offset turns the uploaded count into the position of the video now in
                    // progress. With 5 requested and 2 uploaded, the reply is (2, names, "", 5, 3,
                    // false); with all 5 uploaded it is (5, names, "", 5, 5, false).
                    val offset = when (filteredVideoListForThisSession.size < requestedVideoListForSNSId.size) {
                        true -> 1
                        else -> 0
                    }
                    requestVideoInfoPojo = RequestVideoInfoPojo(
                        filteredVideoListForThisSession.size,
                        requestedVideoListAsStringForSNSId,
                        "",
                        requestedVideoListForSNSId.size,
                        filteredVideoListForThisSession.size + offset,
                        false
                    )
                    when {
                        model.uploadVideo -> {
                            // Only an upload request posts the list to the observable, which
                            // starts the pipeline through processRequestedFiles; a read request
                            // only reports the counts.
                            fileOperationsViewModel?.requestedVideosObservable?.postValue(requestedVideoListForSNSId)
                            sendMessage(
                                AcknowledgeMessage.createGenericMessageFormat(
                                    "videoUpload", deviceId, Gson().toJson(requestVideoInfoPojo), model.atSNSId
                                )
                            )
                        }
                        else -> {
                            sendMessage(
                                AcknowledgeMessage.createGenericMessageFormat(
                                    "videoRead", deviceId, Gson().toJson(requestVideoInfoPojo), model.atSNSId
                                )
                            )
                        }
                    }
                }
            }
            is ClearPendingRequest -> {
                acknowledgeMessage(message, model as T)
                // Runs on the service's coroutine scope. The comma-separated ids are trimmed and
                // blanks are dropped, so " a, ,b" becomes [a, b], and each id gets its own
                // deletion and acknowledgment.
                scope.launch {
                    val snsIdsToProcess = model.requestSNSId.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    
                    Log.d(TAG, "ClearPendingRequest received with ${snsIdsToProcess.size} SNS IDs: $snsIdsToProcess", 5)
                    
                    snsIdsToProcess.forEach { snsId ->
                        // Check counts before deletion
                        val requestedVideoForSNSIdList = databaseHelper?.getRequestVideoListByStatus(FileStatus.UPLOADING, snsId)

                        if (!requestedVideoForSNSIdList.isNullOrEmpty()) {
                            Log.d(TAG, "Clear sns matching: Local sns ${requestedVideoForSNSIdList.first()?.atSNSId} & received SNS : ${snsId} matching "+(requestedVideoForSNSIdList.first()?.atSNSId==snsId), 5)
                        }

                        val requestedVideoListAsStringForSNSId = requestedVideoForSNSIdList?.mapNotNull { it?.fileName }?.joinToString(",") ?: ""

                        // Delete videos with specific atSNSId using helper method
                        val deletedCount = if (!requestedVideoForSNSIdList.isNullOrEmpty()) databaseHelper?.deletePendingRequestVideoModel(FileStatus.UPLOADING, snsId) ?: 0 else 0

                        Log.d(TAG, "Deleted $deletedCount videos for SNS ID: $snsId", 5)

                        val remainingRequestedVideosList = databaseHelper?.getRequestedFileFromDb()

                        // When no requested rows remain at all, for any id, the lock is released
                        // and background compression is stopped. This check runs after each id in
                        // turn.
                        if (remainingRequestedVideosList.isNullOrEmpty()) {
                            isVideoProcessing.set(false)
                            CompressionUtils.stopCompressionProcess()
                        }

                        // Send acknowledgment for this specific atSNSId
                        val clearPendingAck = ClearPendingVideoResponse(
                            deletedCount = deletedCount,
                            deletedVideos = requestedVideoListAsStringForSNSId,
                            isVideoProcessing = isVideoProcessing(),
                            isCompressionRunning = CompressionUtils.isCompressionRunning,
                            requestSNSId = snsId
                        )
                        sendMessage(
                            AcknowledgeMessage.createGenericMessageFormat(
                                "clearPendingRequest",
                                deviceId,
                                Gson().toJson(clearPendingAck),
                                snsId
                            )
                        )
                        Log.d(TAG, "ClearPendingRequest ack sent for SNS ID: $snsId", 5)
                    }
                }
            }
            is DeviceCleanUp -> {
                acknowledgeMessage(message, model as T)
                // The acknowledgment is sent before the cleanup, so the reply does not wait on
                // file deletion.
                StorageUtils.deleteGarbageFiles(this)
            }
            is HaHbConfig -> {
                Log.d(TAG, "handleMessage HaHbConfig haValue: ${model.haValue} hbValue: ${model.hbValue}", 1)
                // Each limit is applied only when present. It is stored in preferences as a Float
                // and put on LocationTracker's shared limits as a Double; an absent value leaves
                // the old limit in place.
                model.haValue?.toDouble()?.let {
                    SharedPrefsHelper.getInstance(this@UploadService)?.save("HA_VALUE",it.toFloat())
                    LocationTracker.hardAccLimit=it
                }
                model.hbValue?.toDouble()?.let {
                    SharedPrefsHelper.getInstance(this@UploadService)?.save("HB_VALUE",it.toFloat())
                    LocationTracker.hardBreakLimit=it
                }

                // Unlike most branches, the acknowledgment here is sent after the new limits are
                // applied.
                acknowledgeMessage(message, model as T)
            }
            is CompressionConfig -> {
                // A new resolution is saved and compression is started again. A new fps is only
                // saved, so an fps-only message does not restart compression.
                model.resolution?.toInt()?.let {
                    SharedPrefsHelper.getInstance(this@UploadService)?.save("COMPRESSION_RESOLUTION", it)
                    CompressionUtils.startCompressionProcess(this)
                }
                model.fps?.toInt()?.let {
                    SharedPrefsHelper.getInstance(this@UploadService)?.save("COMPRESSION_FPS", it)
                }
                acknowledgeMessage(message, model as T)
            }
            is DeviceRestart -> {
                // The acknowledgment is sent before the reboot call, which ends the process if it
                // succeeds.
                acknowledgeMessage(message, model as T)
                restartDevice()
            }
            is LogoutUser -> {
                acknowledgeMessage(message, model as T)
                // The acknowledgment is sent first because logoutUser ends in a delayed stop and
                // reboot.
                logoutUser()
            }
            is FirebaseTokenUpdatePojo -> {
                acknowledgeMessage(message, model as T)
                val loginRepository = LoginRepository()
                var ackMessage = ""

                // ackMessage is written by whichever callback Utilities.getFirebaseToken invokes
                // and is then sent as the body of the firebaseTokenUpdate message below.
                Utilities.getFirebaseToken(loginRepository,
                    {
                        ackMessage = "Firebase token updated successfully"
                    }, {
                        Log.e(TAG, "Firebase token failed to update $it")
                        ackMessage = "Firebase token failed to update"
                    })

                sendMessage(
                    AcknowledgeMessage.createGenericMessageFormat(
                        "firebaseTokenUpdate",
                        deviceId,
                        ackMessage,
                        model.atSNSId
                    )
                )
            }
            is SetGPSInterval -> {
                locationTracker.stopLocationUpdates()
                // The interval arrives in seconds and is stored in milliseconds: 30 becomes 30000.
                // The stop, save, start order matches the CheckinPojo branch.
                SharedPrefsHelper.getInstance(this@UploadService)?.saveCheckInRate(model.newGpsInterval*1000L)
                acknowledgeMessage(message, model as T)
                locationTracker.startLocationUpdates()
            }
            is GetGPSInterval -> {
                acknowledgeMessage(message, model as T)
                // The reverse conversion uses integer division, so 30500 ms is reported as 30 s,
                // and a missing rate is reported as 0.
                val timeIntervalInSecond = (SharedPrefsHelper.getInstance(this@UploadService)?.checkInRate ?: 0L) / 1000L
                val messageToSend = Gson().toJson(GpsIntervalPojo(timeIntervalInSecond.toInt()))
                sendMessage(
                    AcknowledgeMessage.createGenericMessageFormat(
                        "gpsInterval",
                        deviceId,
                        messageToSend,
                        model.atSNSId
                    )
                )
            }
            is SetLogPriority -> {
                acknowledgeMessage(message, model as T)
                // Set log priority mode
                SharedPrefsHelper.getInstance(this@UploadService)?.save("LOG_PRIORITY_HIGH", model.enableHighPriority)
                Log.d(TAG, "SetLogPriority: enableHighPriority set to ${model.enableHighPriority}", 5)
                // Send acknowledgment
                val messageToSend = "Log priority set to ${if (model.enableHighPriority) "HIGH" else "LOW"}"
                // The reply text is built from the requested value, not read back from
                // preferences.
                sendMessage(
                    AcknowledgeMessage.createGenericMessageFormat(
                        "setLogPriority",
                        deviceId,
                        messageToSend,
                        model.atSNSId
                    )
                )
            }
            is GetRemainingVideo -> {
                acknowledgeMessage(message, model as T)
                // Get remaining requested videos
                val remainingFiles = databaseHelper?.getRequestedFileFromDb()
                // Counts every requested row across all request ids, not only this sender's. A row
                // with a null fileName is counted but left out of the names, so three rows with
                // one unnamed give a count of 3 and two names.
                val fileCount = remainingFiles?.size ?: 0
                val fileNames = remainingFiles?.mapNotNull { it.fileName }?.joinToString(",") ?: ""
                Log.d(TAG, "GetRemainingVideo: count = $fileCount, videos = $fileNames", 5)
                // Send acknowledgment
                val remainingVideoPojo = RemainingVideoPojo(fileCount, fileNames)
                sendMessage(
                    AcknowledgeMessage.createGenericMessageFormat(
                        "getRemainingVideo",
                        deviceId,
                        Gson().toJson(remainingVideoPojo),
                        model.atSNSId
                    )
                )
            }
        }
    }

    // === UTILITIES ===

    private fun acknowledgeMessage(message: String, data: T) {
        // Sends the raw incoming message with its parsed model and deviceId back in the
        // acknowledgment format. The send result is dropped, so an acknowledgment that fails to
        // send is not retried.
        sendMessage(
            AcknowledgeMessage.createAcknowledgeMessageFormat(
                deviceId,
                message,
                data
            )
        )
    }

    private fun logoutUser() {
        // The stored MASTER_ID is removed before anything else, even when no activity is shown.
        SharedPrefsHelper.getInstance(context)?.delete("MASTER_ID")
        if (isAppInForeground()) {
            val i = Intent(this@UploadService, LoginActivity::class.java)
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
            // removes the app's existing activities, so the login screen is the only one left.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }
        // Runs 1500 ms later on the main thread, after this message handler has returned; the
        // service stops itself and then the device reboots.
        Handler(Looper.getMainLooper()).postDelayed({
            stopSelf()
            Log.d(TAG, "Service has been stopped on SNS received.", 5)
            restartDevice()
        }, 1500)
    }

    private fun isAppInForeground(): Boolean {
        // Reports true if any running task has a top activity from this package. The loop checks
        // every task without stopping early, and the result is the same either way.
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val tasksList = activityManager.getRunningTasks(Int.MAX_VALUE)
        var isInForegroundState = false
        for (i in tasksList.indices) {
            if (tasksList[i].topActivity?.packageName.equals(this@UploadService.packageName, ignoreCase = true)) {
                isInForegroundState = true
            }
        }
        return isInForegroundState
    }

    /**
     * Method to send
     * any data to server.
     * */
    fun sendMessage(message: String): Boolean {
        // Creates a client when none exists and the device is online. Returns the client's own
        // result, or false when offline or when there is still no client. It does not check
        // isConnected, so the client decides what happens to a message sent while it is not yet
        // connected.
        if (mTcpClient == null && NetworkUtils.isOnline(this)) {
            initTcpConnection()
        }
        if (mTcpClient != null && NetworkUtils.isOnline(this)) {
            val sent = mTcpClient!!.sendMessage(message)
            Log.d(TAG, "sendMessage message [$message]", 5)
            return sent
        }
        return false
    }

    override fun onEventTriggered(
        eventPreviousSpeed: String,
        eventSpeed: String,
        eventVelocity: String,
        eventType: String,
        eventTime: String
    ) {
        // Watch the videos folder for the file recorded around the event
        isEventDetected = true
        // The companion flag is set before the watcher starts. The watched path comes from
        // StorageUtils.getVideosPath with the flags shown and is also passed again as a later
        // constructor argument.
        val pathToWatch = StorageUtils.getVideosPath(context, false, true, false)
        Log.d(TAG, "onEventTriggered pathToWatch [$pathToWatch]", 1)
        // The new observer is stored on DashCamApp and replaces the reference to any earlier one;
        // it receives every FileObserver event type for that folder.
        DashCamApp.fileObserver= EventFileObserver(
            this@UploadService,
            pathToWatch, eventType, eventTime, eventPreviousSpeed, eventSpeed,
            eventVelocity, pathToWatch, FileObserver.ALL_EVENTS
        )
        DashCamApp.fileObserver!!.startWatching()
    }

    override fun onLocationUpdate(locationData: LocationTracker.LocationData) {
        val latitude = locationData.latitude
        val longitude = locationData.longitude
        val speedKmh = locationData.speedKmh

        val logMessage = """
            Lat: $latitude, Lon: $longitude
            Speed: ${String.format("%.2f", speedKmh)} km/h
            Bearing: ${locationData.bearing}°
            Accuracy: ${locationData.accuracy} m
            Altitude: ${locationData.altitude} m
            Provider: ${locationData.provider}
        """.trimIndent()

        Log.d(TAG, logMessage, 1)
        deviceId?.run {
            // Speeds of 1 km/h or less are sent as 0: a reading of 0.8 km/h reports 0, and 5 km/h
            // reports its m/s value.
            val speed = if(locationData.speedKmh>1) locationData.speedMps else 0f
            val message =  AcknowledgeMessage.createLocationMessageFormat(this, locationData.latitude, locationData.longitude,speed)
            // Sending runs on the coroutine scope, so a slow send does not block the location
            // callback; nothing is sent while deviceId is null.
            scope.launch {
                sendLocationData(message, locationData)
            }
        }
    }

    // === CALLBACKS ===

    override fun onCompressed(fileModel: FileModel) {
        Log.d(TAG, "file compressed successfully : ${fileModel.filePath} , isRequestedFile: ${fileModel.requestedFile}", 5)
        // Marking the model as resized tells onDataRequestCompleted to delete the compressed copy
        // once the upload succeeds.
        fileModel.isResized(true)
        uploadFile(fileModel)
    }

    override fun onTrimmed(fileModel: RequestedFileModel) {
        Log.d(TAG, "trimmed successfully : ${fileModel.filePath}", 5)
        // The trimmed file continues through the same compression-or-upload decision as an
        // untrimmed one.
        convertModelAndRequestCompression(fileModel)
    }

    override fun onTrimFailed(fileModel: RequestedFileModel) {
        Log.d(TAG, "trim failed : ${fileModel.filePath}", 5)
        // The lock is released, and the same file then continues untrimmed. If it needs
        // compression, the compareAndSet in resizeVideo takes the lock again.
        isVideoProcessing.set(false)
        convertModelAndRequestCompression(fileModel)
    }

    /**
     * Builds an upload model from a requested row. The model is marked UPLOADING with
     * requestedFile set to true. It is compressed when videoType equals "compressed" ignoring case
     * ("COMPRESSED" counts, null does not) and uploaded as-is otherwise. A null path or a missing
     * file updates the row and moves the loop on instead.
     */
    private fun convertModelAndRequestCompression(requestedFileModel: RequestedFileModel) {
        if (requestedFileModel.filePath == null) {
            Log.d(TAG, "convertModelAndRequestCompression: filePath is null, skipping and marking as uploaded", 5)
            // With no path there is nothing to upload, so the row is marked UPLOADED and the loop
            // continues in the background.
            databaseHelper?.updateRequestedFileStatus(FileModel().apply {
                fileId = requestedFileModel.id
                status = FileStatus.UPLOADED
            })
            isVideoProcessing.set(false)
            AsyncTask.execute { getVideosAndProcess() }
            return
        }
        Log.d(TAG,"db  id of requested file is : ${requestedFileModel.id}", 5)
        Log.d(TAG,"now filePath of requested file is : ${requestedFileModel.filePath?:""}", 5)
        val model = FileModel()
        model.run {
            fileId = requestedFileModel.id
            name = requestedFileModel.fileName
            filePath = requestedFileModel.filePath
            status = FileStatus.UPLOADING
            // The stored USER_ID must be a Number; a missing value or another type makes this cast
            // throw.
            userId = (SharedPrefsHelper.getInstance(context)!!.get<Any?>("USER_ID") as Number).toInt()
            name = requestedFileModel.fileName
            requestedFile = true
            eventType = requestedFileModel.evenType
            atSNSId = requestedFileModel.atSNSId
            atTimeZone = requestedFileModel.atTimeZone
            time = requestedFileModel.time
            previousSpeed = requestedFileModel.previousSpeed
            currentSpeed = requestedFileModel.currentSpeed
            velocity = requestedFileModel.velocity

        }
        val isFileExists = File(requestedFileModel.filePath?:"").exists()
        Log.d(TAG, "convertModelAndRequestCompression: file exists: $isFileExists, videoType: ${requestedFileModel.videoType}", 5)

        if (isFileExists) {
            val requiresCompression = requestedFileModel.videoType?.equals(COMPRESSED, true) ?: false
            Log.d(TAG, "convertModelAndRequestCompression: requiresCompression: $requiresCompression", 5)

            if (requiresCompression) {
                Log.d(TAG, "convertModelAndRequestCompression: calling resizeVideo for compression", 5)
                resizeVideo(model, true)
            } else {
                Log.d(TAG, "convertModelAndRequestCompression: uploading file directly (no compression required)", 5)
                uploadFile(model)
            }
        } else {
            Log.d(TAG, "convertModelAndRequestCompression: Requested file does not exist: ${requestedFileModel.filePath}, marking as uploaded", 5)
            // The row is updated from this model, and then the lock is released and the loop
            // continues in the background, just as for a null path.
            databaseHelper?.updateRequestedFileStatus(model)
            isVideoProcessing.set(false)
            AsyncTask.execute { getVideosAndProcess() }
        }
    }

    /**
     * Handles a failed compression in the upload pipeline. The retry count comes from the view
     * model. At RETRY_LIMIT or above, the original is uploaded; below it, partial outputs are
     * deleted and compression runs again. Starting from 0, failures at counts 0, 1 and 2 retry
     * with 1, 2 and 3, and the failure at 3 uploads the original. A null count retries with 0.
     */
    override fun onCompressionFailure(error: String, fileModel: FileModel) {
        Log.d(TAG, "on failure called", 5)
        // The lock is released first, so the retry through resizeVideo or the upload can take it
        // again.
        isVideoProcessing.set(false)
        val retryCounter = fileOperationsViewModel?.getRetryAttempt(this, fileModel)
        if (retryCounter != null && retryCounter >= RETRY_LIMIT) {
            fileOperationsViewModel?.updateRetryAttempt(this, fileModel, retryCounter, true)
            Log.d(TAG, "retry limit reached, uploading original video", 5)
            // isResized is false, so onDataRequestCompleted does not delete the original after
            // uploading it.
            fileModel.isResized(false)
            uploadFile(fileModel)
            val requestedFiles = databaseHelper?.getRequestedFileForAtSNSId(fileModel.atSNSId?:"")
            val videosCount = requestedFiles?.size
            val filteredVideoListForThisSession = requestedFiles?.filter { it?.status == FileStatus.UPLOADED }
            // Same progress offset as in handleMessage: 3 requested with 1 uploaded gives a
            // position of 2. A missing database helper counts as 0 of 0.
            val offset = when((filteredVideoListForThisSession?.size ?: 0) < (videosCount ?: 0)){
                true -> 1
                else -> 0
            }
            val requestVideoInfoPojo = RequestVideoInfoPojo(
                filteredVideoListForThisSession?.size ?: 0,
                fileModel.name,
                error,
                videosCount,
                (filteredVideoListForThisSession?.size ?: 0) + offset,
                true
            )
            sendMessage(
                AcknowledgeMessage.createGenericMessageFormat(
                    "videoError",
                    deviceId,
                    Gson().toJson(requestVideoInfoPojo),
                    fileModel.atSNSId
                )
            )

        } else {
            val requestedFiles = databaseHelper?.getRequestedFileForAtSNSId(fileModel.atSNSId?:"")
            val videosCount = requestedFiles?.size
            val filteredVideoListForThisSession = requestedFiles?.filter { it?.status == FileStatus.UPLOADED }
            val offset = when((filteredVideoListForThisSession?.size ?: 0) < (videosCount ?: 0)){
                true -> 1
                else -> 0
            }
            val requestVideoInfoPojo = RequestVideoInfoPojo(
                filteredVideoListForThisSession?.size ?: 0,
                fileModel.name,
                error,
                videosCount,
                (filteredVideoListForThisSession?.size ?: 0) + offset,
                true
            )

            sendMessage(
                AcknowledgeMessage.createGenericMessageFormat(
                    "videoError",
                    deviceId,
                    Gson().toJson(requestVideoInfoPojo),
                    fileModel.atSNSId
                )
            )
            Log.d(TAG, "retrying compression again, retrying limit is : $retryCounter", 5)
            // Leftover files in the resized-video folder are cleared before the retry.
            val resizedVideosPath = File(StorageUtils.getVideosPath(context, false, false, true))
            ResizeHelper.deleteResizedFiles(resizedVideosPath)
            fileOperationsViewModel?.updateRetryAttempt(this, fileModel, if (retryCounter != null) retryCounter + 1 else 0, false)
            // For an ordinary file, resizeVideo's false branch ignores this model and asks the
            // view model for the next file, which may not be this one.
            resizeVideo(fileModel, fileModel.requestedFile)

        }
    }

    /**
     * Called when an upload finishes. The lock is released and the local compressed copy is
     * removed. The database update and the next loop step run in InsertFile on a background
     * thread.
     */
    override fun onDataRequestCompleted(dataRequest: DataRequest<*, *>, input: FileModel?) {
        isVideoProcessing.compareAndSet(true,false)
        input!!.run {
            // Only a resized copy is deleted, and not when its extension is webm; an original
            // uploaded after failed compression keeps isResized false and stays on disk.
            if (isResized() == true) {
                if (filePath.isNullOrEmpty().not()) {
                    if (File(filePath!!).extension != "webm") {
                        Log.d(TAG,"deleting path= $filePath", 1)
                        filePath?.run { File(filePath!!).delete() }
                    }
                }
            }
            Log.d(TAG, "== file uploaded : $name", 5)
            Log.d(TAG, "== file uploaded path: $filePath", 5)
        }

        // InsertFile ends by calling getVideosAndProcess, which is how the next video starts after
        // a successful upload.
        AsyncTask.execute(InsertFile(input))
        Log.d(TAG, "Internal storage capacity remaining : ${StorageUtils.getAvailableInternalMemorySize()}", 1)

        // Trigger compression processing
        CompressionUtils.startCompressionProcess(this)
    }
    override fun onDataRequestProgress(progress: Float) {
        // Upload progress is logged and nothing else changes.
        Log.d(TAG, "==transferred file progress: $progress", 1)
        isVideoProcessing.compareAndSet(true,true)
    }
    /**
     * Called when an upload fails. Requested rows are updated, a videoError reply goes to the
     * request's id, and the file row is deleted. Then the lock is released and the loop continues
     * directly on the calling thread, not through AsyncTask.
     */
    override fun onDataRequestFailed(dataRequest: DataRequest<*, *>, fileModel: FileModel?, error: Exception) {
        if (fileModel?.requestedFile == true) {
            databaseHelper?.updateRequestedFileStatus(fileModel)
        }
        val requestedFiles = databaseHelper?.getRequestedFileForAtSNSId(fileModel?.atSNSId?:"")
        val videosCount = requestedFiles?.size
        val filteredVideoListForThisSession = requestedFiles?.filter { it?.status == FileStatus.UPLOADED }
        // Same progress offset as elsewhere: 4 requested with 4 uploaded gives a position of 4,
        // and 4 requested with 2 uploaded gives 3.
        val offset = when(filteredVideoListForThisSession?.size!! < (videosCount ?: 0)){
            true -> 1
            else -> 0
        }
        val requestVideoInfoPojo = RequestVideoInfoPojo(
            filteredVideoListForThisSession?.size,
            fileModel?.name,
            error.message.toString(),
            videosCount ?: 0,
            filteredVideoListForThisSession.size + offset,
            true
        )

        sendMessage(
            AcknowledgeMessage.createGenericMessageFormat(
                "videoError",
                deviceId,
                Gson().toJson(requestVideoInfoPojo),
                fileModel?.atSNSId
            )
        )
        // Removes the file-table row that uploadFile inserted for an ordinary recording.
        val isDeleted = databaseHelper?.deleteFile(fileModel)
        Log.e(TAG, "==filed name deleted from fileModel table: $isDeleted" + fileModel?.name)
        isVideoProcessing.compareAndSet(true,false)
        CompressionUtils.startCompressionProcess(this)
        getVideosAndProcess()

        Log.e(TAG, "==on request  failed: ${fileModel?.name}")
    }


    /**
     * Adds one to the monthly counter of uploaded ordinary recordings, so a stored 4 becomes 5;
     * the first call stores 1. InsertFile calls it after each ordinary upload.
     */
    fun incrementLockedVideosCount(){
        if(SharedPrefsHelper.getInstance(this)!!.has("UPLOADED_LOCKED_VIDEOS_COUNTER")){
            val uploadedVideosCount = SharedPrefsHelper.getInstance(this)!!.get<Any?>("UPLOADED_LOCKED_VIDEOS_COUNTER") as Int?
            Log.d(TAG, "incrementLockedVideosCount  :${uploadedVideosCount}", 1)
            SharedPrefsHelper.getInstance(this)!!.save("UPLOADED_LOCKED_VIDEOS_COUNTER",uploadedVideosCount!!+1)
            Log.d(TAG, "incrementLockedVideosCount  :${uploadedVideosCount+1}", 1)
        }else{
            SharedPrefsHelper.getInstance(this)!!.save("UPLOADED_LOCKED_VIDEOS_COUNTER",1)
            Log.d(TAG, "incrementLockedVideosCount  :1", 1)
        }
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    private fun getLockedVideosCount():Int{
        var uploadedVideosCount: Int? = 0
        if(SharedPrefsHelper.getInstance(this)!!.has("UPLOADED_LOCKED_VIDEOS_COUNTER")){
            uploadedVideosCount = SharedPrefsHelper.getInstance(this)!!.get<Any?>("UPLOADED_LOCKED_VIDEOS_COUNTER") as Int?
        }
        Log.d(TAG, "getLockedVideosCount :${uploadedVideosCount}", 1)
        return uploadedVideosCount!!
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to get 1 to 12. The counter resets only when the
     * stored month differs and the day is past the tenth. With March stored, April 5 changes
     * nothing and April 11 sets the counter to 0 and stores April. The first run stores the month
     * without touching the counter.
     */
    private fun resetLockedVideosCount(){
        Log.d(TAG, "resetLockedVideosCount current LockedVideosCount is :${getLockedVideosCount()}", 1)
        val calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        Log.d(TAG,"resetLockedVideosCount Current month is :$month", 1)
        if(SharedPrefsHelper.getInstance(this)!!.has("CURRENT_MONTH_NUMBER")){
            val monthNumber = SharedPrefsHelper.getInstance(this)!!.get<Any?>("CURRENT_MONTH_NUMBER") as Int?
            Log.d(TAG,"resetLockedVideosCount Saved month is :$monthNumber", 1)
            if(monthNumber!!!=month && day>10){
                SharedPrefsHelper.getInstance(this)!!.save("CURRENT_MONTH_NUMBER",month)
                SharedPrefsHelper.getInstance(this)!!.save("UPLOADED_LOCKED_VIDEOS_COUNTER",0)
            }
        }else{
            SharedPrefsHelper.getInstance(this)!!.save("CURRENT_MONTH_NUMBER",month)
        }
    }


    // === COMPRESSION CALLBACKS ===

    override fun onCompressionCompleted(fileModel: CompressionFileModel) {
        // Background compression: the file is marked COMPRESSION_COMPLETED before replacement
        // starts. Inside run, this is the database helper, and this@UploadService is passed as the
        // callback that gets onReplaceCompleted.
        Log.d(TAG, "onCompressionCompleted fileModel :${fileModel.filePath}", 1)
        databaseHelper?.run {
            updateCompressionFileStatus(fileModel, CompressionFileStatus.COMPRESSION_COMPLETED)
            CompressionUtils.replaceOriginalFile(this@UploadService, fileModel, this, this@UploadService)
        }
    }

    override fun onCompressionFailure(fileModel: CompressionFileModel) {
        // This overload belongs to background compression and differs from the two-argument one
        // used by the upload pipeline; it only updates the file's status and does not touch the
        // pipeline lock.
        Log.d(TAG, "onCompressionFailure fileModel :${fileModel.filePath}", 5)
        databaseHelper?.updateCompressionFileStatus(fileModel, 4)
    }

    override fun onReplaceCompleted(fileModel: CompressionFileModel) {
        // Logs how many FFmpegKit sessions are still running once a replacement finishes.
        Log.d(TAG, "onReplaceCompleted FFMPEG RUNNING Sessions Count :${FFmpegKit.listSessions().filter { it.state == SessionState.RUNNING }.size}", 5)
    }

    // === SERVICE LIFECYCLE ===

    override fun onBind(intent: Intent): IBinder? {
        // The superclass result is discarded; LocalBinder is returned so clients in the same
        // process can call this instance directly.
        super.onBind(intent)
        return binder
    }

    /**
     * Kinesis live stream start and stop reason will
     * be sent via this method to backend.
     * */
    fun sendKinesisStatusMsg(identifier: String, status: String, atSNSId: String?) {
        // The send result is ignored and nothing is stored on failure; saveKinesisMessages is the
        // separate path that keeps a message for later.
        sendMessage(AcknowledgeMessage.createKinesisLiveStreamStatusMessageFormat(deviceId, identifier, status, atSNSId))
    }

    fun saveKinesisMessages(identifier: String, reason: String, atSNSId: String?){
        // Builds the same message format as sendKinesisStatusMsg and stores it in the database on
        // the coroutine scope; sendOfflineKinesisMessages sends it on a later start.
        scope.launch {
            Log.d(TAG, "saveKinesisMessages  identifier:$identifier reason:$reason", 1)
            val data = AcknowledgeMessage.createKinesisLiveStreamStatusMessageFormat(deviceId, identifier, reason, atSNSId)
            databaseHelper?.storeKinesisMessageLocally(data)
        }
    }

    private fun sendOfflineKinesisMessages(){
        scope.launch {
            Log.d(TAG, "sendAllStoredKinesisMessages", 1)
            // Runs only over a connected client; otherwise the stored messages stay in the
            // database untouched.
            if (mTcpClient != null && NetworkUtils.isOnline(context) && mTcpClient!!.isConnected) {
                val allMessages = databaseHelper?.getAllStoredKinesisMessages()!!
                if (allMessages.isNotEmpty()){
                    // The concatenated text is used only for the log line and the emptiness check.
                    // Rows whose data are all null or empty produce an empty string, and then
                    // nothing is sent or deleted.
                    val jsonBuilder = StringBuilder()
                    for (i in allMessages.indices){
                        jsonBuilder.append(allMessages[i].data)
                        Log.d(TAG, "sendAllStoredKinesisMessages it: ${allMessages[i].data}", 1)
                    }
                    Log.d(TAG, "data in array===$jsonBuilder", 1)
                    if (jsonBuilder.toString().isNotEmpty()) {
                        // Each stored message is sent on its own; the rows are deleted only when the
                        // connection took every one of them, else they stay for the next start.
                        if (allMessages.all { mTcpClient?.sendMessage(it.data ?: "") == true }) {
                            databaseHelper?.deleteOfflineKinesisMessages()
                        }
                    }
                }
            }
        }
    }

    private fun restartDevice() {
        // PowerManager.reboot needs the REBOOT permission, which Android grants only to system or
        // privileged apps; the reason passed is null.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.reboot(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters the sensor listener and clears both fields, so a later onStartService on a
        // new instance registers again.
        if (sensorManager != null && harshEventDetection!=null) {
            harshEventDetection?.unregisterListener()
            harshEventDetection = null
            sensorManager = null
            isHarshEventDetectionRegistered=false
        }

        // Receivers are unregistered only if they were registered, because unregistering one that
        // is not registered throws.
        if (onSDCardInsertedReceiver != null) {
            unregisterReceiver(onSDCardInsertedReceiver)
            onSDCardInsertedReceiver = null
        }

        if (onSIMCardInsertedReceiver != null) {
            unregisterReceiver(onSIMCardInsertedReceiver)
            onSIMCardInsertedReceiver = null
        }

        // Marks the service as no longer running in the shared companion flag.
        isRunning.compareAndSet(true, false)
    }

    // === INNER CLASSES ===

    inner class RunnableThread : Runnable {
        /**
         * Background entry point of the loop, used by onStartService.
         */
        override fun run() {
            getVideosAndProcess()
        }
    }

    /**
     * Records a finished upload off the main thread. A requested file has its row and file status
     * set to UPLOADED and a videoUpload progress reply sent to its request id. An ordinary file is
     * marked UPLOADED and counted toward the monthly limit. Both cases then start the next job.
     */
    inner class InsertFile(var fileModel: FileModel) : Runnable {
        override fun run() {
            if (fileModel.requestedFile) {
                databaseHelper?.updateRequestedFileStatus(fileModel)
                databaseHelper?.updateFileModelStatus(fileModel.name, FileStatus.UPLOADED)
                val atSNSId = fileModel.atSNSId
                if (atSNSId != null) {
                    val requestedFiles = databaseHelper?.getRequestedFileForAtSNSId(atSNSId)
                    val videosCount = requestedFiles?.size
                    val filteredVideoListForThisSession = requestedFiles?.filter { it?.status == FileStatus.UPLOADED }
                    // The file just marked UPLOADED is already included here, so 4 requested with
                    // 4 uploaded gives (4, name, "", 4, 4, false), and 4 requested with 1 uploaded
                    // gives (1, name, "", 4, 2, false).
                    val offset = when(filteredVideoListForThisSession?.size!! < (videosCount?:0)){
                        true -> 1
                        else -> 0
                    }
                    val requestVideoInfoPojo = RequestVideoInfoPojo(
                        filteredVideoListForThisSession?.size,
                        fileModel.name,
                        "",
                        videosCount ?: 0,
                        filteredVideoListForThisSession.size + offset,
                        false
                    )
                    sendMessage(
                        AcknowledgeMessage.createGenericMessageFormat(
                            "videoUpload",
                            deviceId,
                            Gson().toJson(requestVideoInfoPojo),
                            fileModel.atSNSId
                        )
                    )
                }

            } else {
                databaseHelper?.updateFileModelStatus(fileModel.name, FileStatus.UPLOADED)
                incrementLockedVideosCount()
            }
            // Continues the loop on this background thread, after onDataRequestCompleted has
            // already released the lock.
            getVideosAndProcess()
        }
    }

    /**
     * Lets a client in the same process that binds to the service get the running instance.
     */
    inner class LocalBinder : Binder() {
        val service: UploadService<T>
            get() = this@UploadService
    }

    /**
     * Companion members are shared by every instance and every thread in the process, so
     * isVideoProcessing acts as one process-wide pipeline lock.
     */
    companion object {


        var isDeleting = false
        /**
         * Set on start and cleared in onDestroy; both use compareAndSet, so a change happens only
         * from the opposite value.
         */
        val isRunning = AtomicBoolean(false)
        /**
         * The pipeline lock. It is taken in processRequestedFiles and resizeVideo, and cleared by
         * the completion, failure and skip paths.
         */
        val isVideoProcessing = AtomicBoolean(false)
        /**
         * Set to true in onEventTriggered before the event file observer starts.
         */
        var isEventDetected = false

        /**
         * Compared against a requested row's videoType, ignoring case, to decide whether the file
         * is compressed before upload.
         */
        const val COMPRESSED = "compressed"
        /**
         * A failing compression is retried until the stored attempt count reaches this value, and
         * then the original file is uploaded instead.
         */
        const val RETRY_LIMIT = 3
        const val COUNTER = 1

    }

}
