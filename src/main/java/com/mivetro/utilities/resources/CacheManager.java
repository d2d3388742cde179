/*
 * checkCacheSize sums the sizes of the cache folder's files, sorts them oldest first by
 * modification time, and deletes through ResourceManager.removeFile, which also clears the saved
 * mark, skipping reserved names, until the total is at or below the limit.
 */
package com.mivetro.utilities.resources;

import com.mivetro.constants.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the cache folder within Constants.MaxCacheSize, removing the oldest files that no ad
 * reserves.
 */
public class CacheManager {
    private static CacheManager instance;

    public static CacheManager getInstance() {
        if(instance == null)
            instance = new CacheManager();

        return instance;
    }

    public synchronized void checkCacheSize() {
        File[] files = ResourceManager.getInstance().getDirectory().listFiles();
        if(files == null)
            return;

        long size = 0;
        for(File file : files)
            size += file.length();

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compared explicitly rather than by subtracting, since the long difference would
                // not fit an int.
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
            }
        });

        for(File file : files) {
            if(size <= Constants.MaxCacheSize)
                return;

            // A reserved file is skipped but still counted in size, so if reserved files alone
            // exceed the limit, every unreserved file goes and the loop ends above it.
            if(ReserveManager.getInstance().isReserved(file.getName()))
                continue;

            size -= file.length();
            ResourceManager.getInstance().removeFile(file.getName());
        }
    }
}
