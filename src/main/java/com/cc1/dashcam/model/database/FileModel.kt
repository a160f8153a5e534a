/*
 * Room entity for a recorded file, and Serializable, so instances can be passed whole in a Bundle
 * or Intent. fileId stays null until Room assigns a key on insert.
 */
package com.cc1.dashcam.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "tbl_recording")
class FileModel : Serializable {
    @PrimaryKey(autoGenerate = true)
    var fileId: Long? = null
    var userId = 0
    var name: String? = null
    var status: Int? = null
    var atSNSId: String? = null
    var atTimeZone: String? = null
    var filePath: String? = null
    var size: Long = 0
    var time: String? = null
    var velocity: String? = null
    var previousSpeed: String? = null
    var currentSpeed: String? = null
    /**
     * Gives Java callers the getter name isRequestedFile; Room stores the flag as 0 or 1.
     */
    @get:JvmName("isRequestedFile")
    var requestedFile = false
    var eventType: String? = null
    /**
     * Reached only through the two overloads below, whose getter returns a nullable type although
     * the field is never null.
     */
    private var isResized = false

    fun isResized(): Boolean? {
        return isResized
    }

    fun isResized(isResized: Boolean) {
        this.isResized = isResized
    }
}
