/*
 * Holds one websocket link to a server and passes its traffic to an OnMessageReceived listener.
 * initConnection builds a Scarlet service over OkHttp with linear backoff and ties it to
 * lifecycleRegistry. Moving that registry to Started lets Scarlet open the socket, and
 * observerData then subscribes to the event stream. Each event updates isConnected and may call
 * the listener: text and byte messages become strings for messageReceived, while opening and
 * closing call onConnected and onClosed. sendMessage needs initConnection to have run first,
 * because it dereferences websocketService with !!.
 */
package com.cc1.dashcam.model

import android.content.Context

import com.cc1.dashcam.listeners.WebsocketService
import com.cc1.dashcam.model.utils.Log
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.Message
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.retry.LinearBackoffStrategy
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class TCPConnection(val context: Context, var mMessageListener: OnMessageReceived) {
    private val TAG = TCPConnection::class.java.simpleName
    private val SERVER_PORT = "8081"
    private var websocketService: WebsocketService? = null
    /**
     * A random value from 0 to 100000000 inclusive, fixed per instance and written into log lines
     * to tell connections apart.
     */
    val id = (0..100000000).random()
    private val SERVER_IP = "ws.fleetcam.example"
    /**
     * Scarlet connects only once this registry reports Started, which initConnection sends after
     * the service is built.
     */
    val lifecycleRegistry = LifecycleRegistry(0L)
    var isConnected = false
    fun initConnection(deviceId: String?){
        // Delays between reconnect attempts grow linearly from a base of 1000 ms.
        var strategy = LinearBackoffStrategy(1000)
        var okHttpClient = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        // A null deviceId is written into the URL as the text null, because that is how a Kotlin
        // string template renders null.
        val url = "wss://$SERVER_IP:$SERVER_PORT/id=$deviceId&version=6.1.6"

        Log.d(TAG,"initConnection webSocket, url: $url", 5)
        websocketService = Scarlet.Builder()
            .webSocketFactory(okHttpClient.newWebSocketFactory(url))
            .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
            .backoffStrategy(strategy)
            .lifecycle(lifecycleRegistry)
            .build().create()
        // This must follow build(), so that the registry drives the service just created; this
        // state change is what opens the socket.
        lifecycleRegistry.onNext(Lifecycle.State.Started)
        observerData()
    }

    private fun observerData(){
        websocketService!!.observeOnConnectionOpenedEvent().subscribe(object: Consumer<WebSocket.Event> {
            override fun accept(t: WebSocket.Event?) {
                when(t){
                    is WebSocket.Event.OnMessageReceived -> {
                        // Bytes are decoded with the platform default charset. Any other message
                        // type turns into an empty string, so messageReceived runs for every
                        // message event.
                        val msg = when(t.message){
                            is Message.Text -> {
                                val data = (t.message as Message.Text).value.toString()
                                Log.d(TAG,"Text Message Received. Id: $id with value: $data", 5)
                                data
                            }is Message.Bytes -> {
                                val data = String((t.message as Message.Bytes).value)
                                Log.d(TAG,"Bytes Message Received with value: $data", 5)
                                data
                            }else -> {
                                Log.e(TAG,"Error. Received: ${t.message}")
                                ""
                            }
                        }
                        mMessageListener.messageReceived(msg)
                    }is WebSocket.Event.OnConnectionOpened<*> -> {
                        Log.d(TAG,"Connection opened, id: $id", 5)
                        isConnected = true
                        mMessageListener.onConnected()
                    }is WebSocket.Event.OnConnectionClosed ->{
                        isConnected = false
                        Log.d(TAG,"Connection closed, id: $id", 5)
                        mMessageListener.onClosed()
                    }is WebSocket.Event.OnConnectionClosing ->{
                        isConnected = false
                        Log.d(TAG,"Connection closing, id: $id", 5)
                    }is WebSocket.Event.OnConnectionFailed -> {
                        isConnected = false
                        Log.d(TAG,"Connection failed, id: $id", 5)
                    }else ->{
                        Log.d(TAG,"$t", 1)
                    }
                }
            }
        })
    }

    fun sendMessage(message: String): Boolean{
        // An empty message is not sent and yields false; otherwise the result is the Boolean
        // returned by the service's sendMessage.
        if(message.isNotEmpty()){
            return websocketService!!.sendMessage(message)
        }
        return false
    }

    /**
     * onConnected and onClosed have empty default bodies, so an implementer only has to supply
     * messageReceived.
     */
    interface OnMessageReceived {
        fun messageReceived(message: String?)
        fun onConnected(){}
        fun onClosed(){}
    }
}
