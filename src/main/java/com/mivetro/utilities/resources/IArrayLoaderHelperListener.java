package com.mivetro.utilities.resources;

import java.util.ArrayList;

public interface IArrayLoaderHelperListener {
    /**
     * Every file is in the cache but the optional ones listed in errorLoads.
     */
    void finishLoadingResources(ArrayList<DownloadFileInfo> errorLoads);

    void errorLoadingResourcesByHelper(LoadError loadError);
}
