// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

/** A location in the tree. Writes change the tree at once; their events follow on the main thread. */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(MemoryStore store, String[] path) {
        super(store, path, null, false, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(store, MemoryStore.concat(this.path, MemoryStore.split(path)));
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(MemoryStore.pushKey());
    }

    /** The last part of the path, null at the root. */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Replaces the value here (a bean is stored as the map of its properties); null deletes it. */
    public Task<Void> setValue(Object value) {
        return store.write(path, Collections.singletonMap("", value));
    }

    /** Replaces each given child (a key may be a path), leaving the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return store.write(path, update);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        store.write(path, update);
        MemoryStore.post(() -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
