/*
 * Receives signal-strength updates from the telephony framework, keeps the latest GSM value in a
 * companion field that any code can read without holding the listener, and logs a coarse quality
 * label for it.
 */
package com.cc1.dashcam.model.utils

import android.telephony.PhoneStateListener
import android.telephony.SignalStrength

class PhoneCustomStateListener : PhoneStateListener() {

    companion object {
        var gsmSignalStrength :Int = 0
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        super.onSignalStrengthsChanged(signalStrength)
        gsmSignalStrength = signalStrength.gsmSignalStrength
        Log.d(javaClass.canonicalName!!,"------ gsm signal --> $gsmSignalStrength", 5)

        // Values above 31 match no range and fail the <= 3 check, so they log no label; negative
        // values count as very weak.
        when (gsmSignalStrength) {

            in 30..31 -> Log.d(javaClass.canonicalName!!,"Signal GSM : Good", 1)

            in 20..29 -> Log.d(javaClass.canonicalName!!,"Signal GSM : Avarage", 1)

            in 4..19 -> Log.d(javaClass.canonicalName!!,"Signal GSM : Weak", 1)

            else -> {
                if (gsmSignalStrength <= 3) {
                    Log.d(javaClass.canonicalName!!,"Signal GSM : Very weak", 1)
                }
            }
        }
    }
}
