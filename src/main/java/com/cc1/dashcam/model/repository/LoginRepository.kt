package com.cc1.dashcam.model.repository

import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.VoidPojo
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.retrofit.RestCall
import com.cc1.dashcam.views.DashCamApp

/**
 * Login goes without the saved access token; the token update carries the one login saved.
 */
class LoginRepository : ILoginRepository {

    override fun login(email: String, password: String, deviceId: String?, listener: OnCallExecuted<LoginPojo>) {
        // Uses the client without the token interceptor, so a token saved by an earlier login
        // never goes along with the credentials.
        val call = DashCamApp.getInstance()!!.noHeaderRestClient!!.login(email, password, deviceId)
        RestCall<LoginPojo>().executeCall(listener, call)
    }

    override fun updateToken(token: String, listener: OnCallExecuted<VoidPojo>) {
        // Goes through the token client, so it carries the access token that login saved.
        RestCall<VoidPojo>().executeCall(listener, DashCamApp.getInstance()!!.restClient!!.updateToken(token))
    }
}
