package com.cc1.dashcam.model.retrofit

import com.cc1.dashcam.model.bean.LatestApk
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.bean.MePojo
import com.cc1.dashcam.model.bean.PreSignedUrl
import com.cc1.dashcam.model.bean.VoidPojo
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Endpoints of the fleet server (base Constants.BASE_URL) and of Loggly (Constants.LOGGLY_URL).
 */
interface RestClient {

    @FormUrlEncoded
    @POST("api/dashcam/login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("deviceId") deviceId: String?
    ): Call<LoginPojo>

    /** Sends the unit's Firebase token, so push messages reach it. */
    @FormUrlEncoded
    @POST("api/dashcam/token")
    fun updateToken(@Field("token") token: String): Call<VoidPojo>

    /** Checks the saved access token and returns the signed-in account. */
    @GET("api/dashcam/me")
    fun me(): Call<MePojo>

    /** AWS keys of the unit, encrypted as Utilities.decryptLive reads them. */
    @GET("api/dashcam/aws/{id}")
    suspend fun getAwsSecrets(@Path("id") id: String?): ResponseBody

    /** Latest uploaded APK for the device type ("6" new T10, "1" others). */
    @GET("api/dashcam/apk/latest")
    fun getLatestUploadAPK(@Query("type") type: String): Call<LatestApk>?

    @GET("api/dashcam/apk/url")
    fun getApkUrlByVersion(@Query("version") version: String, @Query("type") type: String): Call<PreSignedUrl>?

    @Streaming
    @GET("api/dashcam/apk/download")
    fun downloadApk(@Query("version") version: String): Call<ResponseBody>

    /** Downloads from a full (pre-signed) URL. */
    @Streaming
    @GET
    fun downloadApkWithUrl(@Url url: String): Call<ResponseBody>

    /** Loggly bulk endpoint: one event per line. */
    @POST("bulk/{token}/tag/{tag}/")
    fun sendBulkLogs(
        @Path("token") token: String,
        @Path("tag") tag: String,
        @Body lines: RequestBody
    ): Call<ResponseBody>
}
