// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
