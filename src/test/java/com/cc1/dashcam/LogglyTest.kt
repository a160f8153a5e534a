package com.cc1.dashcam

import android.os.Looper
import com.cc1.dashcam.model.Loggly
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.servers.LogglyServer
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.support.StandInRoutes
import com.cc1.dashcam.views.DashCamApp
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Log -> Loggly: what reaches the file, the file's size limit, and the bulk upload. Loggly's host is
 * reached through JVM settings only: an HTTPS proxy that leads to the LogglyServer stand-in, and a trust
 * store with its certificate.
 */
@RunWith(RobolectricTestRunner::class)
class LogglyTest {
    private lateinit var file: File

    @Before
    fun setUp() {
        // Loggly writes one JSON object per line to this file in the app's files folder, and the
        // tests read each line back as JSON.
        file = File((RuntimeEnvironment.getApplication() as DashCamApp).filesDir, "loggly.log")
        // Made here, with the security providers the test runs with.
        server.useTls(SelfSigned.context(store))
    }

    @Test
    fun logRoutesByPriority() {
        val prefs = SharedPrefsHelper.getInstance(RuntimeEnvironment.getApplication())!!
        // Only priority 5 and errors are expected in the file. Priority 1 and 3 are dropped unless
        // LOG_PRIORITY_HIGH is set.
        Log.d("T", "low-one", 1)
        Log.d("T", "mid-three", 3)
        Log.d("T", "high-five", 5)
        Log.e("T", "an-error")
        prefs.save(SharedPrefsHelper.LOG_PRIORITY_HIGH, true)
        Log.d("T", "low-flagged", 1)
        // With the flag removed, priority 1 is dropped again, so "low-after" must not appear.
        prefs.remove(SharedPrefsHelper.LOG_PRIORITY_HIGH)
        Log.d("T", "low-after", 1)

        // The file is shared with every other tag, so only this test's tag "T" is counted.
        val events = file.readLines().map { JsonParser.parseString(it).asJsonObject }.filter { it["tag"].asString == "T" }
        assertEquals(listOf("high-five", "an-error", "low-flagged"), events.map { it["message"].asString })
        assertEquals("ERROR", events.first { it["message"].asString == "an-error" }["level"].asString)
        assertTrue(events.all { it.has("model") && it.has("appVersion") })
    }

    @Test
    fun fileStopsAtSizeLimit() {
        // The 2,000-byte limit stops writing rather than dropping old lines: the first line stays,
        // and fewer than all 100 lines fit.
        Loggly.maxSizeOnDisk(2_000)
        try {
            repeat(100) { Loggly.d("T", "line-$it") }
            val lines = file.readLines()
            assertTrue(file.length() in 1..2_000)
            assertEquals("line-0", JsonParser.parseString(lines.first()).asJsonObject["message"].asString)
            assertTrue(lines.size < 100)
        } finally {
            // Put back in finally so a failed assertion can't leave the small limit for the tests
            // that follow.
            Loggly.maxSizeOnDisk(500_000)
        }
    }

    @Test
    fun linesAreSentInBulkAndKeptUntilAccepted() {
        Log.e("T", "upload-me")
        // A 500 answer must leave the lines in the file so the next upload sends them again.
        server.status = 500
        val refused = nextUpload()
        assertEquals("YOUR_LOGGLY_TOKEN" to "bulk", refused.token to refused.tag)
        assertTrue(refused.lines.any { it.contains("upload-me") })

        server.status = 200
        val accepted = nextUpload()
        assertTrue(accepted.lines.any { it.contains("upload-me") })
        // Sent lines can leave the file after the upload's answer is handled, so the file is
        // checked up to 50 times, 100 ms apart (about 5 s).
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!file.readText().contains("upload-me")) return
            Thread.sleep(100)
        }
        fail("sent lines are still in the file")
    }

    /** Lets the upload interval pass until a bulk request reaches the server. */
    private fun nextUpload(): LogglyServer.Upload {
        // Up to 20 rounds of 60 s looper time, each waiting 500 ms for the server thread: at most
        // 20 simulated minutes and about 10 s of real time.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
            server.uploads.poll(500, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no upload reached Loggly")
    }

    companion object {
        private val server = LogglyServer()
        private lateinit var routes: StandInRoutes
        /**
         * Made once for the class; the server's TLS context and the routes both use this
         * certificate.
         */
        private val store = SelfSigned.store("logs-01.loggly.com")

        @BeforeClass
        @JvmStatic
        fun startLoggly() {
            server.start()
            // Connections to logs-01.loggly.com:443 are led to the local server's port, and the
            // store is trusted for them.
            routes = StandInRoutes(mapOf("logs-01.loggly.com:443" to server.port), store)
        }

        @AfterClass
        @JvmStatic
        fun stopLoggly() {
            routes.close()
            server.stop()
        }
    }
}
