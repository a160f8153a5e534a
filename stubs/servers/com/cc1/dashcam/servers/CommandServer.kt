// Stand-in for the command server (the web socket the app's TCPConnection opens at
// wss://ws.fleetcam.example:8081/id=<unit id>&version=<version>): accepts each unit, keeps its socket
// by the unit id of the URL, sends it the commands it is given and records every text the unit sends.
package com.cc1.dashcam.servers

import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

class CommandServer {
    /** One text a unit sent. */
    data class Received(val unitId: String, val text: String)

    private val server = MockWebServer()
    /** Open sockets by unit id. */
    val units = ConcurrentHashMap<String, WebSocket>()
    val received = LinkedBlockingQueue<Received>()
    val port get() = server.port

    /** Serves TLS (wss://) with the key pair of [ssl]. */
    fun useTls(ssl: SSLContext) = server.useHttps(ssl.socketFactory, false)

    fun start(port: Int = 0): CommandServer {
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val unitId = request.path.orEmpty().substringAfter("id=", "").substringBefore('&')
                if (unitId.isEmpty()) return MockResponse().setResponseCode(400)
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) { units[unitId] = webSocket }
                    override fun onMessage(webSocket: WebSocket, text: String) { received.add(Received(unitId, text)) }
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        units.remove(unitId, webSocket)
                        webSocket.close(code, null)
                    }
                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { units.remove(unitId, webSocket) }
                })
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Sends a command to the unit; false if that unit is not connected. */
    fun send(unitId: String, command: String) = units[unitId]?.send(command) ?: false

    /** Waits for the next text from the unit that matches. */
    fun next(unitId: String, seconds: Long, match: (String) -> Boolean) =
        received.next(seconds) { it.unitId == unitId && match(it.text) }?.text

    fun stop() = server.shutdown()
}

/** Takes items off the queue until one matches, for at most [seconds]; the others are dropped. */
fun <T> LinkedBlockingQueue<T>.next(seconds: Long, match: (T) -> Boolean): T? {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (System.nanoTime() < end) {
        val got = poll(100, TimeUnit.MILLISECONDS) ?: continue
        if (match(got)) return got
    }
    return null
}

/** Runs the stand-in: CommandServerMain <port> <store.p12>; stdin lines "<unit id> <command>" are sent, what units send is printed. */
object CommandServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = CommandServer().apply { useTls(SelfSigned.context(File(args[1]))) }.start(args[0].toInt())
        println("command server on wss://127.0.0.1:${server.port}/")
        Thread { while (true) server.received.take().let { println("${it.unitId} > ${it.text}") } }.apply { isDaemon = true }.start()
        generateSequence(::readLine).forEach { line -> println(if (server.send(line.substringBefore(' '), line.substringAfter(' '))) "sent" else "not connected") }
    }
}
