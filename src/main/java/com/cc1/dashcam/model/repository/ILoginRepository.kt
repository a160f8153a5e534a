package com.cc1.dashcam.model.repository

import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.VoidPojo
import com.cc1.dashcam.model.retrofit.OnCallExecuted

interface ILoginRepository {
    /**
     * Both calls report through the listener rather than returning a result.
     */
    fun login(email: String, password: String, deviceId: String?, listener: OnCallExecuted<LoginPojo>)

    fun updateToken(token: String, listener: OnCallExecuted<VoidPojo>)
}
