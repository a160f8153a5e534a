package com.cc1.dashcam

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.core.content.ContextCompat
import com.cc1.dashcam.model.bean.CheckinPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AcknowledgeMessage
import com.cc1.dashcam.model.utils.Parser
import com.cc1.dashcam.servers.CommandServer
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.services.HourlyDeviceHealthCheckService
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.support.StandInRoutes
import com.cc1.dashcam.views.DashCamApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** Jobs 7 and 6 against the command server's stand-in: the unit connects with its id, answers commands, sends its health report. */
@RunWith(RobolectricTestRunner::class)
class CommandJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp

    /** Starts the upload service of a signed-in unit as Android would and waits for its command connection. */
    private fun startConnectedUnit(id: String): ServiceController<out UploadService<*>> {
        // Made in the test's sandbox, as the other stand-ins' TLS is.
        commands.useTls(SelfSigned.context(store))
        // The service connects with the id saved here, so it is set before the service starts.
        SharedPrefsHelper.getInstance(app)!!.save(SharedPrefsHelper.MASTER_ID, id)
        // Flags 0, start id 1, as Android would pass on a first start.
        val service = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1)
        // Polls at most 100 times, each with 100 ms of looper time plus a 100 ms sleep. It returns
        // even if the unit never connected, and each test asserts the connection itself.
        for (i in 0 until 100) {
            if (commands.units.containsKey(id)) break
            // Robolectric runs the main looper only when told, so it is advanced along with real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return service
    }

    @Test
    fun uploadServiceConnectsWithTheUnitIdAndAnswersACommand() {
        // The rate the gpsInterval answer is expected to report.
        SharedPrefsHelper.getInstance(app)!!.saveCheckInRate(30_000L)
        val service = startConnectedUnit("unit-7")
        try {
            assertTrue("the unit did not connect", commands.send("unit-7", """{"MessageType":"GET_GPS_INTERVAL","data":{"atSNSId":"sns-1"}}"""))
            val sent = mutableListOf<String>()
            // Every message is kept, so a failure shows what the unit sent.
            val answer = commands.next("unit-7", 20) { sent.add(it); it.contains("gpsInterval") }
            assertTrue("no gpsInterval answer in $sent", answer != null && answer.contains("sns-1") && answer.contains("30"))
            // The acknowledgement names the command type it answers.
            assertTrue("no acknowledgement in $sent", sent.any { it.contains("GET_GPS_INTERVAL") })
        } finally {
            service.destroy()
        }
    }

    @Test
    fun checkInRateCommandSetsBothRatesAndIsEchoedInTheAcknowledgement() {
        // "30S" parses to 30 000 ms moving and "5M" to 5 × 60 000 = 300 000 ms stationary.
        val rates = Parser.parseMessage<CheckinPojo>("*TS01,GUM;30S;5M#")!!
        assertEquals(30_000L, rates.movingCheckInRate)
        assertEquals(300_000L, rates.stationaryCheckInRate)
        // The acknowledgement echoes the rates as they were sent, 30S;5M.
        assertTrue(AcknowledgeMessage.createAcknowledgeMessageFormat("unit-7", "", rates).endsWith(",GUM0:30S;5M;G;T#"))
    }

    @Test
    fun hourlyHealthCheckSendsTheHealthMessageOverTheCommandConnection() {
        // The last recording was made a day ago, at a later time of day than ten minutes ago.
        val card = ContextCompat.getExternalFilesDirs(app, null)[0].parentFile!!.parentFile!!.parentFile!!.parentFile
        // One day and five minutes ago, in the 14-digit form the file name carries.
        val stamp = LocalDateTime.now().minusDays(1).minusMinutes(5).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
        // A non-empty front-camera file named NO<stamp>F.mp4 under DVR-BX/Video on the card's
        // root.
        File(card, "DVR-BX/Video/NO${stamp}F.mp4").apply { parentFile!!.mkdirs(); writeText("front camera") }
        val upload = startConnectedUnit("unit-6")
        try {
            assertTrue("the unit did not connect", commands.units.containsKey("unit-6"))
            // The job binds the running upload service; Android hands it the binder from onBind.
            val bind = Intent(app, UploadService::class.java)
            // Without this, Robolectric would not hand the job the running service's binder when
            // it binds.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, ComponentName(app, UploadService::class.java), upload.get().onBind(bind))
            val job = Robolectric.buildService(HourlyDeviceHealthCheckService::class.java).create().get()
            // JobParameters has only the platform's hidden constructor; every argument left empty.
            val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
            // Each argument gets the empty value for its type: null, zero or false.
            val params = constructor.newInstance(*constructor.parameterTypes.map { ReflectionHelpers.defaultValueForType(it.name) }.toTypedArray()) as JobParameters
            assertTrue(job.onStartJob(params))
            // Four seconds of main-looper time let the job bind and run its steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            val health = commands.next("unit-6", 10) { it.contains("availableStorage") }
            // The health packet is identified by the unit id.
            assertTrue("no health message", health != null && health.contains("\"packetIdentifier\":\"unit-6\""))
            // The quotes are escaped in the expected text because the health data arrives as a
            // JSON string inside the message.
            assertTrue("recording reported in $health", health!!.contains("""isRecording\": false"""))
            // The job finishes on its IO thread once its sends are done.
            for (i in 0 until 50) if (!shadowOf(job).isJobFinished) Thread.sleep(100)
            assertTrue(shadowOf(job).isJobFinished)
        } finally {
            upload.destroy()
        }
    }

    @Test
    fun storedLiveStreamStatusMessagesAreSentEachAsItsOwnMessage() {
        val upload = startConnectedUnit("unit-9")
        try {
            val stored = listOf("started", "stopped").map { AcknowledgeMessage.createKinesisLiveStreamStatusMessageFormat("unit-9", "channel-9", it, "sns-$it") }
            // Stored on the IO dispatcher, off the main thread.
            runBlocking(Dispatchers.IO) { stored.forEach { upload.get().databaseHelper!!.storeKinesisMessageLocally(it) } }
            // Android starts the running service again, as when the network comes back.
            upload.startCommand(0, 2)
            // Each stored message must arrive unchanged and whole, compared as a complete message.
            stored.forEach { message -> assertTrue("not sent alone: $message", commands.next("unit-9", 10) { it == message } != null) }
        } finally {
            upload.destroy()
        }
    }

    companion object {
        private lateinit var commands: CommandServer
        /**
         * One certificate store for that host name, shared by the command server's TLS and the
         * routes.
         */
        private val store = SelfSigned.store("ws.fleetcam.example")
        private lateinit var routes: StandInRoutes

        @BeforeClass
        @JvmStatic
        fun startCommandServer() {
            commands = CommandServer().start()
            // Connections to ws.fleetcam.example:8081 are sent to the local command server's port.
            routes = StandInRoutes(mapOf("ws.fleetcam.example:8081" to commands.port), store)
        }

        @AfterClass
        @JvmStatic
        fun stopCommandServer() {
            routes.close()
            commands.stop()
        }
    }
}
