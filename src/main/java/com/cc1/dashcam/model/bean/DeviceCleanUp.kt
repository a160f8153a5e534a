/*
 * Gson-mapped cleanup command: an immediate-cleanup flag plus an optional atSNSId.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class DeviceCleanUp(
    @SerializedName("cleanupImmediate")
    val cleanupImmediate: Boolean,
    @SerializedName("atSNSId")
    val atSNSId: String?
)
