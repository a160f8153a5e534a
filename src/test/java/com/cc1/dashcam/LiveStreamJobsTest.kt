package com.cc1.dashcam

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Base64
import com.bx.carDVR.LiveService
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.aws.AWS3TransferUtils
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.servers.CommandServer
import com.cc1.dashcam.servers.FleetServer
import com.cc1.dashcam.servers.KinesisServer
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.support.StandInRoutes
import com.cc1.dashcam.support.awsStandInStore
import com.cc1.dashcam.support.signInOnLoginScreen
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.activity.KinesisStreamActivity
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
import org.robolectric.util.ReflectionHelpers
import org.webrtc.PeerConnection
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.Executors

/** Job 14's Kinesis path against the fleet server's, the command server's and Kinesis Video's stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LiveStreamJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!

    /** Lets the main looper and the app's threads run until the condition holds. */
    private fun await(what: String, condition: () -> Boolean) {
        // Up to 300 rounds of about 200 ms each, roughly a minute.
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * URL-safe, unpadded and on one line. The answer is decoded with the same URL_SAFE flag.
     */
    private fun payload(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    @Test
    fun liveStreamCommandOpensTheChannelAnswersTheViewerAndReportsItsStatus() {
        // All three servers use certificates from awsStandInStore, the store the routes are built
        // with.
        SelfSigned.context(awsStandInStore).let { fleet.useTls(it); kinesis.useTls(it); commands.useTls(it) }
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        HardwareDetector.clearCache()
        AWS3TransferUtils.bucket = null // process-wide: the keys are fetched again from this class's fleet server
        signInOnLoginScreen(app)
        await("sign-in") { prefs.has(SharedPrefsHelper.MASTER_ID) }
        val unit = prefs[SharedPrefsHelper.MASTER_ID, ""]
        // Started before the binders are handed out, so its command connection can come up first.
        val upload = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1)
        await("command connection") { commands.units.containsKey(unit) }
        // Android hands out the binders: the running upload service's, and the DVR vendor's live service's.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UploadService::class.java), upload.get().onBind(Intent(app, UploadService::class.java)))
        val dvr = Robolectric.buildService(LiveService::class.java).create().get()
        // The package is set so this intent matches the one the app binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(LiveService.ACTION).setPackage("com.bx.carDVR"),
            ComponentName("com.bx.carDVR", LiveService::class.java.name), dvr.onBind(null))

        // 20000 ms of streaming. The 20 s idle further down reaches its end.
        assertTrue(commands.send(unit, """{"MessageType":"LiveStreaming_Kinesis","data":{"LiveStreamDashCamID":"live-9",
            "totalStreamingTimeMs":20000,"streamCamera":"0","switchCamera":false,"atSNSId":"sns-9","KinesisChannelID":"chan-9"}}"""))
        await("startLive") { dvr.calls.isNotEmpty() }
        assertEquals(listOf("startLive"), dvr.calls)
        // 7 s later the channel, first created, its endpoints and ICE servers are handed to the stream screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        val arn = kinesis.channels.getValue("chan-9")
        val stream = shadowOf(app).nextStartedActivity
        assertEquals(KinesisStreamActivity::class.java.name, stream.component?.className)
        assertEquals(arn, stream.getStringExtra("channelArn"))
        assertEquals("wss://${kinesis.endpointHost}", stream.getStringExtra("wssEndpoint"))
        assertEquals(2, stream.getStringArrayListExtra("iceServerPassword")?.size)

        val screen = Robolectric.buildActivity(KinesisStreamActivity::class.java, stream).setup()
        // Each ICE server keeps the URIs of its entry apart (the stand-in gives a TURN and a TURNS one).
        val iceServers = ReflectionHelpers.getField<List<PeerConnection.IceServer>>(screen.get(), "peerIceServers")
        assertEquals(listOf("turn:1-turn.${kinesis.endpointHost}:443?transport=udp", "turns:1-turn.${kinesis.endpointHost}:443?transport=tcp"), iceServers[1].urls)
        await("the master's signaling socket") { kinesis.masters.containsKey(arn) }
        // The viewer only receives (recvonly), so the master's answer must send only.
        val offer = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:0\r\n" +
            "a=ice-ufrag:viewer1\r\na=ice-pwd:viewerpassword\r\na=recvonly\r\na=rtpmap:96 VP8/90000\r\n"
        // The CRLFs are escaped so the SDP stays valid inside the JSON string.
        assertTrue(kinesis.sendAsViewer(arn, "viewer-1", "SDP_OFFER", payload("""{"type":"offer","sdp":"${offer.replace("\r\n", "\\r\\n")}"}""")))
        val answer = kinesis.next(10) { it.action == "SDP_ANSWER" }!!
        assertEquals("viewer-1", answer.recipientClientId)
        assertTrue(String(Base64.decode(answer.payload, Base64.URL_SAFE)).contains("a=sendonly"))
        assertEquals("viewer-1", kinesis.next(10) { it.action == "ICE_CANDIDATE" }?.recipientClientId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // "started" is reported once the viewer has been answered.
        assertTrue(commands.next(unit, 10) { it.contains("\"info\":\"started\"") && it.contains("live-9") } != null)
        // A switch-camera request reaches the screen, which reports the stream started again under the new SNS id.
        assertTrue(commands.send(unit, """{"MessageType":"LiveStreaming_Kinesis","data":{"LiveStreamDashCamID":"live-9",
            "switchCamera":true,"streamCamera":"1","atSNSId":"sns-10","KinesisChannelID":"chan-9"}}"""))
        await("camera switched") { commands.next(unit, 1) { it.contains("\"info\":\"started\"") && it.contains("sns-10") } != null }

        // Offline at the end of the stream: "stopped" is stored, the screen and the DVR stream stop.
        val network = app.getSystemService(ConnectivityManager::class.java)
        // Kept so the network can be restored for the resend below.
        val online = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertTrue(screen.get().isFinishing)
        assertEquals(listOf("startLive", "stopLive"), dvr.calls)
        // The activity is driven through its lifecycle so that it closes its signaling socket.
        screen.pause().stop().destroy()
        await("the signaling socket closed") { !kinesis.masters.containsKey(arn) }
        // Room refuses the main thread, so the count is read on a separate thread.
        await("stored status") { Executors.newSingleThreadExecutor().submit<Int> { DatabaseHelper(AppDatabase(app)).getAllStoredKinesisMessages().size }.get() == 1 }
        // The service, started again online, sends it.
        shadowOf(network).setActiveNetworkInfo(online)
        // A new start command, now online, sends the stored status.
        upload.startCommand(0, 2)
        assertTrue(commands.next(unit, 10) { it.contains("\"info\":\"stopped\"") && it.contains("live-9") } != null)

        // A socket URL signed with another secret is refused: the screen gives up at once.
        AWS3TransferUtils.secretKey = "wrong-secret"
        Robolectric.buildActivity(KinesisStreamActivity::class.java, stream).setup().also { assertTrue(it.get().isFinishing) }.destroy()
        upload.destroy()
    }

    companion object {
        private lateinit var fleet: FleetServer
        private lateinit var commands: CommandServer
        private lateinit var kinesis: KinesisServer
        private lateinit var routes: StandInRoutes

        @BeforeClass
        @JvmStatic
        fun startServers() {
            fleet = FleetServer(mapOf("driver@fleet.com" to "secret"), Files.createTempDirectory("apk").toFile(),
                "AKIATEST", "test-secret", "fleetcam-videos").start()
            commands = CommandServer().start()
            kinesis = KinesisServer(mapOf("AKIATEST" to "test-secret")).start()
            routes = StandInRoutes(mapOf("api.fleetcam.example:443" to fleet.port, "ws.fleetcam.example:8081" to commands.port,
                "kinesisvideo.us-east-1.amazonaws.com:443" to kinesis.port, "${kinesis.endpointHost}:443" to kinesis.port), awsStandInStore)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // The routes close first, so no call reaches a server that is shutting down.
            routes.close()
            fleet.stop()
            commands.stop()
            kinesis.stop()
        }
    }
}
