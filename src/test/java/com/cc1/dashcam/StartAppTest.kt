package com.cc1.dashcam

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.services.UploadService
import com.cc1.dashcam.views.activity.LoginActivity
import com.cc1.dashcam.views.activity.UploadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host as Android would: Robolectric creates the application named in the
 * merged manifest, the launcher activity is resolved through the package manager, and every
 * activity or service the app starts on the way is created in turn. Writes a PNG of the screen
 * shown and prints its path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    /**
     * A getter rather than a stored value, so each test reads the application Robolectric made for
     * it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers for every service launch() started, so that stopServices() can destroy them
     * after each test.
     */
    private val services = mutableListOf<ServiceController<out Service>>()

    @Suppress("UNCHECKED_CAST")
    private fun launch(): Activity {
        // Resolves the launcher activity through the package manager. The !! fails the test if the
        // manifest names no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var intent: Intent? = launcher
        var activity: Activity? = null
        while (intent != null) {
            // setup() takes the activity through create, start and resume, for the class named in
            // the intent.
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Runs posted work, such as a finish() or startActivity() queued during setup, before
            // the checks below.
            shadowOf(Looper.getMainLooper()).idle()
            // Drains the started-service queue: nextStartedService returns null once it is empty,
            // which ends the sequence.
            generateSequence { shadowOf(app).nextStartedService }.forEach {
                // An implicit service intent has no component, so its class is found through the
                // package manager.
                val name = it.component?.className ?: app.packageManager.resolveService(it, 0)!!.serviceInfo.name
                services += Robolectric.buildService(Class.forName(name) as Class<Service>, it).create().startCommand(0, 1)
            }
            // A finishing activity hands over to the one it started, so follow it. If it started
            // none, the loop ends and returns the finishing activity.
            intent = if (activity.isFinishing) shadowOf(app).nextStartedActivity else null
        }
        return activity!!
    }

    private fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels
        // EXACTLY specs make the view tree take the display's full size, even though no window
        // lays it out.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // In the build folder (target/, or -Dbuild.dir), found from the test classes' folder.
        val testClasses = File(StartAppTest::class.java.classLoader!!.getResource("robolectric.properties")!!.toURI()).parentFile
        val out = File(testClasses.parentFile, name)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.simpleName}: ${out.absolutePath}")
        return out
    }

    /** A unit as installed: nothing saved yet (other tests in this JVM may have saved some). */
    @Before
    fun freshUnit() {
        // commit() is synchronous, so the clear is done before the app reads its preferences.
        SharedPrefsHelper.sharedPreferences!!.edit().clear().commit()
    }

    @After
    fun stopServices() = services.forEach { it.destroy() }

    @Test
    fun start() {
        val activity = launch()
        assertEquals(LoginActivity::class.java, activity.javaClass)
        assertTrue(screenshot(activity, "screen.png").length() > 0)
    }

    @Test
    fun startSignedIn() {
        // With a master ID saved, launch() is expected to end on UploadActivity and to have
        // started UploadService.
        SharedPrefsHelper.getInstance(app)!!.save(SharedPrefsHelper.MASTER_ID, "unit-7")
        val activity = launch()
        assertEquals(UploadActivity::class.java, activity.javaClass)
        assertTrue(services.any { it.get() is UploadService<*> })
        assertTrue(screenshot(activity, "screen-signed-in.png").length() > 0)
    }
}
