/*
 * Keeps a database-backed queue of dashcam videos for compression. getCompressionFileModel
 * registers .mp4 and .ts files as PENDING rows. getFileForCompressionProcess takes the next
 * pending row, first pruning rows whose video is gone from the normal videos folder, and marks it
 * COMPRESSION_STARTED. replaceOriginalFile copies the processed file into the normal videos folder
 * under a "_webm.mp4" name, stores the new path and status, deletes the processed source and
 * reports through the callback. startCompressionProcess and stopCompressionProcess set the shared
 * isCompressionRunning flag, and stopping also cancels FFmpegKit sessions.
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import com.arthenica.ffmpegkit.FFmpegKit
import com.cc1.dashcam.listeners.AllVideosCompressionCallback
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.database.CompressionFileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object CompressionUtils {
    private const val TAG = "CompressionUtils"
    /**
     * Starts as true; startCompressionProcess sets it from the resolution preference and
     * stopCompressionProcess clears it.
     */
    var isCompressionRunning: Boolean = true
    var ffmpegSessionsCount: Float = 3f
    /**
     * Returns the next pending row after switching it to COMPRESSION_STARTED, or null when no
     * pending row exists. Pruning runs only when the chosen row's file is missing, and it is
     * followed by a fresh query.
     */
    fun getFileForCompressionProcess(
        context: Context,
        databaseHelper: DatabaseHelper
    ): CompressionFileModel? {
        // The pending lookup and every new row use the PENDING status value (1).
        var fileToBeProcessed: CompressionFileModel? =
            databaseHelper.findPendingStatusFile(CompressionFileStatus.PENDING)
        Log.d(
            TAG,
            "getFileForCompressionProcess fileToBeProcessed: ${fileToBeProcessed?.name} FileID: ${fileToBeProcessed?.fileId}",
            priority = Constants.PRIORITY_LOW
        )
        if (null != fileToBeProcessed) {
            if (!File(fileToBeProcessed.filePath).exists()) {
                val unCompressedList = databaseHelper.getAllFilesByStatus(CompressionFileStatus.PENDING)
                val videosPath = StorageUtils.getVideosPath(context, false, true, false)
                val normalVideoDir = File(videosPath)
                val filesArray = normalVideoDir.listFiles()
                // Rows are matched to disk by file name alone. For example, with pending rows
                // a.mp4 and b.mp4 and only a.mp4 in the folder, the row for b.mp4 is deleted.
                if (unCompressedList != null && filesArray != null) {
                    // Drop database entries whose video is no longer on disk
                    var filteredItems = unCompressedList.filter { item ->
                        filesArray.map { it.name }.contains(item?.name).not()
                    }
                    if (filteredItems.isNotEmpty()) {
                        databaseHelper.deleteByList(filteredItems.toMutableList())
                        // After pruning, the lookup is repeated so that a row with an existing
                        // file can be returned.
                        fileToBeProcessed =
                            databaseHelper.findPendingStatusFile(CompressionFileStatus.PENDING)
                    }
                }
            }

            // Moving the row off PENDING stops the next call from picking the same file, because
            // the lookup only matches PENDING.
            val updated: Int? = databaseHelper.updateCompressionFileStatus(
                fileToBeProcessed,
                CompressionFileStatus.COMPRESSION_STARTED
            )
            Log.d(
                TAG,
                "getFileForCompressionProcess fileToBeProcessed status updated: $updated FileName:  ${fileToBeProcessed?.name} Status: ${fileToBeProcessed?.status}",
                priority = Constants.PRIORITY_LOW
            )
        }
        return fileToBeProcessed
    }

    /**
     * Returns null for a null file or a name not ending in .mp4 or .ts. Otherwise it returns the
     * row for that name, and inserts a new PENDING row with the absolute path and byte length when
     * none exists. An existing row comes back with its status unchanged, so a repeated name never
     * creates a second row.
     */
    fun getCompressionFileModel(
        databaseHelper: DatabaseHelper,
        file: File?
    ): CompressionFileModel? {
        val filename = file?.name
        if (filename != null && (filename.endsWith(".mp4") || filename.endsWith(
                ".ts"
            ))
        ) {
            Log.d(
                TAG,
                " : filename to query = $filename",
                priority = Constants.PRIORITY_LOW
            )

            var fileModel: CompressionFileModel? =
                databaseHelper.getCompressionProcessFile(filename)

            Log.d(
                TAG,
                " : file model after query = $fileModel",
                priority = Constants.PRIORITY_LOW
            )
            if (null == fileModel) {
                Log.d(
                    TAG,
                    "===Inserting file $filename",
                    priority = Constants.PRIORITY_LOW
                )
                // The file cannot be null here, because filename came from file?.name and was
                // checked non-null.
                Log.d(
                    TAG,
                    "===Inserting file exists ${file!!.exists()}",
                    priority = Constants.PRIORITY_LOW
                )
                fileModel = CompressionFileModel()

                Log.d(
                    TAG,
                    "===Inserting file absolutePath1 ${file.absolutePath}",
                    priority = Constants.PRIORITY_LOW
                )
                fileModel.filePath = file.absolutePath
                fileModel.status = CompressionFileStatus.PENDING
                fileModel.name = filename
                fileModel.size = file.length()
                databaseHelper.insertCompressionFile(fileModel)
            }
            return fileModel
        } else {
            return null
        }
    }

    fun replaceOriginalFile(
        context: Context,
        fileToBeProcessed: CompressionFileModel?,
        databaseHelper: DatabaseHelper,
        allVideosCompressionCallback: AllVideosCompressionCallback
    ) {
        try {
            //copy processed file to original location
            val resizedFile = File(fileToBeProcessed!!.filePath)

            // Keeps everything up to and including the last dot, then appends mp4, so
            // "clip_001.ts" becomes "clip_001.mp4". A name with no dot gives lastIndexOf -1,
            // substring(0, 0) is empty, and the result is just "mp4".
            val fileName = "${fileToBeProcessed.name!!.substring(0,fileToBeProcessed.name!!.lastIndexOf(".")+1)}${Constants.MP4}"
            Log.d(
                TAG,
                "replaceOriginalFile resizedFile1: ${resizedFile.absolutePath}",
                priority = Constants.PRIORITY_LOW
            )
            val normalVideosDir = StorageUtils.getVideosPath(context, false, true, false)
            Log.d(
                TAG,
                "replaceOriginalFile normalVideosDir: $normalVideosDir",
                priority = Constants.PRIORITY_LOW
            )
            val fileToReplace = File(normalVideosDir, fileName)

            Log.d(
                TAG,
                "replaceOriginalFile normalVideo exists: ${fileToReplace.exists()}",
                priority = Constants.PRIORITY_LOW
            )
            Log.d(
                TAG,
                "replaceOriginalFile normalVideo exists: ${fileToReplace.exists()}",
                priority = Constants.PRIORITY_LOW
            )
            Log.d(
                "StorageUtils",
                "replaceOriginalFile normalVideo: ${fileToReplace.absolutePath}",
                priority = Constants.PRIORITY_LOW
            )
            // Resolves to the stream-based copyTo declared below, which truncates any existing
            // target.
            resizedFile.copyTo(fileToReplace)
            Log.d(
                TAG,
                "replaceOriginalFile normalVideo compressed File exists: ${fileToReplace.exists()}",
                priority = Constants.PRIORITY_LOW
            )

            Log.d(
                TAG,
                "replaceOriginalFile resizedFile exists: ${resizedFile.exists()}",
                priority = Constants.PRIORITY_LOW
            )
            Log.d(
                TAG,
                "PRIORITY_LOW resizedFile2: ${resizedFile.absolutePath}",
                priority = Constants.PRIORITY_LOW
            )
            val dirPath = fileToReplace.parent
            // For example, "clip_001.mp4" becomes "clip_001_webm.mp4" in the same folder.
            val newFileName = "${fileToReplace.nameWithoutExtension}_webm.mp4"

            val normalVideo = File(dirPath, newFileName)

            // The Boolean result is ignored. After a successful rename fileToReplace no longer
            // exists, so the delete further down only acts when the rename did not happen.
            fileToReplace.renameTo(normalVideo)

            fileToBeProcessed.filePath = normalVideo.absolutePath
            fileToBeProcessed.status = CompressionFileStatus.REPLACE_ORIGINAL_FILE

            Log.d(
                TAG,
                "replaceOriginalFile fileToBeProcessed exists: ${fileToReplace.exists()}",
                priority = Constants.PRIORITY_LOW
            )
            // The row is saved with the new path and REPLACE_ORIGINAL_FILE before the files are
            // cleaned up.
            databaseHelper.updateCompressionFile(fileToBeProcessed)

            if (fileToReplace.exists()) {
                fileToReplace.delete()
            }
            // resizedFile is the processed file at the row's earlier path, and it is no longer
            // needed once copied.
            if (resizedFile.exists()) {
                resizedFile.delete()
            }
            Log.d(
                TAG,
                "replaceOriginalFile resizedFile exists: ${resizedFile.exists()}",
                priority = Constants.PRIORITY_LOW
            )
            allVideosCompressionCallback.onReplaceCompleted(fileToBeProcessed)

        } catch (e: Exception) {
            Log.d(
                TAG,
                "Exception while replacing original file: $e",
                priority = Constants.PRIORITY_HIGH
            )
            // Any exception, including a null model or null name hitting !!, lands here. The row
            // is stored with status 4 and reported as a failure. With a null model, nothing is
            // saved or reported.
            fileToBeProcessed?.let {
                it.status = 4
                databaseHelper.updateCompressionFile(it)
                allVideosCompressionCallback.onCompressionFailure(it)
            }
        }
    }

    /**
     * When the target is null, no output stream is opened and nothing is copied. use closes both
     * streams even when copying throws.
     */
    private fun File.copyTo(file: File?) {
        FileInputStream(this).use { input ->
            file?.let { FileOutputStream(it) }.use { output ->
                output?.let { input.copyTo(it) }
            }
        }
    }

    /**
     * FFmpegKit.cancel() with no session id cancels all running sessions.
     */
    fun stopCompressionProcess() {
        Log.d(
            TAG,
            "stopCompressionProcess stopping FFMPEG seesions ",
            priority = Constants.PRIORITY_LOW
        )
        isCompressionRunning = false
        FFmpegKit.cancel()
    }

    fun startCompressionProcess(context: Context) {
        Log.d(
            TAG,
            "startCompressionProcess Start FFMPEG seesions ",
            priority = Constants.PRIORITY_LOW
        )
        // The flag is false only when COMPRESSION_RESOLUTION exists and equals 1080: 1080 gives
        // false and triggers stopCompressionProcess, while 720 or a missing key gives true. A
        // stored value that is not a Number throws ClassCastException.
        isCompressionRunning = when (SharedPrefsHelper.getInstance(context)!!
            .has("COMPRESSION_RESOLUTION")
        ) {
            true -> {
                when ((SharedPrefsHelper.getInstance(context)!!.get<Any?>("COMPRESSION_RESOLUTION")!!
                        as Number)
                    .toInt()) {
                    1080 -> {
                        false
                    }

                    else -> {
                        true
                    }
                }
            }

            else -> {
                true
            }
        }

        if (!isCompressionRunning) stopCompressionProcess()
    }
}
