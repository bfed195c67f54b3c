/*
 * Stand-in for the stats SDK's per-report app info (an outside SDK): it only keeps the app key.
 */
package com.tencent.odk.player;

public class OdkStatReportedInfo {

    private String mAppKey;

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
