/*
 * Stand-in for Firebase's FirebaseMessagingService: a service that receives push messages.
 * No push service exists here, so no message arrives unless a caller (a test) hands one to
 * onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
