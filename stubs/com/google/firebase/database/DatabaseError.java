// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

/** A failed database operation. The in-memory database never fails, so none is ever made. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
