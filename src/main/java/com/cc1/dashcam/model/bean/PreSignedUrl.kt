/*
 * Wraps one nullable URL string, which stays null unless passed in.
 */
package com.cc1.dashcam.model.bean

data class PreSignedUrl(val preSignedUrl: String? = null)
