package com.cc1.dashcam.model.utils

object CompressionFileStatus {
    /**
     * Status codes stored in the DB; values 1 to 5 must stay stable since saved rows keep them.
     */
    const val PENDING: Int = 1

    // DB value to set the status as compression in file is in started state
    const val COMPRESSION_STARTED: Int = 2

    // DB value to set the status as compression in file completed
    const val COMPRESSION_COMPLETED: Int = 3

    // DB value to set the status as replace original file for compressed file
    const val REPLACE_ORIGINAL_FILE: Int = 4

    // File deleted or not in specific format or unable to compress
    const val FILE_DELETED: Int = 5
}
