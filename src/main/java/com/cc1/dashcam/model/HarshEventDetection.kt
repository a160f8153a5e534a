/*
 * Listens to the default accelerometer and stores the magnitude of each reading in a companion
 * field that calculateSpeed reads later. registerListener and unregisterListener are guarded by
 * the registration flag, so repeated calls do nothing, and the flag changes only when a sensor was
 * found. Because currentAccelMagnitude lives in the companion object, every instance writes the
 * same value, and calculateSpeed sees the latest write from any listener, or 0 if none has
 * written.
 */
package com.cc1.dashcam.model

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.cc1.dashcam.model.utils.Log
import kotlin.math.sqrt

/**
 * If the flag is passed in as true, registerListener skips the lookup, so accelerometerSensor
 * stays null and unregisterListener does nothing either.
 */
class HarshEventDetection(
    private val sensorManager: SensorManager?,
    private var isHarshEventDetectionRegistered: Boolean
) : SensorEventListener {

    private val TAG: String = "HarshEventDetection"

    private var accelerometerSensor: Sensor? = null

    /**
     * Sensor callback
     */
    override fun onSensorChanged(event: SensorEvent?) {
        when(event?.sensor?.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]
                // The magnitude includes gravity, so a device at rest reads about 9.8; for
                // example, the reading (0, 0, 9.81) gives 9.81.
                currentAccelMagnitude = sqrt(x * x + y * y + z * z)
            }
        }
    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Register sensor listener
     */
    fun registerListener() {
        if (!isHarshEventDetectionRegistered) {
            accelerometerSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // With no accelerometer the flag stays false, so a later call looks for the sensor
            // again.
            accelerometerSensor?.let { accelerometerSensor ->
                Log.d(TAG, "Sensor registered : $accelerometerSensor", 5)
                sensorManager?.registerListener(
                    this,
                    accelerometerSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
                isHarshEventDetectionRegistered = true
            }
        }
    }

    /**
     * Unregister sensor listener
     */
    fun unregisterListener() {
        if (isHarshEventDetectionRegistered) {
            accelerometerSensor?.let { accelerometerSensor ->
                Log.d(TAG, "Sensor unregistered : $accelerometerSensor", 5)
                sensorManager?.unregisterListener(this, accelerometerSensor)
                isHarshEventDetectionRegistered = false
            }
        }
    }

    companion object {
        var currentAccelMagnitude: Float = 0f

        /**
         * Takes the absolute change in magnitude since lastAcceleration and the seconds since
         * lastTime, given in epoch millis. For example, 9.8 rising to 11.8 over 500 ms gives 0.5 ×
         * 2 × 0.5 = 0.5.
         */
        fun calculateSpeed(lastAcceleration: Float, lastTime: Long): Float  {
            val currentTime = System.currentTimeMillis()
            val timeDiffInSeconds = (currentTime - lastTime).toFloat() / 1000

            val accelerationDiff =
                if (currentAccelMagnitude > lastAcceleration) currentAccelMagnitude - lastAcceleration
                    else lastAcceleration - currentAccelMagnitude

            return (1f / 2f) * (accelerationDiff) * timeDiffInSeconds
        }
    }
}
