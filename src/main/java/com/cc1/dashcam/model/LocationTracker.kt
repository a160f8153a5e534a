/*
 * Tracks the device location through the fused location provider and turns each fix into a
 * LocationData record, a periodic check-in report and, when speed changes sharply, a harsh driving
 * event. startLocationUpdates checks permission, starts a dedicated HandlerThread and registers a
 * callback on its looper, so processLocation, detectHarshEvent and both listener methods run on
 * that thread. Each valid fix updates the shared currentLocation, feeds three-slot ring buffers
 * indexed by intervalCounter, and advances a counter that calls onLocationUpdate once it reaches
 * the check-in rate. stopLocationUpdates removes the request and quits the thread but keeps the
 * buffers and counters, so a later start resumes from them.
 */
package com.cc1.dashcam.model

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.HandlerThread
import androidx.core.app.ActivityCompat
import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.services.UploadService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class LocationTracker(
    private val context: Context,
    private val listener: LocationUpdateListener
) {
    private val TAG = LocationTracker::class.java.simpleName
    
    private val fusedLocationClient: FusedLocationProviderClient = 
        LocationServices.getFusedLocationProviderClient(context)
    
    private val sharedPrefsHelper: SharedPrefsHelper? = SharedPrefsHelper.getInstance(context)
    
    private var locationCallback: LocationCallback? = null
    private var locationThread: HandlerThread? = null
    
    // Harsh event detection variables
    private var intervalCounter = AtomicInteger(0)
    /**
     * Ring buffers of three slots sharing one index, intervalCounter; once all are filled, the
     * slot at the current index holds the oldest reading, the one from three fixes earlier.
     */
    private var previousSpeedsArray = FloatArray(3)
    private var previousVelocityArray = FloatArray(3)
    private var previousAccelArray = FloatArray(3)
    private var previousTimeArray = LongArray(3)
    /**
     * Accumulates Constants.LOCATION_INTERVAL once per valid fix rather than elapsed time, so
     * fixes arriving faster than the nominal interval bring the check-in report sooner in real
     * time.
     */
    private var checkInRateCounter = 0L
    private val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
    
    // Flags for harsh events
    private var hardAcceleratorCounter = 0
    private var hardBreakCounter = 0
    private var hardVelocityCounter = 0
    /**
     * isHardAccel and isHardBreak stay set across fixes until a reading within the limit clears
     * them; isHardVelocity is cleared only after an event is reported.
     */
    private var isHardAccel = false
    private var isHardBreak = false
    private var isHardVelocity = false
    
    // Location request configuration
    private val locationRequest = LocationRequest.create().apply {
        interval = Constants.LOCATION_INTERVAL // 5 seconds
        fastestInterval = 1000 // 1 second
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Snapshot of one fix; speedKmh is speedMps times 3.6, so 10 m/s becomes 36 km/h, and provider
     * falls back to "unknown" when the fix has none.
     */
    data class LocationData(
        val latitude: Double,
        val longitude: Double,
        val speedMps: Float,
        val speedKmh: Float,
        val bearing: Float,
        val accuracy: Float,
        val altitude: Double,
        val provider: String
    )

    /**
     * onLocationUpdate fires only at the check-in rate, not on every fix; onEventTriggered
     * receives speeds in m/s as Float strings and the time formatted by sdf in the default time
     * zone.
     */
    interface LocationUpdateListener {
        fun onLocationUpdate(locationData: LocationData)
        fun onEventTriggered(eventPreviousSpeed: String, eventSpeed: String, eventVelocity: String, eventType: String, eventTime: String)
    }

    fun startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates: called", 5)
        
        if (!hasLocationPermission()) {
            Log.d(TAG, "startLocationUpdates: FAILED - Location permission not granted", 5)
            return
        }
        Log.d(TAG, "startLocationUpdates: permission check passed", 5)

        // Create a separate thread for location updates
        if (locationThread == null) {
            locationThread = HandlerThread("LocationThread").apply {
                start()
            }
            Log.d(TAG, "startLocationUpdates: LocationThread created and started", 5)
        }

        // The callback is created once and reused, so repeated start calls register the same
        // object with the provider.
        if (locationCallback == null) {
            locationCallback = object : LocationCallback() {
                // A result may carry several locations; each goes through processLocation in order
                // and each advances the check-in counter.
                override fun onLocationResult(locationResult: LocationResult) {
                    // Capture receipt of first callback so we know fusedLocationProvider is working
                    if (!isLocationTrackerActive) {
                        isLocationTrackerActive = true
                        Log.d(TAG, "onLocationResult: LocationTracker is now active", 5)
                    }
                    
                    Log.d(TAG, "onLocationResult: received ${locationResult.locations.size} locations", 1)
                    locationResult.locations.forEach { location ->
                        processLocation(location)
                    }
                }

                // Availability changes are only logged; they leave isLocationTrackerActive
                // unchanged.
                override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                    super.onLocationAvailability(locationAvailability)
                    Log.d(TAG, "onLocationAvailability: isLocationAvailable=${locationAvailability.isLocationAvailable}", 5)
                    if (!locationAvailability.isLocationAvailable) {
                        Log.d(TAG, "onLocationAvailability: WARNING - Location is NOT available. Check GPS/Location settings.", 5)
                    }
                }
            }
            Log.d(TAG, "startLocationUpdates: LocationCallback created", 5)
        }

        // Load harsh event limits from preferences
        sharedPrefsHelper?.apply {
            // Limits are reloaded only when HA_VALUE is present (stored as Float). A missing or
            // non-numeric value falls back to the defaults of 3.78 and 4.69.
            if (has("HA_VALUE")) {
                hardAccLimit = (get<Any?>("HA_VALUE") as? Number)?.toDouble() ?: Constants.ACCELERATION_LIMIT
                // HB_VALUE is read on its own, so if HA_VALUE is stored but HB_VALUE is missing,
                // hardBreakLimit returns to its default.
                hardBreakLimit = (get<Any?>("HB_VALUE") as? Number)?.toDouble() ?: Constants.DECELERATION_LIMIT
            }
        }
        // The limits live in the companion object, so loading them here changes them for every
        // instance.
        Log.d(TAG, "startLocationUpdates: hardAccLimit=$hardAccLimit, hardBreakLimit=$hardBreakLimit", 5)

        try {
            // Both non-null assertions hold because the thread and callback were created above;
            // updates arrive on the looper of locationThread, not on the caller's thread.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback!!,
                locationThread!!.looper
            ).addOnSuccessListener {
                Log.d(TAG, "startLocationUpdates: requestLocationUpdates SUCCESS - listening for location updates", 5)
            }.addOnFailureListener { e ->
                Log.d(TAG, "startLocationUpdates: requestLocationUpdates FAILED - ${e.message}", 5)
                // Reached asynchronously, after this method has returned, if the provider rejects
                // the request.
                isLocationTrackerActive = false
            }
        } catch (e: Exception) {
            Log.d(TAG, "startLocationUpdates: EXCEPTION - ${e.message}", 5)
            isLocationTrackerActive = false
        }
    }

    fun stopLocationUpdates() {
        Log.d(TAG, "stopLocationUpdates: called, isLocationTrackerActive=${isLocationTrackerActive}", 5)
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            Log.d(TAG, "stopLocationUpdates: removed location updates", 5)
        }
        // Clearing the callback and thread lets the next startLocationUpdates create fresh ones.
        // quit drops callbacks still queued, so none marks the tracker active after this stop.
        locationCallback = null
        // Reset the tracker status
        isLocationTrackerActive = false
        locationThread?.quit()
        locationThread = null
        Log.d(TAG, "stopLocationUpdates: completed, LocationTracker is now inactive", 5)
    }

    /**
     * Either permission is enough, so coarse-only access passes even though the request asks for
     * high accuracy.
     */
    private fun hasLocationPermission(): Boolean {
        val fineLocation = ActivityCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        val coarseLocation = ActivityCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        Log.d(TAG, "hasLocationPermission: FINE=$fineLocation, COARSE=$coarseLocation", 5)
        return fineLocation || coarseLocation
    }

    private fun processLocation(location: Location) {
        // A fix whose latitude or longitude is exactly 0.0 is only logged: it does not update
        // currentLocation, does not enter harsh detection and does not advance the check-in
        // counter.
        val locationData = LocationData(
            latitude = location.latitude,
            longitude = location.longitude,
            speedMps = location.speed,
            speedKmh = location.speed * 3.6f, // Convert m/s to km/h
            bearing = location.bearing,
            accuracy = location.accuracy,
            altitude = location.altitude,
            provider = location.provider ?: "unknown"
        )
        
        // Check if we have a valid fix (not 0,0)
        if (locationData.latitude != 0.0 && locationData.longitude != 0.0) {
            // Stored in the companion object, so the latest valid fix is visible to other code and
            // is not cleared by stopLocationUpdates.
            currentLocation = locationData
            
            // Check for harsh events
            if (previousSpeedsArray[previousSpeedsArray.size - 1] != 0f) {
                // Detection starts only once the last slot holds a non-zero speed, meaning the
                // warm-up below has filled all three slots; velocity is derived from the
                // acceleration and time stored in the oldest slot.
                detectHarshEvent(
                    speed = location.speed,
                    velocity = HarshEventDetection.calculateSpeed(
                        previousAccelArray[intervalCounter.get()],
                        previousTimeArray[intervalCounter.get()]
                    )
                )
            } else if (location.speed > 0) {
                // Warm-up: only moving fixes (speed above 0) are stored, so stationary fixes do
                // not count toward filling the three slots.
                val currentVelocity = HarshEventDetection.calculateSpeed(
                    previousAccelArray[intervalCounter.get()], 
                    System.currentTimeMillis()
                )
                Log.d(TAG, "Current velocity is: $currentVelocity", 1)
                previousSpeedsArray[intervalCounter.get()] = location.speed
                previousVelocityArray[intervalCounter.get()] = currentVelocity
                previousAccelArray[intervalCounter.get()] = HarshEventDetection.currentAccelMagnitude
                previousTimeArray[intervalCounter.get()] = System.currentTimeMillis()
                
                // After writing slot 2 the index wraps to 0; otherwise incrementAndGet already
                // moves it and set stores the same value, so slots fill 0, 1, 2 and detection
                // begins on the next moving fix.
                intervalCounter.set(
                    if (intervalCounter.get() == previousSpeedsArray.size - 1) 0 
                    else intervalCounter.incrementAndGet()
                )
                Log.d(
                    TAG, 
                    "onLocationChanged previousSpeedsList: ${previousSpeedsArray.contentToString()} " +
                    "speed: ${location.speed} intervalCounter $intervalCounter", 
                    1
                )
            }
            
            // With an interval of 5000 and a check-in rate of 60000, onLocationUpdate fires on
            // every 12th valid fix and the counter restarts from 0, dropping any overshoot.
            checkInRateCounter += Constants.LOCATION_INTERVAL
            if (checkInRateCounter >= (sharedPrefsHelper?.checkInRate ?: Constants.DEFAULT_CHECK_IN_RATE)) {
                Log.d(
                    TAG, 
                    "checkInRateCounter : $checkInRateCounter checkInRate SNS will be sent now",
                    1
                )
                listener.onLocationUpdate(locationData)
                checkInRateCounter = 0L
            }
        } else {
            Log.d(TAG, "processLocation: INVALID coordinates (0.0, 0.0) - GPS may not have a fix yet. Provider: ${location.provider}, Accuracy: ${location.accuracy}", 5)
        }
    }

    /**
     * Reads the provider's cached fix without going through processLocation, so it neither filters
     * 0.0 coordinates nor updates currentLocation; the callback gets null on missing permission,
     * no cached fix or failure, and runs asynchronously.
     */
    fun getLastKnownLocation(callback: (LocationData?) -> Unit) {
        if (!hasLocationPermission()) {
            callback(null)
            return
        }
        
        fusedLocationClient.lastLocation.addOnSuccessListener {
            if (it != null) {
                callback(LocationData(
                    latitude = it.latitude,
                    longitude = it.longitude,
                    speedMps = it.speed,
                    speedKmh = it.speed * 3.6f,
                    bearing = it.bearing,
                    accuracy = it.accuracy,
                    altitude = it.altitude,
                    provider = it.provider ?: "unknown"
                ))
            } else {
                callback(null)
            }
        }.addOnFailureListener {
            callback(null)
        }
    }

    /**
     * Compares the current speed with the speed three fixes earlier, taken from the slot about to
     * be overwritten, and requires three consecutive over-limit changes in one direction plus a
     * velocity jump before reporting. Afterwards the current readings always replace that oldest
     * slot and the index advances.
     */
    private fun detectHarshEvent(
        speed: Float,
        velocity: Float
    ) {
        val previousSpeed = previousSpeedsArray[intervalCounter.get()]
        val previousVelocity = previousVelocityArray[intervalCounter.get()]
        
        // Below the minimum speed, or while UploadService already reports an event, counters and
        // flags are left untouched and only the buffers are updated.
        if (previousSpeed > Constants.MIN_SPEED_LIMIT && !UploadService.isEventDetected) {
            Log.d(
                TAG, 
                "detectHarshEvent Speed : previousSpeedsArray: ${previousSpeedsArray.contentToString()}, " +
                "speed: $speed velocity: $velocity interval: $intervalCounter",
                1
            )

            // Process speed changes (acceleration/deceleration)
            if (previousSpeed < speed) {
                // With hardAccLimit 4.0, going from 10 to 14.5 m/s adds 4.5 and increments the
                // counter; three such fixes in a row set isHardAccel and restart the counter at 0.
                if ((speed - previousSpeed) > hardAccLimit) {
                    Log.d(
                        TAG, 
                        "detectHarshEvent HardAcceleration previousSpeed: $previousSpeed speed: $speed",
                        1
                    )
                    if (++hardAcceleratorCounter == 3) {
                        Log.d(
                            TAG, 
                            "HardAcceleration Detected detectHarshEvent hardAcceleratorCounter: " +
                            "$hardAcceleratorCounter hardBreakCounter: $hardBreakCounter " +
                            "previousSpeed: $previousSpeed speed: $speed intervalCounter $intervalCounter",
                            5
                        )
                        isHardAccel = true
                        hardAcceleratorCounter = 0
                    }
                    // A hard acceleration breaks any run of hard braking, so the brake counter
                    // starts over.
                    hardBreakCounter = 0
                } else {
                    // A change within the limit ends both runs and clears both direction flags, so
                    // the three hits must be consecutive.
                    hardAcceleratorCounter = 0
                    hardBreakCounter = 0
                    isHardAccel = false
                    isHardBreak = false
                }
            } else {
                // This branch also takes equal speeds; the difference is then 0.
                if ((previousSpeed - speed) > hardBreakLimit) {
                    Log.d(
                        TAG, 
                        "detectHarshEvent HardBreak previousSpeed: $previousSpeed speed: $speed",
                        1
                    )
                    if (++hardBreakCounter == 3) {
                        Log.d(
                            TAG, 
                            "HardBreak Detected detectHarshEvent hardBreakCounter: $hardBreakCounter " +
                            "previousSpeed: $previousSpeed speed: $speed intervalCounter $intervalCounter",
                            5
                        )
                        isHardBreak = true
                        hardBreakCounter = 0
                    }
                    hardAcceleratorCounter = 0
                } else {
                    hardAcceleratorCounter = 0
                    hardBreakCounter = 0
                    isHardAccel = false
                    isHardBreak = false
                }
            }

            // Process velocity changes
            Log.d(
                TAG, 
                "detectHarshEvent velocity previousVelocity: $previousVelocity velocity: $velocity",
                1
            )
            
            // Once set, this flag persists across later fixes until an event is reported, so a
            // velocity jump can pair with a direction flag set on a later fix.
            if (velocity - previousVelocity > Constants.VELOCITY_LIMIT) {
                Log.d(
                    TAG, 
                    "VELOCITY_LIMIT Detected detectHarshEvent hardVelocityCounter: $hardVelocityCounter " +
                    "velocity: $velocity intervalCounter $intervalCounter",
                    5
                )
                isHardVelocity = true
            }

            // If we have a harsh acceleration or break plus velocity change, report it
            if ((isHardAccel || isHardBreak) && isHardVelocity) {
                // If both direction flags were set, the event is reported as HardAcceleration.
                listener.onEventTriggered(
                    eventPreviousSpeed = previousSpeed.toString(),
                    eventSpeed = speed.toString(),
                    eventVelocity = velocity.toString(),
                    eventType = if (isHardAccel) "HardAcceleration" else "HardBrake",
                    eventTime = sdf.format(Calendar.getInstance().time)
                )
                
                // All three flags are cleared so the same run is not reported again on the next
                // fix.
                isHardAccel = false
                isHardBreak = false
                isHardVelocity = false
            }
        }
        
        // Always update the arrays
        if (intervalCounter.get() < previousAccelArray.size) {
            // The index is always below 3 here because it wraps at 3 below and in the warm-up
            // branch, so this block runs on every call.
            previousSpeedsArray[intervalCounter.get()] = speed
            previousVelocityArray[intervalCounter.get()] = velocity
            previousAccelArray[intervalCounter.get()] = HarshEventDetection.currentAccelMagnitude
            previousTimeArray[intervalCounter.get()] = System.currentTimeMillis()
            intervalCounter.incrementAndGet()
            
            // Wrapping at 3 keeps the index pointing at the oldest slot for the next call.
            if (intervalCounter.get() == previousAccelArray.size) {
                intervalCounter.set(0)
            }
        }
    }

    /**
     * Shared by every LocationTracker instance and readable without one.
     */
    companion object {
        /**
         * Holds the last fix that passed the coordinate check; it stays set after tracking stops.
         */
        var currentLocation: LocationData? = null
        
        // Expose whether the location tracker has received at least one fix
        var isLocationTrackerActive = false
        
        // Harsh event limits (can be set from preferences)
        var hardAccLimit: Double = Constants.ACCELERATION_LIMIT
        /**
         * Start at the Constants defaults and are replaced only when startLocationUpdates finds
         * HA_VALUE in preferences.
         */
        var hardBreakLimit: Double = Constants.DECELERATION_LIMIT
    }
}
