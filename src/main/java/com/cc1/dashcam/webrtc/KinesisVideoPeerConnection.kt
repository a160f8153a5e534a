package com.cc1.dashcam.webrtc

import com.cc1.dashcam.model.utils.Log

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

/**
 * The app's PeerConnection.Observer: logs every callback; callers override the ones they act on.
 */
open class KinesisVideoPeerConnection : PeerConnection.Observer {

    /**
     * Every callback here only logs; an override need not call super.
     */
    override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
        Log.d(TAG, "onSignalingChange(): signalingState = [$signalingState]", 1)
    }

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        Log.d(TAG, "onIceConnectionChange(): iceConnectionState = [$iceConnectionState]", 1)
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
        Log.d(TAG, "onIceGatheringChange(): iceGatheringState = [$iceGatheringState]", 1)
    }

    /**
     * Only logged here. A candidate reaches the remote peer only through an override that sends
     * it.
     */
    override fun onIceCandidate(iceCandidate: IceCandidate) {
        Log.d(TAG, "onIceCandidate(): iceCandidate = [$iceCandidate]", 1)
    }

    override fun onAddStream(mediaStream: MediaStream) {
        Log.d(TAG, "onAddStream(): mediaStream = [$mediaStream]", 1)
    }

    override fun onDataChannel(dataChannel: DataChannel) {
        // Logs the label rather than the channel object.
        Log.d(TAG, "onDataChannel(): dataChannel = [${dataChannel.label()}]", 1)
    }

    companion object {
        private const val TAG = "KVSPeerConnection"
    }
}
