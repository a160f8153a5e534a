package com.cc1.dashcam.listeners

import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send

import io.reactivex.Flowable

/**
 * A Scarlet websocket interface: Send writes text frames (false when the connection is not open),
 * Receive methods expose events as Flowables.
 */
interface WebsocketService {

    @Send
    fun sendMessage(message: String): Boolean

    @Receive
    fun observeOnConnectionOpenedEvent(): Flowable<WebSocket.Event>

    @Receive
    fun observeMessage(): Flowable<String>
}
