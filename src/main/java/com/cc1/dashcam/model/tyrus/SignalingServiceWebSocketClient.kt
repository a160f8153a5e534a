package com.cc1.dashcam.model.tyrus

import com.cc1.dashcam.listeners.SignalingListener
import com.cc1.dashcam.model.bean.Event
import com.cc1.dashcam.model.bean.Message
import com.cc1.dashcam.model.utils.Log
import com.google.gson.Gson

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The signaling web socket of a Kinesis Video channel, opened on the signed wss URL. Offers,
 * answers and candidates are sent as JSON; the messages that arrive are handed to the listener on
 * the executor's threads.
 */
class SignalingServiceWebSocketClient(
    uri: String,
    private val signalingListener: SignalingListener,
    private val executorService: ExecutorService
) : WebSocketListener() {
    private val TAG = "SignalingClient"
    private val gson = Gson()
    /**
     * Released by onOpen or onFailure, so the constructor's wait ends as soon as the handshake
     * settles.
     */
    private val opened = CountDownLatch(1)
    /**
     * Written on OkHttp's threads and read by callers, hence volatile.
     */
    @Volatile
    var isOpen = false
        private set
    private val webSocket: WebSocket

    init {
        // newWebSocket returns at once. The handshake runs on OkHttp's threads and ends in onOpen
        // or onFailure.
        webSocket = OkHttpClient().newWebSocket(Request.Builder().url(uri).build(), this)
        // The caller checks isOpen right after construction, so the handshake is waited for here.
        opened.await(10, TimeUnit.SECONDS)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Log.d(TAG, "Signaling web socket open", 1)
        isOpen = true
        // Must come after isOpen is set, so the constructor sees true once it wakes.
        opened.countDown()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // The service also sends empty messages, which carry no event.
        val event = gson.fromJson(text, Event::class.java) ?: return
        // Listener calls run on the executor, never on OkHttp's reader thread.
        executorService.execute {
            // Any other message type is dropped without a call.
            when (event.messageType) {
                "SDP_OFFER" -> signalingListener.onSdpOffer(event)
                "SDP_ANSWER" -> signalingListener.onSdpAnswer(event)
                "ICE_CANDIDATE" -> signalingListener.onIceCandidate(event)
                "STATUS_RESPONSE" -> signalingListener.onError(event)
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        isOpen = false
        // Answers the server's close with the same code, completing the close handshake.
        webSocket.close(code, null)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        isOpen = false
        // A failed handshake also releases the constructor, which then finds isOpen false instead
        // of waiting the full 10 s.
        opened.countDown()
        // After disconnect the executor is shut down and a late failure is not reported.
        if (!executorService.isShutdown) {
            // A throwable that is not an Exception, e.g. an Error, is wrapped so the listener
            // always receives an Exception.
            executorService.execute { signalingListener.onException(t as? Exception ?: Exception(t)) }
        }
    }

    fun sendSdpOffer(message: Message) = send(message)

    fun sendSdpAnswer(message: Message) = send(message)

    fun sendIceCandidate(message: Message) = send(message)

    private fun send(message: Message) {
        Log.d(TAG, "Sending ${message.action} to ${message.recipientClientId}", 1)
        webSocket.send(gson.toJson(message))
    }

    fun disconnect() {
        isOpen = false
        // 1000 is the normal-closure code.
        webSocket.close(1000, null)
        executorService.shutdown()
    }
}
