/*
 * Gives the app one place to read and write its local database tables: offline location messages,
 * offline Kinesis messages, requested files, uploaded files, compression files and device health
 * records. Every member gets its DAO from appDatabase on each call, logs, and hands off to a
 * single DAO method, so the class keeps no state beyond that reference. Most DAO getters can
 * return null, and each member handles that in one of three ways: it returns null, does nothing,
 * or throws through `!!`. The suspend members must be called from a coroutine.
 */
package com.cc1.dashcam.model

import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.CompressionFileDao
import com.cc1.dashcam.model.database.CompressionFileModel
import com.cc1.dashcam.model.database.DeviceHealthModel
import com.cc1.dashcam.model.database.DeviceHealthModelDao
import com.cc1.dashcam.model.database.FileDao
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.KinesisOfflineDataDao
import com.cc1.dashcam.model.database.KinesisOfflineEntity
import com.cc1.dashcam.model.database.OfflineEntity
import com.cc1.dashcam.model.database.RequestedFileDao
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.utils.FileStatus
import com.cc1.dashcam.model.utils.Log

/**
 * Holds only the AppDatabase reference; a DAO is never cached, so each call reflects whatever the
 * database object returns at that moment.
 */
class DatabaseHelper(private val appDatabase: AppDatabase) {

    companion object {
        private const val TAG = "DatabaseHelper"
    }

    /**
     * The offline activity DAO is used without a null check, unlike the other DAOs, so its getter
     * has a non-null type; rows read here stay in the table until deleteOfflineLocations runs.
     */
    suspend fun getAllStoredLocationMessages(): List<OfflineEntity> {
        Log.d(
            TAG,
            "Active Network: Checking to see if there are any files in our offline database to send first.",
            1
        )
        return appDatabase.getOfflineActivityDao().getOfflineData()
    }

    /**
     * takes the latest location and saves it so that we can send it later when there is a
     * connection
     */
    suspend fun storeMessageLocally(data: String?) {
        Log.d(
            TAG,
            "Storing location in local memory, because we do not have access to the socket connection",
            1
        )
        // Each call adds a new row, even when data is null; there is no check for a duplicate of
        // an earlier message.
        val offlineEntity = OfflineEntity()
        offlineEntity.data = data
        appDatabase.getOfflineActivityDao().insertOfflineData(offlineEntity)
    }

    /**
     * This method gets all stored Kinesis Messages from offline database
     */
    fun getAllStoredKinesisMessages(): List<KinesisOfflineEntity> {
            Log.d(
                TAG,
                "Active Network: Checking to see if there are any Kinesis Messages in our Kinesis offline database to send first.",
                1
            )
            // Unlike storeKinesisMessageLocally, a missing DAO here throws NullPointerException
            // instead of being skipped.
            return appDatabase.getKinesisOfflineActivityDao()!!.getOfflineData()
        }

    /**
     * takes the latest Kinesis Message and saves it so that we can send it later when there is a
     * connection
     */
    fun storeKinesisMessageLocally(data: String) {
        Log.d(
            TAG,
            "Storing Kinesis Messages in local memory, because we do not have access to the socket connection",
            1
        )
        val kinesisOfflineDataEntity = KinesisOfflineEntity()
        kinesisOfflineDataEntity.data = data
        val dao = appDatabase.getKinesisOfflineActivityDao()
        // With no DAO the message is dropped, and only the log line above records the attempt.
        if (dao != null) {
            dao.insert(kinesisOfflineDataEntity)
        }
    }

