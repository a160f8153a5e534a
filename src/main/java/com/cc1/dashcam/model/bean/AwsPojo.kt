/*
 * Gson-mapped bucket name and access credentials; every field is nullable and stays null when JSON
 * omits it.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class AwsPojo(
    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("bucket")
    var bucket: String? = null,

    @SerializedName("access_key")
    var accessKey: String? = null,

    @SerializedName("secret_key")
    var secretKey: String? = null,
)
