/*
 * Collects the mutable settings of a video request, such as its filter, type, time window,
 * metadata and flags.
 */
package com.cc1.dashcam.model.bean

/**
 * Trimming and upload default to true, closest-video matching to false, and every string to empty.
 */
data class RequestedDataPojo(
    var dateTimeFilter: String = "",
    var videoType: String = "",
    var videoTrimmingRequired: Boolean = true,
    var videoStartTime: String = "",
    var videoEndTime: String = "",
    var videoMetaData: String = "",
    var requestClosestVideo: Boolean = false,
    var atSNSId: String = "",
    var uploadVideo: Boolean = true
)
