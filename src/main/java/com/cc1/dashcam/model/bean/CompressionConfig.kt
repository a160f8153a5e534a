/*
 * Pairs an atSNSId with fps and resolution, each possibly null.
 */
package com.cc1.dashcam.model.bean

data class CompressionConfig(
    val atSNSId: String,
    val fps: Int?,
    val resolution: Int?,
)
