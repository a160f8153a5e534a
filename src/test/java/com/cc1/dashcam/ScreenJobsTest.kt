package com.cc1.dashcam

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cc1.dashcam.model.LocationTracker
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.HardwareDetector
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.activity.HealthCheckActivity
import com.cc1.dashcam.views.activity.LoginActivity
import com.cc1.dashcam.views.activity.PlayerActivity
import com.cc1.dashcam.views.activity.UploadActivity
import com.cc1.dashcam.views.activity.VerifySDCardActivity
import com.cc1.dashcam.views.activity.VerifySIMCardActivity
import com.cc1.dashcam.views.activity.VideosListingActivity
import com.cc1.dashcam.views.fragments.LockFragment
import com.cc1.dashcam.views.fragments.NormalFragment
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** The screen jobs of JOBS.md (1's checks that need no server, 2, 3, 4, 5, 19), driven as a user would. */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as DashCamApp
    private val prefs get() = SharedPrefsHelper.getInstance(app)!!

    @Before
    fun setUp() {
        // The preferences and the hardware detection are process-wide, kept from earlier tests.
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
        HardwareDetector.clearCache()
    }

    /**
     * 100 ms of looper time, enough for posted clicks and dialogs in these screens.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Null when no activity was started. Each call takes the intent off the queue, so a second
     * call sees only later starts.
     */
    private fun nextScreen() = shadowOf(app).nextStartedActivity?.component?.className
    private fun locationMode(mode: Int) = Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, mode)
    private fun type(view: View?, text: String) = (view as EditText).setText(text)

    private fun confirmDialog() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** A folder on the SD card volume, which the app finds four levels above its external files folder. */
    private fun onCard(path: String) =
        File(ContextCompat.getExternalFilesDirs(app, null)[0].parentFile!!.parentFile!!.parentFile!!.parentFile, path).apply { mkdirs() }

    /**
     * Throws if no fragment of type F is attached to the activity.
     */
    private inline fun <reified F : Fragment> page(activity: VideosListingActivity) =
        activity.supportFragmentManager.fragments.first { it is F }.requireView()

    /**
     * The child is null if the list is empty or not yet laid out.
     */
    private fun firstRow(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)

    @Test
    fun loginChecksTheFieldsBeforeCallingTheServer() {
        // Permissions and high accuracy are set so that only the field checks can stop the login.
        shadowOf(app).grantPermissions(*Constants.PERMISSIONS)
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun submit(email: String, password: String): String? {
            type(activity.findViewById(R.id.username), email)
            type(activity.findViewById(R.id.password), password)
            activity.findViewById<Button>(R.id.btnLogin).performClick()
            idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // The checks run in order: username, email form, then password. Each stops at its toast
        // before any server call.
        assertEquals("Please enter username", submit("", "secret"))
        assertEquals("Please enter valid email", submit("driver@fleet", "secret"))
        assertEquals("Please enter password", submit("driver@fleet.com", ""))
    }

    @Test
    fun signedInUnitGoesStraightHome() {
        // A saved MASTER_ID alone makes the login screen open the home screen and finish.
        prefs.save(SharedPrefsHelper.MASTER_ID, "unit-7")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(UploadActivity::class.java.name, nextScreen())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsIconOpensServiceLoginThenHealthCheck() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Cleared so the null check below sees only what the dialog starts.
        shadowOf(app).clearNextStartedActivities()
        fun serviceLogin(user: String, password: String) {
            activity.findViewById<View>(R.id.settingsIcon).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            type(dialog.findViewById(R.id.dialogUsername), user)
            type(dialog.findViewById(R.id.dialogPassword), password)
            confirmDialog()
        }
        serviceLogin("dc", "wrong")
        assertEquals("Enter correct username and password", ShadowToast.getTextOfLatestToast())
        assertNull(nextScreen())
        serviceLogin("dc", "cd")
        assertEquals(HealthCheckActivity::class.java.name, nextScreen())
    }

    @Test
    fun homeScreenStartsUploadServiceAndSetsItsButtons() {
        prefs.save(SharedPrefsHelper.MASTER_ID, "unit-7")
        prefs.save(SharedPrefsHelper.SILENT_UPDATE_CHECK, true)
        prefs.save(SharedPrefsHelper.VERSION_NAME, "6.1.7")
        // Battery saving isn't high accuracy, so the high-accuracy button must show.
        locationMode(Settings.Secure.LOCATION_MODE_BATTERY_SAVING)
        val controller = Robolectric.buildActivity(UploadActivity::class.java).setup()
        val home = controller.get()
        assertEquals(UploadService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // The label doesn't take the saved VERSION_NAME: 6.1.7 is saved, yet 6.1.6 is shown.
        assertEquals("Version: 6.1.6", home.findViewById<TextView>(R.id.txtVersionNumber).text.toString())
        assertTrue(home.findViewById<Button>(R.id.btnNativePermission).isEnabled)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnHighAccuracy).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnUpdate).visibility)

        // Permissions granted and high accuracy set in the system settings, then back to the app.
        shadowOf(app).grantPermissions(*Constants.PERMISSIONS)
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // Pausing and resuming makes the screen read the permissions and location mode again.
        controller.pause().resume()
        assertFalse(home.findViewById<Button>(R.id.btnNativePermission).isEnabled)
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnHighAccuracy).visibility)

        home.findViewById<Button>(R.id.btnVideos).performClick()
        assertEquals(VideosListingActivity::class.java.name, nextScreen())
    }

    @Test
    fun recordingsBrowserMovesSelectedRecordingToTheLockTabAndBack() {
        // A new T10 unit: recordings in <card>/DVR, locked ones in <card>/DVR/lock; its listing
        // shows every recording, however few.
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "T10 dev-keys")
        val dvr = onCard("DVR")
        repeat(2) { File(dvr, "rec_$it.mp4").writeText("recording $it") }
        val activity = Robolectric.buildActivity(VideosListingActivity::class.java).setup().get()
        idle()
        val normal = page<NormalFragment>(activity)
        assertEquals(2, normal.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val row = firstRow(normal)
        val name = row.findViewById<TextView>(R.id.txtName).text.toString()
        // A long click starts selection, which is what shows the move button.
        assertTrue(row.performLongClick())
        val move = normal.findViewById<Button>(R.id.btnMove)
        assertEquals(View.VISIBLE, move.visibility)
        move.performClick()
        confirmDialog()
        // Moving into the lock folder adds the "lock_" prefix; moving back removes it, restoring
        // the original name.
        assertTrue(File(dvr, "lock/lock_$name").exists())

        // The lock page, already built, must list the moved file without being reopened.
        val lock = page<LockFragment>(activity)
        val lockedRow = firstRow(lock)
        assertEquals("lock_$name", lockedRow.findViewById<TextView>(R.id.txtName).text.toString())
        lockedRow.performLongClick()
        lock.findViewById<Button>(R.id.btnMove).performClick()
        confirmDialog()
        assertTrue(File(dvr, name).exists())
    }

    @Test
    fun recordingsBrowserPlaysOnTapAndQueuesSelectionForUpload() {
        val videos = onCard("DVR-BX/Video")
        val recording = File(videos, "rec_front.mp4").apply { writeText("front camera") }
        prefs.save(SharedPrefsHelper.USER_ID, 12)
        val service = Robolectric.buildService(UploadService::class.java).create().get()
        // The activity's bind gets this service's binder, so the test can read the queue the
        // activity fills.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UploadService::class.java), service.onBind(Intent(app, UploadService::class.java)))
        val activity = Robolectric.buildActivity(VideosListingActivity::class.java).setup().get()
        idle()
        val normal = page<NormalFragment>(activity)
        // A tap plays the recording, and a long click selects it instead.
        firstRow(normal).performClick()
        val play = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals(recording.absolutePath, play.getStringExtra("DATA"))

        firstRow(normal).performLongClick()
        normal.findViewById<Button>(R.id.btnUpload).performClick()
        idle()
        confirmDialog()
        val queued = service.fileOperationsViewModel!!.requestedVideosObservable.value!!
        assertEquals(listOf(recording.absolutePath), queued.map { it.filePath })
        // requestedVideo is set for recordings queued from this screen.
        assertTrue(queued.single().requestedVideo)
    }

    @Test
    fun playerPlaysTheGivenFile() {
        val path = File(onCard("DVR-BX/Video"), "rec_front.mp4").absolutePath
        // The file is never written: only the URI handed to the view and the start of playback are
        // checked.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java).putExtra("DATA", path)).setup().get()
        val video = shadowOf(player.findViewById<VideoView>(R.id.videoView))
        assertEquals(path, video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun healthCheckShowsEachRowWithItsIconAndReloads() {
        // The last recording stopped a day ago, at a later time of day than ten minutes ago.
        File(onCard("DVR-BX/Video"), "rec_front.mp4").apply { writeText("front camera") }
            .setLastModified(System.currentTimeMillis() - (24 * 60 + 5) * 60_000L)
        // With GPS on and no tracker running, the screen starts its own; every fix is a check-in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        LocationTracker.isLocationTrackerActive = false
        // Check-ins every 5,000 ms; the two fixes below are 2 s apart in elapsed realtime (n ·
        // 2,000,000,000 ns).
        prefs.saveCheckInRate(5000)
        val controller = Robolectric.buildActivity(HealthCheckActivity::class.java).setup()
        // A check-in, then a fix that only a living location thread takes in: the screen stays up.
        for ((n, latitude) in listOf(48.137, 48.138).withIndex()) gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = 11.575; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + n * 2_000_000_000L
        })
        // Up to 50 waits of 100 ms (5 s) for the location thread to take the second fix, ending as
        // soon as it has.
        for (i in 0 until 50) if (LocationTracker.currentLocation?.latitude != 48.138) Thread.sleep(100)
        assertEquals(48.138, LocationTracker.currentLocation?.latitude)
        assertFalse(controller.get().isFinishing)
        // 3 s of looper time lets the screen fill its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        fun row(id: Int) = controller.get().findViewById<TextView>(id)
        // Drawable index 2 is the end icon. Comparing constant states tells whether it is the
        // check icon.
        fun passes(id: Int) = row(id).compoundDrawables[2].constantState == app.getDrawable(R.drawable.baseline_check_24)!!.constantState
        assertTrue(row(R.id.filePathStatus).text.endsWith("DVR-BX/Video/"))
        assertTrue(passes(R.id.filePathStatus))
        assertTrue(row(R.id.firmwareStatus).text.endsWith(Build.DISPLAY))
        assertFalse(passes(R.id.firmwareStatus))
        assertFalse(passes(R.id.isRecordingStatus))
        for (id in listOf(R.id.sdCardStatus, R.id.simNumberStatus, R.id.batteryLevelStatus, R.id.dataConnectionStatus,
                R.id.isRecordingStatus, R.id.dateTimeStatus, R.id.timeZoneStatus, R.id.gprsStrengthStatus,
                R.id.latitudeStatus, R.id.longitudeStatus)) {
            // Every row is filled with a tab in its text and an end icon, whether it passes or
            // fails.
            assertTrue(row(id).text.contains('\t'))
            assertTrue(row(id).compoundDrawables[2] != null)
        }
        // Reload builds the screen again: the rows are checked afresh, not appended to.
        val before = controller.get()
        row(R.id.healthCheckReload).performClick()
        idle()
        // Reload recreates the activity: the old one is destroyed and the controller holds the new
        // one.
        assertTrue(before.isDestroyed && controller.get() !== before)
        assertEquals(before.findViewById<TextView>(R.id.filePathStatus).text.toString(), row(R.id.filePathStatus).text.toString())
    }

    @Test
    fun cardAlertsOpenOncePerChangePlayTheirPromptAndCanBeMuted() {
        val prompts = mutableListOf<ShadowMediaPlayer>()
        // A 1,000 ms duration for any source lets each prompt be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> prompts += player }
        val audio = app.getSystemService(AudioManager::class.java)
        // Robolectric's manifest receivers lose their filter's "file" scheme, so the card path is left out.
        val unmounted = Intent(Intent.ACTION_MEDIA_UNMOUNTED)
        app.sendBroadcast(unmounted)
        idle()
        val alert = shadowOf(app).nextStartedActivity
        assertEquals(VerifySDCardActivity::class.java.name, alert.component?.className)
        // The same unmount again is no change, so no second alert may open.
        app.sendBroadcast(unmounted)
        idle()
        assertNull(nextScreen())

        val sd = Robolectric.buildActivity(VerifySDCardActivity::class.java, alert).setup().get()
        assertEquals(app.getString(R.string.sdCardRemovedMessage), sd.findViewById<TextView>(R.id.tvSDCardMessage).text.toString())
        assertEquals(R.raw.sd_card_insertion_error_male, prompts.single().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, prompts.single().state)
        // The prompt raises the music stream to its maximum. Once muted, later alerts play at
        // volume 0.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        val mute = sd.findViewById<ImageButton>(R.id.imageViewMuteButtonSDCard)
        mute.performClick()
        assertEquals(app.getDrawable(R.drawable.mute_button)!!.constantState, mute.drawable.constantState)

        // The SIM card is taken out: its alert opens, muted since the SD card alert was muted.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        // The SIM state is set absent before the broadcast, since the alert follows the state read
        // when it arrives.
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        idle()
        val simAlert = shadowOf(app).nextStartedActivity
        assertEquals(VerifySIMCardActivity::class.java.name, simAlert.component?.className)
        val sim = Robolectric.buildActivity(VerifySIMCardActivity::class.java, simAlert).setup().get()
        assertEquals(app.getString(R.string.simCardRemovedMessage), sim.findViewById<TextView>(R.id.tvSIMCardMessage).text.toString())
        assertEquals(R.raw.sim_card_insertion_error_male, prompts.last().sourceResId)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
