// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry serves and whose server can't be had here: one in-memory tree per process, seeded
// from seed.json with what the server already holds. Only the members the app calls, and refuse,
// with which a test gives the server a rule that denies a path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<String> refused = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("seed.json")) {
                instance.root.putAll(toMap(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            } catch (Exception e) {
                throw new IllegalStateException("seed.json", e);
            }
        }
        return instance;
    }

    // As a rule on the server does, denies reading and writing at the path and under it.
    public synchronized void refuse(String path) {
        refused.add(path);
    }

    private boolean refuses(String path) {
        for (String denied : refused)
            if (path.equals(denied) || path.startsWith(denied + "/"))
                return true;
        return false;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, normalize(json.get(key)));
        }
        return map;
    }

    // Firebase keeps whole numbers as Long and maps as nested nodes.
    private static Object normalize(Object value) throws Exception {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                map.put(e.getKey().toString(), normalize(e.getValue()));
            return map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        return value;
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    // Writes the value unless the path is refused, and says whether it did.
    @SuppressWarnings("unchecked")
    synchronized boolean write(String path, Object value) {
        if (refuses(path))
            return false;
        try {
            value = normalize(value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        String[] keys = keys(path);
        if (keys.length == 0) {
            // A value that is not a map leaves the root empty here, whereas Firebase stores a
            // plain value at the root.
            root.clear();
            if (value instanceof Map)
                root.putAll((Map<String, Object>) value);
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                parents.add(node);
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            // An empty map is kept here as a node that exists, while Firebase treats writing an
            // empty map as deleting the node.
            if (value == null)
                node.remove(keys[keys.length - 1]);
            else
                node.put(keys[keys.length - 1], value);
            // A node left with no children no longer exists.
            for (int i = keys.length - 2; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(keys[i]);
                node = parents.get(i);
            }
        }
        // Listeners on the written path, above it or below it, get a new snapshot even when the
        // value did not change, whereas Firebase raises no event for a write that changes nothing.
        for (Registration r : registrations)
            if (r.path.equals(path) || r.path.startsWith(path + "/") || path.startsWith(r.path + "/"))
                deliver(r);
        return true;
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        if (refuses(path)) {
            main.post(() -> listener.onCancelled(new DatabaseError()));
            return;
        }
        Registration r = new Registration(path, listener);
        registrations.add(r);
        deliver(r);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.listener == listener);
    }

    // Each event carries the value of its moment and reaches only a listener still registered.
    private void deliver(Registration r) {
        DataSnapshot snapshot = new DataSnapshot(read(r.path));
        main.post(() -> {
            synchronized (this) {
                if (!registrations.contains(r))
                    return;
            }
            r.listener.onDataChange(snapshot);
        });
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.substring(1).split("/");
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
            map.put(e.getKey().toString(), copy(e.getValue()));
        return map;
    }
}
