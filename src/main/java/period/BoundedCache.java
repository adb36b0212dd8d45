package period;

import java.util.LinkedHashMap;
import java.util.Map;

// Holds at most initialCapacity - 1 entries, so with a load factor of 1 the table never grows.
public class BoundedCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxEntries;

    public BoundedCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.maxEntries = initialCapacity - 1;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > this.maxEntries;
    }
}
