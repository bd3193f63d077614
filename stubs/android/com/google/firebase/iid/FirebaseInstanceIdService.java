/*
 * STAND-IN for Firebase Cloud Messaging (com.google.firebase), a push service that is not
 * served. Only the members the app calls: the services are plain Android services, a push
 * reaches the app when something (a run, a test) hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
