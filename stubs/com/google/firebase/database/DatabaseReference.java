// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path + "/" + key);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /**
     * A refused write here changes nothing and fails at once, whereas Firebase applies a write
     * locally first and reverts it when the server denies it.
     */
    public Task<Void> setValue(Object value) {
        if (!database.write(path, value))
            return Tasks.forException(new IllegalStateException("Permission denied"));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        DatabaseError error = database.write(path, value) ? null : new DatabaseError();
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(error, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
