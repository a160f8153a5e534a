package com.cc1.dashcam.model

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.cc1.dashcam.views.DashCamApp
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Remote log: lines are kept in a file in the app's storage, up to maxSizeOnDisk bytes (lines past
 * it are dropped), and sent in bulk to Loggly every uploadIntervalSecs. Sent lines leave the file.
 */
object Loggly {
    private const val TAG = "Loggly"
    private const val FILE_NAME = "loggly.log"
    private const val BULK_TAG = "bulk"

    private var appContext: Context? = null
    private var token = ""
    private var appendDefaultInfo = false
    private var uploadIntervalSecs = 60
    /**
     * A line that would take the file past this many bytes is dropped whole, never cut short.
     */
    private var maxSizeOnDisk = 500_000L
    private var defaultInfo: Map<String, Any?> = emptyMap()
    private var file: File? = null
    private val lock = Any()
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    @Volatile
    private var uploading = false

    fun with(context: Context, token: String): Loggly {
        // Holds the application context, so keeping it in this object does not keep an Activity
        // alive.
        appContext = context.applicationContext ?: context
        this.token = token
        return this
    }

    fun appendDefaultInfo(append: Boolean): Loggly = apply { appendDefaultInfo = append }

    fun uploadIntervalSecs(secs: Int): Loggly = apply { uploadIntervalSecs = secs }

    fun maxSizeOnDisk(bytes: Long): Loggly = apply { maxSizeOnDisk = bytes }

    /**
     * Opens the log file and starts the periodic upload.
     */
    fun init() {
        // If with() was never called, this returns and file stays null, so every write is a no-op.
        val context = appContext ?: return
        file = File(context.filesDir, FILE_NAME)
        defaultInfo = if (appendDefaultInfo) mapOf(
            "appVersion" to try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            },
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "osVersion" to Build.VERSION.RELEASE,
            "sdk" to Build.VERSION.SDK_INT
        ) else emptyMap()
        // Removing first means calling init again still leaves a single pending upload.
        handler.removeCallbacks(uploadTask)
        // Seconds become milliseconds as a Long: 60 gives 60000.
        handler.postDelayed(uploadTask, uploadIntervalSecs * 1000L)
    }

    fun d(tag: String, msg: String) = write("DEBUG", tag, msg)

    fun e(tag: String, msg: String) = write("ERROR", tag, msg)

    private fun write(level: String, tag: String, msg: String) {
        val f = file ?: return
        val event = linkedMapOf<String, Any?>(
            "timestamp" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date()),
            "level" to level,
            "tag" to tag,
            "message" to msg
        )
        event.putAll(defaultInfo)
        // Newline-separated JSON, one event per line, as the bulk upload sends it.
        val line = (Gson().toJson(event) + "\n").toByteArray()
        try {
            synchronized(lock) {
                // Example: with 499,900 bytes on disk, a 150-byte line is dropped, since 500,050
                // is over 500,000. A later, shorter line may still fit.
                if (f.length() + line.size <= maxSizeOnDisk) {
                    FileOutputStream(f, true).use { it.write(line) }
                }
            }
        } catch (e: Exception) {
            // The error goes only to logcat, never into this file.
            android.util.Log.e(TAG, "cannot write log file: ${e.message}")
        }
    }

    private val uploadTask: Runnable = object : Runnable {
        override fun run() {
            upload()
            // The task reschedules itself after every run, whether upload sent, skipped or failed.
            handler.postDelayed(this, uploadIntervalSecs * 1000L)
        }
    }

    /**
     * Sends what the file holds; on success only those bytes are removed, lines written meanwhile
     * stay for the next round.
     */
    private fun upload() {
        val f = file ?: return
        // There is no upload until the app's REST client exists; lines keep piling up until then.
        val client = DashCamApp.instance?.restClientLoggly ?: return
        // Only one request is in flight at a time; the callbacks clear the flag.
        if (uploading) return
        val bytes = try {
            // Writes take the same lock, so the snapshot never holds a half-written line.
            synchronized(lock) { if (f.exists()) f.readBytes() else ByteArray(0) }
        } catch (e: Exception) {
            ByteArray(0)
        }
        // An empty file sends no request and leaves uploading false.
        if (bytes.isEmpty()) return
        uploading = true
        client.sendBulkLogs(token, BULK_TAG, bytes.toRequestBody("text/plain".toMediaType()))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The body is closed to release the connection; its content is not read.
                    response.body()?.close()
                    if (response.isSuccessful) {
                        synchronized(lock) {
                            val all = f.readBytes()
                            // Removes the first bytes.size bytes, the ones that were sent. minOf
                            // covers a file shorter than the snapshot. Example: 1,000 bytes sent
                            // and 1,200 on disk now leaves the last 200.
                            f.writeBytes(all.copyOfRange(minOf(bytes.size, all.size), all.size))
                        }
                    } else {
                        // The file is left as it is, so the same lines go out again next round.
                        android.util.Log.e(TAG, "upload refused: ${response.code()}")
                    }
                    uploading = false
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    android.util.Log.e(TAG, "upload failed: ${t.message}")
                    uploading = false
                }
            })
    }
}
