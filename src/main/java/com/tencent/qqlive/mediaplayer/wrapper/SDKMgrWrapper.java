package com.tencent.qqlive.mediaplayer.wrapper;

/**
 * SDK-wide switches set by the host through the SDK entry; isDebug turns on the debug mode of
 * the statistics and ad SDKs.
 */
public class SDKMgrWrapper {

    /**
     * Defaults to off; the host changes it by assigning to the field directly.
     */
    public static boolean isDebug = false;
}
