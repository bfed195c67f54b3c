package com.tencent.httpproxy.aidl;

// The host's IUtils, which the service asks across the binder (log, authorization, identity).
interface IUtilsAIDL {
    void printLog(String fileName, int line, int level, String tag, String msg);

    boolean isAuthorized();

    String getStaGuid();

    String getPlayerVersion();

    String getPlatfrom();

    String getOnlineSdtfrom();

    String getHostConfig();

    int getEncryptVer();

    int getDownloadType();

    int getOTTFlag();

    String getAppVer();
}
