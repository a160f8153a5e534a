/*
 * Carries the status of a video request as read from JSON, with every field nullable.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

/**
 * The JSON key videoName fills the property videoInfo, so the two names differ.
 */
data class RequestVideoInfoPojo(
    @SerializedName("completed")
    val completed: Int?,
    @SerializedName("videoName")
    val videoInfo: String?,
    @SerializedName("errorReason")
    val errorReason: String?,
    @SerializedName("totalVideos")
    val totalVideos: Int?,
    @SerializedName("starting")
    val starting: Int?,
    @SerializedName("notFound")
    val notFound: Boolean?
)
