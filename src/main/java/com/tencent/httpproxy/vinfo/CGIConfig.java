package com.tencent.httpproxy.vinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra parameters of the proxy's video-info requests, kept per request id (a play id as a
 * string), which CGIManager adds to the request of that id.
 */
public class CGIConfig {

    private static CGIConfig mInstance = null;

    /**
     * Keyed by request id. A new set replaces the old one, and CGIManager removes an entry only in
     * stopCgiRequest, not when a request finishes.
     */
    private final Map<String, Map<String, String>> mRequestExtParams = new HashMap<String, Map<String, String>>();

    public static synchronized CGIConfig getInstance() {
        if (mInstance == null) {
            mInstance = new CGIConfig();
        }
        return mInstance;
    }

    public synchronized void setRequestExtParam(String requestId, Map<String, String> params) {
        // null params are stored as given; getRequestExtParam returns null either way.
        mRequestExtParams.put(requestId, params);
    }

    /** The parameters set for requestId, or null. */
    public synchronized Map<String, String> getRequestExtParam(String requestId) {
        // The map comes back as stored, not as a copy, so changes to it show in later requests.
        return mRequestExtParams.get(requestId);
    }

    /**
     * Package-private, so only classes of this package remove entries.
     */
    synchronized void removeRequestExtParam(String requestId) {
        mRequestExtParams.remove(requestId);
    }
}
