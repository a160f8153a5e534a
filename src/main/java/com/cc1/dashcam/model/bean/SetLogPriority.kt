/*
 * Gson request body whose enableHighPriority flag is sent under the JSON key status.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class SetLogPriority(
    @SerializedName("atSNSId")
    val atSNSId: String? = null,

    @SerializedName("status")
    val enableHighPriority: Boolean = false

)
