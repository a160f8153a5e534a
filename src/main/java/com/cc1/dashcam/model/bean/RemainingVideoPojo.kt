/*
 * Holds a count and a single videoNames string, both mapped from JSON by Gson.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class RemainingVideoPojo(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("videoNames")
    val videoNames: String = ""
)
