// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry serves: it keeps the auto-init flag; messages and tokens come from the host.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInit;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void r(boolean enabled) {
        autoInit = enabled;
    }
}
