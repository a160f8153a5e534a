/*
 * Converts a list of strings to JSON, stores it as a string preference under a key, and parses it
 * back on read.
 */
package com.cc1.dashcam.model.preferences

import com.cc1.dashcam.views.DashCamApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.JvmStatic

object ObjectSerializer {
    private val TAG = ObjectSerializer::class.java.name

    @JvmStatic
    fun serialize(list: List<String>?, key: String?) {
        val json = Gson().toJson(list)
        // Passing the JSON string sends save down its String branch.
        SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.save(key, json)
    }

    fun deserialize(key: String?): List<String> {
        try {
            return Gson().fromJson(
                    SharedPrefsHelper.getInstance(DashCamApp.instance!!)!!.get<String>(key),
                    object : TypeToken<List<String>>() {}.type
            )
        } catch (e: Exception) {
            System.out.print(e.message)
        }
        // Reached only after an exception, so the caller gets an empty list.
        return ArrayList()
    }
}
