/*
 * Room queries over recorded files in tbl_recording, keyed by file name, status, user or generated
 * id. Status lookups come back as LiveData and re-emit whenever the table changes. The two insert
 * methods handle conflicts differently.
 */
package com.cc1.dashcam.model.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface FileDao {

    /**
     * The returned value is the rowid Room assigns to the inserted or replaced row.
     */
    @Insert(onConflict = REPLACE)
    fun insertFile(model: FileModel?): Long?

    @Query(value = "SELECT * FROM tbl_recording WHERE status = :status")
    fun getUserFilesByStatus(status: Int): LiveData<List<FileModel>>

    /**
     * Room stores the Boolean requestedFile as 0 or 1, so the comparison with 1 selects files
     * flagged as requested.
     */
    @Query(value = "SELECT * FROM tbl_recording WHERE requestedFile == 1 AND userId =:userId")
    fun getUndownloadFiles(userId: Int): List<FileModel>?

    @Query(value = "SELECT * FROM tbl_recording WHERE name = :name")
    fun getFile(name: String?): FileModel?

    @Query(value = "UPDATE tbl_recording SET status = :status WHERE name =:name")
    fun updateStatus(name: String?, status: Int)

    /**
     * The name parameter is compared with the fileId key column, not the name column.
     */
    @Query(value = "UPDATE tbl_recording SET status = :status WHERE fileId =:name")
    fun updateStatusById(name: String?, status: Int)

    /**
     * Deletes every row with the given status, whatever its name or user.
     */
    @Query(value = "DELETE FROM tbl_recording WHERE status = :status")
    fun deleteUploadingFile(status: Int)

    /**
     * Returns the number of rows removed, which is 0 when no file has that name.
     */
    @Query(value = "DELETE FROM tbl_recording WHERE name = :fileName")
    fun deleteFile(fileName: String?): Int

    /**
     * The default conflict strategy aborts, so a batch holding an existing fileId throws instead
     * of replacing the row as insertFile does.
     */
    @Insert
    fun insertAll(fileModels: ArrayList<FileModel>)
}
