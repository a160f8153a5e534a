/*
 * Runs the login screen's flow. The view pushes the username and password into LiveData, and
 * verifyLoginCredentials checks them and calls the repository's login with this object as the
 * callback. On success, onResponse publishes the LoginPojo, stores the access token and
 * credentials in shared preferences, and then sends the Firebase messaging token through
 * updateToken, fetching that token first if none is cached. The tokenData callback ends the
 * progress state and publishes success. Failures call removeCredentials and post to error or clear
 * the progress flag.
 */
package com.cc1.dashcam.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.VoidPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.ILoginRepository
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.views.DashCamApp
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import java.util.regex.Pattern

class LoginViewModel(application: Application) :
    AndroidViewModel(application),
    OnCallExecuted<LoginPojo> {

    private val TAG: String = LoginViewModel::class.java.name
    /**
     * The login call sets this to true; onError, a failed token fetch and both tokenData outcomes
     * set it back to false.
     */
    val progressDialog: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * This stays null until verifyLoginCredentials runs, so getFirebaseToken only caches the token
     * before a login has started.
     */
    private var loginRepository: ILoginRepository? = null

    private val mUsernameLiveData: MutableLiveData<String> = MutableLiveData()
    private val mPasswordLiveData: MutableLiveData<String> = MutableLiveData()
    val usernameError: MutableLiveData<String> = MutableLiveData()
    val passwordError: MutableLiveData<String> = MutableLiveData()
    val error: MutableLiveData<String> = MutableLiveData()
    private var mLoginObservable: MutableLiveData<LoginPojo>? = null
    private var mSuccessObservable: MutableLiveData<VoidPojo>? = null
    private val EMAIL_PATTERN: Pattern = Pattern.compile(
        "[a-zA-Z0-9._-]+@[a-z]+\\.[a-z]+"
    )
    /**
     * This caches the last fetched Firebase token so onResponse can skip a second fetch.
     */
    private val mToken: MutableLiveData<String> = MutableLiveData()

    val observable: LiveData<LoginPojo>
        get() {
            // Both getters create their MediatorLiveData on first read, and results are posted
            // with ?., so a result that arrives before the view reads the getter is dropped.
            if (mLoginObservable == null) {
                mLoginObservable = MediatorLiveData()
            }
            return this.mLoginObservable!!
        }
    val successObservable: LiveData<VoidPojo>
        get() {
            if (mSuccessObservable == null) {
                mSuccessObservable = MediatorLiveData()
            }
            return this.mSuccessObservable!!
        }

    fun getFirebaseToken(callApi: Boolean) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(object : OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {
                if (!task.isSuccessful) {
                    // A failed fetch always clears credentials, but only a login-driven fetch
                    // (callApi true) ends the progress state and shows an error.
                    SharedPrefsHelper.getInstance(DashCamApp.instance!!)?.removeCredentials("LoginViewModel_FirebaseTokenFailed")
                    if (callApi) {
                        progressDialog.postValue(false)
                        error.postValue("Could not get the Firebase token")
                    }
                    return
                }

                mToken.value = task.result
                Log.d(TAG, "firebase token : " + mToken.value, 5)
                // This sends the token only when a login is under way; otherwise it is just cached
                // in mToken.
                if (callApi && loginRepository != null) {
                    loginRepository?.updateToken(mToken.value?:"", tokenData)
                }
            }
        })
    }

    fun getUsername(username: String) {
        mUsernameLiveData.value = username
    }

    fun getPassword(password: String) {
        mPasswordLiveData.value = password
    }

    fun checkSavedCredentials() {
        val username = with(SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!) {
            this.get("EMAIL_ID", "")
        }

        val password = with(SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!) {
            this.get("PASSWORD", "")
        }

        // Both stored values must be non-empty, so a half-saved pair leaves the fields untouched.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            mUsernameLiveData.value = username
            mPasswordLiveData.value = password
        }
    }

    fun verifyLoginCredentials() {
        val username: String? = mUsernameLiveData.value
        val password: String? = mPasswordLiveData.value
        // The checks run in order and stop at the first failure, so each call posts at most one
        // error message.
        if (username.isNullOrEmpty()) {
            usernameError.postValue("Please enter username")
            return
        }
        if (!isValidEmail(username)) {
            usernameError.postValue("Please enter valid email")
            return
        }

        if (password.isNullOrEmpty()) {
            passwordError.postValue("Please enter password")
            return
        }

        // call api
        progressDialog.postValue(true)
        // A new repository is made for each attempt, and its non-null value later lets the token
        // update run.
        loginRepository = LoginRepository()
        loginRepository?.login(
            username,
            password,
            Utilities.getDeviceId(),
            this
        )
    }

    private fun isValidEmail(target: CharSequence): Boolean {
        val matcher = EMAIL_PATTERN.matcher(target)
        return matcher.matches()
    }

    override fun onResponse(response: LoginPojo) {
        try {
            Log.d(TAG, "login response received", 5)
            mLoginObservable?.postValue(response)

            DashCamApp.instance?.token = response.token
            // A null token throws here, and the catch below only logs it, so the saves and the
            // token update are skipped.
            SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.save("ACCESS_TOKEN", response.token!!)
            SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.save("EMAIL_ID", mUsernameLiveData.value.toString())
            SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.save("PASSWORD", mPasswordLiveData.value.toString())

            // update the firebase token if it is already available, otherwise fetch it first
            if (loginRepository == null || mToken.value == null) {
                getFirebaseToken(true)
            } else {
                loginRepository?.updateToken(mToken.value!!, tokenData)
            }
        } catch (exception: Exception) {
            Log.e(TAG, "exception on onResponse: " + exception.message)
        }
    }

    override fun onError(error: String) {
        super.onError(error)
        Log.e(TAG, "error on login api response : $error")

        // Credentials are removed first, then the entered username and password are written back,
        // so checkSavedCredentials can refill the fields.
        SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.removeCredentials("LoginViewModel_LoginApiFailed")
        SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.save("EMAIL_ID", mUsernameLiveData.value.toString())
        SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.save("PASSWORD", mPasswordLiveData.value.toString())

        progressDialog.postValue(false)
        this.error.postValue(error)
    }

    /**
     * This is shared by both token-update paths and completes the login that
     * verifyLoginCredentials started.
     */
    private val tokenData = object : OnCallExecuted<VoidPojo> {
        override fun onResponse(response: VoidPojo) {
            Log.d(TAG, "success update token api response", 5)
            progressDialog.postValue(false)
            mSuccessObservable?.postValue(response)
        }

        override fun onError(error: String) {
            super.onError(error)
            Log.e(TAG, "error on update token api : $error")
            progressDialog.postValue(false)
            SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.removeCredentials("LoginViewModel_UpdateTokenApiFailed")
        }
    }
}
