/*
 * Runs one live session through the quality report's lifecycle calls and checks the reports it
 * hands to StatService, read back through StatService.getEvents. The session enters the player,
 * gets its program info, prepares, starts, stalls once and stops. An error then arrives after the
 * stop, and the report is released. The test expects exactly two reports for this stream: a play
 * report first, then an error report.
 */
package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerQualityReportTest {

    /**
     * Also the durl value that liveReports matches, so only reports whose durl is exactly this
     * string are counted.
     */
    private static final String URL = "http://live.video.example/live/5001.m3u8?cdn=zj&sdtfrom=v1010";

    /**
     * Keeps the recorded order of the matching events, which is what lets the test read index 0 as
     * the play report and index 1 as the error report.
     */
    private static List<Properties> liveReports() {
        List<Properties> reports = new ArrayList<Properties>();
        for (StatService.Event event : StatService.getEvents()) {
            if ("boss_cmd_player_hit_tap_process".equals(event.name) && URL.equals(event.properties.getProperty("durl"))) {
                reports.add(event.properties);
            }
        }
        return reports;
    }

    @Test
    public void liveSessionReportsItsProgramStallsAndError() {
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        LivePlayerQualityReport report = new LivePlayerQualityReport(context);
        report.init();
        report.enterPlayer(new TVK_UserInfo(), new TVK_PlayerVideoInfo(1, "5001", ""), "hd", 0, 0, false);
        // The program info carries the stream URL and 1500, which the play report shows as its
        // playtime.
        report.setLiveProgInfo(new LiveProgInfo(URL, null, 1500, 1, 0, null, null));
        report.playWithGetVinfoRet();
        report.onPrepared(0, 0, 0, 0, "");
        report.start();
        // One start/end buffering pair is the single stall the play report counts as blockcount 1.
        report.onPlayStartBuffering();
        report.onPlayEndOfBuffering();
        report.stop();
        // Coming after stop, the error goes out as its own report, with errorcode 1302 and
        // fullecode 101302 as asserted below.
        report.callOnError(0, 1302, 0, 0, "", "1302");
        report.release();

        List<Properties> reports = liveReports();
        // Exactly two reports: a third here would mean a stage reported twice or the error was
        // folded into the play report.
        assertEquals(2, reports.size());
        Properties played = reports.get(0);
        assertEquals("263", played.getProperty("cmd"));
        assertEquals("1", played.getProperty("blockcount"));
        assertEquals("1", played.getProperty("ispay"));
        assertEquals("0", played.getProperty("isuserpay"));
        assertEquals("1500", played.getProperty("playtime"));
        assertEquals("0", played.getProperty("fullecode"));
        Properties failed = reports.get(1);
        assertEquals("150", failed.getProperty("cmd"));
        assertEquals("1302", failed.getProperty("errorcode"));
        assertEquals("101302", failed.getProperty("fullecode"));
        // The error report shows blockcount 0 and seq 1, so the stall counted in the play report
        // is not carried into it.
        assertEquals("0", failed.getProperty("blockcount"));
        assertEquals("1", failed.getProperty("seq"));
    }
}
