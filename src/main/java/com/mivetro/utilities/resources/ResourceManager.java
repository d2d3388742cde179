package com.mivetro.utilities.resources;

import android.content.Context;

import com.mivetro.constants.Constants;

import java.io.File;

/**
 * Owns the cache folder, where each downloaded file is named after the last part of its URL.
 */
public class ResourceManager {
    private static ResourceManager instance;

    private File directory;

    public static ResourceManager getInstance() {
        if(instance == null)
            instance = new ResourceManager();

        return instance;
    }

    public void initialize(Context context) {
        directory = new File(context.getCacheDir(), Constants.CacheDirectory);
        directory.mkdirs();
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * "http://host/ads/image.png?v=2" becomes "image.png".
     */
    public static String convertURLToFileName(String url) {
        int query = url.indexOf('?');
        if(query >= 0)
            url = url.substring(0, query);

        return url.substring(url.lastIndexOf('/') + 1);
    }

    public String pathToFileFromURL(String url) {
        return new File(directory, convertURLToFileName(url)).getAbsolutePath();
    }

    public void removeFile(String name) {
        FileSavedValidator.getInstance().setSaved(name, false);
        new File(directory, name).delete();
    }

    /**
     * An ad no longer uses the file. Once nothing reserves it, it may go to keep the cache within
     * its size.
     */
    public void removeLink(String name) {
        if(!ReserveManager.getInstance().isReserved(name))
            CacheManager.getInstance().checkCacheSize();
    }
}
