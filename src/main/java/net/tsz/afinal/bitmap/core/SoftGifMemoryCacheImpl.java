/*
 * Caches byte arrays by string key in a map of soft references, so the garbage collector may
 * reclaim stored data when memory runs low.
 */
package net.tsz.afinal.bitmap.core;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftGifMemoryCacheImpl implements IGifMemoryCache {
    private final HashMap<String, SoftReference<byte[]>> mMemoryCache = new HashMap<String, SoftReference<byte[]>>();

    public SoftGifMemoryCacheImpl(int size) {
    }

    public void put(String key, byte[] value) {
        mMemoryCache.put(key, new SoftReference<byte[]>(value));
    }

    public byte[] get(String key) {
        byte[] result = null;
        SoftReference<byte[]> memData = mMemoryCache.get(key);
        if (memData != null) {
            // Yields null if the array has been collected, and the stale key then stays in the map
            // until it is removed or cleared.
            result = memData.get();
        }
        return result;
    }

    public void evictAll() {
        mMemoryCache.clear();
    }

    @Override
    public void remove(String key) {
        mMemoryCache.remove(key);
    }
}
