/*
 * Tests the quality reports that reporters send through StatService. setUp starts PlatformServer
 * and fetches a VideoInfo for VID through VodService. The helper open walks a reporter through a
 * play's events up to the first frame, reports picks the sent events of one flow id, and steps
 * joins their step values. The tests check the steps and fields of a played flow, that play type 3
 * sends nothing, that the private report gives times in milliseconds, and that a flow released
 * without event 901 has its finish sent by the next run's first reporter.
 */
package com.tencent.qqlive.mediaplayer.qualityreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;
import com.tencent.qqlive.mediaplayer.qualityreportapi.IReportBase;
import com.tencent.qqlive.mediaplayer.qualityreportapi.ReportFactory;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfoCallBack;
import com.tencent.qqlive.mediaplayer.vodcgi.VodRequestParas;
import com.tencent.qqlive.mediaplayer.vodcgi.VodService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ReportMgrTest {

    /**
     * The event name reporters created by createReporter send under; the private report uses a
     * different one.
     */
    private static final String EVENT = "boss_cmd_player_quality_feitian_sdk";
    private static final String VID = "k0010abcd01";

    private Context mContext;
    private VideoInfo mVinfo;

    @Before
    public void setUp() throws Exception {
        // The server is started before the VodService request that every test's mVinfo depends on.
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(mContext);
        // The callback hands the VideoInfo over through this queue. poll waits up to 10 s;
        // onFailure adds nothing, so a failed request leaves mVinfo null and open throws.
        final LinkedBlockingQueue<VideoInfo> answer = new LinkedBlockingQueue<VideoInfo>();
        VodService.getInstance().getVideoInfo(1, new VodRequestParas.VodRequestParasBuilder(VID).format("hd").build(),
                new VideoInfoCallBack() {
                    @Override
                    public void onSuccess(int playID, VideoInfo vinfo) {
                        answer.add(vinfo);
                    }

                    @Override
                    public void onFailure(int playID, int errcode, VideoInfo vinfo) {
                    }
                });
        mVinfo = answer.poll(10, TimeUnit.SECONDS);
    }

    /** A reporter told, as the player tells it, of a flow of play type playType up to its first frame and start. */
    private PluginBase open(String flowId, int playType) {
        // The payloads matter later: 15 carries the flow id and 12 the play type. 14 carries the
        // play URL, checked as "url", and the map sent with 102 reappears in step 30 as
        // bufferduration 1200 and cdnip.
        PluginBase report = (PluginBase) ReportFactory.createReporter(mContext);
        report.onEvent(15, 0, 0, null, flowId);
        report.onEvent(12, 0, 0, null, new TVK_PlayerVideoInfo(playType, VID, ""));
        report.onEvent(0, 0, 0, null, mVinfo);
        report.onEvent(600, 0, 0, null, null);
        report.onEvent(14, 0, 0, null, mVinfo.getPlayUrl());
        HashMap<String, Object> first = new HashMap<String, Object>();
        first.put("bufferduration", 1200);
        first.put("cdnip", "10.1.2.3");
        report.onEvent(102, 0, 0, null, first);
        report.onEvent(105, 0, 0, null, null);
        return report;
    }

    /**
     * Keeps StatService's order, so the index of a report matches the order it was sent in.
     */
    private static List<Properties> reports(String flowId) {
        List<Properties> reports = new ArrayList<Properties>();
        for (StatService.Event event : StatService.getEvents()) {
            if (EVENT.equals(event.name) && flowId.equals(event.properties.getProperty("flowid"))) {
                reports.add(event.properties);
            }
        }
        return reports;
    }

    /**
     * The data property holds JSON text with the step's extra fields.
     */
    private static JSONObject data(Properties report) throws Exception {
        return new JSONObject(report.get("data").toString());
    }

    /**
     * Space-joined and trimmed: steps 30, 35 and 50 give "30 35 50", and no reports give "".
     */
    private static String steps(List<Properties> reports) {
        StringBuilder steps = new StringBuilder();
        for (Properties report : reports) {
            steps.append(report.getProperty("step")).append(' ');
        }
        return steps.toString().trim();
    }

    @Test
    public void playbackReportsFirstLoadBufferingAndFinish() throws Exception {
        PluginBase report = open("flow-play", 2);
        HashMap<String, Object> buffering = new HashMap<String, Object>();
        buffering.put("stime", System.currentTimeMillis());
        buffering.put("position", 2000L);
        // One buffering period, started with a start time and a 2000 ms position and then ended,
        // is followed by event 107 and the release.
        report.onEvent(111, 0, 0, null, buffering);
        report.onEvent(112, 0, 0, null, new HashMap<String, Object>());
        report.onEvent(107, 0, 0, null, new HashMap<String, Object>());
        ((IReportBase) report).release();

        List<Properties> reports = reports("flow-play");
        // Three reports for the flow: 30 after the first frame, 35 for the buffering and 50 at the
        // finish.
        assertEquals("30 35 50", steps(reports));
        Properties first = reports.get(0);
        assertEquals(VID, first.getProperty("vid"));
        assertEquals("10", first.getProperty("fmt"));
        assertEquals("10.1.2.3", first.getProperty("cdnip"));
        assertEquals("200", first.getProperty("cdnid"));
        assertEquals(1200, data(first).getInt("bufferduration"));
        assertEquals(mVinfo.getPlayUrl(), data(first).getString("url"));
        assertEquals(0, data(first).getInt("urlindex"));
        // The buffering report has an empty cdnip even though the first load gave one, and tcount
        // "1" for the single buffering.
        assertEquals("", reports.get(1).getProperty("cdnip"));
        assertEquals("1", data(reports.get(1)).getString("tcount"));
        // The third report of the flow has seq 2, and reason 1 after event 107.
        assertEquals("2", reports.get(2).getProperty("seq"));
        assertEquals(1, data(reports.get(2)).getInt("reason"));

        // Play type 3 goes through the same events but sends no report at all.
        PluginBase offline = open("flow-offline", 3);
        offline.onEvent(107, 0, 0, null, new HashMap<String, Object>());
        ((IReportBase) offline).release();
        assertEquals("", steps(reports("flow-offline")));
    }

    @Test
    public void thePrivateReportGivesItsTimesInMilliseconds() throws Exception {
        // Taken before the first event, so "totle", sent afterwards, cannot exceed the elapsed
        // time if it is in milliseconds.
        long start = System.currentTimeMillis();
        PluginBase report = (PluginBase) ReportFactory.createPrivateReport(mContext);
        report.onEvent(15, 0, 0, null, "flow-private");
        report.onEvent(12, 0, 0, null, new TVK_PlayerVideoInfo(2, VID, ""));
        report.onEvent(5, 0, 0, "hd", null);
        // The 50 ms pause between event 5 and event 102 makes openurltoprems at least 50 when it
        // counts milliseconds.
        Thread.sleep(50);
        report.onEvent(102, 0, 0, null, null);
        report.onEvent(2001, 0, 0, null, null);
        Properties sent = null;
        // Polls up to 100 × 50 ms = 5 s. If the report never arrives, sent stays null and
        // getProperty throws.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            for (StatService.Event event : StatService.getEvents()) {
                if ("boss_cmd_player_quality_feitian_player".equals(event.name)
                        && "flow-private".equals(event.properties.getProperty("flowid"))) {
                    sent = event.properties;
                }
            }
        }
        long elapsed = System.currentTimeMillis() - start;
        long prepared = Long.parseLong(sent.getProperty("openurltoprems"));
        assertTrue(sent.toString(), prepared >= 50 && prepared <= Long.parseLong(sent.getProperty("totle")));
        assertTrue(sent.toString(), Long.parseLong(sent.getProperty("totle")) <= elapsed);
    }

    @Test
    public void reportsSavedInTheBackgroundAreSentByTheNextRun() throws Exception {
        // The resumed flow gets 900, 16 and then 901 before release. The killed flow gets 900 and
        // 16 but no 901.
        PluginBase resumed = open("flow-resumed", 2);
        resumed.onEvent(900, 0, 0, null, new HashMap<String, Object>());
        resumed.onEvent(16, 0, 0, null, new HashMap<String, Object>());
        resumed.onEvent(901, 0, 0, null, new HashMap<String, Object>());
        ((IReportBase) resumed).release();
        PluginBase killed = open("flow-killed", 2);
        killed.onEvent(900, 0, 0, null, new HashMap<String, Object>());
        killed.onEvent(16, 0, 0, null, new HashMap<String, Object>());
        ((IReportBase) killed).release();
        // Released without 901, the killed flow has sent only 30 and 48 so far; its finish waits.
        assertEquals("30 48", steps(reports("flow-killed")));

        // The next run of the app: its first reporter sends what the last one saved.
        Field lock = ReportMgr.class.getDeclaredField("classLock");
        lock.setAccessible(true);
        ((boolean[]) lock.get(null))[0] = false;
        // Creating and releasing a reporter is enough to send what the earlier run saved.
        ReportFactory.createReporter(mContext).release();

        List<Properties> killedReports = reports("flow-killed");
        assertEquals("30 48 50", steps(killedReports));
        // The finish sent by the later run carries reason 2, not the 1 of a normal finish.
        assertEquals(2, data(killedReports.get(2)).getInt("reason"));
        assertEquals("30 48 49", steps(reports("flow-resumed")));
        // Once sent, the saved reports are deleted, leaving the tvk_quality_report directory
        // empty.
        assertEquals(0, new java.io.File(mContext.getFilesDir(), "tvk_quality_report").list().length);
    }
}
