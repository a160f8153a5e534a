// Stand-in for Amazon S3 (reached by model/aws/AWS3UploadDataRequest through aws-android-sdk-s3's
// AmazonS3Client.putObject): stores each put object in a folder, <folder>/<bucket>/<key>, with its
// user metadata (the x-amz-meta-* headers, names lower-cased as S3 keeps them) beside it in
// <key>.metadata. The bucket comes from the host (virtual-hosted style, <bucket>.s3.amazonaws.com)
// or from the path's first part (path style). Bodies sent aws-chunked (signed streaming payload) are decoded; the ETag is the
// content's MD5, which the SDK checks.
package com.cc1.dashcam.servers

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.io.DataInputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Properties
import javax.net.ssl.SSLContext

class S3Server(val folder: File) {
    private val server = MockWebServer()
    val port get() = server.port

    fun start(port: Int = 0): S3Server {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                try { handle(request) } catch (e: Exception) { reply(500, "InternalError", e.toString()) }

            // The SDK asks "Expect: 100-continue" before the body.
            override fun peek() = MockResponse().apply { socketPolicy = SocketPolicy.EXPECT_CONTINUE }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Speaks TLS with this context from the next connection on (made with the providers the caller runs with). */
    fun useTls(ssl: SSLContext) = server.useHttps(ssl.socketFactory, false)

    fun stop() = server.shutdown()

    /** The stored object and its user metadata, or null. */
    fun get(bucket: String, key: String): Pair<File, Map<String, String>>? {
        val file = File(folder, "$bucket/$key")
        if (!file.isFile) return null
        val meta = Properties().apply { File(file.path + ".metadata").reader().use { load(it) } }
        return file to meta.stringPropertyNames().associateWith { meta.getProperty(it) }
    }

    private fun handle(ex: RecordedRequest): MockResponse {
        val host = (ex.getHeader("Host") ?: ex.getHeader(":authority")).orEmpty().substringBefore(':')
        var path = URLDecoder.decode(ex.requestUrl!!.encodedPath.removePrefix("/").replace("+", "%2B"), "UTF-8")
        val bucket = if (host.contains(".s3.") || host.contains(".s3-")) host.substringBefore(".s3")
            else path.substringBefore('/').also { path = path.substringAfter('/', "") }
        // Only an object PUT is served, and no signature is checked; S3 also serves reads and
        // deletes, and refuses a bad signature with 403.
        if (ex.method != "PUT" || bucket.isEmpty() || path.isEmpty() || path.split('/').contains(".."))
            return reply(405, "MethodNotAllowed", "Only PUT of an object is served")
        val chunked = ex.getHeader("x-amz-content-sha256")?.startsWith("STREAMING-") == true
        val bytes = if (chunked) unchunk(ex.body.inputStream()) else ex.body.readByteArray()
        val file = File(folder, "$bucket/$path").apply { parentFile.mkdirs() }
        val meta = Properties()
        ex.headers.filter { it.first.lowercase().startsWith("x-amz-meta-") }
            .forEach { (name, value) -> meta.setProperty(name.lowercase().removePrefix("x-amz-meta-"), value) }
        File(file.path + ".metadata").writer().use { meta.store(it, null) }
        // The object appears whole, after its metadata, so a reader never sees it half stored.
        File(file.path + ".part").apply { writeBytes(bytes) }.renameTo(file)
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        return MockResponse().addHeader("ETag", "\"$md5\"")
    }

    /** aws-chunked: "<hex size>;chunk-signature=<sig>\r\n<data>\r\n" ..., ending with a size of 0. */
    private fun unchunk(input: InputStream): ByteArray {
        val data = DataInputStream(input)
        val out = java.io.ByteArrayOutputStream()
        while (true) {
            val head = StringBuilder()
            while (!head.endsWith("\r\n")) head.append(data.read().also { check(it >= 0) { "body ended early" } }.toChar())
            // Chunk signatures are skipped and no Content-MD5 is compared, where S3 would refuse a
            // mismatch.
            val size = head.toString().substringBefore(';').trim().toInt(16)
            if (size == 0) return out.toByteArray()
            out.write(ByteArray(size).also { data.readFully(it) })
            data.readFully(ByteArray(2))
        }
    }

    private fun reply(status: Int, code: String, message: String) = MockResponse().setResponseCode(status)
        .addHeader("Content-Type", "application/xml")
        .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$message</Message></Error>")
}

/** Runs the stand-in: S3Server <port> <folder> <keystore.p12> ; the key store (password changeit) holds its certificate. */
object S3ServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = S3Server(File(args[1])).start(args[0].toInt()).apply { useTls(SelfSigned.context(File(args[2]))) }
        println("S3 stand-in on https://127.0.0.1:${server.port}/, storing in ${args[1]}")
    }
}
