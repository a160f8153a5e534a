/*
 * Callbacks reporting compression, replacement or failure for one CompressionFileModel.
 */
package com.cc1.dashcam.listeners

import com.cc1.dashcam.model.database.CompressionFileModel

interface AllVideosCompressionCallback {
    fun onCompressionCompleted(fileModel : CompressionFileModel)
    fun onReplaceCompleted(fileModel : CompressionFileModel)
    fun onCompressionFailure(fileModel : CompressionFileModel)
}
