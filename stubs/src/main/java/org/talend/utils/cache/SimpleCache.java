// Stand-in for the host's small cache: keeps at most maxItems values, each for at most maxTime milliseconds,
// dropping the oldest first.
package org.talend.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleCache<K, V> {

    private final long maxTime;

    private final int maxItems;

    private final LinkedHashMap<K, Object[]> entries = new LinkedHashMap<>();

    public SimpleCache(long maxTime, int maxItems) {
        this.maxTime = maxTime;
        this.maxItems = maxItems;
    }

    public synchronized V get(K key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - (Long) entry[0] > maxTime) {
            entries.remove(key);
            return null;
        }
        @SuppressWarnings("unchecked")
        V value = (V) entry[1];
        return value;
    }

    public synchronized V put(K key, V value) {
        Object[] old = entries.remove(key);
        entries.put(key, new Object[] { System.currentTimeMillis(), value });
        while (entries.size() > maxItems) {
            K eldest = entries.keySet().iterator().next();
            entries.remove(eldest);
        }
        @SuppressWarnings("unchecked")
        V previous = old == null ? null : (V) old[1];
        return previous;
    }

    public synchronized Map<K, Object[]> snapshot() {
        return new LinkedHashMap<>(entries);
    }
}
