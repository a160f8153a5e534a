/*
 * Fetches the S3 access and secret keys for this device's master id from the backend and returns
 * them decrypted. fetchAwsSecrets runs on the IO dispatcher and parses the response body as JSON
 * into an AwsPojo. It then replaces both keys with Utilities.decryptLive output keyed by the
 * dashless master id. A null body, a missing client or any exception, including a missing master
 * id, yields null.
 */
package com.cc1.dashcam.model.aws

import android.content.Context

import com.cc1.dashcam.model.bean.AwsPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.model.utils.Utilities
import com.cc1.dashcam.views.DashCamApp
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

class AwsViewModel(private val context: Context) {

    private val TAG = AwsViewModel::class.java.name
    /**
     * Read once at construction, so a master id saved later is not seen by this instance.
     */
    val id: String? = SharedPrefsHelper.getInstance(context)?.get("MASTER_ID") as String?
    private val restClient = DashCamApp.instance?.restClient


    suspend fun fetchAwsSecrets(): AwsPojo? {
        return withContext(Dispatchers.IO) {
            try {
                // The request sends the id as stored, while decryption uses it without dashes, so
                // "ab-12" becomes "ab12".
                val masterId: String = id!!.replace("-", "")
                val fetchResponse: ResponseBody? = restClient?.getAwsSecrets(id)
                val apiResponse = fetchResponse?.string()
                if (apiResponse != null) {
                    Log.d(TAG, "Got AWS secrets from response", 5)
                    val gson = Gson()
                    val awsPojo: AwsPojo = gson.fromJson(apiResponse, AwsPojo::class.java)
                    Log.d(TAG, "A key and S key received", 5)
                    awsPojo.accessKey = Utilities.decryptLive(awsPojo.accessKey.toString(), masterId)
                    awsPojo.secretKey = Utilities.decryptLive(awsPojo.secretKey.toString(), masterId)
                    return@withContext awsPojo
                }
            } catch (e: Exception) {
                Log.d(TAG, "Got AWS secrets error response : ${e.message}", 5)
            }
            return@withContext null
        }
    }
}
