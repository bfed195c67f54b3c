package com.tencent.httpproxy.utils;

import android.content.Context;

/**
 * Keeps the download proxy's server configuration in the app's preferences, so the proxy gets it
 * again at its next start.
 */
public class ConfigStorage {

    private static final String PREFS_NAME = "httpproxy_config";
    private static final String KEY_DOWN_PROXY_CONFIG = "down_proxy_config";

    public static String getDownProxyConfig(Context context) {
        // Gives "" when nothing was saved; initDowload then passes no config.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DOWN_PROXY_CONFIG, "");
    }

    public static void setDownProxyConfig(Context context, String config) {
        // commit writes at once and returns whether it worked; the result is not checked here. A
        // null config removes the key.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DOWN_PROXY_CONFIG, config).commit();
    }
}
