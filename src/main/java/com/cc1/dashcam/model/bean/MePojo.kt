/*
 * Same shape as LoginPojo, but data starts null when the key is absent.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

class MePojo {
    var data: LoginData? = null

    @SerializedName("dashCamMasterId")
    var dashCamMasterID: String? = ""

    @SerializedName("token")
    var token: String? = ""
}
