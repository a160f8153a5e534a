/*
 * Login response: profile data, a dash-cam master ID and a token.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

class LoginPojo {
    /**
     * Defaults to an empty LoginData, so a reply without "data" still yields a non-null object.
     */
    @SerializedName("data")
    var data: LoginData? = LoginData()

    @SerializedName("dashCamMasterId")
    var dashCamMasterID: String? = ""

    @SerializedName("token")
    var token: String? = ""
}
