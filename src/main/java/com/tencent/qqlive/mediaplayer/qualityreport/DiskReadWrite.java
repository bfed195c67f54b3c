package com.tencent.qqlive.mediaplayer.qualityreport;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The reports a playback saved when the app went to the background, one file per flow id in the
 * app's files folder, so that a later run can send them. A file is written whole (Java
 * serialization of the list of properties) and removed when the playback ends normally or when
 * readAllFile hands it over.
 */
public class DiskReadWrite {
    private static final String FILE_NAME = "DiskReadWrite.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final String FOLDER = "tvk_quality_report";

    private static File mCacheDir = null;

    /**
     * Must run before writeFile, rmFile and readAllFile, since until a folder is set they do
     * nothing and readAllFile returns null. A failed mkdirs keeps any folder set before.
     */
    public static synchronized void createCache(Context context) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), FOLDER);
        // A plain file of this name is not a directory and makes mkdirs fail, so no folder is set.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "cannot create " + dir.getAbsolutePath());
            return;
        }
        mCacheDir = dir;
    }

    /**
     * Replaces any earlier file of this name; a failure is logged and never thrown to the caller.
     */
    public static synchronized void writeFile(String name, ArrayList<Properties> msgs) {
        if (mCacheDir == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(mCacheDir, name)));
            out.writeObject(msgs);
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        } finally {
            close(out);
        }
    }

    public static synchronized void rmFile(String name) {
        if (mCacheDir != null) {
            new File(mCacheDir, name).delete();
        }
    }

    /**
     * Every saved list (an ArrayList of Properties per file), or null when there is no folder.
     * Each file is removed once read, so a batch is handed over only once; a file that does not
     * read back is removed too.
     */
    public static synchronized Object readAllFile() {
        File[] files = (mCacheDir == null) ? null : mCacheDir.listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<Object> all = new ArrayList<Object>();
        for (File file : files) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                all.add(in.readObject());
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
            } finally {
                close(in);
                // In finally, so a file that did not read back is removed too and is not tried
                // again on the next run.
                file.delete();
            }
        }
        return all;
    }

    /**
     * Close errors are logged only, so they never stop the caller's work.
     */
    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }
    }
}
