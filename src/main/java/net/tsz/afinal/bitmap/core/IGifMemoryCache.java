/*
 * Declares a string-keyed cache for byte arrays that can store, look up, remove one entry, or
 * clear all entries.
 */
package net.tsz.afinal.bitmap.core;

public interface IGifMemoryCache {
    public void put(String key, byte[] value);

    public byte[] get(String key);

    public void evictAll();

    public void remove(String key);

}
