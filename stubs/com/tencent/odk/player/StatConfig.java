/*
 * Stand-in for the stats SDK's settings (an outside SDK): it keeps what the SDK sets, and hands
 * out a device id made once per install.
 */
package com.tencent.odk.player;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {

    /**
     * These settings are only stored and never read here, unlike the real SDK, which acts on them.
     */
    private static boolean mDebugEnable;
    private static String mInstallChannel;
    private static String mCustomUserId;
    private static int mMaxBatchReportCount;
    private static int mMaxSendRetryCount;
    private static int mMaxStoreEventCount;

    public static synchronized String getMid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("odk_stat", Context.MODE_PRIVATE);
        String mid = prefs.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("mid", mid).apply();
        }
        return mid;
    }

    public static void setCustomUserId(Context context, String userId) {
        mCustomUserId = userId;
    }

    public static void setDebugEnable(boolean enable) {
        mDebugEnable = enable;
    }

    public static void setInstallChannel(String channel) {
        mInstallChannel = channel;
    }

    public static void setMaxBatchReportCount(int count) {
        mMaxBatchReportCount = count;
    }

    public static void setMaxSendRetryCount(int count) {
        mMaxSendRetryCount = count;
    }

    public static void setMaxStoreEventCount(int count) {
        mMaxStoreEventCount = count;
    }
}