    /**
     * insert requested file to DB.
     */
    fun insertRequestedFilesToDb(requestedFileList: List<RequestedFileModel?>) {
        Log.d(TAG, "insertRequestedFilesToDb: starting, list size: " + requestedFileList.size, 5)
        // The three counters only feed the summary log at the end; the method returns nothing to
        // its caller.
        var insertedCount = 0
        var skippedCount = 0
        var nullSkippedCount = 0
        for (i in requestedFileList.indices) {
            val requestedFileModel = requestedFileList[i]
            // Null entries and entries missing fileName or videoType both add to nullSkippedCount,
            // so the final log does not tell the two cases apart.
            if (requestedFileModel == null) {
                Log.d(TAG, "insertRequestedFilesToDb: Skipping due to null requestedFileModel at index $i", 5)
                nullSkippedCount++
                continue
            }
            val fileName = requestedFileModel.fileName
            val videoType = requestedFileModel.videoType
            if (fileName == null || videoType == null) {
                Log.d(TAG, "insertRequestedFilesToDb: Skipping due to null fileName($fileName) or videoType($videoType)", 5)
                nullSkippedCount++
                continue
            }
            // The duplicate check matches name, start and end time, trimming flag, video type and
            // UPLOADING status together. So a request whose matching row is already UPLOADED is
            // not found here and gets inserted again as a new row. A null DAO also leaves
            // alreadyExist null and sends control into the insert branch.
            val alreadyExist: RequestedFileModel? = if (appDatabase.getRequestedFileDao() == null) null else
                appDatabase.getRequestedFileDao()!!.getFile(
                    fileName,
                    requestedFileModel.startTime,
                    requestedFileModel.endTime,
                    requestedFileModel.videoTrimmingRequired, videoType, FileStatus.UPLOADING
                )
            if (alreadyExist == null) {
                val fileId =
                    if (appDatabase.getRequestedFileDao() == null) null else appDatabase.getRequestedFileDao()!!
                        .insertFile(requestedFileModel)
                Log.d(TAG, "insertRequestedFilesToDb: inserted file with id: $fileId, fileName: $fileName, status: ${requestedFileModel.status}", 5)
                insertedCount++
            } else {
                Log.d(TAG, "insertRequestedFilesToDb: file already exists in DB, skipping: $fileName", 5)
                skippedCount++
            }
        }
        Log.d(TAG, "insertRequestedFilesToDb: completed - inserted: $insertedCount, skippedExisting: $skippedCount, skippedNull: $nullSkippedCount", 5)
    }


    /**
     * get requested file from DB.
     */
    fun getRequestedFileFromDb(): MutableList<RequestedFileModel>? {
        // Returns only rows in UPLOADING status, or null when the DAO is missing; the log then
        // reports 0 through the Elvis fallback.
        val requestedFileModelsList: MutableList<RequestedFileModel>? =
            if (appDatabase.getRequestedFileDao() == null) null else appDatabase.getRequestedFileDao()!!
                .getFileByStatus(FileStatus.UPLOADING)
        Log.d(TAG, "getRequestedFileFromDb: found ${requestedFileModelsList?.size ?: 0} files with status UPLOADING", 5)
        requestedFileModelsList?.forEachIndexed { index, model ->
            Log.d(TAG, "getRequestedFileFromDb: [$index] fileName: ${model.fileName}, filePath: ${model.filePath}, status: ${model.status}", 5)
        }
        return requestedFileModelsList
    }


    /**
     * update requested status to uploaded.
     */
    fun updateRequestedFileStatus(requestedFileModel: FileModel?) {
        Log.d(TAG, "updating status to uploaded of file id: " + requestedFileModel?.fileId, 1)
        // A null model gives fileId 0L, so the DAO is still asked to mark id 0 as UPLOADED; with
        // no DAO nothing happens.
        if (appDatabase.getRequestedFileDao() != null) {
            appDatabase.getRequestedFileDao()!!
                .updateStatus(
                    requestedFileModel?.fileId ?: 0L,
                    FileStatus.UPLOADED
                )
        }
    }

    /**
     * insertFile.
     */
    fun insertFile(fileBean: FileModel?) {
        Log.d(
            TAG,
            "inserting file: " + fileBean?.name + " with status:  " + fileBean?.status + " ",
            1
        )
        val dao = appDatabase.getFileDao()
        // Throws if the file DAO is null; a null fileBean is passed through to the DAO as is.
        dao!!.insertFile(fileBean)
    }

    /**
     * updateFileModelStatus.
     */
    fun updateFileModelStatus(name: String?, status: Int) {
        Log.d(TAG, "updating status to $status of file : $name", 1)
        val dao = appDatabase.getFileDao()
        // Throws if the file DAO is null; name and status are passed unchecked.
        dao!!.updateStatus(name, status)
    }

    /**
     * delete file from DB.
     */
    fun deleteFile(fileModel: FileModel?): Int? {
        // `toString()` on a null model or a null name yields the text "null", which is then used
        // as the name to delete. The DAO's Int result is returned unchanged, or null when there is
        // no DAO.
        return if (appDatabase.getFileDao() == null) null else appDatabase.getFileDao()!!
            .deleteFile(fileModel?.name.toString())
    }
    /**
     * gets a file from the database which is stored with the same name
     */

    fun getFile(name: String?): FileModel? {
        Log.d(TAG, "get File with name : $name", 1)
        // Returns null when the DAO is missing; otherwise the result comes straight from the DAO
        // lookup by name.
        return if (appDatabase.getFileDao() == null) null else appDatabase.getFileDao()!!.getFile(name)
    }
    /**
     * Deletes uploading file
     */

