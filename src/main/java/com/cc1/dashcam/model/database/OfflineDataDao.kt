/*
 * Buffers offline rows in tbl_mobile_offline_data; every call suspends, so it must run from a
 * coroutine.
 */
package com.cc1.dashcam.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface OfflineDataDao {

    @Insert
    suspend fun insertOfflineData(offlineEntity: OfflineEntity): Long

    @Query(value = "SELECT * FROM tbl_mobile_offline_data")
    suspend fun getOfflineData(): List<OfflineEntity>

    @Query(value = "DELETE FROM tbl_mobile_offline_data")
    suspend fun delete()

}
