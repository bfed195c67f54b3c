package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small file cache in the app's cache folder: one folder per cache name, one file per key,
 * holding the serialized value and the time it expires. A value read after its save time is gone
 * (null) and its file is deleted.
 */
public class LocalCache {

    private static final String FILE_NAME = "LocalCache.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final String DEFAULT_NAME = "TVK_LocalCache";
    /**
     * An expiry of 0 stored in the file means the value never expires.
     */
    private static final long NO_EXPIRY = 0;

    /**
     * Instances are keyed by absolute folder path, so callers of the same name share one instance
     * and its lock.
     */
    private static final Map<String, LocalCache> mInstances = new HashMap<String, LocalCache>();

    private final File mDir;

    private LocalCache(File dir) {
        mDir = dir;
    }

    public static LocalCache get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    /**
     * The cache named name, one shared instance per folder; null without a context.
     */
    public static synchronized LocalCache get(Context context, String name) {
        if (context == null) {
            return null;
        }
        // The folder is not created here. write creates it.
        File dir = new File(context.getCacheDir(), name);
        LocalCache cache = mInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new LocalCache(dir);
            mInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, Serializable value) {
        write(key, value, NO_EXPIRY);
    }

    public void put(String key, List<String> value) {
        // The list is copied into an ArrayList, which is Serializable. A null list is stored as
        // null.
        write(key, value == null ? null : new ArrayList<String>(value), NO_EXPIRY);
    }

    /**
     * Keeps value for saveTime seconds; a saveTime of 0 or less keeps it without limit.
     */
    public void put(String key, Serializable value, int saveTime) {
        // Seconds become an absolute time in ms: a saveTime of 60 gives now + 60000. The 1000L
        // keeps the product in long so it cannot overflow int.
        write(key, value, saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : NO_EXPIRY);
    }

    /**
     * The stored value, or null when there is none, it has expired or it cannot be read.
     */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        boolean expired;
        Object value = null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Each file starts with the expiry long and then holds the object. This order must
            // match write().
            long expiry = in.readLong();
            // A value whose expiry equals the current time is still returned.
            expired = expiry != NO_EXPIRY && System.currentTimeMillis() > expiry;
            if (!expired) {
                value = in.readObject();
            }
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getAsObject, " + key + ": " + e.toString());
            // An unreadable file gives null but is left on disk.
            return null;
        }
        if (expired) {
            // The delete runs after try-with-resources has closed the stream.
            file.delete();
        }
        return value;
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        // A stored value that is not a String gives null.
        return value instanceof String ? (String) value : null;
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    public synchronized void clear() {
        // Only the files in the folder are deleted. The folder itself stays.
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void write(String key, Serializable value, long expiry) {
        // The folder is made on every write in case it was removed since the last one.
        mDir.mkdirs();
        File file = fileOf(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "put, " + key + ": " + e.toString());
            // A half-written file is deleted so a later read never meets a partial entry.
            file.delete();
        }
    }

    private File fileOf(String key) {
        try {
            // URL-encoding keeps any key a single flat file name: "a/b" gives "a%2Fb". Distinct
            // keys give distinct names.
            return new File(mDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
