package com.cc1.dashcam.model.retrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a call asynchronously and hands the outcome to the listener: a body to onResponse, 401/403
 * to onAuthError, any other failure to onError.
 */
class RestCall<T> {

    /**
     * Retrofit built without its own callback executor calls back on the Android main thread, so
     * the listener runs there.
     */
    fun executeCall(listener: OnCallExecuted<T>, call: Call<T>) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                when {
                    // A successful call with no body, e.g. a 204, is not passed to onResponse. It
                    // falls to onError as "204 No Content".
                    response.isSuccessful && body != null -> listener.onResponse(body)
                    response.code() == 401 || response.code() == 403 -> listener.onAuthError(errorText(response))
                    else -> listener.onError(errorText(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A throwable without a message is reported by its toString, so the text is never
                // null.
                listener.onError(t.message ?: t.toString())
            }
        })
    }

    private fun errorText(response: Response<T>): String {
        val body = try {
            // Reading the error body can throw on I/O. The text then falls back to the status
            // line.
            response.errorBody()?.string()
        } catch (e: Exception) {
            null
        }
        // An error status with an empty body, e.g. a bare 500, gives "500 Internal Server Error":
        // the code and the reason phrase.
        return if (body.isNullOrEmpty()) "${response.code()} ${response.message()}" else body
    }
}
