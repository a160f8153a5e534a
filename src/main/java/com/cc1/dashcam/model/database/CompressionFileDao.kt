/*
 * Room DAO over compression_file_model_table that finds, updates and deletes rows, mostly by
 * file_name and by status code. Status codes arrive from callers as plain Ints, so what each value
 * means is defined outside this interface. Both insert methods replace any row whose primary key
 * already exists.
 */
package com.cc1.dashcam.model.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CompressionFileDao {

    /**
     * With fileId null, SQLite assigns the key and the new row id is returned. REPLACE deletes a
     * conflicting row before inserting. getLastFile reads the row with the highest fileId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFile(model: CompressionFileModel): Long?


    @Query("SELECT * FROM " + CompressionFileModel.TABLE_NAME)
    fun getAllFiles(): MutableList<CompressionFileModel?>?

    @Query("SELECT * FROM " + CompressionFileModel.TABLE_NAME + " WHERE " + CompressionFileModel.COLUMN_STATUS + "= :status")
    fun getAllFilesByStatus(status: Int): MutableList<CompressionFileModel?>?

    @Query("SELECT * FROM ${CompressionFileModel.TABLE_NAME}  ORDER BY ${CompressionFileModel.COLUMN_ID} DESC LIMIT 1")
    fun getLastFile(): CompressionFileModel?

    @Query("SELECT * FROM " + CompressionFileModel.TABLE_NAME + " WHERE " + CompressionFileModel.COLUMN_FILE_NAME + "= :name")
    fun getFile(name: String?): CompressionFileModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(fileModels: ArrayList<CompressionFileModel?>?)

    @Query(
        "SELECT * FROM " + CompressionFileModel.TABLE_NAME + " WHERE " + CompressionFileModel.COLUMN_FILE_NAME + "= :name" +
                " AND " + CompressionFileModel.COLUMN_STATUS + "= :status"
    )
    fun getFileByNameAndStatus(name: String?, status: Int): CompressionFileModel?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFile(model: CompressionFileModel?): Int?


    @Query("UPDATE " + CompressionFileModel.TABLE_NAME + " SET " + CompressionFileModel.COLUMN_STATUS + "= :status WHERE " + CompressionFileModel.COLUMN_FILE_NAME + "= :name")
    fun updateStatus(name: String, status: Int)


    /**
     * Moves every row at pendingStatus to startedStatus in one statement. With pending 0 and
     * started 1, for example, all rows at 0 become 1 and other rows are not touched.
     */
    @Query("UPDATE " + CompressionFileModel.TABLE_NAME + " SET " + CompressionFileModel.COLUMN_STATUS + "= :startedStatus WHERE " + CompressionFileModel.COLUMN_STATUS + "= :pendingStatus")
    fun updateCompressionStartedFiles(startedStatus: Int, pendingStatus: Int)

    /**
     * IS matches like = here because fileName is non-null; every row with that name is removed,
     * not just one.
     */
    @Query("DELETE FROM " + CompressionFileModel.TABLE_NAME + " WHERE " + CompressionFileModel.COLUMN_FILE_NAME + " IS :fileName")
    fun deleteFile(fileName: String)

    /**
     * Returns one row with the given status, or null when none match.
     */
    @Query("SELECT * FROM " + CompressionFileModel.TABLE_NAME + " WHERE " + CompressionFileModel.COLUMN_STATUS + "= :status LIMIT 1")
    fun getFileByStatus(status: Int): CompressionFileModel?

    @Delete
    fun deleteByList(compressionFilesList: List<CompressionFileModel?>)

    /**
     * Picks the pending row whose file_name sorts first as text, so a_10.mp4 comes before a_2.mp4.
     */
    @Query("SELECT * FROM " + CompressionFileModel.TABLE_NAME + " WHERE " + CompressionFileModel.COLUMN_STATUS + "= :pendingStatus  ORDER BY ${CompressionFileModel.COLUMN_FILE_NAME} ASC LIMIT 1 ")
    fun findPendingStatusFile(pendingStatus: Int): CompressionFileModel?
}
