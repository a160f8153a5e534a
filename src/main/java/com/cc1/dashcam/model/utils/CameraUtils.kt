/*
 * Reports whether a second, external camera is attached: the result is "0" when none is found and
 * "0,1" when one is. HardwareDetector.isNewT10() picks the detection route. One route reads the
 * first line of /dev/bx_gpio. The other gets a second-camera ID from a system property and the
 * /dev/video0 to /dev/video9 nodes. Read failures are logged and count as no camera.
 */
package com.cc1.dashcam.model.utils

import android.os.Build

import com.cc1.dashcam.CarSDKSupportFiles.SystemProperties

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException

object CameraUtils {
    private val TAG = CameraUtils::class.java.getSimpleName()

    fun checkIsExternalCameraConnected(): String {
        var data: String = "0"
        if (HardwareDetector.isNewT10()) {
            if (checkExternalCameraInNewT10()) {
                data = "0" + ",1"
                Log.d(TAG, "checkIsExternalCameraConnected data " + data, 5)
            }
        } else {
            if (checkExternalCameraInOldT10()) {
                data = "0" + ",1"
                Log.d(TAG, "checkIsExternalCameraConnected data " + data, 5)
            }
        }
        return data
    }

    private fun checkExternalCameraInOldT10(): Boolean {
        val bx_gpio: File = File("/dev/bx_gpio")
        Log.d(TAG, "checkIsExternalCameraConnected bx_gpio file exists " + bx_gpio.exists(), 1)
        try {
            val reader: BufferedReader = BufferedReader(FileReader(bx_gpio))
            val data: String? = reader.readLine()
            reader.close()
            Log.d(TAG, "checkIsExternalCameraConnected bx_gpio data " + data, 1)
            // Only the first line is compared, so an empty file (null) or any other text gives
            // false.
            if (data == "100") {
                return true
            }
        } catch (e: IOException) {
            Log.d(TAG, "checkIsExternalCameraConnected IOException " + e, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "checkIsExternalCameraConnected Exception " + e, 1)
        }

        return false
    }

    private fun checkExternalCameraInNewT10(): Boolean {
        val id = get2ndCameraID()
        Log.d(TAG, "checkIsExternalCameraConnected id : " + id, 5)
        // get2ndCameraID only yields -1, 1 or 2, so any found ID counts as attached. For example,
        // on API 27 with the property set to "0", the ID is 1 and this returns true.
        if (id == 1 || id == 2) {
            Log.d(TAG, "checkIsExternalCameraConnected data : " + id, 1)
            return true
        } else return false
    }

    private fun cvbsExists(): Boolean {
        Log.d(
            TAG, "SystemProperties.get(sys.camera.cvbs.plugout, 1): "
                    + SystemProperties.get("sys.camera.cvbs.plugout", "1"), 1
        )
        // The property defaults to "1" when unset, so only an explicit "0" reports the CVBS camera
        // as present.
        if ("0" == SystemProperties.get("sys.camera.cvbs.plugout", "1")) {
            return true
        }
        return false
    }

    /**
     * Returns the ID of the second camera, or -1 if none is attached.
     * On Android 8.1 (API 27) a CVBS camera gets ID 1 and a USB camera ID 2;
     * on other versions a USB camera gets ID 1.
     */
    private fun get2ndCameraID(): Int {
        // OS 8.1
        var id = -1
        // On API 27 the CVBS check runs first, so when both cameras exist the ID is 1, not 2.
        if (Build.VERSION.SDK_INT == 27) {
            if (cvbsExists()) {
                id = 1// CVBS的ID是1
            } else if (usbExists()) {
                id = 2// USB的ID是2
            }
            return id
        } else {
            if (usbExists()) {
                id = 1
            }
        }
        return id
    }

    private fun usbExists(): Boolean {
        var exists = false
        // The scan stops at the first existing node. An exception for one index is swallowed and
        // the scan goes on to the next.
        for (i in 0..9) {
            try {
                val path = "/dev/video$i"
                val file = File(path)
                if (file.exists()) {
                    exists = true
                    break
                }
            } catch (e: Exception) {
            }
        }
        return exists
    }

    private fun readSysValue(node: String): String {
        var value = ""
        try {
            val buffer = ByteArray(64)
            val ins = FileInputStream(node)
            val len = ins.read(buffer)
            ins.close()
            value = String(buffer, 0, len)
        } catch (ignored: Exception) {
        }
        return value
    }
}
