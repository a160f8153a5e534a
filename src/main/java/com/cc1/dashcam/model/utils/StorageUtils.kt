/*
 * Finds where the dashcam's videos are stored and manages the free space on that storage. The path
 * finders climb from each app external files directory to the root of its volume. There they pick
 * a DVR or DVR-BX folder, preferring the one that matches HardwareDetector.isNewT10() and falling
 * back to the other, and they return "" when nothing matches. The external size getters, the
 * free-space cleanup and the video listing all start from getVideosPath's normal-video folder, so
 * they all measure whichever volume holds it. Cleanup sets UploadService.isDeleting while it
 * removes the oldest videos, and other helpers measure folders and delete them recursively.
 */
package com.cc1.dashcam.model.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import com.cc1.dashcam.model.bean.NormalVideoFileModel
import com.cc1.dashcam.services.UploadService
import java.io.File

object StorageUtils {
    const val TAG = "StorageUtils"

    /**
     * resizedVideo is checked first and returns a folder in app-private internal storage, ignoring
     * the other flags. Otherwise lockVideo wins over normalVideo when both are true. With neither
     * set, every match falls through and the result is "".
     */
    fun getVideosPath(context: Context, lockVideo: Boolean, normalVideo: Boolean, resizedVideo: Boolean): String {
        if (resizedVideo) {
            return context.filesDir.absolutePath + "/ResizedVideo/"
        }

        // Holds one entry per storage volume the app can use. Volumes are tried in this order, and
        // the first matching folder ends the search.
        val files = ContextCompat.getExternalFilesDirs(context, null)

        try {
            for (file in files) {
                // Walk up from the app's external files dir to the root of the storage volume
                val volumeRoot = file.parentFile.parentFile.parentFile.parentFile
                // The four parent steps turn a directory like
                // /storage/ABCD-1234/Android/data/<package>/files into the volume root
                // /storage/ABCD-1234.
                Log.d(TAG, "Found file path as: $volumeRoot", 1)

                // If the root is missing or its listing fails, filesList stays null and this
                // volume is skipped.
                val filesList = if (volumeRoot.exists()) {
                    volumeRoot.listFiles()
                } else {
                    null
                }

                filesList?.let { list ->
                    val isNewT10 = HardwareDetector.isNewT10()

                    // Preferred folder for the detected hardware
                    for (i in list.indices) {
                        if (isNewT10) {
                            // The second test is what tells the two folder kinds apart, because
                            // "DVR-BX" also contains "DVR". The match is made on the whole
                            // absolute path.
                            if (list[i].absolutePath.contains("DVR") && !list[i].absolutePath.contains("DVR-BX")) {
                                if (lockVideo) return list[i].absolutePath + "/lock/"
                                if (normalVideo) {
                                    return list[i].absolutePath + "/"
                                }
                            }
                        } else {
                            if (list[i].absolutePath.contains("DVR-BX")) {
                                if (lockVideo) return list[i].absolutePath + "/LockVideo/"
                                if (normalVideo) return list[i].absolutePath + "/Video/"
                            }
                        }
                    }

                    // Fallback to the other hardware's folder
                    for (i in list.indices) {
                        // Both scans finish for one volume before the next volume is listed. A
                        // fallback folder on an earlier volume therefore wins over a preferred
                        // folder on a later one.
                        if (isNewT10) {
                            if (list[i].absolutePath.contains("DVR-BX")) {
                                Log.d(TAG, "Fallback: New T10 hardware using DVR-BX folder", 5)
                                if (lockVideo) return list[i].absolutePath + "/LockVideo/"
                                if (normalVideo) return list[i].absolutePath + "/Video/"
                            }
                        } else {
                            if (list[i].absolutePath.contains("DVR") && !list[i].absolutePath.contains("DVR-BX")) {
                                Log.d(TAG, "Fallback: Old T10 hardware using DVR folder", 5)
                                if (lockVideo) return list[i].absolutePath + "/lock/"
                                if (normalVideo) return list[i].absolutePath + "/"
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a null parent while climbing, is only logged. It ends the
            // whole search with "" even if more volumes remain.
            Log.e(TAG, "exception while fetching lock videos: ${e.message}")
        }
        return ""
    }

    fun getAdminVideosPath(context: Context): String {
        // A fixed folder in app-private internal storage; nothing here checks that it exists.
        return context.filesDir.absolutePath + "/AdminVideo/"
    }

    fun getAvailableInternalMemorySize(): String {
        return FormatUtils.formatSize(getAvailableInternalMemoryInBytes())
    }

    private fun getAvailableInternalMemoryInBytes(): Long {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // Free bytes are the available blocks times the block size, e.g. 1,000,000 blocks ×
            // 4,096 bytes = 4,096,000,000 bytes.
            availableBlocks * blockSize
        } catch (e: Exception) {
            e.message
            // A failure is reported as 0 bytes, so the caller formats a zero size instead of
            // showing an error.
            0L
        }
    }

    /**
     * Uses the same block arithmetic but with blockCountLong, which gives the size of the whole
     * filesystem. On an exception it returns the exception message instead of a size, so the
     * result is nullable.
     */
    fun getTotalInternalMemorySize(): String? {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            val totalSize = totalBlocks * blockSize
            FormatUtils.formatSize(totalSize)
        } catch (e: Exception) {
            e.message
        }
    }

    fun externalMemoryAvailable(): Boolean {
        // This checks only the primary shared storage state. The volume actually measured is found
        // separately through getVideosPath.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun getAvailableExternalMemorySize(context: Context): String {
        try {
            if (externalMemoryAvailable()) {
                // StatFs is pointed at the normal-video folder, so the figure describes whichever
                // volume holds that folder.
                val path = getVideosPath(context, lockVideo = false, normalVideo = true, resizedVideo = false)
                // "Memory card not found" is returned alike for unmounted storage, a missing DVR
                // folder and any exception, so callers can't tell these cases apart.
                if (path.isNotEmpty()) {
                    val stat = StatFs(path)
                    val blockSize = stat.blockSizeLong
                    val availableBlocks = stat.availableBlocksLong
                    val availableSize = availableBlocks * blockSize
                    return FormatUtils.formatSize(availableSize)
                } else {
                    return "Memory card not found"
                }
            } else {
                return "Memory card not found"
            }
        } catch (e: Exception) {
            Log.d(TAG, "getAvailableExternalMemorySize Exception: ${e.message}", 5)
            return "Memory card not found"
        }
    }

    fun getTotalExternalMemorySize(context: Context): String? {
        return try {
            if (externalMemoryAvailable()) {
                val path = getVideosPath(context, lockVideo = false, normalVideo = true, resizedVideo = false)
                // An empty path means no DVR folder was found, reported as by the available-size
                // method.
                if (path.isEmpty()) return "Memory card not found"
                val stat = StatFs(path)
                val blockSize = stat.blockSizeLong
                val totalBlocks = stat.blockCountLong
                val totalSize = totalBlocks * blockSize
                FormatUtils.formatSize(totalSize)
            } else {
                "Memory card not found"
            }
        } catch (e: Exception) {
            // Unlike the available-size method, an exception here returns the exception message
            // rather than the not-found text.
            e.message
        }
    }

    /**
     * Fills a new MemoryInfo from the ActivityManager and returns it, so each call gives a fresh
     * snapshot.
     */
    fun getRamAvailable(context: Context): ActivityManager.MemoryInfo {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    fun checkSDCardAvailableSpaceLimit(context: Context) {
        // The deleting flag is set around the whole cleanup and reset in the finally block, also
        // when StatFs or getVideosPath throws.
        UploadService.isDeleting = true
        try {
            Log.d(TAG, "checkSDCardAvailableSpaceLimit", 1)
            // The free space measured is that of the volume holding the normal-video folder. There
            // is no catch block, so exceptions from getVideosPath or StatFs reach the caller.
            val useCardPath = getVideosPath(context, lockVideo = false, normalVideo = true, resizedVideo = false)
            val statFs = StatFs(useCardPath)
            val blockSize = statFs.blockSizeLong
            val availableBlocks = statFs.availableBlocksLong
            // Blocks times block size, so this holds a byte count, not gigabytes.
            val freeSpaceGB = availableBlocks * blockSize

            Log.d(TAG, "freeSpaceGB : $freeSpaceGB", 1)
            Log.d(TAG, "SD_CARD_FREE_SPACE_LIMIT : ${Constants.SD_CARD_FREE_SPACE_LIMIT}", 1)

            // Keep at least 4 GiB free on the card
            var spaceRequired = Constants.SD_CARD_FREE_SPACE_LIMIT - freeSpaceGB

            Log.d(TAG, "Constants.SD_CARD_FREE_SPACE_LIMIT - freeSpaceGB : $spaceRequired", 1)
            Log.d(TAG, "freeSpaceGB < Constants.SD_CARD_FREE_SPACE_LIMIT : ${freeSpaceGB < Constants.SD_CARD_FREE_SPACE_LIMIT}", 1)

            // Cleanup only runs when free space is below the limit. For example, with limit L and
            // free space L − 300 MB, spaceRequired starts at 300 MB.
            if (freeSpaceGB < Constants.SD_CARD_FREE_SPACE_LIMIT) {
                Log.d(TAG, "spaceRequired : $spaceRequired", 1)

                // Tracing 300 MB needed: an oldest file of 200 MB is smaller, so it is subtracted
                // and 100 MB remains. The next file of 150 MB covers the rest, so it is deleted
                // and the loop ends. The loop also stops as soon as getOldestVideo returns null.
                while (spaceRequired > 0) {
                    val fileToDelete: File = FilterUtils.getOldestVideo(context) ?: break
                    fileToDelete.let {
                        // length() is read before delete() on purpose. Once the file is gone
                        // length() returns 0, so subtracting after deleting would leave
                        // spaceRequired unchanged.
                        if (spaceRequired > fileToDelete.length()) {
                            Log.d(TAG, "File being deleted  : ${fileToDelete.name}", 1)
                            Log.d(TAG, "File Size  : ${fileToDelete.length()}", 1)
                            spaceRequired -= fileToDelete.length()
                            fileToDelete.delete()
                        } else {
                            Log.d(TAG, "File being deleted  : ${fileToDelete.name}", 1)
                            Log.d(TAG, "File Size  : ${fileToDelete.length()}", 1)
                            fileToDelete.delete()
                            // The last file deleted covers the whole remainder, so the counter is
                            // set to 0 instead of going negative.
                            spaceRequired = 0
                        }
                        Log.d(TAG, "spaceRequired : $spaceRequired", 1)
                    }
                }
            }
        } finally {
            UploadService.isDeleting = false
        }
    }

    /**
     * Uses the same volume walk and DVR/DVR-BX preference as getVideosPath. It always returns the
     * CompressedVideos subfolder of the first folder found, or "".
     */
    fun getCompressAllVideosPath(context: Context): String {
        val files = ContextCompat.getExternalFilesDirs(context, null)
        try {
            for (file in files) {
                // Walk up from the app's external files dir to the root of the storage volume
                val volumeRoot = file.parentFile.parentFile.parentFile.parentFile
                Log.d(TAG, "Found file path as: $volumeRoot", 1)

                val filesList = if (volumeRoot.exists()) {
                    volumeRoot.listFiles()
                } else {
                    null
                }

                filesList?.let { list ->
                    val isNewT10 = HardwareDetector.isNewT10()

                    // Preferred folder for the detected hardware
                    for (i in list.indices) {
                        if (isNewT10) {
                            if (list[i].absolutePath.contains("DVR") && !list[i].absolutePath.contains("DVR-BX")) {
                                return list[i].absolutePath + "/CompressedVideos/"
                            }
                        } else {
                            if (list[i].absolutePath.contains("DVR-BX")) {
                                return list[i].absolutePath + "/CompressedVideos/"
                            }
                        }
                    }

                    // Fallback to the other hardware's folder
                    for (i in list.indices) {
                        // As in getVideosPath, this fallback only runs after the preferred scan of
                        // the same volume finds nothing.
                        if (isNewT10) {
                            if (list[i].absolutePath.contains("DVR-BX")) {
                                Log.d(TAG, "Fallback: New T10 hardware using DVR-BX for compressed videos", 5)
                                return list[i].absolutePath + "/CompressedVideos/"
                            }
                        } else {
                            if (list[i].absolutePath.contains("DVR") && !list[i].absolutePath.contains("DVR-BX")) {
                                Log.d(TAG, "Fallback: Old T10 hardware using DVR for compressed videos", 5)
                                return list[i].absolutePath + "/CompressedVideos/"
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and ends the search with "".
            Log.e(TAG, "exception while fetching getCompressAllVideosPath: ${e.message}")
        }
        return ""
    }

    /**
     * Visits each top-level entry of every volume root and offers it to both name checks. Only
     * directories whose path contains LOST.DIR or ylog and whose total size exceeds the limit are
     * deleted.
     */
    fun deleteGarbageFiles(context: Context) {
        val files = ContextCompat.getExternalFilesDirs(context, null)
        try {
            for (file in files) {
                val volumeRoot = file.parentFile.parentFile.parentFile.parentFile
                Log.d(TAG, "deleteGarbageFiles Found file path as: $volumeRoot", 1)

                val filesList = if (volumeRoot.exists()) {
                    volumeRoot.listFiles()
                } else {
                    null
                }

                filesList?.let { list ->
                    for (i in list.indices) {
                        checkFolderSizeAndDelete(list[i], "LOST.DIR")
                        checkFolderSizeAndDelete(list[i], "ylog")
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the walk, so later entries and volumes are not checked.
            Log.e(TAG, "exception while fetching lock videos: ${e.message}")
        }
    }

    /**
     * Recursively adds the lengths of all regular files under the folder. A directory contributes
     * only the sizes of its contents.
     */
    private fun getFolderSize(folder: File): Long {
        var size: Long = 0
        val files = folder.listFiles()
        for (file in files) {
            size += if (file.isFile) {
                file.length()
            } else getFolderSize(file)
        }
        return size
    }

    private fun checkFolderSizeAndDelete(folder: File, folderNamePart: String) {
        // The name is matched as a substring anywhere in the absolute path, and only directories
        // qualify.
        if (folder.isDirectory && folder.absolutePath.contains(folderNamePart)) {
            val size = getFolderSize(folder)
            Log.d(
                TAG,
                "checkFolderSizeAndDelete Found $folderNamePart size: ${FormatUtils.formatSize(size)}",
                1
            )
            // 1024 * 1024 * 1024 = 1,073,741,824 is computed as an Int, which stays below Int's
            // maximum of 2,147,483,647, and is then widened for the Long comparison. A 1.2 GiB
            // folder is deleted; a 900 MiB folder is kept.
            if (size > 1024 * 1024 * 1024) {
                Log.d(
                    TAG,
                    "checkFolderSizeAndDelete deleting  $folderNamePart as size > 1GB size: ${
                        FormatUtils.formatSize(size)
                    }",
                    1
                )
                // Removes the folder together with everything inside it.
                folder.deleteRecursively()
            }
        }
    }

    /**
     * Does nothing when context is null. Otherwise the whole compressed-videos folder is deleted
     * regardless of its size, and the size is measured only for the log.
     */
    fun deleteCompressionNotCompletedFiles(context: Context?) {
        context?.let {
            val folder = File(getCompressAllVideosPath(context))
            if (folder.exists() && folder.isDirectory) {
                val size = getFolderSize(folder)
                Log.d(
                    TAG,
                    "DeleteCompressionNotCompletedFiles Found ${folder.name} size: ${
                        FormatUtils.formatSize(size)
                    }",
                    1
                )
                folder.deleteRecursively()
            }
        }
    }

    fun checkFileExtension(fileName: String): Boolean {
        // This is a substring test, not a suffix test, so a name like "clip.mp4.part" also passes.
        return (fileName.contains(".ts") || fileName.contains(".mp4"))
    }

    /**
     * Scans only the top level of the normal-video folder, not its subfolders. Each matching file
     * becomes a model holding its name, absolute path and last-modified time. Entries follow
     * listFiles order, and any failure returns an empty list or the entries gathered before the
     * exception.
     */
    fun getAllNormalVideoNames(context: Context): MutableList<NormalVideoFileModel> {
        val fileNamesList = mutableListOf<NormalVideoFileModel>()

        try {
            if (externalMemoryAvailable()) {
                val path = getVideosPath(
                    context = context,
                    lockVideo = false,
                    normalVideo = true,
                    resizedVideo = false
                )

                val videoFolder = File(path)
                if (videoFolder.exists() && videoFolder.isDirectory) {
                    val filesList = videoFolder.listFiles()
                    filesList?.let { list ->
                        for (file in list) {
                            if (file.isFile) {
                                val fileName = file.name
                                if (checkFileExtension(fileName)) {
                                    val fullPath = file.absolutePath
                                    val dateTimeMs = getVideoStartTimeMsLegacy(file)
                                    Log.d(TAG, "Found file=$fileName, dateTakenMs=$dateTimeMs", 1)
                                    fileNamesList.add(
                                        NormalVideoFileModel(
                                            dateTakenMs = dateTimeMs,
                                            fileName = fileName,
                                            filePath = fullPath
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "Video folder not found or not a directory", 1)
                }
            } else {
                Log.d(TAG, "Memory card not found", 1)
            }
        } catch (e: Exception) {
            Log.d(TAG, "Unable to retrieve the list: ${e.message}", 1)
        }

        return fileNamesList
    }

    private fun getVideoStartTimeMsLegacy(file: File): Long {
        // Uses the file's last-modified time, 0 when unavailable
        return try {
            val lm = file.lastModified()
            // Zero and negative values both become 0, so callers see either a positive millisecond
            // timestamp or 0.
            if (lm > 0) lm else 0L
        } catch (e: Exception) {
            0L
        }
    }

}
