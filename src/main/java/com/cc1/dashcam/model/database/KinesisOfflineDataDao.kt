/*
 * Room access to buffered Kinesis records, either one insert or the whole table read or cleared at
 * once.
 */
package com.cc1.dashcam.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface KinesisOfflineDataDao {

    /**
     * Returns the rowid of the new row.
     */
    @Insert
    fun insert(offlineEntity: KinesisOfflineEntity): Long

    @Query(value = "SELECT * FROM kinesis_offline_entity")
    fun getOfflineData(): List<KinesisOfflineEntity>

    @Query(value = "DELETE FROM kinesis_offline_entity")
    fun delete()

}
