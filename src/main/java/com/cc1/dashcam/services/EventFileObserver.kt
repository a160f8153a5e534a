/*
 * Watches a folder for one finished recording and turns it into upload requests for the event that
 * started the watch. A CLOSE_WRITE on a real file becomes a RequestedFileModel carrying the
 * event's type, time, speeds and velocity. When two cameras are reported, the matching clip from
 * the other camera is added the same way. The list is posted to the service's view model, after
 * which the service's event flag is cleared and the observer stops. path and mask go to
 * FileObserver, while pathToWatch is used to resolve file names, so the two must refer to the same
 * folder.
 */
package com.cc1.dashcam.services

import android.os.FileObserver

import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.utils.CameraUtils
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.Log

import java.io.File

internal class EventFileObserver(private val service: UploadService<*>, 
                               private val pathToWatch: String,
                               private val eventType: String,
                               private val eventTime: String,
                               private val eventPreviousSpeed: String,
                               private val eventSpeed: String,
                               private val eventVelocity: String,
                               path: String, 
                               mask: Int) : FileObserver(path, mask) {
    override fun onEvent(event: Int, file: String?) {
        // Null names and ".probe" are ignored without stopping the watch, so the observer keeps
        // waiting for a real file.
        if (file != null && file != ".probe") {
            // Only an exact CLOSE_WRITE value is handled; any other event returns and leaves the
            // observer active.
            if (event == FileObserver.CLOSE_WRITE) {

                Log.d(service.TAG, "onEvent event == CLOSE_WRITE [${event == FileObserver.CLOSE_WRITE}$file]",
                    1)
                val latestFile = File(pathToWatch, file)
                Log.d(service.TAG, "latestFile File exists [${latestFile.exists()}]",
                    1)
                val fileList = ArrayList<RequestedFileModel>()

                // A missing first file does not end the handler: the paired clip can still be
                // added and the list is still posted.
                if (latestFile.exists()) {
                    Log.d(service.TAG, "latestFile created [${latestFile.absolutePath}], latestFile.length() [${latestFile.length()}] , ", 5)
                    val requestedFileModel = RequestedFileModel()
                    requestedFileModel.filePath = latestFile.absolutePath
                    requestedFileModel.fileName = latestFile.name
                    requestedFileModel.status = FileStatus.UPLOADING
                    // Every request uses the same fixed "0" to "60" range, type and flags,
                    // whatever the clip's real length.
                    requestedFileModel.startTime = "0"
                    requestedFileModel.endTime = "60"
                    requestedFileModel.videoType = "compressed"
                    requestedFileModel.videoTrimmingRequired = false
                    requestedFileModel.requestedVideo = true

                    requestedFileModel.evenType = eventType
                    requestedFileModel.time = eventTime
                    requestedFileModel.previousSpeed = eventPreviousSpeed
                    requestedFileModel.currentSpeed = eventSpeed
                    requestedFileModel.velocity = eventVelocity

                    Log.d(service.TAG, "latestFile.length() [${latestFile.length()}]",
                        1)

                    // Empty files are left out of the list, but their model is still built and the
                    // pairing step still runs.
                    if (latestFile.length() > 0) {
                        fileList.add(requestedFileModel)
                    }
                }

                /**
                 *  Add the matching video of the other camera when two cameras are connected
                 */
                val cameraCount = CameraUtils.checkIsExternalCameraConnected()
                Log.d(service.TAG, "cameraCount [$cameraCount]", 1)
                // Pairing only happens when the helper returns exactly "0,1"; any other string
                // posts just the first file.
                if (cameraCount == "0,1") {
                    Log.d(service.TAG, "file.contains(\"front\") " + file.contains("front"),
                        1)
                    Log.d(service.TAG, "file.contains(\"back\") " + file.contains("back"),
                        1)
                    var secondCameraFile: String? = null
                    // "front" is checked first, and replace swaps every occurrence, e.g.
                    // "event_front_01.mp4" becomes "event_back_01.mp4".
                    if (file.contains("front")) {
                        secondCameraFile = file.replace("front", "back")

                    } else if (file.contains("back")) {
                        secondCameraFile = file.replace("back", "front")
                    }

                    Log.d(service.TAG, "secondCameraFile $secondCameraFile", 1)
                    // A name with neither "front" nor "back" leaves this null, so no second file
                    // is looked for.
                    if (secondCameraFile != null) {
                        val secondFile = File(pathToWatch, secondCameraFile)
                        Log.d(service.TAG, "second File exists [${secondFile.exists()}]",
                            1)
                        if (secondFile.exists()) {
                            Log.d(service.TAG, "second File created [${secondFile.absolutePath}]",
                                1)
                            val requestedFileModel = RequestedFileModel()
                            requestedFileModel.filePath = secondFile.absolutePath
                            requestedFileModel.fileName = secondFile.name
                            requestedFileModel.status = FileStatus.UPLOADING
                            requestedFileModel.startTime = "0"
                            requestedFileModel.endTime = "60"
                            requestedFileModel.videoType = "compressed"
                            requestedFileModel.videoTrimmingRequired = false
                            requestedFileModel.requestedVideo = true


                            requestedFileModel.evenType = eventType
                            requestedFileModel.time = eventTime
                            requestedFileModel.previousSpeed = eventPreviousSpeed
                            requestedFileModel.currentSpeed = eventSpeed
                            requestedFileModel.velocity = eventVelocity


                            Log.d(service.TAG, "secondFile.length() [${secondFile.length()}]",
                                1)
                            if (secondFile.length() > 0) {
                                fileList.add(requestedFileModel)
                            }
                        }
                    }
                }

                for (requestedFileModel in fileList) {
                    Log.d(service.TAG, "fileList [${requestedFileModel.fileName}]",
                        5)
                }
                // posting the list triggers the observer registered in observeRequestedFiles
                service.fileOperationsViewModel?.requestedVideosObservable?.postValue(fileList)
                UploadService.isEventDetected = false
                // Stopping here makes the observer one-shot: later writes in the folder are not
                // reported.
                stopWatching()
            }
        }
    }
}
