/*
 * Integer codes marking a file as uploaded (0) or still uploading (1).
 */
package com.cc1.dashcam.model.utils

object FileStatus {
    const val UPLOADED = 0
    const val UPLOADING = 1
}
