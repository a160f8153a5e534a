// Stand-in for the fleet REST server (Constants.BASE_URL, called through model/retrofit/RestClient):
// signs in the accounts it is started with, hands out access tokens, keeps a record per unit (its
// master id, its Firebase token), serves the unit's AWS keys encrypted as Utilities.decryptLive reads
// them, and APK files from a folder (<folder>/<type>/<version>.apk), directly or by pre-signed URL.
package com.cc1.dashcam.servers

import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext

class FleetServer(
    /** email -> password */
    private val accounts: Map<String, String>,
    private val apkFolder: File,
    private val awsAccessKey: String,
    private val awsSecretKey: String,
    private val awsBucket: String,
    /** The address the units know the server by; pre-signed URLs point there. */
    private val publicUrl: String = "https://api.fleetcam.example/",
) {
    class UnitRecord(val masterId: String, val email: String, val deviceId: String?) {
        @Volatile var firebaseToken: String? = null
    }

    /** Units by master id, as they signed in. */
    val units = ConcurrentHashMap<String, UnitRecord>()
    private val tokens = ConcurrentHashMap<String, UnitRecord>()
    private val signingKey = UUID.randomUUID().toString().toByteArray()
    private val gson = Gson()
    private val server = MockWebServer()
    val port get() = server.port

    fun start(port: Int = 0): FleetServer {
        server.protocols = listOf(okhttp3.Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                try { handle(request) } catch (e: Exception) { reply(500, mapOf("message" to e.toString())) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Speaks TLS with this context from the next connection on (made with the providers the caller runs with). */
    fun useTls(ssl: SSLContext) = server.useHttps(ssl.socketFactory, false)

    fun stop() = server.shutdown()

    private fun handle(ex: RecordedRequest): MockResponse {
        val path = ex.requestUrl!!.encodedPath
        val query = form(ex.requestUrl!!.encodedQuery)
        if (path.startsWith("/files/")) return presigned(path.removePrefix("/files/"), query)
        if (ex.method == "POST" && path == "/api/dashcam/login") {
            val body = form(ex.body.readUtf8())
            val email = body["email"]
            if (email == null || accounts[email] != body["password"])
                return reply(401, mapOf("message" to "Invalid email or password"))
            val deviceId = body["deviceId"]
            val unit = units.values.firstOrNull { it.deviceId == deviceId && it.email == email }
                ?: UnitRecord(UUID.randomUUID().toString(), email, deviceId).also { units[it.masterId] = it }
            val token = UUID.randomUUID().toString()
            tokens[token] = unit
            return reply(200, record(unit, token))
        }
        val token = ex.getHeader("Authorization")?.removePrefix("Bearer ")
        val unit = tokens[token] ?: return reply(401, mapOf("message" to "Unauthorized"))
        return when {
            ex.method == "POST" && path == "/api/dashcam/token" -> {
                unit.firebaseToken = form(ex.body.readUtf8())["token"]
                reply(200, mapOf("success" to true))
            }
            path == "/api/dashcam/me" -> reply(200, record(unit, token!!))
            path.startsWith("/api/dashcam/aws/") -> {
                if (path.removePrefix("/api/dashcam/aws/") != unit.masterId) return reply(403, mapOf("message" to "Forbidden"))
                val key = unit.masterId.replace("-", "")
                reply(200, mapOf("id" to 1, "bucket" to awsBucket,
                    "access_key" to encrypt(awsAccessKey, key), "secret_key" to encrypt(awsSecretKey, key)))
            }
            path == "/api/dashcam/apk/latest" -> {
                val type = query["type"] ?: ""
                val apk = apks(type).maxWithOrNull { a, b -> compareVersions(a.nameWithoutExtension, b.nameWithoutExtension) }
                    ?: return reply(404, mapOf("message" to "No APK"))
                reply(200, mapOf("s3Key" to "apk/$type/${apk.name}", "version" to apk.nameWithoutExtension,
                    "sizeInKb" to (apk.length() / 1024).toInt(), "s3BucketName" to awsBucket,
                    "dashCamApkmasterId" to apk.name, "createdDate" to java.time.Instant.ofEpochMilli(apk.lastModified()).toString()))
            }
            path == "/api/dashcam/apk/url" -> {
                val name = "${query["type"]}/${query["version"]}.apk"
                if (!File(apkFolder, name).isFile) return reply(404, mapOf("message" to "No APK"))
                val expires = System.currentTimeMillis() / 1000 + 3600
                reply(200, mapOf("preSignedUrl" to "${publicUrl}files/$name?expires=$expires&signature=${sign("$name:$expires")}"))
            }
            path == "/api/dashcam/apk/download" -> {
                val apk = apkFolder.listFiles().orEmpty().map { File(it, "${query["version"]}.apk") }.firstOrNull { it.isFile }
                    ?: return reply(404, mapOf("message" to "No APK"))
                send(apk)
            }
            else -> reply(404, mapOf("message" to "Not found"))
        }
    }

    private fun presigned(name: String, query: Map<String, String>): MockResponse {
        val expires = query["expires"]?.toLongOrNull() ?: 0
        if (query["signature"] != sign("$name:$expires") || expires < System.currentTimeMillis() / 1000)
            return reply(403, mapOf("message" to "Signature does not match or has expired"))
        return send(File(apkFolder, name))
    }

    private fun record(unit: UnitRecord, token: String) = mapOf(
        "data" to mapOf("contact_ID" to accounts.keys.indexOf(unit.email) + 1, "company_ID" to 1, "branch_ID" to 1,
            "contact_Name" to unit.email.substringBefore('@'), "Account_ID" to unit.email),
        "dashCamMasterId" to unit.masterId, "token" to token
    )

    private fun apks(type: String) = File(apkFolder, type).listFiles { f -> f.name.endsWith(".apk") }.orEmpty().toList()

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 }).let { if (it != 0) return it }
        return 0
    }

    private fun sign(text: String) = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(signingKey, "HmacSHA256"))
        doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun form(text: String?) = text.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun send(file: File) = MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
        .setBody(Buffer().apply { file.inputStream().use { readFrom(it) } })

    private fun reply(status: Int, body: Any) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    companion object {
        /** AES/CBC with the fixed IV the unit decrypts with, key = the unit's master id without dashes. */
        fun encrypt(plain: String, key: String): String = Cipher.getInstance("AES/CBC/PKCS5PADDING").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec("8A808#8W808$8S80".toByteArray()))
            Base64.getEncoder().encodeToString(doFinal(plain.toByteArray()))
        }
    }
}

/**
 * Runs the stand-in: FleetServerMain <port> <apk folder> <keystore.p12> <email:password>... ; AWS keys from
 * the environment (AWS_ACCESS_KEY, AWS_SECRET_KEY, AWS_BUCKET). The key store (password changeit)
 * holds its certificate; SelfSigned.store makes one.
 */
object FleetServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val accounts = args.drop(3).associate { it.substringBefore(':') to it.substringAfter(':') }
        val env = System.getenv()
        val server = FleetServer(accounts, File(args[1]), env["AWS_ACCESS_KEY"] ?: "AKIASTANDIN", env["AWS_SECRET_KEY"] ?: "stand-in-secret",
            env["AWS_BUCKET"] ?: "fleetcam-videos")
        server.useTls(SelfSigned.context(File(args[2])))
        server.start(args[0].toInt())
        println("fleet server on https://127.0.0.1:${server.port}/")
    }
}
