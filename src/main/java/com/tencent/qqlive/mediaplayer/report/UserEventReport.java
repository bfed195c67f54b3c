/*
 * Sends a custom user event to the stat service carrying the common report values, the config id
 * and caller key-value pairs.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;

public class UserEventReport {
  public final static String TAG = "UserEventReport";
  /**
   * 上报用户事件
   * 
   * @param eventID 事件ID
   * @param allKvKey 依次排列的键值对
   */
  public static synchronized void reportUserEvent(String eventID, String... allKvKey) {
    ReportProperties superProperties = CommonReport.getRequiredReportValue();
    ReportProperties properties = new ReportProperties(
        superProperties.getProperties());

    properties.put(ReportKeys.recommend.CONFIG_ID,
        PlayerStrategy.getAdChId());

    if (allKvKey != null && allKvKey.length >= 2) {
      String kKey = null;
      String vVal = null;
      // The bound length/2*2 drops an unpaired last argument: five arguments give bound 4, so
      // pairs (0,1) and (2,3) are put and the fifth is ignored. A pair with a null key or value is
      // skipped.
      for (int loop = 0; loop < allKvKey.length / 2 * 2; loop += 2) {
        kKey = allKvKey[loop];
        vVal = allKvKey[loop + 1];
        if (kKey != null && vVal != null) {
          properties.put(kKey, vVal);
        }
      }
    }
    // An Exception from sending is swallowed, so a failed event is silently lost.
    try {
      StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), eventID,
              properties.getProperties(),
              MtaOptions.getMtaSpecifInfo());
    } catch (Exception e) {

    }

  }
}
