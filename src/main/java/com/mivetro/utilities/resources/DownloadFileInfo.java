package com.mivetro.utilities.resources;

/**
 * A file that ArrayLoaderHelper is to bring into the cache. An optional file may fail without
 * failing the whole load.
 */
public class DownloadFileInfo {
    public final String url;
    public final String fileName;
    public final boolean optional;

    public DownloadFileInfo(String url, boolean optional) {
        this.url = url;
        this.fileName = ResourceManager.convertURLToFileName(url);
        this.optional = optional;
    }
}
