package com.cc1.dashcam.model.retrofit

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.views.DashCamApp
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Each getter builds a new Retrofit with its own OkHttpClient; nothing is cached here.
 */
object RetrofitInstance {

    /**
     * Connecting may take up to 30 s and each read up to 60 s.
     */
    private fun client(withToken: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
        if (withToken) {
            // The token is read on every request, so a login or refresh takes effect at once.
            builder.addInterceptor { chain ->
                val app = DashCamApp.instance
                // If the application instance is absent, the token is empty and the request goes
                // out unchanged.
                val token: String = if (app == null) "" else
                    SharedPrefsHelper.getInstance(app)!![SharedPrefsHelper.ACCESS_TOKEN, ""]
                val request = chain.request().newBuilder()
                // An empty token adds no header at all, rather than "Bearer " with nothing after
                // it.
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
        }
        return builder.build()
    }

    private fun build(baseUrl: String, withToken: Boolean): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client(withToken))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /** Fleet server, with the saved access token. */
    fun getRetrofitInstance(): Retrofit? = build(Constants.BASE_URL, true)

    /** Fleet server without the token (login, pre-signed URLs). */
    fun getNoHeaderInstance(): Retrofit? = build(Constants.BASE_URL, false)

    /**
     * The fleet access token is never sent to Loggly.
     */
    fun getLogglyInstance(): Retrofit = build(Constants.LOGGLY_URL, false)
}
