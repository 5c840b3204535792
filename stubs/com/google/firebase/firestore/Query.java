// Stand-in for the Firebase SDK's Query: equality filters on one collection of the
// FirebaseFirestore stand-in.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore db;
    final String collection;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore db, String collection, Map<String, Object> filters) {
        this.db = db;
        this.collection = collection;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, value);
        return new Query(db, collection, more);
    }

    boolean matches(Map<String, Object> data) {
        if (data == null) {
            return false;
        }
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            // A missing field matches a null filter here and Integer 450 misses Long 450;
            // Firestore skips missing fields and compares numbers by value.
            if (!Objects.equals(data.get(filter.getKey()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Hears the matching documents now and after every change among them. */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return db.listen(new FirebaseFirestore.Watch(collection, null, this, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(new QuerySnapshot(db.read(Query.this)), null);
            }
        }));
    }
}
