/*
 * Callback for a request to stop the camera.
 */
package com.cc1.dashcam.listeners

interface CameraHandler{
    fun onStopCamera()
}
