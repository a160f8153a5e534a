/*
 * Holds a video file's name, path and optional capture time in milliseconds.
 */
package com.cc1.dashcam.model.bean

data class NormalVideoFileModel(
    val dateTakenMs: Long?,
    val fileName: String,
    val filePath: String
)