    fun deleteUploadingFile(status: Int?) {
        val dao = appDatabase.getFileDao()
        // Throws if the DAO is null or status is null.
        dao!!.deleteUploadingFile(status!!)
    }

    /**
     * delete offline locations from database.
     */
    suspend fun deleteOfflineLocations() {
        // Suspends until the DAO's delete completes; call it only after the rows from
        // getAllStoredLocationMessages have been handled.
        appDatabase.getOfflineActivityDao().delete()
    }

    /**
     * delete kinesis messages from database.
     */
    fun deleteOfflineKinesisMessages() {
        // A null DAO makes this a no-op.
        val dao = appDatabase.getKinesisOfflineActivityDao()
        if (dao != null) {
            dao.delete()
        }
    }

    /**
     * gets compressionProcessFile corresponding to a status
     */
    fun getCompressionFileWithStatus(status: Int?): CompressionFileModel? {
        // The null DAO check runs first, so with no DAO even a null status returns null instead of
        // throwing. With a DAO present, a null status throws at `status!!`.
        return if (appDatabase.getCompressionFileDao() == null) null else appDatabase.getCompressionFileDao()!!
            .getFileByStatus(status!!)
    }

    /**
     * update CompressionFile Status in DB.
     */
    fun updateCompressionFileStatus(
        compressionFileModel: CompressionFileModel?,
        status: Int?
    ): Int? {
        Log.d(
            TAG,
            "updating status of compression of file id: " + compressionFileModel?.fileId + " to status " + status,
            1
        )
        // Sets the status on the caller's object before any write. The object therefore shows the
        // new status even when the DAO is null and nothing is saved.
        compressionFileModel?.status = status
        return if (appDatabase.getCompressionFileDao() == null) null else appDatabase.getCompressionFileDao()!!
            .updateFile(compressionFileModel)
    }

    /**
     * update CompressionFileModel in DB.
     */
    fun updateCompressionFile(compressionFileModel: CompressionFileModel?) {
        Log.d(
            TAG,
            "updating CompressionFileModel of file id: $compressionFileModel ",
            1
        )
        if (appDatabase.getCompressionFileDao() != null) {
            appDatabase.getCompressionFileDao()!!.updateFile(compressionFileModel)
        }
    }

    /**
     * insertCompressionFile.
     */
    fun insertCompressionFile(fileBean: CompressionFileModel?) {
        Log.d(
            TAG,
            "insert Compression File filepath: " + fileBean?.filePath,
            1
        )
        if (fileBean != null) {
            // Throws if the DAO is null. The row id returned by the insert is written back into
            // fileBean.fileId, so the caller's object carries the id the database assigned. A null
            // fileBean skips both steps.
            val idRow = appDatabase.getCompressionFileDao()!!.insertFile(fileBean)
            fileBean.fileId = idRow
        }
    }

    fun insertAllCompressionFiles(fileModels: ArrayList<CompressionFileModel?>?) {
        val dao = appDatabase.getCompressionFileDao()
        // The list, its null items or a null list are passed to the DAO unchanged; a null DAO
        // throws.
        dao!!.insertAll(fileModels)
    }

    /**
     * deleteCompressionFile.
     */
    fun deleteCompressionFile(fileBean: CompressionFileModel?) {
        val name = fileBean?.name
        // The early return on a null or empty name means the `!!` below cannot fail on the name;
        // only a null DAO can still throw.
        if (name.isNullOrEmpty()) return
        val dao = appDatabase.getCompressionFileDao()
        dao!!.deleteFile(fileBean?.name!!)
    }

    fun getAllFilesByStatus(status: Int): MutableList<CompressionFileModel?>? {
        Log.d(TAG, "getAllCompressionProcessedFiles", 1)
        // Null when the DAO is missing; status meaning and ordering come from the DAO query.
        return if (appDatabase.getCompressionFileDao() == null) null else appDatabase.getCompressionFileDao()!!
            .getAllFilesByStatus(status)
    }

    fun deleteByList(compressionFilesList: MutableList<CompressionFileModel?>) {
        Log.d(TAG, "getAllCompressionProcessedFiles", 1)
        // A null DAO turns this into a no-op, with no error reported.
        if (appDatabase.getCompressionFileDao() != null) {
            appDatabase.getCompressionFileDao()!!.deleteByList(compressionFilesList)
        }
    }

