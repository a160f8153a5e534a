/*
 * Callback that receives a device name and an SNS id when switching camera.
 */
package com.cc1.dashcam.listeners

interface SwitchCameraHandler {
    fun onSwitchCamera(deviceName: String?, newSNSId: String)
}
