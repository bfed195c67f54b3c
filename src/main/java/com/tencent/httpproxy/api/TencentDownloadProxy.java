package com.tencent.httpproxy.api;

import android.content.Context;
import android.util.Log;

import com.tencent.httpproxy.DownloadProxy;
import com.tencent.httpproxy.ProxyConfig;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of the download/play proxy in this process (the proxy's Service calls it with its
 * client's IUtils): keeps the application context, hands the host's IUtils, uin and user data to
 * the proxy and starts it.
 */
public class TencentDownloadProxy {

    private static final String FILE_NAME = "TencentDownloadProxy.java";
    private static final String TAG = "downloadProxy";

    private static Context mApplicationContext = null;

    public static synchronized Context getApplicationContext() {
        return mApplicationContext;
    }

    /** uin goes into the user data as "QQ"; entries with a null value are left out. */
    public static void init(Context context, String uin, IUtils utils, Map<String, Object> userData) {
        // Only the context is kept under the class lock; the rest of init runs outside it.
        synchronized (TencentDownloadProxy.class) {
            if (context != null) {
                // The application context is kept, not an Activity, so this static field keeps no
                // Activity alive. A null context leaves any earlier one in place.
                mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }
        // A null utils clears the host; ProxyConfig then answers false, 0 and null.
        ProxyConfig.getInstance().setUtils(utils);
        // This is a copy, so the caller's map is not changed and null values are left out.
        Map<String, Object> data = new HashMap<String, Object>();
        if (userData != null) {
            for (Map.Entry<String, Object> entry : userData.entrySet()) {
                if (entry.getValue() != null) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (uin != null) {
            // uin is put last, so it overrides any "QQ" entry in userData.
            data.put("QQ", uin);
        }
        // Entries are only put, never cleared, so keys from an earlier init stay in ProxyConfig.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            ProxyConfig.getInstance().setUserData(entry.getKey(), entry.getValue());
        }
        // The start needs the context set above; if no context was ever given, the proxy stays
        // unstarted.
        DownloadProxy.initDowload();
        Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "init, started: " + DownloadProxy.isInit());
        // The play manager gets the same map, "QQ" included, even when the proxy did not start.
        FactoryManager.getPlayManagerService().setUserData(data);
    }
}
