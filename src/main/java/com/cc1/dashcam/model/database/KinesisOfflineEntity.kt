package com.cc1.dashcam.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A Kinesis live-stream status message kept while the command connection is down; the table is
 * the one MIGRATION_4_5 creates.
 */
@Entity(tableName = "kinesis_offline_entity")
class KinesisOfflineEntity {
    /**
     * Left at 0 so Room lets SQLite assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var data: String = ""
}
