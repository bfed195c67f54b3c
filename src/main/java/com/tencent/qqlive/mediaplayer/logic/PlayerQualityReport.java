package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.network.NetworkUtil;
import com.tencent.qqlive.mediaplayer.report.CacheUtil;
import com.tencent.qqlive.mediaplayer.report.EventId;
import com.tencent.qqlive.mediaplayer.report.UserEventReport;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.Serializable;

/**
 * The quality report of one play. It is Serializable so a report that could not be sent is kept
 * in the save-report cache and sent at the next start (ReportOptions / FsCache), marked with
 * setSaveReport(1).
 */
public class PlayerQualityReport implements Serializable {

    /**
     * Kept fixed so a report cached by one build can still be read back after compatible field
     * changes; changing it makes older cached reports unreadable.
     */
    private static final long serialVersionUID = 1L;

    private static final String FILE_NAME = "PlayerQualityReport.java";
    private static final String TAG = "MediaPlayerMgr";

    private static final String EVENT_ID = "boss_cmd_player_quality";

    /**
     * Taken once at construction; it is sent with the report and is also the cache key in
     * finishPlay.
     */
    private final long mCreateTime = System.currentTimeMillis();
    /** BSSID of the WiFi the play ran on, null off WiFi */
    private final String mBSsid = NetworkUtil.getNetInfo().bssid;
    /** 1 when the report is sent from the save-report cache */
    private int mSaveReport = 0;

    /**
     * Reports that the host app started (the daily-active event).
     */
    public static void appStart() {
        UserEventReport.reportUserEvent(EventId.SdkIRDAUEventId.IRDAU);
    }

    public void setSaveReport(int saveReport) {
        mSaveReport = saveReport;
    }

    public String getBSsid() {
        return mBSsid;
    }

    /**
     * Ends the report: sends it now, or, when sendNow is false, keeps it in the save-report cache
     * of context so it is sent at the next start.
     */
    public void finishPlay(Context context, boolean sendNow) {
        if (!sendNow) {
            // The whole object is written under its creation time and nothing is sent now; the
            // cached copy is sent later.
            CacheUtil.writeObject(context, String.valueOf(mCreateTime), this);
            return;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "finishPlay, saveReport: " + mSaveReport + ", bssid: " + mBSsid);
        // Arguments after the event id are key, value pairs; keep them paired when adding fields.
        UserEventReport.reportUserEvent(EVENT_ID,
                "create_time", String.valueOf(mCreateTime),
                "bssid", mBSsid,
                "save_report", String.valueOf(mSaveReport));
    }
}
