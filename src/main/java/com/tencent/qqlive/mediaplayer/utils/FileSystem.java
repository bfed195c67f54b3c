package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's storage folders: the internal files folder, the external files folder and a cache
 * folder on the best storage at hand.
 */
public class FileSystem {

    private static final String FILE_NAME = "FileSystem.java";
    private static final String TAG = "FileSystem";

    /**
     * The app's private files folder (/data/data/PACKAGE/files), one level below the app's data
     * root, so its sibling "lib" holds the native libraries. Null without a context.
     */
    public static File getInternalDirectory(Context context) {
        if (context == null) {
            return null;
        }
        // Null when there is no context.
        return context.getFilesDir();
    }

    /**
     * The app's files folder on external storage, or null when that storage is not mounted.
     */
    public static File getExternalDirectory(Context context) {
        if (context == null || !isExternalMounted()) {
            return null;
        }
        try {
            // This call can still give null when the storage is unavailable; an exception is
            // logged and also gives null.
            return context.getExternalFilesDir(null);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getExternalDirectory: " + e.toString());
            return null;
        }
    }

    /**
     * The folder of this name inside the external cache folder when external storage is mounted,
     * otherwise inside the internal cache folder; created if missing. Null when it cannot be made.
     */
    public static File getProperCacheDirectory(Context context, String folder) {
        if (context == null) {
            return null;
        }
        File base = null;
        if (isExternalMounted()) {
            // getExternalCacheDir can give null even when mounted, so the internal cache folder is
            // the fallback.
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        if (base == null) {
            return null;
        }
        // A null or empty name gives the base folder itself.
        File dir = (folder == null || folder.length() == 0) ? base : new File(base, folder);
        // mkdirs also makes missing parents; if it fails, null is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "cannot create cache folder " + dir.getAbsolutePath());
            return null;
        }
        return dir;
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
