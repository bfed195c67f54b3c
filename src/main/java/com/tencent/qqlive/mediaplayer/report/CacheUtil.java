/*
 * Persists Serializable report objects in the LocalCache named "tx_save_report" and keeps a list
 * of their keys, in write order, under "tx_save_report_key". writeObject stores a value and moves
 * its key to the end of that index. readObject walks the index to return the values in that order.
 * removeObject drops one value and its index entry, and removeAll clears the whole cache. Every
 * method is static synchronized on the class, so no two of them interleave their read-modify-write
 * of the index.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheUtil {
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Stores the value first and then rewrites the index; a null context does nothing, and any
     * Throwable is logged and swallowed.
     */
    public synchronized static void writeObject(Context context, String key, Serializable object) {
        if (context == null) {
            return;
        }
        try {
            LocalCache cache = LocalCache.get(context, "tx_save_report");
            if (cache != null) {
                cache.put(key, object);
                List<String> list = (List<String>) cache.getAsObject("tx_save_report_key");
                if(list == null){
                    list = new ArrayList<String>();
                }
                // Removing before adding keeps each key once and moves a rewritten key to the end,
                // e.g. index [a, b] plus writeObject(b) stays [a, b], while plus writeObject(a)
                // gives [b, a].
                list.remove(key);
                list.add(key);
                cache.put("tx_save_report_key",list);
            }
        } catch (Throwable t) {
            QLogUtil.e(TAG, t);
        }
    }

    /**
     * Returns null for a null context or when a Throwable is caught, and an empty list when the
     * cache or index is missing or empty; otherwise it returns one entry per indexed key, in index
     * order.
     */
    public synchronized static ArrayList<Object> readObject(Context context) {
        if (context == null) {
            return null;
        }
        ArrayList<Object> children = null;
        try {
            children = new ArrayList<Object>();
            LocalCache cache = LocalCache.get(context, "tx_save_report");
            if (cache != null) {
                List<String> list = (List<String>) cache.getAsObject("tx_save_report_key");
                if (list != null && list.size() > 0) {
                    for (int i=0; i<list.size(); i++) {
                        children.add(cache.getAsObject(list.get(i)));
                    }
                }
            }
        } catch (Throwable t) {
            QLogUtil.e(TAG, t);
            children = null;
        }
        return children;
    }

    public synchronized static void removeObject(Context context, String key) {
        if (context == null) {
            return;
        }
        try {
            LocalCache cache = LocalCache.get(context, "tx_save_report");
            if (cache != null) {
                cache.remove(key);
                if(cache != null){
                    List<String> list = (List<String>) cache.getAsObject("tx_save_report_key");
                    if(list != null && list.size() > 0){
                        list.remove(key);
                    }
                    // The index entry is dropped once it is empty. A non-empty list shrunk here is
                    // written back, so the stored index no longer holds the removed key.
                    if(list != null && list.size() == 0){
                        cache.remove("tx_save_report_key");
                    } else if(list != null){
                        cache.put("tx_save_report_key",list);
                    }
                }
            }
        } catch (Throwable t) {
            QLogUtil.e(TAG, t);
        }
    }

    /**
     * Clears every entry, the index included, so a later readObject returns an empty list.
     */
    public synchronized static void removeAll(Context context){
        if(context == null)
        {
            return;
        }
        try{
            LocalCache cache = LocalCache.get(context, "tx_save_report");
            if (cache != null) {
                cache.clear();
            }
        }
        catch (Throwable t) {
            QLogUtil.e(TAG, t);
        }
    }
}
