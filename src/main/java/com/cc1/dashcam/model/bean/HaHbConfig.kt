package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Harsh acceleration (haValue) and harsh braking (hbValue) limits; an absent value is null.
 */
data class HaHbConfig(
    @SerializedName("haValue")
    val haValue: Double? = null,
    @SerializedName("hbValue")
    val hbValue: Double? = null,
    @SerializedName("atSNSId")
    val atSNSId: String? = null
)
