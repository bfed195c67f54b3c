/*
 * Starts reporting at app launch and flushes playback quality reports cached in storage. init
 * hands MTA setup to a shared thread pool and reports the app start without waiting for that
 * setup. reportSaveReportObject sends each cached report through finishPlay, then clears the
 * cache.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerQualityReport;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.wrapper.SDKMgrWrapper;

import java.util.ArrayList;

public class ReportOptions {

  public static void init(final Context context) {
    // MTA
    try {
      // A Throwable while submitting, such as a rejected task, is dropped, and appStart below
      // still runs.
      ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          MtaOptions.initMTAConfig(context.getApplicationContext(), SDKMgrWrapper.isDebug);
        }
      });
    } catch (Throwable e) {
    }
    // 上报应用启动
    PlayerQualityReport.appStart();
  }

  // 上报缓存中保存的报告对象，之后删除整个缓存
  public static synchronized void reportSaveReportObject(Context context) {
    if (context == null) {
      return;
    }
    try {
      // A null or empty list skips the loop but still reaches removeAll.
      ArrayList<Object> tempObjList = CacheUtil.readObject(context);
      if (tempObjList != null && tempObjList.size() > 0) {
        for (int i = 0; i < tempObjList.size(); i++) {
          if (tempObjList.get(i) != null) {
            // An element of another type throws ClassCastException; that, or a failure in
            // finishPlay, skips the remaining elements and removeAll, so the cache is kept.
            PlayerQualityReport report = (PlayerQualityReport) tempObjList.get(i);
            report.setSaveReport(1);
            // finishPlay gets the application context from TencentVideo, not the context passed
            // in.
            report.finishPlay(TencentVideo.getApplicationContext(), true);
            QLogUtil.printTag("ReportMgr.java", 0, 20, "MediaPlayermgr",
                    "[reportSaveReportObject] " + report.getBSsid());
          }
        }
      }
      CacheUtil.removeAll(context);
    } catch (Exception e) {
      QLogUtil.printTag("ReportMgr.java", 0, 20, "MediaPlayermgr",
              "[reportSaveReportObject] " + e.toString());
    }
  }

}
