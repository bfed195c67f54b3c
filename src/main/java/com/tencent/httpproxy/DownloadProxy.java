package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.utils.ConfigStorage;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.p2pproxy.DownloadFacade;

/**
 * State of the native P2P proxy in this process: whether it exists and has been started, the
 * host's download listener, the network and the saved server configuration.
 */
public class DownloadProxy {

    private static final String FILE_NAME = "DownloadProxy.java";
    private static final String TAG = "downloadProxy";

    public static boolean isTv = false;

    /**
     * null means not yet asked. Once it is true or false it is kept, so a failed load is not tried
     * again in this process.
     */
    private static Boolean mIsP2PExist = null;
    private static boolean mIsInit = false;
    private static boolean mWifiOn = false;
    private static IDownloadListener mDownloadListener = null;

    /** Whether the P2P proxy can be reached (its facade loads); asked once. */
    public static synchronized boolean isP2PExist() {
        if (mIsP2PExist == null) {
            try {
                // Throwable, not Exception, so that Errors such as linkage errors while loading
                // the facade also end as false.
                mIsP2PExist = DownloadFacade.instance() != null;
            } catch (Throwable e) {
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "p2p load failed: " + e.toString());
                mIsP2PExist = false;
            }
        }
        return mIsP2PExist;
    }

    public static synchronized boolean isInit() {
        return mIsInit;
    }

    /**
     * Starts the proxy once: it needs the application context that TencentDownloadProxy.init
     * keeps, and gets the server configuration saved before. Without a context it stays unstarted
     * and a later call tries again.
     */
    public static synchronized void initDowload() {
        if (mIsInit) {
            return;
        }
        Context context = TencentDownloadProxy.getApplicationContext();
        if (context == null || !isP2PExist()) {
            Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "initDowload, no context or no p2p");
            return;
        }
        // An empty saved config is not passed on. getDownProxyConfig returns "" when nothing was
        // saved.
        String config = ConfigStorage.getDownProxyConfig(context);
        if (!TextUtils.isEmpty(config)) {
            DownloadFacade.instance().setServerConfig(config);
        }
        // This is set only after the saved config was handed over, so isInit() true means the
        // facade has it.
        mIsInit = true;
        Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "initDowload, version: " + DownloadFacade.instance().getVersion());
    }

    /** Saves the server configuration for the next start and hands it to the started proxy. */
    public static synchronized void saveServerConfig(String config) {
        Context context = TencentDownloadProxy.getApplicationContext();
        // Without a context the config is not stored, so the next start will not get it again.
        if (context != null) {
            ConfigStorage.setDownProxyConfig(context, config);
        }
        // Before the start the config only goes to storage; initDowload hands it over later.
        if (mIsInit) {
            DownloadFacade.instance().setServerConfig(config);
        }
    }

    /** The ckey version, which is the host's encryption version. */
    public static int getCkeyVer() {
        return ProxyConfig.getInstance().getEncryptVer();
    }

    public static synchronized IDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public static synchronized void setDownloadListener(IDownloadListener listener) {
        mDownloadListener = listener;
    }

    public static synchronized boolean getWifiOn() {
        return mWifiOn;
    }

    public static synchronized void setWifi(boolean wifiOn) {
        mWifiOn = wifiOn;
    }

    /** Whether the device decodes HEVC, as the host's user data "play_hevc" says. */
    public static boolean isHevclv() {
        // Any value above zero counts as HEVC; zero or a negative value does not.
        return UserDataManager.getInstance().getUserDataHevclv() > 0;
    }
}
