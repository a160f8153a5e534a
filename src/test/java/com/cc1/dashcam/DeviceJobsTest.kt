package com.cc1.dashcam

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.SystemClock
import com.cc1.dashcam.listeners.LocationHandler
import com.cc1.dashcam.model.LocationManagerHelper
import com.cc1.dashcam.model.LocationTracker
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import androidx.core.content.ContextCompat
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.AlarmUtils
import com.cc1.dashcam.model.utils.CompressionUtils
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.model.utils.PermissionUtils
import com.cc1.dashcam.services.CompressionIntentService
import com.cc1.dashcam.services.DailyJobsService
import com.cc1.dashcam.services.HourlyDeviceHealthCheckService
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.services.WeeklyJobsService
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.support.resetDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.io.DataInputStream
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.concurrent.thread

/** The device jobs of JOBS.md that need no server: 8 (offline storage, harsh detection), 12, 16, 18. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!

    @Before
    fun setUp() {
        // Preferences, hardware detection and the database are process-wide, kept from earlier tests.
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        HardwareDetector.clearCache()
        resetDatabase()
    }

    @After
    fun tearDown() = resetDatabase()

    private fun db() = DatabaseHelper(AppDatabase(app))
    private fun <T> offMain(block: suspend () -> T) = runBlocking(Dispatchers.IO) { block() }
    /**
     * The extra 100 ms lets tasks posted at exactly the delay run. For example, idle(2) advances
     * the looper by 2.1 s.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + seconds * 1000))

    /** Waits for work the app does on its own threads. */
    private fun waitFor(what: String, seconds: Int = 30, done: () -> Boolean) {
        // Wall-clock time, because the app's own threads do not follow the paused Robolectric
        // clock.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /** A folder on the SD card volume, which the app finds four levels above its external files folder. */
    private fun onCard(path: String) =
        File(ContextCompat.getExternalFilesDirs(app, null)[0].parentFile!!.parentFile!!.parentFile!!.parentFile, path).apply { mkdirs() }

    /** A file of the given length that takes no disk space. */
    private fun sparse(file: File, length: Long) = file.apply { RandomAccessFile(this, "rw").use { it.setLength(length) } }

    /**
     * The check-ins below start with this id ("*TS01,unit-7,").
     */
    private fun signIn() = prefs.save(SharedPrefsHelper.MASTER_ID, "unit-7")

    @Test
    fun restartAlarmRestartsTheServiceAndWeeklyJobDeletesBigFolders() {
        signIn()
        AlarmUtils.setAlarm(app)
        // AlarmUtils keeps the alarm manager of the process's first application.
        val alarms = shadowOf(AlarmUtils.am)
        val alarm = alarms.scheduledAlarms.single()
        // 600000 ms is ten minutes.
        assertEquals(600000L, alarm.intervalMs)
        alarms.fireAlarm(alarm)
        idle()
        assertEquals(UploadService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Cancelled through the same manager the alarm was set on, so the shadow's list empties.
        AlarmUtils.cancelAlarm(app, AlarmUtils.am)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        WeeklyJobsService.schedule(app)
        val scheduler = app.getSystemService(JobScheduler::class.java)
        val job = scheduler.allPendingJobs.single { it.service.className == WeeklyJobsService::class.java.name }
        // 604,800,000 ms is one week.
        assertEquals(7 * 24 * 3600 * 1000L, job.intervalMillis)
        val lost = onCard("LOST.DIR")
        // LOST.DIR totals 1 GiB plus one byte across itself and its subfolder and must be deleted.
        // ylog holds exactly 512 MiB and must be kept.
        sparse(File(onCard("LOST.DIR/sub"), "chunk"), 1L shl 29)
        sparse(File(lost, "chunk"), (1L shl 29) + 1)
        val ylog = onCard("ylog")
        sparse(File(ylog, "log"), 1L shl 29)
        val service = Robolectric.buildService(WeeklyJobsService::class.java).create().get()
        // false means the job has no work still running, so the deletion is already done when this
        // returns.
        assertFalse(service.onStartJob(Shadow.newInstanceOf(JobParameters::class.java)))
        assertFalse(lost.exists())
        assertTrue(File(ylog, "log").exists())
    }

    @Test
    fun shellCommandWithMoreOutputThanAPipeHoldsFinishes() {
        // The location permission is granted by a shell command; this one prints about 200 kB.
        val run = thread(isDaemon = true) { PermissionUtils.runShellCommand("seq -s , 40000") }
        run.join(30_000)
        assertFalse("the command hangs", run.isAlive)
    }

    @Test
    fun bootCleansUpStartsTheUploadServiceAndSchedulesTheJobs() {
        signIn()
        // A partial file left in the compressed folder; boot removes the whole folder.
        val leftover = File(onCard("DVR-BX/CompressedVideos"), "half.webm").apply { writeText("partial") }
        offMain {
            val db = db()
            // A row still uploading (status 1) is dropped on boot. A finished one (status 0) stays
            // as it was.
            db.insertFile(FileModel().apply { name = "uploading.mp4"; status = 1; size = 7 })
            db.insertFile(FileModel().apply { name = "done.mp4"; status = 0; size = 7 })
        }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertFalse(leftover.parentFile!!.exists())
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.service.className }.toSet()
        assertEquals(setOf(DailyJobsService::class.java.name, WeeklyJobsService::class.java.name,
            HourlyDeviceHealthCheckService::class.java.name), jobs)
        // The upload service starts a moment after the boot is handled.
        assertNull(shadowOf(app).peekNextStartedService())
        // 2.1 s on the looper, past the delay before the service starts.
        idle(2)
        assertEquals(UploadService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        waitFor("database cleanup") { offMain { db().getFile("uploading.mp4") == null } }
        assertEquals(0, offMain { db().getFile("done.mp4")!!.status })
    }

    @Test
    fun compressionReplacesAnOldRecordingWithItsWebm() {
        // The service compresses recordings older than the newest 180 (of more than 10 MB each).
        val videos = onCard("DVR-BX/Video")
        val names = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
        val now = LocalDateTime.now()
        // That makes 181 names from now back to 180 minutes ago. The 180 newest are 11 MiB each,
        // and only the oldest is a real video.
        val recordings = (0..180).map { File(videos, "NO${now.minusMinutes(it.toLong()).format(names)}F.mp4") }
        recordings.dropLast(1).forEach { sparse(it, 11L shl 20) }
        val oldest = recordings.last()
        // ffmpeg must be on the PATH. +faststart puts the index at the front, so the zero bytes
        // added below do not break the file.
        val made = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=10",
            "-movflags", "+faststart", oldest.absolutePath).inheritIO().start().waitFor()
        assertEquals(0, made)
        // Padded to one byte over 10 MiB, so that it counts for compression.
        sparse(oldest, (10L shl 20) + 1)

        CompressionUtils.startCompressionProcess(app)
        assertTrue(CompressionUtils.isCompressionRunning)
        val service = Robolectric.buildService(CompressionIntentService::class.java, Intent(app, CompressionIntentService::class.java))
            .create().startCommand(0, 1).get()
        // The service stops itself once onHandleIntent returns: by then the oldest recording's compression has started.
        val end = System.currentTimeMillis() + 30_000
        // Polled every millisecond, because the status is read right after the service stops.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < end) Thread.sleep(1)
        // A missing row reads as 0 and fails the check, instead of throwing.
        assertTrue((offMain { db().getCompressionProcessFile(oldest.name)?.status } ?: 0) >= 2)
        val webm = File(videos, oldest.nameWithoutExtension + "_webm.mp4")
        waitFor("compressed recording", 60) { webm.exists() && offMain { db().getCompressionProcessFile(oldest.name)?.status } == 4 }
        assertFalse(oldest.exists())
        // The first four bytes are the WebM (EBML) header magic, though the name ends in .mp4.
        assertEquals(0x1A45DFA3, DataInputStream(webm.inputStream()).use { it.readInt() })
        assertTrue(webm.length() < 1 shl 20)
        // The temporary output folder is left empty.
        assertTrue(File(videos.parentFile, "CompressedVideos").list()!!.isEmpty())
        assertEquals(1, offMain { db().getAllFilesByStatus(4)!!.size })
    }

    @Test
    fun locationListenerRegisteredBeforeCoarseIsGrantedGetsFixes() {
        // Fine is granted and coarse denied, so registration must not wait for coarse.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fixes = mutableListOf<Location>()
        LocationManagerHelper(app, object : LocationHandler {
            override fun onLocationChanged(location: Location) { fixes.add(location) }
        }).registerLocationListener()
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 53.38; longitude = -1.47; accuracy = 5f })
        idle()
        assertEquals(1, fixes.size)
    }

    @Test
    fun checkInsAreStoredWhileOfflineAndHarshAccelerationIsDetected() {
        signIn()
        // The interval between check-ins.
        prefs.saveCheckInRate(5000)
        // The limit as the HA/HB config command stores it, a Float.
        prefs.save(SharedPrefsHelper.HA_VALUE, 3.78f)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // No active network, so check-ins go to the offline table.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Process-wide flags that earlier tests may have left set.
        LocationTracker.isLocationTrackerActive = false
        UploadService.isEventDetected = false
        val sensors = app.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1)

        fun accel(g: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, g)).build())
        // Fix times step 1 s from here on the elapsed-realtime clock, matching the real 1 s
        // sleeps.
        val start = SystemClock.elapsedRealtimeNanos()
        // Fixes come no faster than the request's fastest interval (1 s).
        fun fix(n: Int, speed: Float) {
            Thread.sleep(1000)
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 53.38; longitude = -1.47; this.speed = speed
                time = System.currentTimeMillis(); elapsedRealtimeNanos = start + n * 1_000_000_000L
            })
        }
        // Three fixes at 10 m/s, then the unit speeds up by more than the limit, with a jolt, three times.
        accel(9.8f)
        (1..3).forEach { fix(it, 10f) }
        // A jolt well above the 9.8 baseline.
        accel(30f)
        (4..6).forEach { fix(it, 15f) }

        // Six fixes give six stored check-ins.
        waitFor("stored check-ins") { offMain { db().getAllStoredLocationMessages().size } == 6 }
        assertTrue(offMain { db().getAllStoredLocationMessages() }.all { it.data!!.startsWith("*TS01,unit-7,") && "N53.38" in it.data!! })
        // Going from 10 to 15 m/s between fixes 1 s apart is 5 m/s², above the 3.78 limit.
        waitFor("harsh acceleration") { UploadService.isEventDetected }
        // The service's location thread, timer and sensor listener stop with it; later tests start clean.
        service.destroy()
        UploadService.isEventDetected = false
    }
}
