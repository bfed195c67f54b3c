/*
 * Stand-in for the ad SDK's manager (an outside SDK, not part of this project). start() is the SDK's
 * start with the app context and channel id. The host registers here the ads it wants served, per ad
 * type (the AdRequest's third argument: 1 the loop ad, 4 the mid ad, 9 the super interactive ad);
 * an AdView answers a request of a type with no ads registered with "no ad".
 */
package com.tencent.tads.main;

import android.content.Context;
import android.util.Log;

import com.tencent.ads.data.AdVideoItem;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    private static final String TAG = "AdManager";
    private static final AdManager mInstance = new AdManager();

    private final Map<Integer, AdVideoItem[]> mAdItems = new HashMap<Integer, AdVideoItem[]>();
    private Context mContext;
    private String mChid;

    public static AdManager getInstance() {
        return mInstance;
    }

    public synchronized void start(Context context, String chid) {
        mContext = context;
        mChid = chid;
        Log.i(TAG, "start, chid: " + chid);
    }

    /** The host's ads for requests of adType, served in this order; none removes them. */
    public synchronized void setAdItems(int adType, AdVideoItem... items) {
        if (items == null || items.length == 0) {
            mAdItems.remove(adType);
        } else {
            mAdItems.put(adType, items.clone());
        }
    }

    /** The ads registered for adType, or an empty array. Used by the stand-in's AdView. */
    public synchronized AdVideoItem[] getAdItems(int adType) {
        AdVideoItem[] items = mAdItems.get(adType);
        return items == null ? new AdVideoItem[0] : items.clone();
    }
}
