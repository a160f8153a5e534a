/*
 * Gson-mapped moving and stationary check-in rates plus a message string; defaults stay when JSON
 * omits a field.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

class CheckinPojo {
    @SerializedName("movingCheckInRate")
    var movingCheckInRate: Long = 120000L

    @SerializedName("stationaryCheckInRate")
    var stationaryCheckInRate: Long = 7200000L

    @SerializedName("originalMessageSent")
    var originalMessageSent: String = ""
}
