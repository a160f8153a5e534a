/*
 * Schedules and cancels broadcast alarms through AlarmManager. Both scheduling methods call
 * cancelAlarm first. cancelAlarm rebuilds the restart PendingIntent with request code 0 and the
 * same action, so it matches the one that was scheduled. The APK alarm uses request code 1 and no
 * action, which makes it a distinct PendingIntent.
 */
package com.cc1.dashcam.model.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.cc1.dashcam.AlarmManagerBroadcastReceiver
import com.cc1.dashcam.ApkAlarmBroadcastReceiver
import com.cc1.dashcam.views.DashCamApp

/**
 * Schedules the app's alarms: a repeating restart alarm every 10 minutes
 * and a one-shot APK alarm two hours ahead.
 */
object AlarmUtils
{
    private val TAG = AlarmUtils::class.java.name
    // This is resolved once, on first access to AlarmUtils, so DashCamApp.instance must already be
    // set or the !! throws.
    val am = DashCamApp.instance!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun setAlarm(context: Context)
    {
        // Clears any earlier restart alarm before scheduling it again.
        cancelAlarm(context, am)

        // This alarm is set to fire every 10 minutes.
        val tenMin = (60 * 10).toLong()
        // 600 seconds times 1000 gives 600000 ms.
        val intervalMilliSecs = 1000 * tenMin
        val alarmIntent = Intent(context, AlarmManagerBroadcastReceiver::class.java)

        /**
         * The broadcast receiver filters on this action.
         */
        alarmIntent.action = "uk.ac.shef.oak.restarter"

        val pendingIntent: PendingIntent? = PendingIntent.getBroadcast(context,
                0, alarmIntent, 0)

        if (pendingIntent != null)
        {
            val currentTimeMillis = System.currentTimeMillis()
            val startAlarmTime = DateTimeUtils.getCurrentLocalDateTime(currentTimeMillis)

            Log.d(TAG, "Setting alarm from " + startAlarmTime + " within interval of " + intervalMilliSecs + " milli secs", 5)

            // The first firing comes one interval after now, then every 600000 ms, and RTC_WAKEUP
            // wakes the device.
            am.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeMillis + intervalMilliSecs, intervalMilliSecs, pendingIntent)
        }
    }

    fun setApkAlarm(context: Context)
    {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        cancelAlarm(context, am)
        val twoHours = (2 * 60 * 60 * 1000).toLong()
        val alarmIntent = Intent(context, ApkAlarmBroadcastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context,
                1, alarmIntent, 0)
        // Fires once at now plus 7200000 ms, even while the device is idle.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + twoHours, pendingIntent)
    }

    fun cancelAlarm(context: Context?, am: AlarmManager)
    {
        val alarmIntent = Intent(context, AlarmManagerBroadcastReceiver::class.java)
        // The same action as in setAlarm, so the pending intent matches the scheduled one.
        alarmIntent.action = "uk.ac.shef.oak.restarter"
        // FLAG_CANCEL_CURRENT cancels any matching existing intent and returns a new one, which is
        // then cancelled and removed from AlarmManager.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        if (pendingIntent != null)
        {
            pendingIntent.cancel()
            am.cancel(pendingIntent)
        }
    }
}
