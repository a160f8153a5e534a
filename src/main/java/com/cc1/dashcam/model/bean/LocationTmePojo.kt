/*
 * Immutable location sample with coordinates and a Long timestamp, each bound to a same-named JSON
 * key.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class LocationTmePojo(
        @SerializedName("latitude")
        val latitude: Double,

        @SerializedName("longitude")
        val longitude: Double,

        @SerializedName("dateTime")
        val dateTime: Long)
