package com.cc1.dashcam.support

import java.io.Closeable
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import kotlin.concurrent.thread

/**
 * Leads the app to the stand-ins through JVM settings only: the HTTP and HTTPS proxy settings name a
 * local proxy that joins each host:port the app asks for (e.g. "api.fleetcam.example:443") to the
 * local port of its stand-in, and the trust store (if given) holds the stand-ins' certificate. close() puts
 * the settings back.
 */
class StandInRoutes(private val routes: Map<String, Int>, trustStore: File? = null, password: String = "changeit") : Closeable {
    /**
     * Port 0 lets the system pick a free port.
     */
    private val proxy = ServerSocket(0)
    private val settings = listOf(
        "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
        "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"
    )
    /**
     * Read before init changes them; null marks a setting that was unset, which close() clears
     * again.
     */
    private val saved = settings.associateWith { System.getProperty(it) }

    init {
        // close() makes accept() throw, and runCatching ends the loop quietly.
        thread(isDaemon = true) { runCatching { while (true) join(proxy.accept()) } }
        val port = proxy.localPort.toString()
        // Proxy settings are always set. The trust-store settings are set only when a store is
        // given.
        settings.zip(listOf("127.0.0.1", port, "127.0.0.1", port, trustStore?.path, password, "PKCS12"))
            .forEach { (key, value) -> if (trustStore != null || key.startsWith("http")) System.setProperty(key, value!!) }
    }

    /** CONNECT host:port is tunnelled as is; a plain request (ws://, http://) goes on with its path only. */
    private fun join(client: Socket) = thread(isDaemon = true) {
        client.use {
            val input = client.getInputStream()
            val head = StringBuilder()
            // Reads one byte at a time so nothing past the blank line is taken; body bytes stay in
            // input for copyTo. End of stream before the blank line drops the connection.
            while (!head.endsWith("\r\n\r\n")) head.append(input.read().also { if (it < 0) return@thread }.toChar())
            // For example, "CONNECT api.fleetcam.example:443 HTTP/1.1".
            val (method, target, version) = head.substring(0, head.indexOf("\r\n")).split(" ")
            val upstream: Socket
            if (method == "CONNECT") {
                // A host:port with no route closes the client's connection.
                upstream = Socket("127.0.0.1", routes[target] ?: return@thread)
                // After the 200 reply, TLS bytes pass through unchanged.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            } else {
                val uri = URI(target)
                // A plain request names an absolute URI; with no port given, 80 is used.
                upstream = Socket("127.0.0.1", routes["${uri.host}:${if (uri.port < 0) 80 else uri.port}"] ?: return@thread)
                val line = "$method ${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""} $version"
                upstream.getOutputStream().write((line + head.substring(head.indexOf("\r\n"))).toByteArray())
            }
            upstream.use {
                // Replies are copied on their own thread while requests are copied here. Closing
                // upstream ends both directions.
                thread(isDaemon = true) { runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) } }
                runCatching { input.copyTo(upstream.getOutputStream()) }
            }
        }
    }

    override fun close() {
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        // Closing the listening socket ends the accept loop.
        proxy.close()
    }
}
