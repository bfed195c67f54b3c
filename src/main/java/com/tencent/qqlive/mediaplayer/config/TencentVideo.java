/*
 * Keeps process-wide static state for the SDK: the application context and the host's identity
 * values, read elsewhere through static getters. The setters for the GUID and QQ turn null into
 * "", so those getters return a string, never null; the other fields start as "", 0 or null.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

import java.util.Map;

/**
 * The host's application context and identity, kept for the whole SDK. The start sets them.
 */
public class TencentVideo {

    public static Map<String, String> mFreeNetFlowRequestMap = null;
    public static String mOriginalUpc = "";

    private static Context mContext = null;
    private static String mStaGuid = "";
    private static String mQQ = "";
    private static String mWxOpenID = "";
    private static String mExtraInfo = "";
    private static int mConfid = 0;
    private static Map<String, String> mReportInfoMap = null;
    private static Object mNetworkUtilsListener = null;

    public static void setApplicationContext(Context context) {
        // Only the application context is stored, so the reference does not hold on to an Activity
        // or other short-lived context passed in; null clears it.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static String getPackageName() {
        // Gives "" while no context is set, so callers can build strings without a null check.
        return mContext == null ? "" : mContext.getPackageName();
    }

    public static void setStaGuid(String staGuid) {
        mStaGuid = staGuid == null ? "" : staGuid;
    }

    public static String getStaGuid() {
        return mStaGuid;
    }

    public static void setQQ(String qq) {
        mQQ = qq == null ? "" : qq;
    }

    public static String getQQ() {
        return mQQ;
    }

    public static String getWxOpenID() {
        return mWxOpenID;
    }

    public static String getExtraInfo() {
        return mExtraInfo;
    }

    public static int getConfid() {
        return mConfid;
    }

    public static Map<String, String> getReportInfoMap() {
        return mReportInfoMap;
    }

    public static Object getNetworkUtilsListener() {
        return mNetworkUtilsListener;
    }
}
