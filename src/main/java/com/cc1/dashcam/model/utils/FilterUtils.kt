/*
 * Picks recordings out of the normal videos folder and either wraps them as RequestedFileModel
 * upload entries or returns them as sorted File arrays. getFilteredVideos matches stored videos
 * against a requested time window. It falls back to a compressed copy, and then to the closest
 * video. findAdjacentFiles finds the recordings one minute either side of a given name.
 * getOldestVideo, getLatestVideo and getLatestVideosListForCompression all rely on
 * DateTimeUtils.sortVideosWithValidation for their order. Suffix parsing and extension filtering
 * depend on HardwareDetector.isNewT10, and the object keeps no state between calls.
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import com.cc1.dashcam.model.bean.RequestedDataPojo
import com.cc1.dashcam.model.database.RequestedFileModel
import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FilterUtils {
    private const val TAG = "FilterUtils"

    /**
     * Builds the upload list for a request. Each normal video whose taken time passes
     * DateTimeUtils.compareUTC against startDate and endDate is added once: the original file if
     * it exists, else its _webm copy, else it is only logged. Only when nothing matched and
     * requestClosestVideo is set is the single closest video added. Every entry gets status
     * UPLOADING, evenType "Requested", and the pojo's times, type, trimming flag and atSNSId.
     */
    fun getFilteredVideos(
        context: Context,
        startDate: String,
        endDate: String,
        requestedDataPojo: RequestedDataPojo
    ): MutableList<RequestedFileModel> {
        val tempLockVideosList: MutableList<RequestedFileModel> = java.util.ArrayList<RequestedFileModel>()
        val allVideos = StorageUtils.getAllNormalVideoNames(context)
        Log.d(TAG, "getFilteredVideos tempLockVideosList1: " + tempLockVideosList.size, 5)
        Log.d(TAG, "getFilteredVideos allVideos: " + allVideos.size, 5)

        for (i in allVideos.indices) {
            // A video with no dateTakenMs is tested as time 0. Any in-range video whose filePath
            // is null throws at the !! below.
            if (DateTimeUtils.compareUTC(
                    startDate,
                    endDate,
                    DateTimeUtils.getRequestedVideoUtcTime(allVideos[i].dateTakenMs ?: 0L)
                )
            ) {
                // These are the same folder arguments that sortVideos and findAdjacentFiles pass,
                // so the compressed copy is looked for in the folder those methods scan.
                val videosPath =
                    StorageUtils.getVideosPath(context, false, true, false)
                // The fallback name is the source name plus "_webm.mp4", looked up in the normal
                // folder. For example, "clip01.mp4" becomes "clip01_webm.mp4".
                val compressedFileName = File(allVideos[i].filePath!!).nameWithoutExtension+"_webm"+".mp4"
                val compressedFile = File(videosPath, compressedFileName)
                // The original is preferred over the compressed copy. When both exist, the video
                // still yields only one entry.
                if (File(allVideos[i].filePath!!).exists()) {
                    Log.d(TAG, allVideos[i].fileName + " file exist", 5)

                    val requestedFileModel = RequestedFileModel()
                    requestedFileModel.filePath = allVideos[i].filePath
                    requestedFileModel.fileName = allVideos[i].fileName
                    requestedFileModel.status = FileStatus.UPLOADING
                    requestedFileModel.startTime = requestedDataPojo.videoStartTime
                    requestedFileModel.endTime = requestedDataPojo.videoEndTime
                    requestedFileModel.videoType = requestedDataPojo.videoType
                    requestedFileModel.videoTrimmingRequired =
                        requestedDataPojo.videoTrimmingRequired
                    requestedFileModel.evenType = "Requested"
                    requestedFileModel.atSNSId = requestedDataPojo.atSNSId
                    requestedFileModel.requestedVideo = true
                    tempLockVideosList.add(requestedFileModel)
                }
             else if (compressedFile.exists()) {
                Log.d(TAG, compressedFile.name + " file exist", 5)

                val requestedFileModel = RequestedFileModel()
                requestedFileModel.filePath = compressedFile.absolutePath
                requestedFileModel.fileName = compressedFile.name
                requestedFileModel.status = FileStatus.UPLOADING
                requestedFileModel.startTime = requestedDataPojo.videoStartTime
                requestedFileModel.endTime = requestedDataPojo.videoEndTime
                requestedFileModel.videoType = requestedDataPojo.videoType
                requestedFileModel.videoTrimmingRequired =
                    requestedDataPojo.videoTrimmingRequired
                requestedFileModel.evenType = "Requested"
                requestedFileModel.atSNSId = requestedDataPojo.atSNSId
                requestedFileModel.requestedVideo = true
                tempLockVideosList.add(requestedFileModel)
            }
             else {
                Log.d(
                    TAG,
                    "The requested files does not exist in the SD card: " + allVideos[i].fileName!!,
                    5
                )
            }
            }
        }
        Log.d(TAG, "getFilteredVideos tempLockVideosList2: " + tempLockVideosList.size, 5)
      // This runs only after the loop found nothing, so it can add at most one entry.
      if (tempLockVideosList.isEmpty() && requestedDataPojo.requestClosestVideo) {
          val nearestPastSchedule = DateTimeUtils.closestDateTimeBetween(allVideos, startDate, endDate)
              Log.d(TAG, "getFilteredVideos found file nearestPastSchedule: ${nearestPastSchedule?.fileName}", 5)
              // A null or nonexistent nearest file is dropped without a log. An existing one is
              // accepted when its name contains "webm" or ends in ".mp4"; any other name is logged
              // as missing.
              if (nearestPastSchedule != null && File(nearestPastSchedule.filePath!!).exists()) {
                if (nearestPastSchedule.fileName!!.contains("webm") || nearestPastSchedule.fileName!!.endsWith(".mp4")) {
                    Log.d(TAG, "Nearest Video files exist: ${nearestPastSchedule.fileName}", 5)
                    val requestedFileModel = RequestedFileModel()
                    requestedFileModel.filePath = nearestPastSchedule.filePath
                    requestedFileModel.fileName = nearestPastSchedule.fileName
                    requestedFileModel.status = FileStatus.UPLOADING
                    requestedFileModel.startTime = requestedDataPojo.videoStartTime
                    requestedFileModel.endTime = requestedDataPojo.videoEndTime
                    requestedFileModel.videoType = requestedDataPojo.videoType
                    requestedFileModel.videoTrimmingRequired = requestedDataPojo.videoTrimmingRequired
                    requestedFileModel.evenType = "Requested"
                    requestedFileModel.atSNSId = requestedDataPojo.atSNSId
                    requestedFileModel.requestedVideo = true
                    tempLockVideosList.add(requestedFileModel)
                }
               else {
                Log.d(
                    TAG,
                    "The requested files does not exist in the SD card: " + nearestPastSchedule.fileName!!,
                    5
                )
            }
            }
    }
    Log.d(TAG, "getFilteredVideos tempLockVideosList3: " + tempLockVideosList.size, 5)

    return tempLockVideosList
    }

