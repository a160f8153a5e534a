package com.cc1.dashcam.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Health snapshots are kept in the table MIGRATION_8_9 creates; id defaults to null, which Room
 * treats as unset and replaces with a generated key on insert.
 */
@Entity(tableName = "device_health_model_table")
data class DeviceHealthModel(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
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
