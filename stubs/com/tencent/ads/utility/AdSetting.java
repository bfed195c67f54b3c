/*
 * Stand-in for the ad SDK's settings (an outside SDK, not part of this project): whether the SDK logs
 * its requests and answers.
 */
package com.tencent.ads.utility;

public class AdSetting {

    private static volatile boolean mIsLogEnabled = false;

    public static void enableAdLog(boolean enable) {
        mIsLogEnabled = enable;
    }

    /** Used by the stand-in's AdView. */
    public static boolean isAdLogEnabled() {
        return mIsLogEnabled;
    }
}
