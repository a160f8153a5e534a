/*
 * Calls the Me endpoint through ProjectRepository and only logs what happens. On success, the
 * MePojo is turned into JSON for the log. Errors and auth errors run the default handlers before
 * logging.
 */
package com.cc1.dashcam.viewmodel

import android.content.Context
import com.cc1.dashcam.model.bean.MePojo
import com.cc1.dashcam.model.repository.ProjectRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.utils.Log
import com.google.gson.Gson

class ValidationViewModel(private val context: Context) {

    private val responseData = object : OnCallExecuted<MePojo> {
        override fun onResponse(response: MePojo) {
            // Gson serializes the whole response object, so every field shows up in the debug log.
            val data = Gson().toJson(response)
            Log.d(TAG, "success response from me api : $data", 1)
        }

        override fun onError(error: String) {
            super.onError(error)
            Log.e(TAG, "got error response from Me API.")
        }

        override fun onAuthError(error: String) {
            super.onAuthError(error)
            Log.e(TAG, "got auth error from Me API.")
        }
    }

    fun validateMe() {
        // A new repository is made for each call, and the shared responseData callback gets the
        // result.
        ProjectRepository().validateMe(responseData)
    }

    companion object {
        private const val TAG = "ValidationViewModel"
    }
}
