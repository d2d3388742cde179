/*
 * Tests the resource layer directly, without the SDK. It covers cache trimming by size with
 * reserved files kept, removal of files whose save was never confirmed, and ArrayLoaderHelper
 * outcomes for missing, optional and out-of-space downloads. start() clears three singletons,
 * starts an AdServer to serve the files, and initializes ResourceManager and FileSavedValidator.
 * The helpers write into the directory that ResourceManager reports.
 */
package com.mivetro.utilities.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivetro.TestHost;
import com.mivetro.constants.Constants;
import com.mivetro.stubs.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private Context context = RuntimeEnvironment.getApplication();
    private AdServer server;
    private File directory;

    @Before
    public void start() throws Exception {
        // Cleared before initialize, so each test works with new instances bound to this context.
        for (Class<?> owner : new Class<?>[] { ResourceManager.class, FileSavedValidator.class, ReserveManager.class })
            TestHost.set(owner, "instance", null);
        server = new AdServer(new File(System.getProperty("stubs.dir")));
        ResourceManager.getInstance().initialize(context);
        FileSavedValidator.getInstance().initialize(context);
        directory = ResourceManager.getInstance().getDirectory();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes the given number of zero bytes, sets the modified time that orders files by age, and
     * marks the file saved so it counts as complete.
     */
    private File cached(String name, int bytes, long modified) throws Exception {
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(modified);
        FileSavedValidator.getInstance().setSaved(name, true);
        return file;
    }

    /** Loads the URLs (the optional ones marked with a leading '?') and answers what the listener heard. */
    private Object load(String... urls) throws Exception {
        // Completed by whichever listener callback fires: "N failed" when loading finishes, or the
        // LoadError. The get throws if neither fires within 10 seconds.
        CompletableFuture<Object> result = new CompletableFuture<>();
        ArrayLoaderHelper helper = new ArrayLoaderHelper();
        helper.setListener(new IArrayLoaderHelperListener() {
            public void finishLoadingResources(ArrayList<DownloadFileInfo> errorLoads) {
                result.complete(errorLoads.size() + " failed");
            }

            public void errorLoadingResourcesByHelper(LoadError loadError) {
                result.complete(loadError);
            }
        });
        for (String url : urls)
            helper.addNewForLoad(server.url().replace("/api", "/files/") + url.replace("?", ""), url.startsWith("?"));
        helper.startLoad();
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void theCacheKeepsItsSizeAndTheReservedFiles() throws Exception {
        int maxCacheSize = Constants.MaxCacheSize;
        // Three 100-byte files make 300, over 250. The file a is reserved, so b, the older of the
        // other two, is deleted, leaving 200.
        Constants.MaxCacheSize = 250;
        try {
            File a = cached("a.png", 100, 1000000), b = cached("b.png", 100, 2000000), c = cached("c.png", 100, 3000000);
            // Reserved twice, as if two ads used it.
            ReserveManager.getInstance().reserve("a.png");
            ReserveManager.getInstance().reserve("a.png");
            CacheManager.getInstance().checkCacheSize();
            assertTrue(a.exists() && c.exists());
            assertFalse(b.exists());

            // Reserved by two ads, it stays until both release it.
            Constants.MaxCacheSize = 150;
            // After one release a reservation remains, so removeLink keeps a; after the second
            // release it deletes a.
            ReserveManager.getInstance().unReserve("a.png");
            ResourceManager.getInstance().removeLink("a.png");
            assertTrue(a.exists());
            ReserveManager.getInstance().unReserve("a.png");
            ResourceManager.getInstance().removeLink("a.png");
            assertFalse(a.exists());
            assertTrue(c.exists());
        } finally {
            // The limit is static and shared, so it is restored even when an assertion fails.
            Constants.MaxCacheSize = maxCacheSize;
        }
    }

    @Test
    public void anUnfinishedFileIsNotTakenForCached() throws Exception {
        File whole = cached("close.png", 10, 1000000);
        File unfinished = new File(directory, "ad.png");
        // Created empty and never marked saved, like a download that stopped partway.
        assertTrue(unfinished.createNewFile());
        assertFalse(FileSavedValidator.getInstance().isSaved("ad.png"));

        // Initializing again deletes files in the directory that are not marked saved and keeps
        // those that are.
        FileSavedValidator.getInstance().initialize(context);
        assertTrue(whole.exists());
        assertFalse(unfinished.exists());

        assertEquals("0 failed", load("ad.png"));
        // The download replaced the empty file with the whole served file.
        assertEquals(new File(System.getProperty("stubs.dir"), "files/ad.png").length(), unfinished.length());
    }

    @Test
    public void failedDownloadsAndNoFreeSpace() throws Exception {
        // A missing optional file only counts as failed; a missing required file ends the load
        // with ErrorDownload.
        assertEquals("1 failed", load("ad.png", "?missing.png"));
        assertEquals(LoadError.ErrorDownload, load("ad.png", "missing.png"));

        long reserved = Constants.ReservedFreeSpace;
        // No device can keep Long.MAX_VALUE bytes free, so the load must fail with
        // ErrorNoFreeSpace.
        Constants.ReservedFreeSpace = Long.MAX_VALUE;
        try {
            assertEquals(LoadError.ErrorNoFreeSpace, load("ad.png"));
        } finally {
            Constants.ReservedFreeSpace = reserved;
        }
    }
}
