/*
 * STAND-IN for Firebase Cloud Messaging (com.google.firebase), a push service that is not
 * served. Only the members the app calls: the services are plain Android services, a push
 * reaches the app when something (a run, a test) hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }
}
