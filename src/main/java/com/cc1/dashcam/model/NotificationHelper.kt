/*
 * Puts a service into the foreground with a persistent, low-importance notification.
 * createAndShowForegroundNotification gets a builder from getNotificationBuilder. On Android O and
 * later, that method first calls prepareChannel so the channel exists before a builder is tied to
 * it; older versions build without a channel. The finished notification goes to startForeground
 * under one fixed id.
 */
package com.cc1.dashcam.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.cc1.dashcam.R

object NotificationHelper{
    /**
     * Every call reuses this id, so a repeated call updates the same foreground notification
     * rather than adding a second one.
     */
    private const val NOTIFICATION_ID = 121
    fun createAndShowForegroundNotification(service: Service){
        val id = service.getString(R.string.default_notification_channel_id)
        val builder = getNotificationBuilder(service,id,NotificationManager.IMPORTANCE_LOW
        )
        // setOngoing keeps the user from swiping the notification away while the service stays in
        // the foreground.
        builder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(service.getString(R.string.app_name))
            .setContentText(service.getString(R.string.channel_desc))
        val notification = builder.build()

        service.startForeground(NOTIFICATION_ID,notification)
    }

    private fun getNotificationBuilder(context : Context, channelId: String, importance: Int): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance)
            builder = NotificationCompat.Builder(context, channelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        return builder
    }

    private fun prepareChannel(context: Context, id: String, importance: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val appName = context.getString(R.string.app_name)
        val description = context.getString(R.string.channel_desc)
        // A channel is created only when none with this id exists yet, so the importance and texts
        // from the first call stay in place on later calls.
        if(manager.getNotificationChannel(id)==null){
            val nChannel = NotificationChannel(id,appName,importance)
            nChannel.description = description
            manager.createNotificationChannel(nChannel)
        }
    }


}
