/*
 * Immutable holder for an APK record: storage key, region and bucket, size, version and audit
 * fields, all nullable and defaulting to null.
 */
package com.cc1.dashcam.model.bean

data class LatestApk(
        val s3Key: String? = null,
        val createdDate: String? = null,
        val updatedBy: Any? = null,
        val createdBy: Int? = null,
        val s3Region: String? = null,
        val s3BucketName: String? = null,
        val sizeInKb: Int? = null,
        val updatedDate: Any? = null,
        val dashCamApkmasterId: String? = null,
        val version: String? = null,
        val remarks: String? = null
)
