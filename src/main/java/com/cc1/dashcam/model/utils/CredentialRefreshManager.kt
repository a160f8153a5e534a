/*
 * Logs in again with the stored email and password and saves the new credentials and token. It
 * only attempts this when the prefs helper exists and both stored values are non-empty. Failures
 * are just logged.
 */
package com.cc1.dashcam.model.utils

import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.views.DashCamApp

object CredentialRefreshManager {
    private var TAG = "CredentialRefreshManager"

    fun refreshCredentialsOnBoot() {
        val app = DashCamApp.getInstance()!!
        val sharedPrefs = SharedPrefsHelper.getInstance(app)
        if (sharedPrefs != null) {
            val savedEmail = sharedPrefs["EMAIL_ID", ""]
            val savedPassword = sharedPrefs["PASSWORD", ""]
            // The empty-string defaults mean a missing key counts as absent, so the login is
            // skipped.
            if (savedEmail.isNotEmpty() && savedPassword.isNotEmpty()) {
                Log.d(TAG, "Starting credential refresh for email: $savedEmail", priority = Constants.PRIORITY_HIGH)
                val repo = LoginRepository()
                repo.login(savedEmail, savedPassword, Utilities.getDeviceId(), object : OnCallExecuted<LoginPojo> {
                    // On success, the response is saved as credentials and the token is set on the
                    // app. ACCESS_TOKEN is written only when the token is non-null.
                    override fun onResponse(response: LoginPojo) {
                        Log.d(TAG, "Credential refresh successful", priority = Constants.PRIORITY_HIGH)
                        sharedPrefs.saveCredentials(response, "CredentialRefreshManager_OnBoot")
                        DashCamApp.getInstance()?.token = response.token
                        response.token?.let { sharedPrefs.save("ACCESS_TOKEN", it) }
                    }

                    // On failure, the stored credentials and token are left as they were.
                    override fun onError(error: String?) {
                        Log.e(TAG, "Credential refresh failed: $error")
                    }
                })
            } else {
                Log.d(TAG, "No saved credentials found, skipping refresh", priority = Constants.PRIORITY_HIGH)
            }
        } else {
            Log.e(TAG, "SharedPrefsHelper instance is null")
        }
    }
}
