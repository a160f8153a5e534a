/*
 * Room access to the device health table that reads every row, deletes every row, or inserts a
 * batch; nothing filters by column, so each read or delete covers the whole table.
 */
package com.cc1.dashcam.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface DeviceHealthModelDao {

    @Query(value = "SELECT * FROM device_health_model_table")
    fun getAllDeviceHealthData(): MutableList<DeviceHealthModel?>?

    @Query(value = "DELETE FROM device_health_model_table")
    fun deleteDeviceHealthData()

    @Insert(onConflict = REPLACE)
    fun insertDeviceHealthData(deviceHealthModel: List<DeviceHealthModel>)

}
