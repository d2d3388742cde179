/*
 * The marks live in SharedPreferences keyed by file name. initialize has to run before isSaved or
 * setSaved, since both use preferences set only there, and it reads the folder from
 * ResourceManager, which must already be initialized.
 */
package com.mivetro.utilities.resources;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Records which cached files were saved whole. A file whose download did not finish is not taken
 * for cached, and initialize removes such files.
 */
public class FileSavedValidator {
    private static final String PreferencesName = "mivetro-saved-files";

    private static FileSavedValidator instance;

    private SharedPreferences preferences;

    public static FileSavedValidator getInstance() {
        if(instance == null)
            instance = new FileSavedValidator();

        return instance;
    }

    public synchronized void initialize(Context context) {
        preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);

        File[] files = ResourceManager.getInstance().getDirectory().listFiles();
        if(files == null)
            return;

        for(File file : files) {
            // Any file without a true mark is deleted, including one left by a download that
            // stopped between clearing and setting its mark.
            if(!preferences.getBoolean(file.getName(), false))
                file.delete();
        }
    }

    public synchronized boolean isSaved(String name) {
        // Both the mark and the file must exist, so a file removed from disk elsewhere counts as
        // not saved.
        return preferences.getBoolean(name, false)
                && new File(ResourceManager.getInstance().getDirectory(), name).exists();
    }

    public synchronized void setSaved(String name, boolean saved) {
        if(saved)
            preferences.edit().putBoolean(name, true).commit();
        else
            preferences.edit().remove(name).commit();
    }
}
