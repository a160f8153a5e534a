/*
 * Same shape as SuccessPojo: a nullable success flag, null unless parsed input sets it.
 */
package com.cc1.dashcam.model.bean

class VoidPojo {
    val success: Boolean? = null
}
