/*
 * Passes the key, string value and lifetime in seconds straight to the platform Cache.
 */
package kd.imc.bdm.common.util;

import kd.bos.cache.Cache;

/**
 * 共享缓存
 */
public class CacheHelper {

    public static void put(String key, String value, int seconds) {
        Cache.put(key, value, seconds);
    }
}
