package com.cc1.dashcam.model.bean

import android.util.Base64

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import org.webrtc.IceCandidate

/**
 * A message from the signaling service: its type, its sender and its payload, a Base64 JSON
 * object ({"type", "sdp"} for an offer or answer; {"candidate", "sdpMid", "sdpMLineIndex"} for a
 * candidate).
 */
class Event(
    private val senderClientId: String? = null,
    val messageType: String? = null,
    val messagePayload: String? = null
) {
    fun getSenderClientId(): String? = senderClientId

    /**
     * Reads the payload of the argument, not of this event.
     */
    fun parseOfferEvent(offerEvent: Event): String? = payload(offerEvent).get("sdp")?.asString

    fun parseSdpEvent(answerEvent: Event): String? = payload(answerEvent).get("sdp")?.asString

    fun parseIceCandidate(iceCandidateEvent: Event): IceCandidate? {
        val json = payload(iceCandidateEvent)
        val candidate = json.get("candidate")?.asString ?: return null
        // A missing sdpMid stays null and a missing sdpMLineIndex becomes 0. With no candidate
        // field the method returns null instead.
        return IceCandidate(json.get("sdpMid")?.asString, json.get("sdpMLineIndex")?.asInt ?: 0, candidate)
    }

    /** Decodes both the standard and the URL-safe Base64 alphabet, with or without padding. */
    private fun payload(event: Event): JsonObject {
        // Throws if messagePayload is null, if it is not Base64, or if it does not decode to a
        // JSON object.
        val base64 = event.messagePayload!!.replace('-', '+').replace('_', '/')
        return JsonParser.parseString(String(Base64.decode(base64, Base64.DEFAULT), Charsets.UTF_8)).asJsonObject
    }

    /**
     * Leaves out the payload, so logged events carry no SDP or candidate text.
     */
    override fun toString(): String = "Event(type=$messageType, sender=$senderClientId)"
}
