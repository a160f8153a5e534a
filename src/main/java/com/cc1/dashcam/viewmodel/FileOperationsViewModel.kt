/*
 * Finds stored videos that match a requested date range, and picks the next locked video to upload
 * that has no database record yet. getFiles lists the lock folder through getLockFiles and hands
 * each file to getFileToUpload, which builds a new FileModel for the first supported file it
 * finds. Retry counts for uploads are kept in shared preferences under the file's name, read by
 * getRetryAttempt and written or cleared by updateRetryAttempt.
 */
package com.cc1.dashcam.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.LocationTracker
import com.cc1.dashcam.model.bean.RequestedDataPojo
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.DateTimeUtils
import com.cc1.dashcam.model.utils.DeviceHealthUtils
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.FilterUtils
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.StorageUtils
import com.cc1.dashcam.model.utils.Utilities

import java.io.File

class FileOperationsViewModel(private val context: Context) {

    companion object {
        private const val TAG = "FileOperationsViewModel"
    }

    /**
     * Starts as an empty list so observers never receive null before a real list is posted.
     */
    val requestedVideosObservable: MutableLiveData<List<RequestedFileModel>> = MutableLiveData(
        mutableListOf()
    )

    /*   Function to get and filter list of videos
    **/
    fun getRequestedVideos(requestedDataPojo: RequestedDataPojo): List<RequestedFileModel> {
        // Both bounds come from the same dateTimeFilter: the boolean passed to parseStartEndDate
        // picks the start (true) or end (false) bound, and each is then converted by
        // getRequestedVideoUtcTime before filtering.
        var startDate =
            DateTimeUtils.getRequestedVideoUtcTime(
                DateTimeUtils.parseStartEndDate(
                    requestedDataPojo.dateTimeFilter,
                    true
                )
            )
        var endDate = DateTimeUtils.getRequestedVideoUtcTime(
            DateTimeUtils.parseStartEndDate(
                requestedDataPojo.dateTimeFilter,
                false
            )
        )
        Log.d(TAG, "start date:$startDate, end date:$endDate", 1)
        // FilterUtils does the actual matching against the two bounds and the other request
        // fields; this method only logs and returns its result.
        val filteredVideos =
            FilterUtils.getFilteredVideos(context, startDate, endDate, requestedDataPojo)
        Log.d(TAG, "${filteredVideos.size} results found", 5)
        filteredVideos.forEachIndexed { index, requestedFileModel ->
            Log.d(TAG, "found result $index : ${requestedFileModel.fileName}", 5)
        }
        return filteredVideos
    }

    /* Function to get files from locked videos for uploading.
    **/
    @Synchronized
    fun getFiles(databaseHelper: DatabaseHelper?): FileModel? {
            // Runs under the instance lock, so concurrent callers pick files one at a time. It
            // returns the first listed file that getFileToUpload accepts, in whatever order
            // listFiles gives, or null when none qualifies.
            val fileList: Array<File>? = getLockFiles()
            Log.d(TAG, "file length===" + fileList?.size, 5)
            // fileList is empty when the path is empty or the folder is missing, and null when
            // listFiles itself fails, for example on a path that is not a directory.
            if (fileList != null && fileList.isNotEmpty()) {
                for (lockFile in fileList) {
                    Log.d(TAG, "file in fileList: " + lockFile.name, 5)
                    val file = getFileToUpload(databaseHelper, lockFile)
                    if (file != null) {
                        return file
                    }
                }
            }
        return null
    }

    private fun getLockFiles(): Array<File>? {
        val folderPath: String = StorageUtils.getVideosPath(context, true, false, false)
        Log.d(TAG,"Found path to pull lock videos from as: $folderPath", 5)
        // An empty path and a missing folder both give an empty array, so getFiles simply finds
        // nothing to upload.
        if (Utilities.isEmpty(folderPath)) {
            return arrayOf<File>()
        }
        if (File(folderPath).exists()) {
            return File(folderPath).listFiles()
        }
        return arrayOf()
    }

    /**
     * The count is keyed by file name and defaults to 0 when the helper is missing, no entry
     * exists or the stored value is null.
     */
    fun getRetryAttempt(context: Context, fileModel: FileModel?): Int {
        val sharedPrefHelper = SharedPrefsHelper.getInstance(context)
        return sharedPrefHelper?.get(fileModel?.name, 0) ?: 0
    }

    /**
     * delete removes the key, so a later getRetryAttempt falls back to 0; otherwise the given
     * attempt overwrites any earlier count.
     */
    fun updateRetryAttempt(context: Context, fileModel: FileModel, attempt: Int, delete: Boolean) {
        if (delete) {
            val sharedPrefHelper = SharedPrefsHelper.getInstance(context)
            sharedPrefHelper?.delete(fileModel.name)
        } else {
            val sharedPrefHelper = SharedPrefsHelper.getInstance(context)
            sharedPrefHelper?.save(fileModel.name, attempt)
        }
    }

    /* Sets the file model for videos to be uploaded.
    **/
    private fun getFileToUpload(
        databaseHelper: DatabaseHelper?,
        lockFile: File
    ): FileModel? {
        val fileName = lockFile.name
        // The extension check is case-sensitive, so "clip.MP4" is skipped.
        if (fileName.endsWith(".mp4") || fileName.endsWith(".ts") || fileName.endsWith(".webm")) {
            Log.d(TAG, " : filename to query = $fileName", 1)
            val file = databaseHelper?.getFile(fileName)
            Log.d(TAG, " : file model after query = $file", 5)
            // Only files with no record are returned, so files already in the database are passed
            // over. When databaseHelper is null, no query runs and every supported file counts as
            // new.
            if (file == null) {
                Log.d(TAG, "===uploading file $fileName", 5)
                val videoFile = FileModel()
                videoFile.filePath = lockFile.path
                videoFile.status = FileStatus.UPLOADING
                videoFile.name = fileName
                // This throws if the preferences helper or the USER_ID entry is missing, or if the
                // stored value is not a Number.
                videoFile.userId = (SharedPrefsHelper.getInstance(context)!!.get<Any?>("USER_ID")!! as Number).toInt()
                videoFile.size = lockFile.length()
                videoFile.eventType = "Locked"
                videoFile.atTimeZone = DeviceHealthUtils.getCurrentTimeZone()
                videoFile.time =
                    DateTimeUtils.getRequestedVideoUtcTime(lockFile.lastModified())
                // Both speed fields take the same current speed. With no known location, toString
                // on null gives the text "null".
                videoFile.previousSpeed = LocationTracker.currentLocation?.speedKmh.toString()
                videoFile.velocity = LocationTracker.currentLocation?.speedKmh.toString()
                return videoFile
            }
        }
        return null
    }
}
