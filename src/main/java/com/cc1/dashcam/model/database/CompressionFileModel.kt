/*
 * Room entity for compression_file_model_table. The companion's column names are shared with the
 * CompressionFileDao queries and with AppDatabase's CREATE TABLE, so changing a constant changes
 * the column name everywhere it is used.
 */
package com.cc1.dashcam.model.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = CompressionFileModel.TABLE_NAME)
class CompressionFileModel : Serializable {
    /**
     * Left null on a new row so the database assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    var fileId: Long? = null

    @ColumnInfo(name = COLUMN_STATUS)
    var status: Int? = null

    @ColumnInfo(name = COLUMN_FILE_NAME)
    var name: String? = null

    @ColumnInfo(name = COLUMN_TIME)
    var time: String? = null

    @ColumnInfo(name = COLUMN_USER_ID)
    var userId: Int = 0

    @ColumnInfo(name = COLUMN_SIZE)
    var size: Long = 0

    /**
     * Private, so the two isResized overloads below are its only accessors; the getter returns
     * Boolean? but never null, since the field is non-null.
     */
    @ColumnInfo(name = COLUMN_IS_RESIZED)
    private var isResized = false

    @ColumnInfo(name = COLUMN_FILE_PATH)
    var filePath: String? = null


    fun isResized(): Boolean? {
        return isResized
    }

    fun isResized(isResized: Boolean) {
        this.isResized = isResized
    }

    companion object {
        const val COLUMN_STATUS = "status"

        const val TABLE_NAME = "compression_file_model_table"
        const val COLUMN_ID = "fileId"
        const val COLUMN_FILE_NAME = "file_name"
        const val COLUMN_IS_RESIZED = "isResized"
        const val COLUMN_FILE_PATH = "file_path"
        const val COLUMN_SIZE = "size"
        const val COLUMN_TIME = "time"
        const val COLUMN_USER_ID = "user_id"
    }
}
