package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Carries only atSNSId; Gson leaves the field out while it is null.
 */
data class FirebaseTokenUpdatePojo(
    @SerializedName("atSNSId")
    val atSNSId: String? = null
)
