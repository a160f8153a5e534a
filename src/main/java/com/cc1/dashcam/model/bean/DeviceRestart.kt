package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Serialized names equal the property names; restartImmediate is false unless set.
 */
data class DeviceRestart(
    @SerializedName("restartImmediate")
    val restartImmediate: Boolean = false,
    @SerializedName("atSNSId")
    val atSNSId: String? = null
)
