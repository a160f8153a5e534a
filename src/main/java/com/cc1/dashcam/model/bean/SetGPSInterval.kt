/*
 * Request body carrying a new GPS interval and an optional atSNSId, serialized by Gson.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class SetGPSInterval(
    @SerializedName("newGpsInterval")
    val newGpsInterval: Int,
    @SerializedName("atSNSId")
    val atSNSId: String?
)
