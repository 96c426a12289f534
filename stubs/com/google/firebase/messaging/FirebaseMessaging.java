// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), whose push
// service can't be had here: it keeps the auto-init flag; messages and tokens come from the host.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInit;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }
}
