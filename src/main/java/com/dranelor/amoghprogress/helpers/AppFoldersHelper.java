/*
 * Keeps downloads in a subfolder of the app's private files directory; getDownloadFolder only
 * builds the path, and createAmoghDownloadFolder creates it, with any missing parents, when it is
 * absent.
 */
package com.dranelor.amoghprogress.helpers;

import android.app.Activity;

import java.io.File;

/**
 * The app's own folder for downloaded files.
 */
public class AppFoldersHelper {
    private static final String DOWNLOAD_FOLDER = "AmoghDownloads";

    public static void createAmoghDownloadFolder(Activity activity) {
        File folder = getDownloadFolder(activity);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static File getDownloadFolder(Activity activity) {
        return new File(activity.getFilesDir(), DOWNLOAD_FOLDER);
    }
}
