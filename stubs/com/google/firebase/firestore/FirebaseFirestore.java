// Stand-in for the Firebase SDK's FirebaseFirestore (a database server): a small working
// replacement that keeps every collection in memory for the life of the process. Reads and writes
// complete at once; snapshot listeners hear the current state now and after every change that
// concerns them, on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    private TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }

    /** A copy of the document's fields, or null when it does not exist. */
    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Object> data = documents(collection).get(id);
        return data == null ? null : new HashMap<>(data);
    }

    /** The documents of the query's collection that match it, in id order. */
    synchronized List<DocumentSnapshot> read(Query query) {
        List<DocumentSnapshot> matching = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents(query.collection).entrySet()) {
            if (query.matches(document.getValue())) {
                matching.add(new DocumentSnapshot(new DocumentReference(this, query.collection, document.getKey()), new HashMap<>(document.getValue())));
            }
        }
        return matching;
    }

    /** Stores the document's fields, a server timestamp as the time of the write, and tells the listeners it concerns. */
    synchronized void write(String collection, String id, Map<String, Object> data) {
        Map<String, Object> stored = new HashMap<>(data);
        for (Map.Entry<String, Object> field : stored.entrySet()) {
            if (field.getValue() instanceof FieldValue) {
                field.setValue(new Date());
            }
        }
        Map<String, Object> before = documents(collection).put(id, stored);
        watches.removeIf(watch -> watch.removed);
        for (Watch watch : watches) {
            if (watch.collection.equals(collection) && (watch.query == null ? watch.id.equals(id) : watch.query.matches(before) || watch.query.matches(stored))) {
                post(watch);
            }
        }
    }

    synchronized ListenerRegistration listen(Watch watch) {
        watches.add(watch);
        post(watch);
        return watch;
    }

    private void post(final Watch watch) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!watch.removed) {
                    watch.event.run();
                }
            }
        });
    }

    /** A listener on one document (query null) or on the documents that match a query; its event reads the state when it runs. */
    static final class Watch implements ListenerRegistration {
        final String collection;
        final String id;
        final Query query;
        final Runnable event;
        volatile boolean removed;

        Watch(String collection, String id, Query query, Runnable event) {
            this.collection = collection;
            this.id = id;
            this.query = query;
            this.event = event;
        }

        @Override
        public void remove() {
            removed = true;
        }
    }
}
