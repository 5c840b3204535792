// Stand-in for the Firebase SDK's FirebaseFirestoreException: the error of a failed call to the
// FirebaseFirestore stand-in.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
