// Stand-in for the host platform: its shared cache, entries kept until they expire.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {

    private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public static void put(String key, String value, int seconds) {
        ENTRIES.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
    }

    public static String get(String key) {
        Object[] entry = ENTRIES.get(key);
        return entry == null || (Long) entry[1] < System.currentTimeMillis() ? null : (String) entry[0];
    }
}
