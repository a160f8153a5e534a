package com.cc1.dashcam.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A location message kept while the command connection is down, sent and deleted once it is back.
 */
@Entity(tableName = "tbl_mobile_offline_data")
class OfflineEntity {
    /**
     * An id of 0 marks an unsaved row; on insert it becomes a generated key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var data: String? = null
}
