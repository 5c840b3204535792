// Stand-in for the Firebase SDK's EventListener: what a snapshot listener of the FirebaseFirestore
// stand-in calls with each snapshot.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
