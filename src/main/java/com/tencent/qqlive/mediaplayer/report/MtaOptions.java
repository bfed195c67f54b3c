/*
 * Holds the statistics service setup. A lazily created info object carries the app key, and
 * HttpReporter passes it with every event. A one-time step sets the global configuration.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.odk.player.OdkStatReportedInfo;
import com.tencent.odk.player.StatConfig;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

public class MtaOptions {

    public static final int REPROT_STRATEGY_INSTANT = 1;
    public static final int REPROT_STRATEGY_APP_LAUNCH = 2;

    private static final String MTA_APPKEY = "YOUR_MTA_APPKEY";
    
    public static boolean mHaveInit = false;
    private static OdkStatReportedInfo sMtaSpecifyInfo = null;
    
    /**
     * Synchronized, so concurrent first calls create a single instance; later calls return that
     * same object.
     */
    public synchronized static OdkStatReportedInfo getMtaSpecifInfo(){
        if(sMtaSpecifyInfo == null){
            sMtaSpecifyInfo = new OdkStatReportedInfo();
            sMtaSpecifyInfo.setAppKey(MTA_APPKEY);
        }
        return sMtaSpecifyInfo;
    }

    public static void initMTAConfig(Context context, boolean debugMode) {

        // mHaveInit turns later calls into no-ops, so the channel, limits, user id and debug flag
        // from the first call stay in effect.
        if(!mHaveInit) {
            mHaveInit = true;
            StatConfig.setInstallChannel(String.valueOf(VcSystemInfo.getMarketId(context)));
            StatConfig.setMaxStoreEventCount(100000);
            StatConfig.setMaxSendRetryCount(3);
            StatConfig.setMaxBatchReportCount(30);
            StatConfig.setCustomUserId(context, VcSystemInfo.getDeviceID(context));
            
            if(debugMode)
            {
                StatConfig.setDebugEnable(true);
            }
            else 
            {
                StatConfig.setDebugEnable(false);
            }

        }
    }
}
