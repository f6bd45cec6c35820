/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a service told when the push token changes.
 * No push service exists here, so onTokenRefresh() is called only by whoever starts it (a test).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
