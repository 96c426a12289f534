// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * A key containing a slash finds nothing in this stub, whereas Firebase's child walks a
     * slash-separated path.
     */
    public DataSnapshot child(String key) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    public Object getValue() {
        return value;
    }
}
