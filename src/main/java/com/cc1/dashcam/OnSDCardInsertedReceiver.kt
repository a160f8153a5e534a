/*
 * Reacts to media mount, unmount and removal broadcasts by keeping an "SDCARD_INSERTED" flag in
 * shared preferences. It opens VerifySDCardActivity only when the broadcast changes that state.
 * The flag defaults to true, so a mount with no stored value counts as already inserted and is
 * ignored.
 */
package com.cc1.dashcam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.activity.VerifySDCardActivity

class OnSDCardInsertedReceiver : BroadcastReceiver(){
    companion object {
        private val TAG = OnSDCardInsertedReceiver::class.java.name
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive broadcast called action " + intent?.action, 5)
        // The non-null assertions throw if the system passes a null context or the helper returns
        // null.
        val sharedPrefsHelper = SharedPrefsHelper.getInstance(context!!)!!
        val isSDCardInserted = sharedPrefsHelper.get("SDCARD_INSERTED",true)
        val verifySDCard  = Intent (context,VerifySDCardActivity::class.java)
        verifySDCard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // NEW_TASK is required because a receiver's context has no activity task to start the
        // screen in.
        verifySDCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        when {
            // The flag is saved before the activity starts, so a repeated mount or unmount
            // broadcast falls through to the log-only branch.
            intent?.action ==  Intent.ACTION_MEDIA_MOUNTED && !isSDCardInserted -> {
                SharedPrefsHelper.getInstance(context)!!.save("SDCARD_INSERTED", true)
                context.startActivity(verifySDCard)
            }
            (intent?.action ==  Intent.ACTION_MEDIA_UNMOUNTED || intent?.action ==  Intent.ACTION_MEDIA_REMOVED) && isSDCardInserted ->{
                SharedPrefsHelper.getInstance(context)!!.save("SDCARD_INSERTED", false)
                context.startActivity(verifySDCard)
            }
            else ->{
                Log.d(TAG, "Error Broadcast message: " + intent?.action, 5)
            }
        }
    }

}
