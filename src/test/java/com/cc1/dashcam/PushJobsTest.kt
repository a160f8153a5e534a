package com.cc1.dashcam

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.repository.LoginRepository
import com.cc1.dashcam.model.retrofit.OnCallExecuted
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.support.FleetStandIn
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.DashcamMessagingService
import com.cc1.dashcam.services.UploadService
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Job 13: push messages handed to DashcamMessagingService by the Firebase stand-in, against the fleet server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!

    @Before
    fun setUp() {
        // Process-wide state kept from earlier test classes: no upload service runs here.
        UploadService.isRunning.set(false)
        // Each test starts signed out; the ignored stream request depends on there being no saved
        // credentials.
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        fleet.useTls(SelfSigned.context(store))
    }

    /** Runs the callbacks of the app's calls until [done] holds. */
    private fun await(done: () -> Boolean) {
        // At most 100 rounds of 100 ms looper time plus 100 ms real sleep, about 10 s. A timeout
        // returns quietly, and the next assertion reports the failure.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(100)
        }
    }

    /** Starts the service the manifest registers for Firebase's messaging event, with this intent, as Android would. */
    private fun deliver(intent: Intent) {
        // Setting the package makes resolution use this app's manifest only, so a wrong
        // intent-filter fails here and not in the service.
        val resolved = app.packageManager.resolveService(intent.setPackage(app.packageName), 0)
        assertEquals(DashcamMessagingService::class.java.name, resolved?.serviceInfo?.name)
        Robolectric.buildService(DashcamMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun push(vararg data: Pair<String, String>) =
        deliver(Intent("com.google.firebase.MESSAGING_EVENT").apply { data.forEach { (k, v) -> putExtra(k, v) } })

    /** Signs in at the fleet server and hands the unit its credentials in a CREDENTIAL_UPDATE push. */
    private fun signInByPush(): LoginPojo {
        var login: LoginPojo? = null
        LoginRepository().login("driver@fleet.com", "secret", "unit-push", object : OnCallExecuted<LoginPojo> {
            override fun onResponse(response: LoginPojo) { login = response }
        })
        await { login != null }
        // The ids go as JSON numbers and are expected back from the preferences as strings, e.g.
        // companyId 3 becomes "3".
        val credentials = """{"MessageType":"CREDENTIAL_UPDATE","data":{"branchId":2,"companyId":3,"userId":4,
            "accessToken":"${login!!.token}","masterId":"${login!!.dashCamMasterID}"}}"""
        push("MessageType" to "CREDENTIAL_UPDATE", "data" to credentials)
        return login!!
    }

    @Test
    fun credentialValidateLiveStreamAndUpdateMessages() {
        val login = signInByPush()
        assertEquals(login.dashCamMasterID, prefs[SharedPrefsHelper.MASTER_ID, ""])
        assertEquals(login.token, prefs[SharedPrefsHelper.ACCESS_TOKEN, ""])
        assertEquals("3", prefs[SharedPrefsHelper.COMPANY_ID, ""])
        assertEquals("2", prefs[SharedPrefsHelper.BRANCH_ID, ""])

        // The validate message checks the saved token at the server's /me.
        push("MessageType" to "TEST_API", "data" to """{"MessageType":"TEST_API"}""")
        await { ShadowLog.getLogsForTag("ValidationViewModel").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("ValidationViewModel").single().msg.startsWith("success response from me api"))

        // On a new T10 the live-stream message starts the front camera's RTMP stream and stops it after the stream time.
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "T10 dev-keys")
        HardwareDetector.clearCache()
        push("MessageType" to "LiveStreaming", "LiveStreamDashCamID" to "live-1", "switchCamera" to "false",
            "streamCamera" to "0", "totalStreamingTimeMs" to "5000", "liveStreamUrl" to "rtmp://live.fleetcam.example/app?key=k1")
        // Each camera broadcast is reduced to "camid:action:url", and an absent url gives an empty
        // last field.
        val living = { shadowOf(app).broadcastIntents.filter { it.action == "com.car.camera.living" }
            .map { "${it.getIntExtra("camid", -1)}:${it.getIntExtra("action", -1)}:${it.getStringExtra("url")}" } }
        // Camera 1 is stopped first, then camera 0 starts. The url's '=' arrives encoded: "key=k1"
        // becomes "key%3Dk1".
        assertEquals(listOf("1:0:", "0:1:rtmp://live.fleetcam.example/app?key%3Dk1"), living())
        // totalStreamingTimeMs was 5000, so 5 s of looper time ends the stream, and two more
        // broadcasts stop both cameras.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("0:0:", "1:0:"), living().drop(2))
        // Cleared again so the cached T10 result doesn't carry into later tests.
        HardwareDetector.clearCache()

        // The update message hands the version to the APK download receiver.
        push("MessageType" to "Update", "Version" to "6.2.0", "Type" to "MANUAL")
        val download = shadowOf(app).broadcastIntents.single { it.action == "com.intent.action.DOWNLOAD" }
        assertEquals("6.2.0", download.getStringExtra("VERSION_NAME"))
        assertEquals("MANUAL", download.getStringExtra("UPDATE_TYPE"))
        assertTrue(shadowOf(app).getReceiversForIntent(download).any { it is DownloadReceiver })
    }

    @Test
    fun streamRequestWhileSignedOutIsIgnored() {
        // No credentials are saved here, so no camera broadcast may go out.
        push("MessageType" to "LiveStreaming", "LiveStreamDashCamID" to "live-1", "switchCamera" to "false")
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "com.car.camera.living" })
    }

    @Test
    fun newTokenIsSentWhileOnlineAndKeptWhileOffline() {
        val unit = fleet.units.getValue(signInByPush().dashCamMasterID!!)
        // A token made on the unit reaches the service through the stand-in's start intent.
        app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit().clear().commit()
        // Cleared so the next started service is the one the new token causes.
        shadowOf(app).clearStartedServices()
        // An older kept token, to show that the server's acceptance removes it.
        prefs.save(SharedPrefsHelper.F_TOKEN, "older-token")
        val token = FirebaseMessaging.getInstance().token.result
        deliver(shadowOf(app).nextStartedService)
        // The server's answer clears the token kept from before.
        await { !prefs.has(SharedPrefsHelper.F_TOKEN) }
        assertEquals(token, unit.firebaseToken)
        assertFalse(prefs.has(SharedPrefsHelper.F_TOKEN))

        // With no active network the token isn't sent: it is kept in F_TOKEN, and the server still
        // holds the earlier one.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        deliver(Intent("com.google.firebase.MESSAGING_EVENT").putExtra("com.google.firebase.messaging.NEW_TOKEN", "offline-token"))
        assertEquals("offline-token", prefs[SharedPrefsHelper.F_TOKEN, ""])
        assertEquals(token, unit.firebaseToken)
    }

    companion object {
        @ClassRule @JvmField val standIn = FleetStandIn()
        private val fleet get() = standIn.server
        private val store get() = standIn.store
    }
}
