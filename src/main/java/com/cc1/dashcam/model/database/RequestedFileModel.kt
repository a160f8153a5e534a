/*
 * Room entity for a requested download, whose id stays null until Room assigns a key on insert.
 */
package com.cc1.dashcam.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cc1.dashcam.model.utils.FileStatus

@Entity(tableName = "tbl_download_file")
class RequestedFileModel {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var fileName: String? = null
    var atSNSId: String? = null
    var atTimeZone: String? = null
    var filePath: String? = null
    var time: String? = null
    /**
     * startTime and endTime default to empty strings instead of null, so the getFile equality
     * match can compare them.
     */
    var startTime: String = ""
    var endTime: String = ""
    /**
     * New rows start in the uploading status.
     */
    var status: Int? = FileStatus.UPLOADING
    var requestedVideo = true
    var previousSpeed: String? = null
    var currentSpeed: String? = null
    var videoTrimmingRequired = false
    /**
     * Defaults to "Locked", so new rows pass the Parking filter in RequestedFileDao.getFile.
     */
    var evenType: String? = "Locked"
    var videoType: String? = null
    var velocity: String? = null
}
