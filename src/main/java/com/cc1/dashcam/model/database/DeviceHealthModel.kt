package com.cc1.dashcam.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Health snapshots share the "tbl_gps" table name; id defaults to 0, which Room treats as unset
 * and replaces with a generated key on insert.
 */
@Entity(tableName = "tbl_gps")
data class DeviceHealthModel(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = 0,
    var filepath: String? = null,
    var externalStorageAvailable: String? = null,
    var gprsStrength: Int? = null,
    var simNumber: String? = null,
    var batteryLevel: Int? = null,
    var dataConnection: String? = null,
    var isRecording: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var dateTime: String? = null,
    var timezone: String? = null,
)
