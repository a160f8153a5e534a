package com.cc1.dashcam.model.bean

import android.util.Base64

import com.google.gson.JsonObject

import org.webrtc.SessionDescription

/**
 * A message to the signaling service; the payload is Base64 JSON, encoded as the candidate
 * messages are (URL-safe, no padding, no line breaks).
 */
class Message(
    val action: String,
    val recipientClientId: String?,
    val senderClientId: String,
    val messagePayload: String
) {
    /**
     * Absent ids are sent as empty strings. The one exception is a master's answer, which passes
     * recipientClientId through even when it is null.
     */
    companion object {
        /** A viewer's offer goes to the channel's master, so it names no recipient. */
        fun createOfferMessage(sessionDescription: SessionDescription, clientId: String?): Message =
            Message("SDP_OFFER", "", clientId ?: "", encode("offer", sessionDescription))

        /** The master answers the viewer that sent the offer and, as for candidates, sends no id. */
        fun createAnswerMessage(sessionDescription: SessionDescription, master: Boolean, recipientClientId: String?): Message =
            Message("SDP_ANSWER", if (master) recipientClientId else "", "", encode("answer", sessionDescription))

        /**
         * Example: type offer with sdp "v=0" builds {"type":"offer","sdp":"v=0"}. That is then
         * Base64 text using - and _ with no trailing = and no line breaks.
         */
        private fun encode(type: String, sessionDescription: SessionDescription): String {
            val json = JsonObject()
            json.addProperty("type", type)
            json.addProperty("sdp", sessionDescription.description)
            // Base64 output is plain ASCII, so reading it back as UTF-8 loses nothing.
            return String(
                Base64.encode(
                    json.toString().toByteArray(Charsets.UTF_8),
                    Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                ),
                Charsets.UTF_8
            )
        }
    }
}
