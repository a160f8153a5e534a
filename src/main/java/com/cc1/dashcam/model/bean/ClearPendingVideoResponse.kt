/*
 * Reports a clear-pending result: deleted count and list, processing and compression flags.
 */
package com.cc1.dashcam.model.bean

data class ClearPendingVideoResponse(
    val deletedCount: Int,
    val deletedVideos: String,
    val isVideoProcessing: Boolean,
    val isCompressionRunning: Boolean,
    val requestSNSId: String,
)
