// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

/** The database of the running app; a new Application (a new Robolectric test) gets an empty one. */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Object application;
    private final MemoryStore store = new MemoryStore();

    private FirebaseDatabase(Object application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(store, MemoryStore.split(path));
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
