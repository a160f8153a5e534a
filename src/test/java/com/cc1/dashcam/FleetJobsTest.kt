package com.cc1.dashcam

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.support.FleetStandIn
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.activity.LoginActivity
import com.cc1.dashcam.views.activity.UploadActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 1 and 17 against the fleet server's stand-in: the login call, the Firebase token, the saved credentials; a pending token sent when the network returns. */
@RunWith(RobolectricTestRunner::class)
class FleetJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!

    @Before
    fun setUp() {
        // Credentials from earlier tests are cleared, so each login starts signed out.
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        shadowOf(app).grantPermissions(*Constants.PERMISSIONS)
        // Location mode is on, as it would be on a phone with high-accuracy location.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setImei("356938035643809")
        fleet.useTls(SelfSigned.context(store))
    }

    /** Types the credentials, clicks login and lets the calls run until a screen opens or a toast shows. */
    private fun login(email: String, password: String): String? {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.username).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        // At most 100 rounds of 100 ms on the looper plus 100 ms of real sleep, about 20 s of wall
        // time.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // A permission request goes first when one is made; the next screen has a component.
            generateSequence { shadowOf(app).nextStartedActivity }.firstNotNullOfOrNull { it.component }?.let { return it.className }
            // A toast means the login failed, and no screen will open.
            if (ShadowToast.shownToastCount() > 0) return null
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun loginSendsTheTokenSavesTheUnitAndOpensHome() {
        assertEquals(UploadActivity::class.java.name, login("driver@fleet.com", "secret"))
        val unit = fleet.units.values.single { it.deviceId == "356938035643809" }
        assertEquals(unit.masterId, prefs[SharedPrefsHelper.MASTER_ID, ""])
        assertEquals(FirebaseMessaging.getInstance().token.result, unit.firebaseToken)
        assertEquals("driver@fleet.com", prefs[SharedPrefsHelper.EMAIL_ID, ""])
        assertEquals("secret", prefs[SharedPrefsHelper.PASSWORD, ""])
        assertEquals("1", prefs[SharedPrefsHelper.COMPANY_ID, ""])
        assertTrue(prefs[SharedPrefsHelper.ACCESS_TOKEN, ""].isNotEmpty())
    }

    @Test
    fun refusedLoginShowsTheServersMessageAndStays() {
        assertEquals(null, login("driver@fleet.com", "wrong"))
        // The toast shows the server's response body as it came.
        assertEquals("""{"message":"Invalid email or password"}""", ShadowToast.getTextOfLatestToast())
        assertTrue(!prefs.has(SharedPrefsHelper.MASTER_ID))
    }

    @Test
    fun failedTokenFetchAfterLoginEndsTheWaitWithAMessage() {
        // No network as Android sees it: Firebase makes no first token, while the login call goes through.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(null, login("driver@fleet.com", "secret"))
        assertEquals("Could not get the Firebase token", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun connectivityChangeSendsThePendingTokenAndStartsTheUploadService() {
        assertEquals(UploadActivity::class.java.name, login("driver@fleet.com", "secret"))
        val unit = fleet.units.values.single { it.deviceId == "356938035643809" }
        // A token kept while offline. It is removed once it has been sent.
        prefs.save(SharedPrefsHelper.F_TOKEN, "token-kept-offline")
        // The upload service started by login must not satisfy the check below.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (!prefs.has(SharedPrefsHelper.F_TOKEN)) break
            Thread.sleep(100)
        }
        assertEquals("token-kept-offline", unit.firebaseToken)
        assertFalse(prefs.has(SharedPrefsHelper.F_TOKEN))
        assertEquals(UploadService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    companion object {
        @ClassRule @JvmField val standIn = FleetStandIn()
        private val fleet get() = standIn.server
        private val store get() = standIn.store
    }
}
