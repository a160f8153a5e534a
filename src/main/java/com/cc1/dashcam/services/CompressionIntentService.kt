/*
 * Works through pending video compression in the background, one slot per configured FFmpeg
 * session count. For each slot it takes the newest video list, picks a file at an offset set by
 * the first video's duration plus the slot number, and looks up that file's compression record.
 * Depending on the record's status, it resumes compression while running sessions are under the
 * limit, or replaces the original with the compressed copy. Records whose file is gone are
 * deleted. The callbacks write status changes through the shared databaseHelper, and a completed
 * compression leads straight into replacing the original.
 */
package com.cc1.dashcam.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.SessionState
import com.cc1.dashcam.listeners.AllVideosCompressionCallback
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.ResizeHelper
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.CompressionFileModel
import com.cc1.dashcam.model.utils.CameraUtils
import com.cc1.dashcam.model.utils.CompressionFileStatus
import com.cc1.dashcam.model.utils.CompressionUtils
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.FilterUtils
import com.cc1.dashcam.model.utils.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class CompressionIntentService : IntentService("Worker_Compression"),
    AllVideosCompressionCallback {

    companion object {
        private const val TAG = "CompressionIntentService"
    }

    /**
     * Set only inside compressAllVideosProcess. The callbacks read it, so they depend on that
     * method having run first.
     */
    lateinit var databaseHelper: DatabaseHelper

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "CompressionIntentService onHandleIntent called", 5)
        (0 until CompressionUtils.ffmpegSessionsCount.toInt()).forEach {
            compressAllVideosProcess(it)
        }
    }

    override fun onCompressionCompleted(fileModel: CompressionFileModel) {

        Log.d(TAG, "onCompressionCompleted fileModel :" + fileModel.filePath, 5)
        databaseHelper?.let {
            it.updateCompressionFileStatus(fileModel, CompressionFileStatus.COMPRESSION_COMPLETED)
            // This service is passed as the callback, so replacement results come back to this
            // class.
            CompressionUtils.replaceOriginalFile(this@CompressionIntentService, fileModel, it, this@CompressionIntentService)
        }

    }

    /**
     * Failure records status 4 on the file's row, and no retry is started here.
     */
    override fun onCompressionFailure(fileModel: CompressionFileModel) {
        Log.d(TAG, "onCompressionFailure fileModel :" + fileModel.filePath, 5)
        databaseHelper?.let {
            // when compression fail  status is failure
            it.updateCompressionFileStatus(fileModel, 4)
        }
    }

    override fun onReplaceCompleted(fileModel: CompressionFileModel) {
        // Only logs how many FFmpeg sessions are still running; no state changes.
        Log.d(TAG, "onReplaceCompleted FFMPEG RUNNING Sessions Count :" + FFmpegKit.listSessions()
            .filter { it.state == SessionState.RUNNING }.size, 5)

    }

    private fun compressAllVideosProcess(index: Int) : Boolean {
        // Each call blocks the service's worker thread until its file is queued for compression,
        // so onHandleIntent finishes only after that work; the returned true says nothing about
        // the outcome.
        runBlocking(Dispatchers.IO) {
            // Every call reassigns this shared lateinit field, so the callbacks use
            // whichever helper was written last.
            databaseHelper = DatabaseHelper(AppDatabase(this@CompressionIntentService))

            var allVideos = FilterUtils.getLatestVideosListForCompression(this@CompressionIntentService)
            var fileModel: CompressionFileModel? = null
            if (!allVideos.isNullOrEmpty()) {
                // Example: a base index of 120 with slot 1 gives i = 121, so allVideos[121] is
                // used if the list has more than 121 entries.
                var i =
                    getVideoIndexForCompression(this@CompressionIntentService, allVideos?.get(0)) + index
                // If the list is too short, fileModel stays null, so control reaches the else
                // branch that calls deleteCompressionFile with null.
                if (allVideos != null && allVideos.size > i) {
                    fileModel = CompressionUtils.getCompressionFileModel(databaseHelper, allVideos[i])
                    Log.d(TAG, "allVideos[0] : " + allVideos[0]?.name, 5)
                    Log.d(TAG, "allVideos[$i] : " + allVideos[i]?.name, 5)
                    Log.d(TAG, "Total Files : " + allVideos.get(0)?.parentFile?.listFiles()?.size, 5)
                }
                var file: File? = null
                if (fileModel != null) {
                    file = File(fileModel.filePath)
                }
                // A record whose file no longer exists on disk is treated like a missing record
                // and deleted below.
                val isFileExists = file != null && file.exists()
                if (fileModel != null && isFileExists) {
                    // Any status other than the three handled here leaves the file untouched.
                    when (fileModel?.status) {
                        CompressionFileStatus.PENDING -> {
                            if (CompressionUtils.isCompressionRunning) {
                                FFmpegKit.listSessions().filter { it.state == SessionState.RUNNING }.let {
                                    // Resumption is allowed while the number of running FFmpeg
                                    // sessions is below the configured count.
                                    if (it.size < CompressionUtils.ffmpegSessionsCount) {
                                        ResizeHelper.continuesCompression(this@CompressionIntentService, fileModel, databaseHelper!!,
                                            this@CompressionIntentService
                                        )
                                    }
                                }
                            }
                        }

                        // A compression that was already started gets the same resume gate as a
                        // pending one.
                        CompressionFileStatus.COMPRESSION_STARTED -> {
                            if (CompressionUtils.isCompressionRunning) {
                                FFmpegKit.listSessions().filter { it.state == SessionState.RUNNING }.let {
                                    if (it.size < CompressionUtils.ffmpegSessionsCount) {
                                        ResizeHelper.continuesCompression(this@CompressionIntentService, fileModel, databaseHelper!!,
                                            this@CompressionIntentService
                                        )
                                    }
                                }
                            }
                        }
                        // Compression is finished but the original has not yet been swapped, so
                        // only the replacement step is repeated.
                        CompressionFileStatus.COMPRESSION_COMPLETED -> {
                            CompressionUtils.replaceOriginalFile(this@CompressionIntentService, fileModel, databaseHelper!!,
                                this@CompressionIntentService
                            )
                        }
                    }
                } else{
                    databaseHelper?.deleteCompressionFile(fileModel)
                }
            }
        }
        return true
    }


    /**
     * Returns the base offset into the video list, derived from the first file's duration. A null
     * file keeps the default constant.
     */
    private fun getVideoIndexForCompression(context: Context, file: File?) : Int{
        var index = Constants.DEFAULT_VIDEO_INDEX_COMPRESSION
        file?.let {
            // The base is 360 only when checkIsExternalCameraConnected returns "0,1"; otherwise it
            // is the default constant.
            var durationIndex =  if(CameraUtils.checkIsExternalCameraConnected() == "0,1") 360 else Constants.DEFAULT_VIDEO_INDEX_COMPRESSION
            var duration = ResizeHelper.extractTime(context, file)
            // Example with a base of 360: a duration of 120 gives 360 / 3 = 120, and 240 gives 360
            // / 5 = 72. A duration of 60 or less, or over 300, keeps 360.
            index = when(duration){
                in 61..180 ->{
                    durationIndex / 3
                }
                in 181..300 ->{
                    durationIndex / 5
                }
                else -> {
                    durationIndex
                }
            }
        }
        return index
    }
}
