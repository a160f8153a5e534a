/*
 * Handles any broadcast it receives by reading the current SIM state from TelephonyManager rather
 * than from the intent. It compares that state with the stored "SIM_CARD_INSERTED" flag, which
 * defaults to true. On a change it saves the new flag and opens VerifySIMCardActivity.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.activity.VerifySIMCardActivity

class OnSIMCardInsertedReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = OnSIMCardInsertedReceiver::class.java.name
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive broadcast called action " + intent?.action, 5)
        val sharedPrefsHelper = SharedPrefsHelper.getInstance(context!!)!!
        // With the default of true, an absent SIM and no stored value is reported as a removal,
        // while a ready SIM and no stored value is ignored.
        val isSIMcardInserted = sharedPrefsHelper.get("SIM_CARD_INSERTED",true)
        val verifySIMCard  = Intent (context,VerifySIMCardActivity::class.java)
        verifySIMCard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        verifySIMCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only ABSENT and READY trigger anything; other states, such as PIN-locked or unknown, and
        // states that match the flag are only logged.
        when {
            ((tm.simState == TelephonyManager.SIM_STATE_ABSENT) && isSIMcardInserted )  -> {
                Log.d("SimCardBroadcast", "SIM card removed", 1)
                SharedPrefsHelper.getInstance(context)!!.save("SIM_CARD_INSERTED", false)
                context.startActivity(verifySIMCard)
            }
            (tm.simState == TelephonyManager.SIM_STATE_READY && !isSIMcardInserted)  ->{
                Log.d("SimCardBroadcast", "SIM card inserted", 1)
                SharedPrefsHelper.getInstance(context)!!.save("SIM_CARD_INSERTED", true)
                context.startActivity(verifySIMCard)
            }
            else ->{
                Log.d(TAG, "Error Broadcast message: " + intent?.action, 5)
            }
        }
    }

}
