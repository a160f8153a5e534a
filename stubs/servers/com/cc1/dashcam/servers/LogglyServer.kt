// Stand-in for Loggly's bulk endpoint (https://logs-01.loggly.com/bulk/<token>/tag/<tag>/, reached by
// model/Loggly through RestClient.sendBulkLogs): takes each POSTed body as one event a line and keeps
// every upload with the token and tag of its path, its lines and the status it was answered with. The
// status is the one the run set last (200 at the start), so that a refusal can be driven.
package com.cc1.dashcam.servers

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.SSLContext

class LogglyServer {
    /** One bulk request: its event lines, and the status it got. */
    data class Upload(val token: String, val tag: String, val lines: List<String>, val status: Int)

    private val server = MockWebServer()
    val uploads = LinkedBlockingQueue<Upload>()
    /** The status the next requests are answered with. */
    @Volatile
    var status = 200
    val port get() = server.port

    fun start(port: Int = 0): LogglyServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val parts = request.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
                if (request.method != "POST" || parts.size != 4 || parts[0] != "bulk" || parts[2] != "tag")
                    return MockResponse().setResponseCode(404)
                val answer = status
                // Blank lines are dropped and no size limit applies here; Loggly caps a bulk
                // request at 5 MB.
                uploads.add(Upload(parts[1], parts[3], request.body.readUtf8().lines().filter { it.isNotBlank() }, answer))
                return MockResponse().setResponseCode(answer).setBody(if (answer == 200) "{\"response\" : \"ok\"}" else "")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Speaks TLS with this context from the next connection on (made with the providers the caller runs with). */
    fun useTls(ssl: SSLContext) = server.useHttps(ssl.socketFactory, false)

    fun stop() = server.shutdown()
}

/** Runs the stand-in: LogglyServerMain <port> <store.p12> [status]; prints each line it receives. */
object LogglyServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = LogglyServer().apply { useTls(SelfSigned.context(File(args[1]))) }.start(args[0].toInt())
        args.getOrNull(2)?.let { server.status = it.toInt() }
        println("Loggly stand-in on https://127.0.0.1:${server.port}/, answering ${server.status}")
        while (true) server.uploads.take().let { up -> up.lines.forEach { println("${up.token}/${up.tag} ${up.status} > $it") } }
    }
}
