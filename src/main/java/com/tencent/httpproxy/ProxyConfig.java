package com.tencent.httpproxy;

import com.tencent.httpproxy.api.IUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the proxy knows of its host: the host's IUtils (given to TencentDownloadProxy.init), the
 * user data and the login cookie. isAuthorized() is the host's own answer; without an IUtils it is
 * false.
 */
public class ProxyConfig {

    private static ProxyConfig mInstance = null;

    private IUtils mUtils = null;
    /**
     * This is never null: setCookie turns null into "", so CGIManager always has a login cookie
     * string.
     */
    private String mCookie = "";
    private final Map<String, Object> mUserData = new HashMap<String, Object>();

    public static synchronized ProxyConfig getInstance() {
        if (mInstance == null) {
            mInstance = new ProxyConfig();
        }
        return mInstance;
    }

    public synchronized void setUtils(IUtils utils) {
        mUtils = utils;
    }

    /**
     * Without a host IUtils, for example before TencentDownloadProxy.init, the answers are false,
     * 0 and null.
     */
    public synchronized boolean isAuthorized() {
        return mUtils != null && mUtils.isAuthorized();
    }

    public synchronized int getDownloadType() {
        return mUtils == null ? 0 : mUtils.getDownloadType();
    }

    public synchronized int getEncryptVer() {
        return mUtils == null ? 0 : mUtils.getEncryptVer();
    }

    /**
     * IUtils gives a String; here it is widened to Object.
     */
    public synchronized Object getStaGuid() {
        return mUtils == null ? null : mUtils.getStaGuid();
    }

    public synchronized String getCookie() {
        return mCookie;
    }

    public synchronized void setCookie(String cookie) {
        mCookie = cookie == null ? "" : cookie;
    }

    public synchronized Object getUserData(String key) {
        return mUserData.get(key);
    }

    /**
     * A null value or key is stored as given; TencentDownloadProxy.init leaves out null values
     * before calling this.
     */
    public synchronized void setUserData(String key, Object value) {
        mUserData.put(key, value);
    }
}
