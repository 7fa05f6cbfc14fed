// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at one location, taken at one moment. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, Map or List (for index keys); null where nothing is stored. */
    public Object getValue() {
        return MemoryStore.toPlain(value);
    }

    /** The value mapped into the class (unknown properties ignored); null where nothing is stored. */
    public <T> T getValue(Class<T> valueType) {
        Object plain = MemoryStore.toPlain(value);
        return plain == null ? null : MemoryStore.MAPPER.convertValue(plain, valueType);
    }

    public DataSnapshot child(String path) {
        String[] parts = MemoryStore.split(path);
        return new DataSnapshot(parts.length == 0 ? key : parts[parts.length - 1], MemoryStore.get(value, parts));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : MemoryStore.children(value).entrySet()) {
            children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + MemoryStore.toPlain(value) + " }";
    }
}
