/*
 * STAND-IN for Firebase Cloud Messaging (com.google.firebase), a push service that is not
 * served. Only the members the app calls: the services are plain Android services, a push
 * reaches the app when something (a run, a test) hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this app instance one push token, made up once per process. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
