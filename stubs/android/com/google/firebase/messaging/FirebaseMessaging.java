// Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging): the token is made on the
// unit, kept in the app's preferences, and told once to the app's messaging service. As with
// Firebase, the first token needs a network: without one the task fails with SERVICE_NOT_AVAILABLE.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        // Builds a new object on each call in this stub, unlike Firebase, which returns one shared
        // instance.
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
                }
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
                context.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                        .setPackage(context.getPackageName())
                        .putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, token));
            }
            return Tasks.forResult(token);
        }
    }
}
