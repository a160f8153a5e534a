package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Serialized as an object with atSNSId; with the default null, Gson writes {}.
 */
data class GetRemainingVideo(
    @SerializedName("atSNSId")
    val atSNSId: String? = null
)
