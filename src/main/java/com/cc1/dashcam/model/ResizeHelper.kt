/*
 * Shrinks dashcam videos into VP9/Opus WebM files and cuts requested clips, running every ffmpeg
 * command asynchronously through FFmpegKit and reporting the outcome through callback interfaces.
 * compressVideo handles one file at a time: it skips the work when output already exists, empties
 * its output folder, builds arguments from the stored fps and resolution preferences, and on
 * success renames the result with a "_compressed." marker. continuesCompression writes into a
 * separate folder and records progress through DatabaseHelper before and after the run. trimVideo
 * first checks the requested start and end against the duration read by extractTime. Each method
 * changes the passed model in place, and the FFmpegKit callbacks run after the method has already
 * returned.
 */
package com.cc1.dashcam.model

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.SessionState
import com.cc1.dashcam.listeners.AllVideosCompressionCallback
import com.cc1.dashcam.listeners.VideosCompressionCallback
import com.cc1.dashcam.model.database.CompressionFileModel
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.CompressionFileStatus
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.StorageUtils
import java.io.File

/**
 * Holds no mutable state; everything a call needs arrives as arguments or is read from preferences
 * and the file system.
 */
object ResizeHelper {
    private const val TAG = "ResizeHelper"
    /**
     * Used with String.replace, which swaps every dot and not only the last one, e.g. "trip.webm"
     * becomes "trip_compressed.webm" but "a.b.webm" becomes "a_compressed.b_compressed.webm".
     */
    private const val COMPRESSED = "_compressed."
    /**
     * The callback may fire synchronously on the caller's thread, when the file is skipped, or
     * later from FFmpegKit, after an encode; on success the same FileModel comes back pointing at
     * the new file.
     */
    fun compressVideo(context: Context, fileModel: FileModel, videosCompressionCallback: VideosCompressionCallback) {
        val originalVideoPath = fileModel.filePath
        val originalVideo = File(originalVideoPath)
        val originalVideoName = originalVideo.name

        // Any name containing "webm" anywhere, not just as its extension, counts as already
        // compressed and is reported back unchanged.
        if (originalVideoName.contains("webm")) {
            Log.d(TAG, "compressed file already exist, path = ${originalVideo.absolutePath}", 5)
            videosCompressionCallback.onCompressed(fileModel)
            return
        }
        Log.d(TAG, "video path to compress : $originalVideoPath", 1)
        val compressedVideoDirectory =
            File(StorageUtils.getVideosPath(context, false, false, true))
        if (!compressedVideoDirectory.exists()) compressedVideoDirectory.mkdir()
        // Only the extension changes, e.g. "clip_001.mp4" becomes "clip_001.webm".
        val compressedVideoFileName = "${originalVideo.nameWithoutExtension}.webm"
        val compressedVideo = File(compressedVideoDirectory.absolutePath, compressedVideoFileName)
        val compressedVideoPath = compressedVideo.absolutePath
        // This looks for the name from before the rename done in getUpdatedFileModel; on a hit the
        // model is pointed at that file and reported without encoding.
        if (compressedVideo.exists()) {
            Log.d(TAG, "compressed file already exist, path = ${compressedVideo.absolutePath}", 5)
            fileModel.filePath = compressedVideo.absolutePath
            videosCompressionCallback.onCompressed(fileModel)
            return
        }
        // Clears every file in the output folder, including earlier results, before a new encode
        // starts.
        deleteResizedFiles(compressedVideoDirectory)
        var fps: Int = Constants.DEFAULT_COMPRESSION_FPS
        var resolution: String = "640x480"
        // Preferences are read only when COMPRESSION_RESOLUTION is stored; COMPRESSION_FPS must
        // then be present too, or the !! throws.
        if (SharedPrefsHelper.getInstance(context)!!.has("COMPRESSION_RESOLUTION")) {
            val fpsFromPref = (SharedPrefsHelper.getInstance(context)!!.get<Any?>("COMPRESSION_FPS")!! as Number).toInt()
            // A stored null falls back to 480; a value stored as another type fails the Int cast.
            val resFromPref = (SharedPrefsHelper.getInstance(context)!!.get(
                "COMPRESSION_RESOLUTION"
            ) as Int?) ?: 480
            // Mapping: 720 gives the stored fps at 1280x720; 480 and any unlisted value give the
            // stored fps at 640x480; 1080 ignores the stored fps. Example: resolution 720 with fps
            // 15 yields "-r 15 -s 1280x720".
            when (resFromPref) {
                480 -> {
                    fps = fpsFromPref
                }
                720 -> {
                    resolution = "1280x720"
                    fps = fpsFromPref
                }
                1080 -> {
                    // keeps the default frame rate and resolution
                }
                else -> {
                    fps = fpsFromPref
                }
            }
        }
        // Passing an array keeps a path containing spaces as a single argument, and "-y" lets
        // ffmpeg overwrite an existing output file.
        val arguments = arrayOf(
            "-i", originalVideoPath, "-y", "-r", fps.toString(), "-g", "480", "-s", resolution,
            "-quality", "realtime", "-speed", "8", "-threads", "8", "-row-mt", "1", "-tile-columns", "2",
            "-frame-parallel", "1", "-qmin", "10", "-qmax", "51", "-b:v", "500k", "-crf", "51",
            "-c:v", "libvpx-vp9", "-b:a", "128k", "-c:a", "libopus", "-preset", "ultrafast", compressedVideoPath
        )
        // The joined string only serves logging; the array is what gets executed.
        val command = arguments.joinToString(" ")
        Log.d(TAG, "path of compressed video is: $compressedVideoPath", 1)
        Log.d(TAG, "command : $command", 5)
        // Returns at once; the first lambda gets the finished session, the second streams log
        // lines, and statistics are ignored.
        FFmpegKit.executeWithArgumentsAsync(arguments, { session ->
            val state: SessionState = session.state
            val returnCode: ReturnCode? = session.returnCode
            if (ReturnCode.isSuccess(returnCode)) {
                val duration = session.duration
                Log.d(
                        TAG,
                        "requested / locked video compressed successfully. Return Code: $returnCode, Duration: $duration, command: $command",
                        5
                )
                val compressedFileModel =
                    getUpdatedFileModel(compressedVideoDirectory, compressedVideoFileName, compressedVideoPath, fileModel)
                videosCompressionCallback.onCompressed(compressedFileModel)

            } else {
                Log.d(
                        TAG, String.format(
                        "Command failed to compress with state %s and rc %s.%s",
                        state,
                        returnCode,
                        session.failStackTrace
                    ), 5
                )
                // Restores the source path and removes any partial output, so a failure leaves the
                // model as it came in.
                fileModel.filePath = originalVideoPath
                deleteResizedFiles(compressedVideoDirectory)
                videosCompressionCallback.onCompressionFailure("Compression failed with error ${session.failStackTrace}", fileModel)
            }
        }, { log ->
            Log.d(TAG, "FFmpeg log: ${log.message}", 1)
        }) { statistics ->      }
    }

