package com.cc1.dashcam

import android.database.sqlite.SQLiteDatabase
import com.cc1.dashcam.model.DatabaseHelper
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.CompressionFileModel
import com.cc1.dashcam.model.database.DeviceHealthModel
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.preferences.ObjectSerializer
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.support.resetDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app starts from the manifest, DatabaseHelper stores and reads rows through Room, and the
 * preferences keep what is saved.
 */
@RunWith(RobolectricTestRunner::class)
class CoreDatabaseTest {
    private lateinit var app: DashCamApp

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as DashCamApp
        // Each test starts and ends with an empty database, since counts such as
        // getRemainingVideoCount would otherwise include rows from other tests.
        resetDatabase()
    }

    @After
    fun tearDown() = resetDatabase()

    /**
     * Every call builds a new AppDatabase, so a helper made after the old file is written opens
     * that file and migrates it.
     */
    private fun helper() = DatabaseHelper(AppDatabase(app))

    /** Room refuses the main thread, as the app's services do their database work off it. */
    private fun offMain(block: suspend CoroutineScope.() -> Unit) = runBlocking(Dispatchers.IO, block)

    /**
     * The defaults match on name, window, type and SNS id, so two calls with one name make
     * duplicate requests; status 1 is a request still waiting to upload.
     */
    private fun requested(name: String?, start: String = "10:00", status: Int = 1) = RequestedFileModel().apply {
        fileName = name
        startTime = start
        endTime = "10:05"
        videoType = "Normal"
        atSNSId = "sns-1"
        this.status = status
    }

    @Test
    fun appStartsAndStoresRows() = offMain {
        assertSame(app, DashCamApp.instance)
        assertNotNull(app.restClient)
        assertNotNull(app.restClientLoggly)
        val db = helper()

        db.storeMessageLocally("loc-1")
        assertEquals(listOf("loc-1"), db.getAllStoredLocationMessages().map { it.data })
        db.deleteOfflineLocations()
        assertTrue(db.getAllStoredLocationMessages().isEmpty())

        db.storeKinesisMessageLocally("kin-1")
        assertEquals(listOf("kin-1"), db.getAllStoredKinesisMessages().map { it.data })

        // isResized(true) sets the flag; the status update below must keep it.
        db.insertFile(FileModel().apply { name = "a.mp4"; status = 1; size = 7; isResized(true) })
        db.updateFileModelStatus("a.mp4", 0)
        val file = db.getFile("a.mp4")!!
        assertEquals(0, file.status)
        assertEquals(true, file.isResized())

        db.insertDeviceHealthData(mutableListOf(DeviceHealthModel(id = null, batteryLevel = 80, timezone = "UTC")))
        val health = db.deviceHealthData!!.single()!!
        assertEquals(80, health.batteryLevel)
        assertEquals("UTC", health.timezone)
    }

    @Test
    fun healthSnapshotsAreEachKeptAndReplacedById() = offMain {
        val db = helper()
        db.insertDeviceHealthData(mutableListOf(DeviceHealthModel(batteryLevel = 80), DeviceHealthModel(batteryLevel = 70)))
        val stored = db.deviceHealthData!!
        assertEquals(listOf(80, 70), stored.map { it!!.batteryLevel })
        // Passing an existing id replaces that snapshot instead of adding a third one.
        db.insertDeviceHealthData(mutableListOf(DeviceHealthModel(id = stored[0]!!.id, batteryLevel = 60)))
        // Compared as a set, because the order after a replacement is not checked.
        assertEquals(setOf(60, 70), db.deviceHealthData!!.map { it!!.batteryLevel }.toSet())
    }

    @Test
    fun savedListIsReadBack() {
        SharedPrefsHelper.getInstance(app)!!.save("LIST", listOf("a", "b"))
        assertEquals(listOf("a", "b"), ObjectSerializer.deserialize("LIST"))
    }

    @Test
    fun requestedFileIsQueuedOnceWhileUploading() = offMain {
        val db = helper()
        // Of two equal requests and one without a name, only one row is stored.
        db.insertRequestedFilesToDb(listOf(requested("v1.mp4"), requested("v1.mp4"), requested(null)))
        val queued = db.getRequestedFileFromDb()!!
        assertEquals(1, queued.size)
        assertEquals(1, db.getRemainingVideoCount())

        // Another time window is another request.
        db.insertRequestedFilesToDb(listOf(requested("v1.mp4", start = "10:01")))
        assertEquals(2, db.getRemainingVideoCount())

        // Once uploaded (status 0) the same request is queued again.
        db.updateRequestedFileStatus(FileModel().apply { fileId = queued[0].id })
        assertEquals(1, db.getRemainingVideoCount())
        db.insertRequestedFilesToDb(listOf(requested("v1.mp4")))
        assertEquals(2, db.getRemainingVideoCount())

        db.insertRequestedFilesToDb(listOf(requested("v2.mp4", status = 2)))
        assertEquals(listOf("v2.mp4"), db.getRequestedFileForAtSNSId("sns-1")!!.map { it!!.fileName })
        // Only the status-2 row is listed for the SNS id. The two status-1 rows are the ones
        // deleted, and the count shows the status-2 row is not counted as remaining.
        assertEquals(2, db.deletePendingRequestVideoModel(1, "sns-1"))
        assertEquals(0, db.getRemainingVideoCount())
    }

    @Test
    fun compressionStatusChanges() = offMain {
        val pending = 1
        val started = 2
        val db = helper()
        val files = listOf("c.mp4", "a.mp4", "b.mp4").map { n ->
            CompressionFileModel().apply { name = n; status = pending; filePath = "/dvr/$n" }.also { db.insertCompressionFile(it) }
        }
        // The insert fills fileId into the passed object, which the later update and deletes rely
        // on.
        assertNotNull(files[0].fileId)
        // Inserted second yet found first, so the pending lookup does not follow insertion order.
        assertEquals("a.mp4", db.findPendingStatusFile(pending)!!.name)

        db.updateCompressionFileStatus(files[1], started)
        assertEquals(started, db.getFileByNameAndStatus("a.mp4", started)!!.status)
        assertEquals("b.mp4", db.findPendingStatusFile(pending)!!.name)

        // Afterwards every row is at started, including the one that was started already.
        db.updateCompressionStartedFiles(started, pending)
        assertNull(db.findPendingStatusFile(pending))
        assertEquals(3, db.getAllFilesByStatus(started)!!.size)

        db.deleteCompressionFile(files[0])
        db.deleteByList(mutableListOf(files[2]))
        assertEquals(listOf("a.mp4"), db.allCompressionProcessedFiles!!.map { it!!.name })
        assertEquals("a.mp4", db.lastFile!!.name)
    }

    @Test
    fun databaseFromVersionOneIsMigrated() = offMain {
        // The app's own database name, so that Room opens this file instead of creating a new one.
        val path = app.getDatabasePath("4gCC1database.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(path, null).use { old ->
            old.execSQL("CREATE TABLE file_model_table (fileId INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, file_name TEXT, status INTEGER, size INTEGER NOT NULL, file_path TEXT)")
            old.execSQL("CREATE TABLE tbl_mobile_offline_data (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data TEXT)")
            old.execSQL("INSERT INTO file_model_table (user_id, file_name, status, size) VALUES (3, 'old.mp4', 1, 9)")
            // Version 1 makes Room run every migration from 1 up to the current schema.
            old.version = 1
        }
        // Room validates every table after migrating; a mismatch throws here.
        val db = helper()
        val old = db.getFile("old.mp4")!!
        assertEquals(9L, old.size)
        // The old row comes back unresized.
        assertEquals(false, old.isResized())

        // Each table added by the migrations must accept rows and keep its rules, such as storing
        // a duplicate request only once.
        db.insertRequestedFilesToDb(listOf(requested("r.mp4"), requested("r.mp4")))
        assertEquals(1, db.getRemainingVideoCount())
        db.storeKinesisMessageLocally("kin")
        db.insertCompressionFile(CompressionFileModel().apply { name = "c.mp4"; status = 1 })
        db.insertDeviceHealthData(mutableListOf(DeviceHealthModel(id = null, simNumber = "1")))
        assertEquals(1, db.deviceHealthData!!.size)
    }
}
