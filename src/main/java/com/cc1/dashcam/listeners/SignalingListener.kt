/*
 * Callbacks for SDP offers and answers, ICE candidates, error events and exceptions.
 */
package com.cc1.dashcam.listeners

import com.cc1.dashcam.model.bean.Event

interface SignalingListener {
    fun onSdpOffer(event: Event?)
    fun onSdpAnswer(event: Event?)
    fun onIceCandidate(event: Event?)
    fun onError(event: Event?)
    fun onException(e: Exception?)
}
