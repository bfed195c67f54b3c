package com.tencent.httpproxy.api;

/**
 * What the host tells the proxy about itself: its log, whether it is authorized to use the
 * proxy, its identity and versions.
 */
public interface IUtils {

    void printLog(String fileName, int line, int level, String tag, String msg);

    /**
     * ProxyConfig.isAuthorized returns this answer, or false when no IUtils is set.
     */
    boolean isAuthorized();

    String getStaGuid();

    String getPlayerVersion();

    String getPlatfrom();

    String getOnlineSdtfrom();

    String getHostConfig();

    /**
     * Read through ProxyConfig, which gives 0 without an IUtils; DownloadProxy.getCkeyVer returns
     * it.
     */
    int getEncryptVer();

    int getDownloadType();

    int getOTTFlag();

    String getAppVer();
}
