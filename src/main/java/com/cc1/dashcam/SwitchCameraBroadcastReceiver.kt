/*
 * Forwards a broadcast carrying a device name, plus an optional SNS id, to the SwitchCameraHandler
 * given at construction.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cc1.dashcam.listeners.SwitchCameraHandler

class SwitchCameraBroadcastReceiver : BroadcastReceiver {
    private val TAG = SwitchCameraBroadcastReceiver::class.java.name
    private var switchCameraHandler : SwitchCameraHandler? = null
    /**
     * An instance made with this constructor has a null handler, so it receives broadcasts but
     * forwards nothing.
     */
    constructor()
    constructor(switchCameraHandler : SwitchCameraHandler) : this() {
        this.switchCameraHandler = switchCameraHandler
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        // The SNS id stays empty when its extra is absent; only the device-name extra decides
        // whether the handler is called.
        var newSNSID= ""
        if (intent!!.hasExtra("SNSId")){
            newSNSID = intent.getStringExtra("SNSId")!!
        }
        if (intent.hasExtra(SwitchCameraBroadcastReceiver.DEVICE_NAME)){
            switchCameraHandler?.onSwitchCamera(intent.getStringExtra(SwitchCameraBroadcastReceiver.DEVICE_NAME),
                newSNSID)
        }
    }
    companion object{
        const val DEVICE_NAME = "deviceName"
    }

}
