// Stand-in for Amazon Kinesis Video Streams' signaling channels, as the app reaches them
// (model/KinesisStreamHelper through aws-android-sdk-kinesisvideo's AWSKinesisVideoClient and the
// signaling SDK's stand-in, views/activity/KinesisStreamActivity through its signed web socket). The
// control plane (kinesisvideo.<region>.amazonaws.com) keeps channels by name with the ARN it gives
// them: DescribeSignalingChannel, CreateSignalingChannel, GetSignalingChannelEndpoint. The channels'
// endpoint (one host, HTTPS and WSS) answers GetIceServerConfig with TURN servers it makes, and opens
// the signaling web socket to the channel's master. Every request must carry a valid AWS Signature
// Version 4 (header or, for the web socket, query) made with one of the keys it is started with.
// Viewers are driven by the run: what one sends is relayed to the master as the service does, what the
// master sends to a viewer is kept in [sent].
package com.cc1.dashcam.servers

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext

class KinesisServer(
    /** access key -> secret key */
    private val keys: Map<String, String>,
    /** The host name the channel endpoints are given under; the units must reach this server by it. */
    val endpointHost: String = "m-standin.kinesisvideo.us-east-1.amazonaws.com",
    private val region: String = "us-east-1",
) {
    /** A message the master sent to a viewer. */
    data class Sent(val channelArn: String, val recipientClientId: String?, val action: String, val payload: String)

    /** Channel ARNs by name. */
    val channels = ConcurrentHashMap<String, String>()
    /** The masters' open sockets by channel ARN. */
    val masters = ConcurrentHashMap<String, WebSocket>()
    val sent = LinkedBlockingQueue<Sent>()
    private val gson = Gson()
    private val server = MockWebServer()
    val port get() = server.port

    fun start(port: Int = 0): KinesisServer {
        server.protocols = listOf(okhttp3.Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                try { handle(request) } catch (e: Exception) { error(500, "ClientLimitExceededException", e.toString()) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Speaks TLS with this context from the next connection on (made with the providers the caller runs with). */
    fun useTls(ssl: SSLContext) = server.useHttps(ssl.socketFactory, false)

    fun stop() = server.shutdown()

    /** Sends a viewer's message (SDP_OFFER, ICE_CANDIDATE) to the channel's master; false if none is connected. */
    fun sendAsViewer(channelArn: String, viewerId: String, messageType: String, payload: String) = masters[channelArn]
        ?.send(gson.toJson(mapOf("senderClientId" to viewerId, "messageType" to messageType, "messagePayload" to payload))) ?: false

    /** Waits for the next message the master sends that matches. */
    fun next(seconds: Long, match: (Sent) -> Boolean) = sent.next(seconds, match)

    private fun handle(ex: RecordedRequest): MockResponse {
        val body = ex.body.readByteArray()
        if (!signed(ex, body)) return error(403, "InvalidSignatureException", "The request signature does not match")
        if (ex.getHeader("Upgrade").equals("websocket", ignoreCase = true)) return connect(ex)
        val json = gson.fromJson(String(body), JsonObject::class.java) ?: JsonObject()
        val arn = json.get("ChannelARN")?.asString
        val name = json.get("ChannelName")?.asString
        return when (ex.requestUrl!!.encodedPath) {
            "/describeSignalingChannel" -> {
                // Type, status and version are fixed here whatever was asked at creation, while
                // the service reports each channel's own.
                val found = channels.entries.firstOrNull { it.key == name || it.value == arn } ?: return notFound()
                reply(mapOf("ChannelInfo" to mapOf("ChannelName" to found.key, "ChannelARN" to found.value,
                    "ChannelType" to "SINGLE_MASTER", "ChannelStatus" to "ACTIVE", "Version" to "1")))
            }
            "/createSignalingChannel" -> {
                if (name.isNullOrEmpty()) return error(400, "InvalidArgumentException", "ChannelName is required")
                // The account in the ARN is always the same fixed number, not the caller's account
                // as in the service.
                val created = "arn:aws:kinesisvideo:$region:111122223333:channel/$name/${System.currentTimeMillis()}"
                if (channels.putIfAbsent(name, created) != null) return error(400, "ResourceInUseException", "The channel exists")
                reply(mapOf("ChannelARN" to created))
            }
            "/getSignalingChannelEndpoint" -> {
                if (arn !in channels.values) return notFound()
                val protocols = json.getAsJsonObject("SingleMasterChannelEndpointConfiguration")?.getAsJsonArray("Protocols")
                    ?.map { it.asString } ?: listOf("WSS", "HTTPS")
                reply(mapOf("ResourceEndpointList" to protocols.map {
                    mapOf("Protocol" to it, "ResourceEndpoint" to "${it.lowercase()}://$endpointHost")
                }))
            }
            "/v1/get-ice-server-config" -> {
                if (arn !in channels.values) return notFound()
                val expires = System.currentTimeMillis() / 1000 + 300
                reply(mapOf("IceServerList" to (1..2).map {
                    mapOf("Username" to "$expires:${UUID.randomUUID()}", "Password" to UUID.randomUUID().toString(), "Ttl" to 300,
                        "Uris" to listOf("turn:$it-turn.$endpointHost:443?transport=udp", "turns:$it-turn.$endpointHost:443?transport=tcp"))
                }))
            }
            else -> error(404, "UnknownOperationException", "Not served")
        }
    }

    /** The signaling socket of the channel named in X-Amz-ChannelARN; a viewer (X-Amz-ClientId) is the run's, not a socket's. */
    private fun connect(ex: RecordedRequest): MockResponse {
        val url = ex.requestUrl!!
        val arn = url.queryParameter("X-Amz-ChannelARN")
        // Any socket that names X-Amz-ClientId is refused with 404 here, while the service
        // connects it to the channel as a viewer.
        if (arn !in channels.values || url.queryParameter("X-Amz-ClientId") != null) return notFound()
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { masters[arn!!] = webSocket }
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = gson.fromJson(text, JsonObject::class.java)
                sent.add(Sent(arn!!, message.get("recipientClientId")?.asString, message.get("action").asString,
                    message.get("messagePayload").asString))
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                masters.remove(arn!!, webSocket)
                webSocket.close(code, null)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { masters.remove(arn!!, webSocket) }
        })
    }

    /**
     * Checks the request's AWS Signature Version 4, from its Authorization header or, presigned, from its
     * X-Amz-* query (then within X-Amz-Expires): the canonical request is rebuilt from what arrived.
     */
    private fun signed(ex: RecordedRequest, body: ByteArray): Boolean {
        val url = ex.requestUrl!!
        val query = (0 until url.querySize).map { url.queryParameterName(it) to url.queryParameterValue(it).orEmpty() }
        val header = ex.getHeader("Authorization")
        val fields = header?.substringAfter(' ')?.split(',')?.associate { it.trim().substringBefore('=') to it.trim().substringAfter('=') }
            ?: query.toMap().let { mapOf("Credential" to it["X-Amz-Credential"], "SignedHeaders" to it["X-Amz-SignedHeaders"], "Signature" to it["X-Amz-Signature"]) }
        val scope = fields["Credential"]?.split('/') ?: return false
        val secret = keys[scope[0]] ?: return false
        val date = (if (header != null) ex.getHeader("X-Amz-Date") else query.toMap()["X-Amz-Date"]) ?: return false
        // Only presigned requests are checked for age here; the service also refuses a
        // header-signed request whose X-Amz-Date is more than 15 minutes off.
        if (header == null) {
            val issued = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(date).time
            if (issued + (query.toMap()["X-Amz-Expires"]?.toLongOrNull() ?: 0) * 1000 < System.currentTimeMillis()) return false
        }
        val signedHeaders = fields["SignedHeaders"]?.split(';') ?: return false
        val canonical = listOf(ex.method, url.encodedPath,
            query.filter { it.first != "X-Amz-Signature" }.map { encode(it.first) to encode(it.second) }
                .sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { "${it.first}=${it.second}" },
            signedHeaders.joinToString("") { "$it:${ex.getHeader(it)?.trim()?.replace(Regex(" +"), " ")}\n" },
            signedHeaders.joinToString(";"), hex(sha256(body))).joinToString("\n")
        val toSign = "AWS4-HMAC-SHA256\n$date\n${scope.drop(1).joinToString("/")}\n${hex(sha256(canonical.toByteArray()))}"
        // The region and service in the credential scope are not compared with this endpoint's, as
        // the service does.
        val key = scope.drop(1).fold("AWS4$secret".toByteArray()) { key, part -> hmac(key, part) }
        return hex(hmac(key, toSign)) == fields["Signature"]
    }

    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun hmac(key: ByteArray, text: String) = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(key, "HmacSHA256"))
        doFinal(text.toByteArray())
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun notFound() = error(404, "ResourceNotFoundException", "The requested channel is not found or not active.")

    private fun reply(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(status: Int, type: String, message: String) = MockResponse().setResponseCode(status)
        .setHeader("x-amzn-ErrorType", type).setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(mapOf("__type" to type, "message" to message)))
}

/**
 * Runs the stand-in: KinesisServerMain <port> <keystore.p12> <access key:secret key>... ; the key store
 * (password changeit) names kinesisvideo.<region>.amazonaws.com and the endpoint host. stdin lines
 * "<channel ARN> <viewer id> <message type> <Base64 payload>" are sent to that channel's master; what
 * masters send is printed.
 */
object KinesisServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = KinesisServer(args.drop(2).associate { it.substringBefore(':') to it.substringAfter(':') })
        server.useTls(SelfSigned.context(File(args[1])))
        server.start(args[0].toInt())
        println("Kinesis Video stand-in on https://127.0.0.1:${server.port}/, channel endpoints at ${server.endpointHost}")
        Thread { while (true) server.sent.take().let { println("${it.channelArn} > ${it.recipientClientId} ${it.action} ${it.payload}") } }
            .apply { isDaemon = true }.start()
        generateSequence(::readLine).map { it.split(' ', limit = 4) }.filter { it.size == 4 }
            .forEach { println(if (server.sendAsViewer(it[0], it[1], it[2], it[3])) "sent" else "no master") }
    }
}
