/*
 * Room access to tbl_download_file, which queues requested video downloads by status and by
 * atSnsId. Rows move between statuses through updateStatus by id, and deletes work by file name or
 * by device with the uploading status.
 */
package com.cc1.dashcam.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface RequestedFileDao {
    /**
     * REPLACE overwrites any row that has the same id.
     */
    @Insert(onConflict = REPLACE)
    fun insertFile(model: RequestedFileModel?): Long?

    @Query(value = "SELECT * FROM tbl_download_file WHERE status = :status")
    fun getFileByStatus(status: Int): MutableList<RequestedFileModel>?

    @Query("SELECT COUNT(*) FROM tbl_download_file WHERE status = :status")
    fun getRemainingVideoCount(status: Int):Int

    /**
     * A row with a null evenType is excluded as well, because comparing NULL with != gives NULL in
     * SQL. LIMIT 1 returns one arbitrary match, or null when none exists.
     */
    @Query(value = "SELECT * FROM tbl_download_file WHERE fileName = :name AND startTime=:startTime AND endTime=:endTime AND videoTrimmingRequired=:videoTrimmingRequired AND evenType !='Parking' AND videoType=:videoType AND status=:status LIMIT 1")
    fun getFile(
        name: String?,
        startTime: String?,
        endTime: String?,
        videoTrimmingRequired: Boolean,
        videoType: String?,
        status: Int,
    ): RequestedFileModel?

    @Query(value = "DELETE FROM tbl_download_file WHERE fileName = :fileName")
    fun deleteFile(fileName: String?)

    /**
     * The default conflict strategy makes a duplicate id abort the whole batch.
     */
    @Insert
    fun insertAll(fileModels: ArrayList<RequestedFileModel>)

    /**
     * The status value 2 is fixed in the query rather than passed as a parameter.
     */
    @Query(value = "SELECT * FROM tbl_download_file WHERE status == 2 and atSnsId  =  :atSNSId")
    fun getRequestedFileForAtSNSId(atSNSId: String?): MutableList<RequestedFileModel?>?

    @Query("DELETE FROM tbl_download_file WHERE atSnsId = :snsId AND status = :uploadingStatus")
    suspend fun deleteUploadingBySnsId(snsId: String?, uploadingStatus: Int = 1): Int

    /**
     * Matches only the primary key, so it changes at most one row.
     */
    @Query(value = "UPDATE tbl_download_file SET status = :status WHERE id =:id")
    fun updateStatus(id: Long, status: Int)

    /**
     * The list comes back empty, not null, when nothing matches.
     */
    @Query(value = "SELECT * FROM tbl_download_file WHERE status = :status AND atSnsId=:snsId")
    suspend fun getVideosByStatusAndSnsId(status: Int,snsId:String?): MutableList<RequestedFileModel?>

}
