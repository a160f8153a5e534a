/*
 * Static helpers for the app: device identifiers, a snackbar, a signature check, AES decryption of
 * Base64 text, and fetching the Firebase Messaging token to send it to the backend.
 * getInternalDeviceId prefers a stored MASTER_ID and falls back to the IMEI from getDeviceId.
 * getFirebaseToken is asynchronous, and the shared updateTokenCallback only logs the backend's
 * answer.
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import com.cc1.dashcam.model.bean.VoidPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.views.DashCamApp
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Utilities {

    private val TAG = Utilities::class.java.name

    /**
     * checking for the empty string
     * */
    fun isEmpty(string: String): Boolean {
        // Only the exact empty string gives true; " " gives false.
        return string == ""
    }

    /**
     * get Device Imei Number
     * */
    fun getDeviceId(): String {
        // The !! throws if the application instance is null. Reading imei needs phone-state
        // permission and may throw a SecurityException. It is read twice, once for the log and
        // once for the result.
        val telephonyManager: TelephonyManager =
            DashCamApp.getInstance()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        Log.d(Utilities.TAG, "IMEI number is: " + telephonyManager.imei, 1)
        return telephonyManager.imei
    }

    /**
     * On screen popup message box
     * */
    fun showSnackbar(view: View, message: String) {
        // 5000 is a custom duration in milliseconds, used in place of a LENGTH_ constant.
        Snackbar.make(view, message, 5000).show()
    }

    /**
     * check for the package manager is a system app or a non-system
     * */
    fun checkIsSystemApp(packageManager: PackageManager) {
        // Compares this package's signing certificate with the platform package's. A match means
        // it was signed with the platform key. The result is only logged, never returned.
        if (packageManager.checkSignatures(
                "android",
                "com.cc1.dashcam"
            ) == PackageManager.SIGNATURE_MATCH
        ) {
            Log.d("checkIsSystemApp", "This is a System app", 5)
        } else {
            Log.d("checkIsSystemApp", "This is a Non-System app", 5)
        }
    }

    /**************************************DBapp Utility**********************************/

    /**
     * Returns the stored master id, or the device IMEI if none is stored
     */
    @JvmStatic
    fun getInternalDeviceId(context: Context): String {
        // has() is checked first, so the empty default of get() is used only if the key disappears
        // between the two calls. Both !! throw if the helper is null.
        return if (SharedPrefsHelper.getInstance(context)!!.has("MASTER_ID"))
            SharedPrefsHelper.getInstance(context)!!.get("MASTER_ID", "")
        else
            getDeviceId()
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The key string's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes, or init
     * throws InvalidKeyException. The IV is a fixed constant, so equal plaintexts under one key
     * decrypt from equal ciphertexts.
     */
    fun decryptLive(encrypted: String?, key: String): String {
        val iv = "8A808#8W808$8S80".toByteArray(Charsets.UTF_8)
        val encKey: Key = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(Cipher.DECRYPT_MODE, encKey, IvParameterSpec(iv))


        // The input must be Base64 of the ciphertext. A wrong key or corrupt data surfaces from
        // doFinal as BadPaddingException, and the plaintext is read as UTF-8.
        val decBytes = Base64.decode(encrypted, Base64.DEFAULT)
        val decValue: ByteArray = cipher.doFinal(decBytes)
        return String(decValue, StandardCharsets.UTF_8)
    }

    /**
     * Callback for the update token api call
     * */
    private val updateTokenCallback = object : OnCallExecuted<VoidPojo> {
        // Auth errors go to the interface default only, with nothing logged here.
        override fun onAuthError(response: String?) {
            super.onAuthError(response)

        }


        // The body carries no data, so success is only logged.
        override fun onResponse(response: VoidPojo) {
            Log.d(TAG, "success update token api response", 5)
        }

        override fun onError(error: String?) {
            super.onError(error)
            Log.e(TAG, "error on update token api : " + error)
        }
    }

    /**
     * get firebase token
     * @param onSuccess - success handler,
     * @param onFailure - error handler
     * */
    fun getFirebaseToken(
        repo: LoginRepository?,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Exception?) -> Unit)? = null
    ): Unit {
        // Get the FCM token
        FirebaseMessaging.getInstance().token.addOnCompleteListener(object :
            OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {
                // On failure, onFailure gets the task's exception, which may be null, and no token
                // update is sent.
                if (!task.isSuccessful) {
                    Log.e(TAG, "Failed to fetch FCM token ${task.exception}")
                    onFailure?.invoke(task.exception)
                    return
                }

                // Get the FCM token
                val token = task.result
                Log.d(TAG, "FCM token received", 5)

                // onSuccess runs before updateToken and only means a token was obtained, not that
                // the backend accepted it. With a null repo the token is fetched but never sent.
                onSuccess?.invoke()

                // UPDATE FIREBASE TOKEN
                repo?.updateToken(token!!, updateTokenCallback)

            }
        })

    }
}
