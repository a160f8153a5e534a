/*
 * Carries atSNSId and requestSNSId for a clear-pending request; both default empty.
 */
package com.cc1.dashcam.model.bean

data class ClearPendingRequest(
    var atSNSId: String = "",
    var requestSNSId: String = ""
)
