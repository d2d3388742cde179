/*
 * addNewForLoad collects files, then startLoad runs load on a new thread, which checks free space,
 * downloads each file in the order added, trims the cache and calls the listener once. A required
 * file that fails stops the loop with ErrorDownload, and later files are not tried; an optional
 * failure is collected and the loop goes on. The listener is called on the loader thread, not the
 * caller's.
 */
package com.mivetro.utilities.resources;

import com.mivetro.constants.Constants;
import com.mivetro.utilities.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a set of files into the cache folder on a thread of its own, skipping the ones
 * already cached, and reports to its listener when all are there or when the load failed.
 */
public class ArrayLoaderHelper {
    private IArrayLoaderHelperListener listener;
    private ArrayList<DownloadFileInfo> files = new ArrayList<>();

    public void setListener(IArrayLoaderHelperListener listener) {
        this.listener = listener;
    }

    /**
     * @param optional When true, a failed download is reported in finishLoadingResources instead
     *                 of failing the whole load.
     */
    public void addNewForLoad(String url, boolean optional) {
        // Null or empty URLs are dropped here, so an unset sound image URL never reaches the
        // download loop.
        if(url == null || url.isEmpty())
            return;

        files.add(new DownloadFileInfo(url, optional));
    }

    public void startLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    private void load() {
        // Checked once for the whole set, against the folder's usable space, not against the sizes
        // of the files to load.
        if(ResourceManager.getInstance().getDirectory().getUsableSpace() < Constants.ReservedFreeSpace) {
            Log.log("[ArrayLoaderHelper][load] Not enough free space.");
            reportError(LoadError.ErrorNoFreeSpace);
            return;
        }

        ArrayList<DownloadFileInfo> errorLoads = new ArrayList<>();
        for(DownloadFileInfo file : files) {
            if(download(file))
                continue;

            if(!file.optional) {
                reportError(LoadError.ErrorDownload);
                return;
            }
            errorLoads.add(file);
        }

        // Runs after all downloads, so the files just saved count toward the size; files reserved
        // by ads are kept.
        CacheManager.getInstance().checkCacheSize();

        // Read once into a local, so a listener cleared on another thread between the null check
        // and the call cannot cause a null dereference.
        IArrayLoaderHelperListener listener = this.listener;
        if(listener != null)
            listener.finishLoadingResources(errorLoads);
    }

    private void reportError(LoadError loadError) {
        IArrayLoaderHelperListener listener = this.listener;
        if(listener != null)
            listener.errorLoadingResourcesByHelper(loadError);
    }

    /**
     * One download at a time, so two ads that share a file never write it together.
     */
    private static synchronized boolean download(DownloadFileInfo file) {
        FileSavedValidator validator = FileSavedValidator.getInstance();
        // A file already marked saved and present on disk counts as a success with no network use.
        if(validator.isSaved(file.fileName))
            return true;

        HttpURLConnection connection = null;
        try {
            // Cleared before writing, so a download that stops midway leaves the file unmarked and
            // FileSavedValidator.initialize deletes it on the next start.
            validator.setSaved(file.fileName, false);
            connection = (HttpURLConnection) new URL(file.url).openConnection();
            // Any status other than 200, such as 206 or 304, counts as a failure.
            if(connection.getResponseCode() != 200) {
                Log.log("[ArrayLoaderHelper][download] Error " + connection.getResponseCode() + " for " + file.url);
                return false;
            }

            File target = new File(ResourceManager.getInstance().pathToFileFromURL(file.url));
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            out.close();
            in.close();

            // Marked only after both streams are closed, so the mark means the whole body was
            // written.
            validator.setSaved(file.fileName, true);
            return true;
        }
        catch (Exception e) {
            Log.log("[ArrayLoaderHelper][download] Error load " + file.url + ": " + e.getMessage());
            return false;
        }
        finally {
            if(connection != null)
                connection.disconnect();
        }
    }
}
