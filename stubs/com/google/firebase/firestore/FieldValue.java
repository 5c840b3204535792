// Stand-in for the Firebase SDK's FieldValue: serverTimestamp() marks a field that the
// FirebaseFirestore stand-in stores as the time of the write.
package com.google.firebase.firestore;

public final class FieldValue {
    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
