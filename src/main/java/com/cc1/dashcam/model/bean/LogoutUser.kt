/*
 * Immutable logout request holding an SNS ID and an active flag.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

data class LogoutUser(
        @SerializedName("atSNSId")
        val atSNSId: String? = null,
        @SerializedName("is_active")
        val isActive: Boolean = false)
