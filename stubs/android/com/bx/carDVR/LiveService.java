// Stand-in for the DVR vendor's live service (action com.bx.carDVR.live_service in package
// com.bx.carDVR): records the startLive / stopLive calls it is bound for.
package com.bx.carDVR;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveService extends Service {
    public static final String ACTION = "com.bx.carDVR.live_service";

    /** The calls received, in order: "startLive" or "stopLive". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final IMyAidlInterface.Stub binder = new IMyAidlInterface.Stub() {
        @Override
        public void startLive() {
            calls.add("startLive");
        }

        @Override
        public void stopLive() {
            calls.add("stopLive");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
