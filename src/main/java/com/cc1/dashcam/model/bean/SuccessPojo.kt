/*
 * Response holder with one nullable success flag, null unless parsed JSON sets it.
 */
package com.cc1.dashcam.model.bean

class SuccessPojo {
    val success: Boolean? = null
}
