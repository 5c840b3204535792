// Stand-in for the Firebase SDK's DocumentReference: one document of the FirebaseFirestore
// stand-in, which need not exist yet.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, db.read(collection, id)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        db.write(collection, id, data);
        return Tasks.forResult(null);
    }

    /** Changes only the named fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (db) {
            Map<String, Object> data = db.read(collection, id);
            if (data == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + collection + "/" + id));
            }
            data.putAll(fields);
            db.write(collection, id, data);
            return Tasks.forResult(null);
        }
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    /** Hears the document now and after every change of it. */
    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return db.listen(new FirebaseFirestore.Watch(collection, id, null, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(new DocumentSnapshot(DocumentReference.this, db.read(collection, id)), null);
            }
        }));
    }
}