    /**
     * Renames "x.webm" to "x_compressed.webm"; if renameTo returns false, the model keeps the
     * unrenamed output path. The same instance is changed and returned.
     */
    private fun getUpdatedFileModel(
        compressedVideoDirectory: File,
        encodedVideoName: String,
        compressedVideoPath: String,
        fileModel: FileModel
    ): FileModel {
        val compressedFile = getCompressedFile(compressedVideoDirectory.absolutePath, encodedVideoName)
        val encodedFile = File(compressedVideoDirectory.absolutePath, encodedVideoName)
        val isRenamed = encodedFile.renameTo(compressedFile)
        Log.d(TAG, "renamed file : $compressedFile, path : ${compressedFile.absolutePath}", 1)
        fileModel.filePath = if (isRenamed) compressedFile.absolutePath else compressedVideoPath
        return fileModel
    }

    private fun getCompressedFile(videosFolderPath: String, encodedVideoName: String): File {
        val compressedVideoName = encodedVideoName.replace(".", COMPRESSED)
        return File(videosFolderPath, compressedVideoName)
    }

    /**
     * The request is rejected synchronously when the times fail validation; otherwise the result
     * arrives later through onTrimmed or onTrimFailed.
     */
    fun trimVideo(context: Context, fileModel: RequestedFileModel, videosCompressionCallback: VideosCompressionCallback) {
        if (!isRequestedVideoPossible(context, fileModel)) {
            videosCompressionCallback.onTrimFailed(fileModel)
            return
        }
        // The output keeps the source file name, so trimming the same source again overwrites the
        // earlier clip because of "-y".
        val trimmedFolder = File(StorageUtils.getAdminVideosPath(context))
        if (!trimmedFolder.exists()) trimmedFolder.mkdir()

        val originalVideo = File(fileModel.filePath)
        val trimmedVideoPath=File(trimmedFolder.absolutePath,originalVideo.name).absolutePath

        // "-to" is passed endTime, which ffmpeg reads as an end position, as the validation
        // treats it. With stream copy, cuts snap to keyframes.
        val arguments = arrayOf(
            "-y", "-i", fileModel.filePath, "-ss", "${fileModel.startTime}", "-to", "${fileModel.endTime}",
            "-async", "-1", "-c", "copy", trimmedVideoPath
        )

        FFmpegKit.executeWithArgumentsAsync(arguments, { session ->
            val state = session.state
            val returnCode = session.returnCode
            if (ReturnCode.isSuccess(returnCode)) {
                // The model is pointed at the trimmed copy only on success; on failure it keeps
                // the source path.
                fileModel.filePath = trimmedVideoPath
                Log.d(TAG, "Trim Command succeded", 5)
                videosCompressionCallback.onTrimmed(fileModel)

            } else {
                // The failure callback fires before the log line is written.
                videosCompressionCallback.onTrimFailed(fileModel)
                Log.d(
                        TAG, String.format(
                        "Command failed to trim with state %s and rc %s.%s",
                        state,
                        returnCode,
                        session.failStackTrace
                    ), 5
                )
            }
        }, { log ->
            Log.d(TAG, "FFmpeg trim log: ${log.message}", 5)
        }) { statistics ->
        }
    }

