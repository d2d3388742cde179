/*
 * reserve raises a name's count and unReserve lowers it, removing the name at one, so isReserved
 * means some count remains; unReserveAll drops the name whatever its count.
 */
package com.mivetro.utilities.resources;

import java.util.Hashtable;

/**
 * Counts, for each cached file, the ads that use it. A reserved file stays in the cache.
 */
public class ReserveManager {
    private static ReserveManager instance;

    private Hashtable<String, Integer> reserved = new Hashtable<>();

    public static ReserveManager getInstance() {
        if(instance == null)
            instance = new ReserveManager();

        return instance;
    }

    public synchronized void reserve(String name) {
        Integer count = reserved.get(name);
        reserved.put(name, count == null ? 1 : count + 1);
    }

    public synchronized void unReserve(String name) {
        Integer count = reserved.get(name);
        // An unknown name is simply ignored, so extra unReserve calls never leave a count of zero
        // or below.
        if(count == null || count <= 1)
            reserved.remove(name);
        else
            reserved.put(name, count - 1);
    }

    public synchronized void unReserveAll(String name) {
        reserved.remove(name);
    }

    public synchronized boolean isReserved(String name) {
        return reserved.containsKey(name);
    }
}