/**
 * Looks in the normal folder for the files recorded one minute after and one minute before
 * fileName's timestamp. It returns at most two, in after-then-before order, and an empty list when
 * nothing matches.
 */
fun findAdjacentFiles(context: Context, fileName: String?): ArrayList<RequestedFileModel>{
    val videosPath = StorageUtils.getVideosPath(context,
        false,
        true, false)
    // Create a SimpleDateFormat object for parsing
    val format = SimpleDateFormat("yyyyMMddHHmm", Locale.US)
    // Initialize list to hold the timestamps of file creation
    val fileNameList: ArrayList<String> = arrayListOf()
    val allFilesFound: ArrayList<File> = arrayListOf()
    var fileSuffix: String? = null
    // Assigning fileName suffix
    if (HardwareDetector.isNewT10()) {
        // On new T10 the suffix is the first character of the name.
        fileSuffix = fileName?.substring(0, 1)
    }
    else {
        // Otherwise the suffix runs from index 19 up to the last '.'. A name with no dot, or whose
        // last dot comes before index 19, throws here, outside the try below.
        fileSuffix = fileName?.substring(19, fileName.lastIndexOf('.'))
    }
    Log.d(TAG, "The suffix of the fileName is: ${fileSuffix}", 1)

    // Any failure in here is only logged. That can leave fileNameList with zero or one pattern, so
    // the scan below just finds fewer files.
    try {
        // Parse the date from the file name and create a Calendar instance
        val date: Date? = DateTimeUtils.parseDateTimeFromString(fileName.toString())
        val calendar: Calendar = Calendar.getInstance()
        // A name whose date can't be parsed has no neighbours.
        if (date != null) {
            Log.d(TAG, "Date is: ${date}", 5)
            calendar.setTime(date)
        } else {
            return arrayListOf()
        }
        // The patterns are minute-resolution yyyyMMddHHmm strings. A name stamped at 12:30 yields
        // 12:31 first and then 12:29, because the second step subtracts two minutes from the
        // already advanced time.
        calendar.add(Calendar.MINUTE, 1) // Add one minute to the calendar time
        var newDate: Date? = calendar.getTime()
        val dateTime1MinAfter: String = format.format(newDate)
        Log.d(TAG, "Date Time 1 min after: ${dateTime1MinAfter}", 1)
        fileNameList.add(dateTime1MinAfter)
        calendar.add(Calendar.MINUTE, -2) // Subtract two minutes from the calendar time
        newDate = calendar.getTime()
        val dateTime1MinBefore: String = format.format(newDate)
        Log.d(TAG, "Date Time 1 min before: ${dateTime1MinBefore}", 1)
        fileNameList.add(dateTime1MinBefore)
    } catch (e: Exception) {
        // Log any errors that occur during parsing
        Log.d(
            TAG,
            "Error assigning dateTime to file names: $e",
            5
        )
    }

    val requestedVideoList: ArrayList<RequestedFileModel> = arrayListOf()
    // listFiles is null when the path is not a directory or cannot be listed, which gives an empty
    // result.
    var filesToScan = File(videosPath).listFiles()
    if (filesToScan !=null) {
        for (i in 0 until fileNameList.size) {
            // A file matches when its name contains the minute pattern and, ignoring case, the
            // suffix. Matches for the later minute are collected before those for the earlier one.
            val fileFound: List<File> = filesToScan.filter { file: File ->
                file.name.contains(fileNameList[i]) && file.name.contains(fileSuffix!!, true) }
            Log.d(TAG, "file found $fileFound", 1)
            allFilesFound.addAll(fileFound)
        }
        // Check if the array of files is not empty
        if (allFilesFound.size > 0) {
            // Iterate through the array of files
            for (file in allFilesFound) {
                requestedVideoList.add(createFileModel(file.absolutePath))
                // Stop once two files have been collected
                if (requestedVideoList.size >= 2) {
                    Log.d(TAG, "Two files found", 1)
                    break
                }
            }
        }
    }

    return if (requestedVideoList.isEmpty()) arrayListOf() else requestedVideoList;

}
    /**
     * Takes the last element of the sortVideos array, while getLatestVideo takes the first. It
     * returns null when the folder is missing or empty, or when on new T10 no entry has an
     * accepted extension.
     */
    fun getOldestVideo(context: Context): File? {
        val sortedVideos = sortVideos(context)
        if (sortedVideos != null) {
            if (sortedVideos.isNotEmpty()) {
                Log.d(
                    TAG,
                    "getOldestVideo name: " + sortedVideos[sortedVideos.size - 1].name,
                    1
                )
                return sortedVideos[sortedVideos.size - 1]
            }
        }
        return null
    }



    /**
     * getOrNull keeps an empty sorted array from throwing and returns null for it as well.
     */
    fun getLatestVideo(context: Context): File? {
        val sortedVideos = sortVideos(context)
        Log.d(
            TAG,
            "getLatestVideo name: " + sortedVideos?.getOrNull(0)?.name,
            1
        )

        return sortedVideos?.getOrNull(0)
    }

    /**
     * Function to sort videos based on validated timestamps from filenames
     */
    fun sortVideos(context: Context): Array<out File>? {
        val normalVideosPath = StorageUtils.getVideosPath(context, false, true, false)
        val videosFolder = File(normalVideosPath)
        val normalFiles = videosFolder.listFiles()
        
        // Null means the folder is missing or empty. On new T10 an empty array can still come back
        // when no entry passes keepVideoFiles.
        if (normalFiles != null && normalFiles.isNotEmpty()) {
            val sortedNormalVideosList: Array<out File> = if (HardwareDetector.isNewT10()){
                // On new T10 the folder also holds the lock and other folders, so the entries are
                // limited to accepted extensions before sorting.
                DateTimeUtils.sortVideosWithValidation(keepVideoFiles(videosFolder.listFiles()!!))
            }
            else {
                DateTimeUtils.sortVideosWithValidation(videosFolder.listFiles()!!)
            }
            
            Log.d(TAG, "sortVideos with normalFiles.size ${sortedNormalVideosList.size}", 1)
            
            return sortedNormalVideosList
        }
        return null
    }
    /**
     * Keeps the recordings (accepted extensions) of any listing; no entry is dropped by its
     * position, since the listing order is not fixed.
     */
    private fun keepVideoFiles(files: Array<File>): Array<File> {
        return files.filter { file: File ->
            StorageUtils.checkFileExtension(file.name)}.toTypedArray()
    }


    //filter and return list video which is greater than 10mb
    fun getLatestVideosListForCompression(context: Context): Array<out File>? {
        val videosPath = StorageUtils.getVideosPath(context, false, true, false)
        val videosFolder = File(videosPath)
        // Keeps only files with the extension "mp4" (case-sensitive, so .MP4 is skipped) that are
        // larger than 10 × 1024 × 1024 = 10,485,760 bytes and whose name lacks "webm". This
        // excludes the _webm copies named in getFilteredVideos.
        val filteredSortedVideosList: Array<File>? = videosFolder.listFiles(object : FileFilter {
            override fun accept(pathname: File): Boolean {
                return pathname.length() > 1024 * 1024 * 10 && pathname.extension == "mp4" && !pathname.name.contains("webm")
            }
        })
        // The zero-byte count and the webm count only feed the log lines below and do not affect
        // the result.
        val zeroByteFiles = videosFolder.listFiles(object : FileFilter {
            override fun accept(pathname: File): Boolean {
                return pathname.length() ==0L && pathname.extension == "mp4"
            }
        })?.size

        val webmFilesCount = videosFolder.listFiles(object : FileFilter {
            override fun accept(pathname: File): Boolean {
                return pathname.name.contains("webm")
            }
        })?.size

        // Returns null when no file qualifies or the folder cannot be listed.
        if (filteredSortedVideosList != null && filteredSortedVideosList.isNotEmpty()) {
            // Sorted newest first by DateTimeUtils.sortVideosWithValidation
            val sortedVideos = DateTimeUtils.sortVideosWithValidation(filteredSortedVideosList)
            Log.d(TAG, "all mp4 Videos above 10mb count : ${sortedVideos.size}", 5)
            Log.d(TAG, "Zero Byte Files Count : ${zeroByteFiles}", 5)
            Log.d(TAG, "webm Files Count: ${webmFilesCount}", 5)
            Log.d(TAG, "Total Files Count: ${videosFolder.listFiles().size}", 5)
            return sortedVideos
        }
        return null
    }

    /**
     * Entries built here get a fixed "0" to "60" window, type "compressed", no trimming and
     * evenType "Locked", unlike the pojo-driven "Requested" entries of getFilteredVideos.
     */
    private fun createFileModel(filePath: String): RequestedFileModel {
        val requestedFileModel = RequestedFileModel()
        requestedFileModel.filePath = filePath
        requestedFileModel.fileName = File(filePath).name
        requestedFileModel.status = FileStatus.UPLOADING
        requestedFileModel.startTime = "0"
        requestedFileModel.endTime = "60"
        requestedFileModel.videoType = "compressed"
        requestedFileModel.videoTrimmingRequired = false
        requestedFileModel.requestedVideo = true
        requestedFileModel.evenType = "Locked"
        return requestedFileModel
    }
}
