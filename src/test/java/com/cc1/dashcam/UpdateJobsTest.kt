package com.cc1.dashcam

import android.app.AlarmManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import com.cc1.dashcam.model.UpdateApkHelper
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.BuildTypeMismatchFixer
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.services.DailyJobsService
import com.cc1.dashcam.support.FleetStandIn
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.support.signInOnLoginScreen
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Job 15 against the fleet server's stand-in: the daily job's APK by pre-signed URL, and an offline offer retried by alarm. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    /**
     * The application Robolectric made for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!
    /**
     * The APK subfolder follows HardwareDetector.isNewT10(), so each APK sits in the folder for
     * this unit's hardware.
     */
    private val type get() = if (HardwareDetector.isNewT10()) "6" else "1"

    @Before
    fun signIn() {
        fleet.useTls(SelfSigned.context(store))
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        signInOnLoginScreen(app)
        // Sign-in finishes off the main thread, so wait for the saved access token.
        await { prefs[SharedPrefsHelper.ACCESS_TOKEN, ""].isNotEmpty() }
    }

    /**
     * Each round advances the main looper 100 ms and sleeps 100 ms for the app's own threads. The
     * default 60 gives 600 rounds.
     */
    private fun await(seconds: Int = 60, condition: () -> Boolean) {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    /** Waits for the APK handed to the installer (silent install broadcast) and returns its file. */
    private fun installed(): File {
        var apk: File? = null
        await {
            // The broadcast carries the APK path under one of these two extras.
            apk = shadowOf(app).broadcastIntents.firstNotNullOfOrNull { it.getStringExtra("file_path") ?: it.getStringExtra("appPath") }?.let(::File)
            apk != null
        }
        return apk!!
    }

    /**
     * 50,000 bytes where byte i is (i*7 + version.length) as a byte; for "6.2.0", bytes 0 and 1
     * are 5 and 12.
     */
    private fun apk(version: String) = File(apkFolder, "$type/$version.apk").apply { parentFile.mkdirs(); writeBytes(ByteArray(50_000) { (it * 7 + version.length).toByte() }) }

    @Test
    fun dailyJobDownloadsTheLatestApkByPresignedUrlAndHandsItToTheInstaller() {
        val latest = apk("6.2.0")
        DailyJobsService.schedule(app)
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single { it.service.className == DailyJobsService::class.java.name }
        // 24 * 3600 * 1000 = 86,400,000 ms, one day.
        assertEquals(24 * 3600 * 1000L, job.intervalMillis)
        val service = Robolectric.buildService(DailyJobsService::class.java).create().get()
        // The job is run by hand, with a blank JobParameters made by Robolectric, since
        // JobParameters has no public constructor.
        service.onStartJob(Shadow.newInstanceOf(JobParameters::class.java))
        assertArrayEquals(latest.readBytes(), installed().readBytes())
    }

    @Test
    fun offlineOfferIsRetriedByAlarmAndDownloadedByVersion() {
        val offered = apk("6.3.1")
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Kept so the network can be restored before the alarm fires.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network makes the unit offline.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(app, DownloadReceiver::class.java).putExtra(DownloadReceiver.VERSION_NAME, "6.3.1")
            .putExtra(DownloadReceiver.UPDATE_TYPE, DownloadReceiver.AUTOMATIC))
        shadowOf(Looper.getMainLooper()).idle()
        // While offline, the offered version stays in preferences for the retry.
        assertEquals("6.3.1", prefs["VERSION_NAME", ""])
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == ApkAlarmBroadcastReceiver::class.java.name }
        // More than 7,000,000 ms (about 1 h 57 min) ahead.
        assertTrue(alarm.triggerAtMs - System.currentTimeMillis() > 7_000_000)
        connectivity.setActiveNetworkInfo(network)
        // Fired after the network is back, so the retry can download.
        alarms.fireAlarm(alarm)
        assertArrayEquals(offered.readBytes(), installed().readBytes())
        // The kept version is removed once the download has happened.
        assertFalse(prefs.has("VERSION_NAME"))
    }

    @Test
    fun buildTypeFixKeepsTheFittingSeriesAndWaitsForTheNetwork() {
        // The installed 6.x.x series is the new T10's.
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "T10 dev-keys")
        assertFalse(BuildTypeMismatchFixer.hasBuildTypeMismatch())
        // On an old T10 the fix waits while the unit is offline and downloads once it is online.
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "T10_C2399_pr2000_ 04/23/23 22:42:29 V2.0")
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Returns false while offline and true once it can download.
        assertFalse(BuildTypeMismatchFixer.checkAndFix(app))
        connectivity.setActiveNetworkInfo(network)
        assertTrue(BuildTypeMismatchFixer.checkAndFix(app))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.intent.action.DOWNLOAD" })
    }

    @Test
    fun apkAlarmsForAVersionStillPendingKeepOneDownloadReceiver() {
        prefs.save("VERSION_NAME", "6.3.3") // offered, not yet on the server
        prefs.save("TYPE", DownloadReceiver.AUTOMATIC)
        fun downloadReceivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is DownloadReceiver }
        val before = downloadReceivers()
        // Two alarms for the same pending version must register only one more DownloadReceiver.
        repeat(2) {
            ApkAlarmBroadcastReceiver().onReceive(app, Intent())
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(before + 1, downloadReceivers())
    }

    @Test
    fun anotherUpdateOfferAddsNoDownloadReceiver() {
        val download = Intent("com.intent.action.DOWNLOAD").setPackage(app.packageName)
        // The first offer's receivers are the baseline; the repeat offer must not add any.
        UpdateApkHelper.triggerApkUpdate(app, "6.1.0", "MANUAL", null)
        val receivers = shadowOf(app).getReceiversForIntent(download).size
        UpdateApkHelper.triggerApkUpdate(app, "6.1.0", "MANUAL", null)
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(download).size)
    }

    companion object {
        @ClassRule @JvmField val standIn = FleetStandIn()
        private val fleet get() = standIn.server
        private val store get() = standIn.store
        private val apkFolder get() = standIn.apkFolder
    }
}
