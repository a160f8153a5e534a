/*
 * When shared preferences flag a silent update, compares the stored version name with a hard-coded
 * version string and opens UpdateActivity if they differ.
 */
package com.cc1.dashcam.model.utils

import android.content.Context
import android.content.Intent

import com.cc1.dashcam.model.preferences.SharedPrefsHelper
import com.cc1.dashcam.views.activity.UpdateActivity

object ApkUtils
{
    fun checkIfSilentApkWorked(context: Context)
    {
        if(SharedPrefsHelper.getInstance(context)!!.has("SILENT_UPDATE_CHECK") && SharedPrefsHelper.getInstance(context)!!.get("SILENT_UPDATE_CHECK", false))
        {
            val version = SharedPrefsHelper.getInstance(context)!!.get("VERSION_NAME", "")

            if(version.isNotEmpty() && "6.1.6" != version)
            {
                // Deleting the key first means the activity opens only once for each stored value.
                SharedPrefsHelper.getInstance(context)!!.delete("VERSION_NAME")
                context.startActivity(Intent(context, UpdateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
