/*
 * Stand-in for Firebase's FirebaseInstanceId: the app instance's push token. No push service
 * exists here, so no token is ever issued and getToken() returns null.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    /**
     * Needs no initialized FirebaseApp, whereas the real getInstance throws without one.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