    /**
     * Both times must be present and parse as whole seconds, since toInt throws on values such as
     * "10.5". Example: for a 60-second video, start 10 and end 59 pass, but end 60 fails. When
     * extractTime returns 0, every start of 0 or more is rejected.
     */
    private fun isRequestedVideoPossible(context: Context, fileModel: RequestedFileModel): Boolean {
        if (fileModel.startTime.isNullOrEmpty() or fileModel.endTime.isNullOrEmpty()) return false
        val originalTime = extractTime(context, File(fileModel.filePath))
        val startDuration = fileModel.startTime
        val endDuration = fileModel.endTime
        Log.d(TAG, "original time of video: $originalTime sec, trimming end time: $endDuration sec", 1)
        if (startDuration!!.toInt() >= originalTime) {
            return false
        } else if (endDuration!!.toInt() >= originalTime) {
            return false
        }
        return true
    }

    /**
     * Milliseconds are truncated to whole seconds, so 59,999 ms gives 59. Any failure, including
     * missing duration metadata hitting the !!, gives 0.
     */
    fun extractTime(context: Context, file: File): Int {
        return try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, Uri.fromFile(file))
                val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                (time!!.toLong() / 1000).toInt()
            } finally {
                // Releases the retriever on both success and error before the outer catch turns an
                // error into 0.
                retriever.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "exception while fetching time : ${e.message}")
            0
        }
    }

    /**
     * Returns the location metadata string, null when the file has none, or an empty string when
     * reading throws.
     */
    fun extractLocation(context: Context, file: File): String? {
        return try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "exception while fetching time : ${e.message}")
            e.printStackTrace()
            ""
        }
    }

    /**
     * Unlike compressVideo, this neither skips existing output nor empties the folder; "-y" just
     * overwrites a file with the same name.
     */
    fun continuesCompression(
        context: Context,
        fileModel: CompressionFileModel,
        databaseHelper: DatabaseHelper,
        videosCompressionCallback: AllVideosCompressionCallback
    ) {
        val originalVideoPath = fileModel.filePath
        var fps: Int = Constants.DEFAULT_COMPRESSION_FPS
        var resolution: String = "640x480"
        Log.d(TAG, "video to compress : $originalVideoPath", 1)
        val compressedFolder = File(StorageUtils.getCompressAllVideosPath(context))
        Log.d(TAG, "video to be compressed on path : $compressedFolder", 1)
        if (!compressedFolder.exists()) compressedFolder.mkdir()
        val compressedVideoName = "${File(originalVideoPath).nameWithoutExtension}.webm"
        val compressedVideoPath = File(compressedFolder.absolutePath, compressedVideoName).absolutePath


        // When preferences exist, the stored fps is always used, even for 1080, and the resolution
        // must be non-null, as any Number is accepted. Only 720 changes the frame size.
        if (SharedPrefsHelper.getInstance(context)!!.has("COMPRESSION_RESOLUTION")) {
            fps = (SharedPrefsHelper.getInstance(context)!!.get<Any?>("COMPRESSION_FPS")!! as Number).toInt()
            val resFromPref = (SharedPrefsHelper.getInstance(context)!!.get<Any?>(
                "COMPRESSION_RESOLUTION"
            )!! as Number).toInt()

            when (resFromPref) {
                480 -> {
                }
                720 -> {
                    resolution = "1280x720"
                }
                1080 -> {
                }
            }
        }

        val arguments = arrayOf(
            "-i", originalVideoPath, "-y", "-r", fps.toString(), "-g", "480", "-s", resolution,
            "-quality", "realtime", "-speed", "8", "-threads", "8", "-row-mt", "1", "-tile-columns", "2",
            "-frame-parallel", "1", "-qmin", "10", "-qmax", "51", "-b:v", "500k", "-crf", "51",
            "-c:v", "libvpx-vp9", "-b:a", "128k", "-c:a", "libopus", "-preset", "ultrafast", compressedVideoPath
        )
        val command = arguments.joinToString(" ")
        Log.d(TAG, "path of compressed video is: $compressedVideoPath", 1)
        Log.d(TAG, "command : $command", 5)
        // The STARTED status is written synchronously before the encode is queued, so it is
        // already recorded when the callback later reports completion or failure.
        databaseHelper.updateCompressionFileStatus(fileModel, CompressionFileStatus.COMPRESSION_STARTED)
        FFmpegKit.executeWithArgumentsAsync(arguments, { session ->
            val state: SessionState = session.state
            val returnCode: ReturnCode? = session.returnCode
            if (ReturnCode.isSuccess(returnCode)) {
                val duration = session.duration
                Log.d(TAG, "video compression command successful. Return Code: $returnCode, Duration: $duration, command : $command", 5)
                Log.d(TAG, "session.duration: ${session.duration}, Duration: $duration", 1)
                // Stores the session's run time as text on the model before it is saved.
                fileModel.time = "${session.duration}"
                // The database update inside getUpdatedCompressedFileModel happens before the
                // completion callback fires.
                videosCompressionCallback.onCompressionCompleted(getUpdatedCompressedFileModel(compressedVideoPath, fileModel, databaseHelper))
            } else {
                Log.d(TAG, "Command failed to compress with state $state and rc $returnCode.${session.failStackTrace}, command : $command", 5)
                // Only this run's output file is removed, unlike compressVideo, which empties its
                // whole folder.
                val compressedVideo = File(compressedVideoPath)
                Log.d(TAG, "Deleting compressedVideo file compressedVideo.exists(): ${compressedVideo.exists()}", 1)
                if (compressedVideo.exists()) {
                    compressedVideo.delete()
                    Log.d(TAG, "Deleted compressedVideo file compressedVideo.exists(): ${compressedVideo.exists()}", 1)
                }
                // Puts the source path back so the failure callback receives the model as it was
                // before the run.
                fileModel.filePath = originalVideoPath
                videosCompressionCallback.onCompressionFailure(fileModel)
            }
        }, { log ->
            Log.d(TAG, "FFmpeg continuous compression log: ${log.message}", 1)
        }) { statistics ->
        }

        // Runs right after queuing and only logs how many sessions are in the RUNNING state; the
        // session just submitted may not be running yet.
        FFmpegKit.listSessions()?.let {
            if(it.isNotEmpty()) {
                val runningSessions = it.count { session -> session.state == SessionState.RUNNING }
                Log.d(TAG, "Total FFMPEG Sessions Running : $runningSessions", 5)
            }
        }
    }

    private fun getUpdatedCompressedFileModel(
        compressedVideoPath: String,
        fileModel: CompressionFileModel,
        databaseHelper: DatabaseHelper
    ): CompressionFileModel {
        fileModel.filePath = compressedVideoPath
        databaseHelper.updateCompressionFile(fileModel)
        return fileModel
    }

    /**
     * Uses fixed settings with audio dropped ("-an") and reports to no callback, so the result is
     * visible only in the log.
     */
    fun compressVp9(context: Context, originalVideoPath: String) {
        Log.d(TAG, "video path to compress : $originalVideoPath", 5)
        val compressStoragePath = StorageUtils.getCompressAllVideosPath(context)
        val compressedFolder = File(compressStoragePath)
        if (!compressedFolder.exists()) compressedFolder.mkdir()
        val fileName = File(originalVideoPath).name
        // Keeps everything up to the last dot, e.g. "a.mp4" becomes "a.webm". A name with no dot
        // gives index 0 and ends up as just "webm".
        val compressedVideoName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "webm"
        val compressedVideoPath = File(compressedFolder.absolutePath, compressedVideoName).absolutePath
        val arguments = arrayOf(
            "-i", originalVideoPath, "-y", "-r", "20", "-s", "640x480", "-speed", "8", "-threads", "8",
            "-frame-parallel", "1", "-b:v", "100k", "-crf", "30", "-c:v", "libvpx-vp9", "-an",
            "-preset", "ultrafast", compressedVideoPath
        )
        val command = arguments.joinToString(" ")
        Log.d(TAG, "path of compressed video is: $compressedVideoPath", 5)
        Log.d(TAG, "command : $command", 5)
        FFmpegKit.executeWithArgumentsAsync(arguments, { session ->
            val state: SessionState = session.state
            val returnCode: ReturnCode? = session.returnCode
            if (ReturnCode.isSuccess(returnCode)) {
                val duration = session.duration
                Log.d(TAG, "video compressed successfully. Return Code: $returnCode, Duration: $duration", 5)

            } else {
                Log.d(
                        TAG, "Command failed to compress with state $state and rc $returnCode.${session.failStackTrace} ${session.output}", 5
                )
            }
        }, { log ->
            Log.d(TAG, "FFmpeg VP9 log: ${log.message}", 1)
        }) { statistics ->  }
    }

    /**
     * Deletes only direct children; File.delete fails on non-empty subfolders, and listFiles
     * returns null when the path is not a directory or cannot be read.
     */
    fun deleteResizedFiles(resizedFolder: File) {
        if (resizedFolder.exists()) {
            val resizedFolderList = resizedFolder.listFiles()
            resizedFolderList?.let {
                for (file in it) {
                    val isDeleted = file.delete()
                    Log.d(TAG, "file deleted : $isDeleted", 5)
                }
            }
        }
    }
}
