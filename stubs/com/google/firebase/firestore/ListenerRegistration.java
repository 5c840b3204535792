// Stand-in for the Firebase SDK's ListenerRegistration: ends a snapshot listener of the
// FirebaseFirestore stand-in.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
