package com.cc1.dashcam

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.FileObserver
import android.os.Looper
import android.widget.Button
import android.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cc1.dashcam.listeners.VideosCompressionCallback
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.ResizeHelper
import com.cc1.dashcam.model.aws.AWS3TransferUtils
import com.cc1.dashcam.model.bean.LocationTmePojo
import com.cc1.dashcam.model.bean.NormalVideoFileModel
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.DateTimeUtils
import com.cc1.dashcam.servers.FleetServer
import com.cc1.dashcam.servers.S3Server
import com.cc1.dashcam.servers.SelfSigned
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.support.StandInRoutes
import com.cc1.dashcam.support.awsStandInStore
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.widget.LimitDeque
import com.cc1.dashcam.views.activity.VideosListingActivity
import com.cc1.dashcam.views.fragments.NormalFragment
import com.cc1.dashcam.support.signInOnLoginScreen
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Jobs 9-11 against the fleet server's and S3's stand-ins: recordings compressed with ffmpeg and put to S3 with their metadata. */
@RunWith(RobolectricTestRunner::class)
class UploadJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!
    /**
     * S3 keys sit under the master ID saved at sign-in.
     */
    private lateinit var masterId: String

    @Before
    fun signIn() {
        SelfSigned.context(awsStandInStore).let { fleet.useTls(it); s3.useTls(it) }
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        // Process-wide, so it is reset here; two tests below set it to true.
        UploadService.isVideoProcessing.set(false)
        AWS3TransferUtils.bucket = null // process-wide: the keys are fetched again from this class's fleet server
        signInOnLoginScreen(app)
        await { prefs.has(SharedPrefsHelper.MASTER_ID) }
        masterId = prefs[SharedPrefsHelper.MASTER_ID, ""]
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    private fun await(seconds: Int = 90, condition: () -> Boolean) {
        // The default 90 gives 900 rounds of 100 ms looper time plus 100 ms sleep.
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    /** A folder on the SD card volume, which the app finds four levels above its external files folder. */
    private fun onCard(path: String) =
        File(ContextCompat.getExternalFilesDirs(app, null)[0].parentFile!!.parentFile!!.parentFile!!.parentFile, path).apply { mkdirs() }

    /** The unit's location history at 10:30, as the service keeps it while it runs. */
    private fun locationHistory() {
        // 10:30 in the default zone, the same time written in the locked recording's name.
        val at = LocalDateTime.of(2026, 12, 12, 10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // A deque of at most 15 locations holding one entry. Its latitude, 52.5, is expected in
        // the upload's metadata.
        prefs.save("VIDEO_LOCATION_LIST", prefs.setLimitDeque(LimitDeque<LocationTmePojo>(15).apply { push(LocationTmePojo(52.5, 13.4, at)) }, LocationTmePojo::class.java))
    }

    /** A real mp4 made with ffmpeg (two seconds unless told), a key frame each second. */
    private fun recording(folder: File, name: String, seconds: Int = 2) = File(folder, name).also {
        // 10 frames a second with -g 10 puts a key frame every 10 frames, one each second. Needs
        // ffmpeg on the PATH; inheritIO shows its errors.
        val done = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=$seconds",
            "-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p", it.path).inheritIO().start().waitFor()
        assertEquals(0, done)
    }

    /** Room refuses the main thread. */
    private fun <T> database(query: DatabaseHelper.() -> T): T =
        Executors.newSingleThreadExecutor().submit<T> { DatabaseHelper(AppDatabase(app)).query() }.get()

    /**
     * Null until the object is stored. The key is environment/masterId/name.
     */
    private fun stored(name: String) = s3.get(BUCKET, "${AppFlavour.environment}/$masterId/$name")

    @Test
    fun lockedRecordingIsCompressedUploadedWithItsMetadataRecordedAndCounted() {
        recording(onCard("DVR-BX/LockVideo"), "lock_20261212103000_F.mp4")
        locationHistory()
        // Starts with flags 0 and startId 1.
        Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1)

        // The counter appears only after the upload.
        await { prefs.has("UPLOADED_LOCKED_VIDEOS_COUNTER") }
        // Compression turns the .mp4 into a .webm of the same base name.
        val (file, meta) = stored("lock_20261212103000_F.webm")!!
        // A WebM header names its "webm" doc type near the start. ISO_8859_1 maps each byte to one
        // char, so binary bytes cannot break the decoding.
        assertTrue(String(file.readBytes().copyOfRange(0, 64), Charsets.ISO_8859_1).contains("webm"))
        assertEquals(masterId, meta["dashcammasterid"])
        assertEquals("Locked", meta["uploadtype"])
        assertEquals("1", meta["companyid"])
        assertEquals("52.5", meta["latitudes"])
        assertEquals(1, prefs.get<Any?>("UPLOADED_LOCKED_VIDEOS_COUNTER"))
        assertEquals(0, database { getFile("lock_20261212103000_F.mp4")!!.status })
    }

    @Test
    fun recordingQueuedFromTheBrowserIsCompressedAndUploadedAsRequested() {
        recording(onCard("DVR-BX/Video"), "rec_front.mp4")
        val service = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1).get()
        // Robolectric hands this service's binder to any bindService call for UploadService.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UploadService::class.java), service.onBind(Intent(app, UploadService::class.java)))
        val activity = Robolectric.buildActivity(VideosListingActivity::class.java).setup().get()
        // Waits until the list shows exactly the one recording.
        await { activity.supportFragmentManager.fragments.any { it is NormalFragment && it.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 1 } }
        val normal = activity.supportFragmentManager.fragments.first { it is NormalFragment }.requireView()
        // Long-clicks the recording, presses upload, then confirms the dialog that follows.
        normal.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performLongClick()
        normal.findViewById<Button>(R.id.btnUpload).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Done once the object is stored and no requested file is left in the table.
        await { stored("rec_front.webm") != null && database { getRequestedFileFromDb().isNullOrEmpty() } }
        assertEquals("Requested", stored("rec_front.webm")!!.second["uploadtype"])
        assertTrue(String(stored("rec_front.webm")!!.first.readBytes().copyOfRange(0, 64), Charsets.ISO_8859_1).contains("webm"))
    }

    @Test
    fun requestedRecordingIsTrimmedFromItsStartToItsEndTime() {
        val source = recording(onCard("DVR-BX/Video"), "rec_trim.mp4", seconds = 8)
        // Robolectric's MediaMetadataRetriever returns only the metadata added here: 8000 ms for
        // the 8-second recording.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(source)), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000")
        val trimmed = LinkedBlockingQueue<RequestedFileModel>()
        // From 2 to 5 gives 5 - 2 = 3 seconds, checked below with 0.75 s leeway.
        ResizeHelper.trimVideo(app, RequestedFileModel().apply { filePath = source.path; startTime = "2"; endTime = "5" }, object : VideosCompressionCallback {
            override fun onCompressed(fileModel: FileModel) {}
            override fun onTrimmed(requestedFileModel: RequestedFileModel) { trimmed.add(requestedFileModel) }
            override fun onTrimFailed(requestedFileModel: RequestedFileModel) {}
            override fun onCompressionFailure(error: String, fileModel: FileModel) {}
        })
        // poll returns null after 30 s, and the !! then fails the test.
        val clip = trimmed.poll(30, TimeUnit.SECONDS)!!.filePath!!
        // ffprobe prints only the container's duration in seconds.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", clip).start()
        assertEquals(3.0, probe.inputStream.bufferedReader().readText().trim().toDouble(), 0.75)
    }

    @Test
    fun clipRecordedAfterAHarshEventIsUploadedWithTheEventsSpeedsAndType() {
        locationHistory()
        val videos = onCard("DVR-BX/Video")
        val service = Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1).get()
        // LocationTracker reports the event to its listener, the service.
        service.onEventTriggered("70.0", "40.0", "3.0", "HardBrake", "12/12/2026 10:30:05")
        recording(videos, "rec_20261212103000_front.mp4")
        // Robolectric's FileObserver reports nothing: the platform's CLOSE_WRITE is handed in here.
        DashCamApp.fileObserver!!.onEvent(FileObserver.CLOSE_WRITE, "rec_20261212103000_front.mp4")

        await { stored("rec_20261212103000_front.webm") != null }
        val meta = stored("rec_20261212103000_front.webm")!!.second
        assertEquals(listOf("HardBrake", "70.0", "40.0", "3.0", "12/12/2026 10:30:05"),
            listOf(meta["uploadtype"], meta["previousspeed"], meta["speed"], meta["accelerometervelocity"], meta["eventtime"]))
    }

    @Test
    fun closestRecordingToARequestedRangeIsTheNearestInTime() {
        // A unit in Berlin on the night its clocks go forward; the range and the recordings' times are UTC.
        val zone = TimeZone.getDefault()
        // The default zone is process-wide, so it is put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            DateTimeUtils.convertLocalTimeToUtcTime("NO20240331010000F.mp4")
            val utc = SimpleDateFormat(DateTimeUtils.DB_DATE_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // Both times are read as UTC.
            val recordings = listOf("31/03/2024 03:20:00", "31/03/2024 02:40:00").map { NormalVideoFileModel(utc.parse(it)!!.time, it, it) }
            // 02:40 is 2 h 10 min past the range's end and 03:20 is 2 h 50 min past it, so 02:40
            // is the nearer.
            assertEquals("31/03/2024 02:40:00",
                DateTimeUtils.closestDateTimeBetween(recordings, "31/03/2024 00:00:00", "31/03/2024 00:30:00")?.fileName)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun unrequestedPassWhileAnUploadRunsLeavesItsClaim() {
        val service = Robolectric.buildService(UploadService::class.java).create().get()
        UploadService.isVideoProcessing.set(true) // another pipeline is uploading
        // Runs one pass on another thread; get() waits for it and rethrows its failure.
        Executors.newSingleThreadExecutor().submit(service.RunnableThread()).get()
        // The other pipeline's claim must survive the pass.
        assertTrue(UploadService.isVideoProcessing.get())
    }

    @Test
    fun requestedListWhileAnUploadRunsWaitsForIt() {
        val service = Robolectric.buildService(UploadService::class.java).create().get()
        // Points at a recording that is never created.
        database { insertRequestedFilesToDb(listOf(RequestedFileModel().apply { fileName = "rec_gone.mp4"; filePath = File(onCard("DVR-BX/Video"), fileName!!).path })) }
        UploadService.isVideoProcessing.set(true) // another pipeline is uploading
        Executors.newSingleThreadExecutor().submit(service.RunnableThread()).get()
        assertTrue(UploadService.isVideoProcessing.get())
    }

    companion object {
        /**
         * Bucket name shared by the fleet server's key response, the routes and stored().
         */
        private const val BUCKET = "fleetcam-videos"
        private lateinit var fleet: FleetServer
        private lateinit var s3: S3Server
        private lateinit var routes: StandInRoutes

        @BeforeClass
        @JvmStatic
        fun startServers() {
            fleet = FleetServer(mapOf("driver@fleet.com" to "secret"), Files.createTempDirectory("apk").toFile(),
                "AKIATEST", "test-secret", BUCKET).start()
            s3 = S3Server(Files.createTempDirectory("s3").toFile()).start()
            routes = StandInRoutes(mapOf("api.fleetcam.example:443" to fleet.port, "$BUCKET.s3.amazonaws.com:443" to s3.port,
                "s3.amazonaws.com:443" to s3.port), awsStandInStore)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // Closing the routes first puts the JVM's proxy and trust-store settings back.
            routes.close()
            fleet.stop()
            s3.stop()
        }
    }
}
