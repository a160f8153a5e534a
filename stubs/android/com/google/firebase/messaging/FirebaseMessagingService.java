// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging): a Service that is
// started with either a new token or a message (the intent's extras are the message's data).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String EXTRA_SENT_TIME = "com.google.firebase.messaging.SENT_TIME";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(EXTRA_NEW_TOKEN);
            if (token != null) {
                // Runs on the main thread here; Firebase calls onNewToken and onMessageReceived on
                // a background thread.
                onNewToken(token);
            } else {
                Bundle extras = intent.getExtras();
                Map<String, String> data = new HashMap<>();
                long sentTime = System.currentTimeMillis();
                if (extras != null) {
                    sentTime = extras.getLong(EXTRA_SENT_TIME, sentTime);
                    for (String key : extras.keySet()) {
                        if (!key.equals(EXTRA_SENT_TIME)) data.put(key, String.valueOf(extras.get(key)));
                    }
                }
                onMessageReceived(new RemoteMessage(data, sentTime));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
