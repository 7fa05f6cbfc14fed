// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** A location, possibly narrowed to the children whose given child equals a value. */
public class Query {
    final MemoryStore store;
    final String[] path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalTo;

    Query(MemoryStore store, String[] path, String orderBy, boolean filtered, Object equalTo) {
        this.store = store;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(store, path, child, false, null);
    }

    /** Keeps only the children whose orderByChild child equals the value (in key order). */
    public Query equalTo(String value) {
        return new Query(store, path, orderBy, true, value);
    }

    public void keepSynced(boolean keepSynced) {
    }

    /** Delivers the data now, and again after every write that changes what this query sees. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        DataSnapshot now = snapshot(view(store.root()));
        store.listen(listener, (before, after) -> {
            Object seen = view(after);
            if (!Objects.equals(view(before), seen)) {
                DataSnapshot snapshot = snapshot(seen);
                store.post(listener, () -> listener.onDataChange(snapshot));
            }
        });
        store.post(listener, () -> listener.onDataChange(now));
        return listener;
    }

    /** Stops the listener's events, those already due included. */
    public void removeEventListener(ValueEventListener listener) {
        store.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        store.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot now = snapshot(view(store.root()));
        MemoryStore.post(() -> listener.onDataChange(now));
    }

    /** onChildAdded for each child present, then added / changed / removed as writes change them. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        store.listen(listener, (before, after) -> childEvents(listener, view(before), view(after)));
        childEvents(listener, null, view(store.root()));
        return listener;
    }

    private void childEvents(ChildEventListener listener, Object before, Object after) {
        Map<String, Object> old = MemoryStore.children(before), now = MemoryStore.children(after);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                DataSnapshot gone = new DataSnapshot(e.getKey(), e.getValue());
                store.post(listener, () -> listener.onChildRemoved(gone));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
            Object was = old.get(e.getKey());
            String previousKey = previous;
            if (was == null) {
                store.post(listener, () -> listener.onChildAdded(child, previousKey));
            } else if (!was.equals(e.getValue())) {
                store.post(listener, () -> listener.onChildChanged(child, previousKey));
            }
            previous = e.getKey();
        }
    }

    /** What this query sees in the given tree. */
    private Object view(Object root) {
        Object node = MemoryStore.get(root, path);
        if (!filtered) return node;
        Map<String, Object> kept = new TreeMap<>(MemoryStore.KEYS);
        for (Map.Entry<String, Object> e : MemoryStore.children(node).entrySet()) {
            if (Objects.equals(MemoryStore.get(e.getValue(), MemoryStore.split(orderBy)), equalTo)) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    private DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
    }
}
