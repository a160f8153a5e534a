package com.cc1.dashcam.model.repository

import com.cc1.dashcam.model.bean.MePojo
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.retrofit.RestCall
import com.cc1.dashcam.views.DashCamApp
import okhttp3.ResponseBody

/**
 * All calls report through RestCall. All but the pre-signed download carry the saved access token.
 */
class ProjectRepository {

    fun validateMe(listener: OnCallExecuted<MePojo>) {
        // A refused or expired token comes back as 401/403 and so reaches the listener's
        // onAuthError.
        RestCall<MePojo>().executeCall(listener, DashCamApp.getInstance()!!.restClient!!.me())
    }

    fun downloadApk(version: String, listener: OnCallExecuted<ResponseBody>) {
        RestCall<ResponseBody>().executeCall(listener, DashCamApp.getInstance()!!.restClient!!.downloadApk(version))
    }

    /** A pre-signed URL carries its own authorisation, so no token header goes with it. */
    fun downloadApkWithUrl(url: String, listener: OnCallExecuted<ResponseBody>) {
        RestCall<ResponseBody>().executeCall(listener, DashCamApp.getInstance()!!.noHeaderRestClient!!.downloadApkWithUrl(url))
    }
}
