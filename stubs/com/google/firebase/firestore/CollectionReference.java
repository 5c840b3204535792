// Stand-in for the Firebase SDK's CollectionReference: one collection of the FirebaseFirestore
// stand-in.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String name) {
        super(db, name, new HashMap<String, Object>());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }

    /** Stores a new document under a new id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", ""));
        db.write(collection, document.getId(), data);
        return Tasks.forResult(document);
    }
}
