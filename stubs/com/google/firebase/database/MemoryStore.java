// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), used
// under Robolectric. It is not the library: the data lives in an in-memory tree, one per running app.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

/**
 * The database of one app: an immutable tree (nested TreeMaps in Firebase key order, leaves String,
 * Long, Double or Boolean) that every write replaces, and the listeners that see each write.
 */
final class MemoryStore {
    /** Beans are mapped through their public getters/fields and setters, nulls left out. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /** Firebase key order: 32-bit integer keys first, by value, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime, pushCounter;

    private Object root;
    /** Each gets (tree before, tree after) of every write; the value is the app's listener it serves. */
    private final Map<BiConsumer<Object, Object>, Object> listeners = new LinkedHashMap<>();

    Object root() {
        return root;
    }

    void listen(Object owner, BiConsumer<Object, Object> listener) {
        listeners.put(listener, owner);
    }

    void unlisten(Object owner) {
        listeners.values().removeIf(o -> o == owner);
    }

    /** Runs the callback later on the main thread, unless the owner's listener is removed by then. */
    void post(Object owner, Runnable callback) {
        post(() -> {
            if (listeners.containsValue(owner)) callback.run();
        });
    }

    /** Puts each value (converted) at base/key in one write, then lets every listener queue its events. */
    Task<Void> write(String[] base, Map<String, ?> values) {
        Object before = root, after = root;
        for (Map.Entry<String, ?> e : values.entrySet()) {
            after = put(after, concat(base, split(e.getKey())), 0, toTree(e.getValue()));
        }
        root = after;
        for (BiConsumer<Object, Object> l : new ArrayList<>(listeners.keySet())) l.accept(before, after);
        return Tasks.forResult(null);
    }

    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) map.putAll(children(node));
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]); else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, String[] path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEYS);
    }

    /** A value as Firebase stores it: beans become maps of their properties, lists maps "0".."n-1". */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Collection) {
            Map<String, Object> indexed = new LinkedHashMap<>();
            for (Object item : (Collection<?>) value) indexed.put(String.valueOf(indexed.size()), item);
            value = indexed;
        }
        if (!(value instanceof Map)) return toTree(MAPPER.convertValue(value, Object.class));
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) map.put(String.valueOf(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A fresh plain copy: maps whose keys are indexes (as Firebase decides) come back as Lists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = asIndex(key);
            max = index == null || index < 0 ? Integer.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) copy.put(e.getKey(), toPlain(e.getValue()));
        return copy;
    }

    private static Integer asIndex(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (Integer) (int) n : null;
    }

    /** A key made of the time and a counter, in an ASCII-ordered alphabet: later keys sort after. */
    static synchronized String pushKey() {
        long time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
        long count = pushCounter++;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time /= 64) key[i] = PUSH_CHARS.charAt((int) (time % 64));
        for (int i = 19; i >= 8; i--, count /= 64) key[i] = PUSH_CHARS.charAt((int) (count % 64));
        return new String(key);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts.toArray(new String[0]);
    }

    static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Every callback runs later on the main thread, never inside the call that caused it. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