    val allCompressionProcessedFiles: MutableList<CompressionFileModel?>?
        /**
         * processed Compression file list.
         */
        get() {
            // Every read of this property queries the database again; nothing is kept between
            // reads.
            Log.d(TAG, "getAllCompressionProcessedFiles", 1)
            return if (appDatabase.getCompressionFileDao() == null) null else appDatabase.getCompressionFileDao()!!
                .getAllFiles()
        }

    /**
     * getLastFile.
     */
    val lastFile: CompressionFileModel?
        get() {
            // Which row counts as the last one is decided by the DAO query; this getter only adds
            // the null DAO fallback.
            Log.d(TAG, "getLastFile", 1)
            return if (appDatabase.getCompressionFileDao() == null) null else appDatabase.getCompressionFileDao()!!
                .getLastFile()
        }

    /**
     * retrieve row which has compression Process Model ENTRY with file name
     */
    fun getCompressionProcessFile(name: String?): CompressionFileModel? {
        val dao = appDatabase.getCompressionFileDao()
        // Throws if the DAO is null; a null name goes to the DAO unchanged.
        return dao!!.getFile(name)
    }

    fun getFileByNameAndStatus(name: String?, status: Int): CompressionFileModel? {
        val dao = appDatabase.getCompressionFileDao()
        // Throws if the DAO is null; name and status must both match for a row to be returned.
        return dao!!.getFileByNameAndStatus(name, status)
    }

    fun updateCompressionStartedFiles(startedStatus: Int, pendingStatus: Int) {
        val dao = appDatabase.getCompressionFileDao()
        // Both status values are passed through to a single DAO update, and a null DAO throws.
        dao!!.updateCompressionStartedFiles(startedStatus, pendingStatus)
    }

    fun findPendingStatusFile(pendingStatus: Int): CompressionFileModel? {
        Log.d(TAG, "findPendingStatusFile", 1)
        // Returns null either when the DAO is missing or when the DAO finds no row.
        return if (appDatabase.getCompressionFileDao() == null) null else appDatabase.getCompressionFileDao()!!
            .findPendingStatusFile(pendingStatus)
    }

    fun getRequestedFileForAtSNSId(atSNSId: String): MutableList<RequestedFileModel?>? {
        val dao = appDatabase.getRequestedFileDao()
        // Throws if the requested file DAO is null.
        return dao!!.getRequestedFileForAtSNSId(atSNSId)
    }

    /**
     * insert Device Health Data to DB.
     */
    fun insertDeviceHealthData(deviceHealthModel: MutableList<DeviceHealthModel>) {
        Log.d(TAG, "HealthData Inserted", 1)
        val dao = appDatabase.getDeviceHealthDataDao()
        // A null DAO drops the whole batch; only the log line above (written before the check)
        // shows the call.
        if (dao != null) {
            dao.insertDeviceHealthData(deviceHealthModel)
        }
    }

    val deviceHealthData: MutableList<DeviceHealthModel?>?
        /**
         * get Device Health Data from DB.
         */
        get() {
            val deviceHealthModelDao = appDatabase.getDeviceHealthDataDao()
            // Throws if the device health DAO is null, unlike insertDeviceHealthData, which skips.
            return deviceHealthModelDao!!.getAllDeviceHealthData()
        }

    /**
     * delete all the records from device health table.
     */
    fun deleteDeviceHealthData() {
        val deviceHealthModelDao = appDatabase.getDeviceHealthDataDao()
        // Throws if the device health DAO is null.
        deviceHealthModelDao!!.deleteDeviceHealthData()
    }

    suspend fun deletePendingRequestVideoModel(uploadingStatus: Int, requestSNSId: String?): Int? {
        // The safe call returns null when the DAO is missing; otherwise it returns the DAO's Int
        // result for rows matching both the SNS id and the status.
        return appDatabase.getRequestedFileDao()?.deleteUploadingBySnsId(requestSNSId, uploadingStatus)
    }

    suspend fun getRequestVideoListByStatus(status: Int, requestSNSId: String?): MutableList<RequestedFileModel?>? {
        // Null when the DAO is missing, so callers must tell that apart from an empty list.
        return appDatabase.getRequestedFileDao()?.getVideosByStatusAndSnsId(status, requestSNSId)
    }

    fun getRemainingVideoCount(): Int {
        // The Elvis fallback returns 0 when the DAO is missing, which looks the same as having no
        // rows left in UPLOADING status.
        return appDatabase.getRequestedFileDao()?.getRemainingVideoCount(FileStatus.UPLOADING) ?: 0
    }
}
