package com.cc1.dashcam.listeners

import android.location.Location

interface LocationHandler {
    /**
     * Called on the main thread, because updates are requested with the main looper.
     */
    fun onLocationChanged(location: Location)
}
