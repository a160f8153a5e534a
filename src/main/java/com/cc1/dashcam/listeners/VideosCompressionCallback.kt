/*
 * Callbacks for compression and trimming results; a compression failure also passes an error
 * string with its FileModel.
 */
package com.cc1.dashcam.listeners

import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.RequestedFileModel

interface VideosCompressionCallback {
    fun onCompressed(fileModel : FileModel)
    fun onTrimmed(requestedFileModel : RequestedFileModel)
    fun onTrimFailed(requestedFileModel : RequestedFileModel)
    fun onCompressionFailure(error: String, fileModel: FileModel)
}
