package com.cc1.dashcam.webrtc

import com.cc1.dashcam.model.utils.Log

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * The app's SdpObserver: logs every outcome; callers override the ones they act on.
 */
open class KinesisVideoSdpObserver : SdpObserver {

    /**
     * Only logs. Setting the description on the connection is left to an override.
     */
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        Log.d(TAG, "onCreateSuccess(): SDP type = [${sessionDescription.type}]", 1)
    }

    override fun onSetSuccess() {
        Log.d(TAG, "onSetSuccess(): SDP set", 1)
    }

    /**
     * Failures are logged at error level and go no further unless overridden.
     */
    override fun onCreateFailure(error: String) {
        Log.e(TAG, "onCreateFailure(): $error")
    }

    override fun onSetFailure(error: String) {
        Log.e(TAG, "onSetFailure(): $error")
    }

    companion object {
        private const val TAG = "KinesisVideoSdpObserver"
    }
}
