/*
 * Stand-in for Firebase Realtime Database's ChildEventListener (see FirebaseDatabase): told on the
 * main thread when a child enters or leaves a query.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);
}
