/*
 * A LinkedHashMap from String keys to int arrays, capped at 20000 entries. The lookup and remove
 * overrides return false, null or the given default for arguments of other types without touching
 * the map.
 */
package app.assistant;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultCache extends LinkedHashMap<String, int[]> {
    /** Keeps at most 20000 entries. */
    @Override
    public final boolean removeEldestEntry(Map.Entry<String, int[]> p0) {
        // This is checked after each insertion: the put that makes the size 20001 drops the eldest
        // entry, bringing it back to 20000. With accessOrder true the eldest entry is the least
        // recently used one; otherwise it is the oldest inserted.
        return size() > 20000;
    }

    @Override
    public boolean containsKey(Object p0) {
        return p0 instanceof String ? super.containsKey((String) p0) : false;
    }

    @Override
    public boolean containsValue(Object p0) {
        // int[] keeps identity equality, so an array with equal contents but a different identity
        // is not found.
        return p0 instanceof int[] ? super.containsValue((int[]) p0) : false;
    }

    @Override
    public int[] get(Object p0) {
        return p0 instanceof String ? super.get((String) p0) : null;
    }

    @Override
    public int[] getOrDefault(Object p0, int[] p1) {
        return p0 instanceof String ? super.getOrDefault((String) p0, p1) : p1;
    }

    @Override
    public int[] remove(Object p0) {
        return p0 instanceof String ? super.remove((String) p0) : null;
    }

    @Override
    public boolean remove(Object p0, Object p1) {
        return p0 instanceof String ? p1 instanceof int[] ? super.remove((String) p0, (int[]) p1) : false : false;
    }

    public ResultCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
