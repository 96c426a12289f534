// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// serves: anonymous sign-in succeeds and keeps the user for the process, unless a test makes the
// sign-in server unreachable.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static FirebaseUser user;
    public static boolean unreachable;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    /**
     * Gives a finished Task; Firebase's finishes later.
     */
    public Task<FirebaseUser> signInAnonymously() {
        if (unreachable)
            return Tasks.forException(new IllegalStateException("Sign-in server unreachable"));
        user = new FirebaseUser();
        return Tasks.forResult(user);
    }
}
