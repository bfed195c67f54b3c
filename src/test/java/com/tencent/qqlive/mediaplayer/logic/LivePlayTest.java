/*
 * Opens live programs (video type 1) by program id through a PlayerTestHost and checks both the
 * recorded player events and the reports sent through StatService. setUp records each net video
 * info as the live URL plus the definition the player chose. It also notes how many StatService
 * events already exist, so awaitLiveReport looks only at events raised by the current test.
 * Reports are matched by event name and a property prefix, which lets tests wait for the start
 * (cmd 205), stop (263) and error (150) reports, or for one naming a backup URL.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static com.tencent.qqlive.mediaplayer.api.PlayerTestHost.runMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.PlayerTestHost;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Properties;

/** Live plays by program id through the start class, against the stand-in live-info CGI and live streams. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    private PlayerTestHost mHost;
    private int mFirstEvent;

    @Before
    public void setUp() throws Exception {
        mHost = new PlayerTestHost();
        mHost.mPlayer.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            public void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo info) {
                // Live plays deliver a LiveProgInfo here; the cast would throw on any other info.
                LiveProgInfo live = (LiveProgInfo) info;
                mHost.heard("live " + live.getOriginalPlayUrl().replaceAll("&sdtfrom=.*", "") + " " + live.getCurDefinition().getmDefn());
            }
        });
        // The event list keeps growing across tests, so this index marks where this test's events
        // begin.
        mFirstEvent = StatService.getEvents().size();
    }

    /** Waits for this test's live report whose key has a value starting with prefix. */
    private Properties awaitLiveReport(String key, String prefix) throws InterruptedException {
        // Scans from mFirstEvent on each pass, running the main looper between passes, and after
        // 15 s throws an AssertionError naming the key and prefix.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            List<StatService.Event> events = StatService.getEvents();
            for (StatService.Event event : events.subList(mFirstEvent, events.size())) {
                if ("boss_cmd_player_hit_tap_process".equals(event.name)
                        && event.properties.getProperty(key, "").startsWith(prefix)) {
                    return event.properties;
                }
            }
            runMainLooper();
        }
        throw new AssertionError("no live report with " + key + " " + prefix);
    }

    @Test
    public void aLiveProgramPlaysItsLiveUrlAndReportsItsStartAndStop() throws Exception {
        mHost.open(new TVK_PlayerVideoInfo(1, "100101", ""), "sd");
        mHost.await("prepared");
        // A live program's prepared entry carries a duration of 0.
        assertEquals("[live http://live.video.example/live/100101.sd.y4m?cdn=zj sd, prepared 64x48 0]", mHost.mHeard.toString());
        Properties started = awaitLiveReport("cmd", "205");
        assertEquals("100101", started.getProperty("progid"));
        assertTrue(started.getProperty("durl").startsWith("http://live.video.example/live/100101.sd.y4m"));
        // Lets the position reach 300 before stopping, bounded at 15 s, so the stop report follows
        // some actual playing.
        long end = System.currentTimeMillis() + 15000;
        while (mHost.mPlayer.getCurrentPostion() < 300 && System.currentTimeMillis() < end) {
            runMainLooper();
        }
        mHost.mPlayer.stop();
        Properties stopped = awaitLiveReport("cmd", "263");
        assertEquals("0", stopped.getProperty("fullecode"));
        // seq grows from report to report, so the stop report's seq must be larger than the
        // start's.
        assertTrue(Long.parseLong(stopped.getProperty("seq")) > Long.parseLong(started.getProperty("seq")));
    }

    @Test
    public void anUnknownProgramEndsInTheLiveCgiError() throws Exception {
        mHost.open(new TVK_PlayerVideoInfo(1, "100999", ""), "sd");
        mHost.await("error");
        assertEquals("[error 104 130 program not found: 100999]", mHost.mHeard.toString());
        // The error report's fullecode holds the 104 and 130 of the error entry as 10104.130.
        assertEquals("10104.130", awaitLiveReport("cmd", "150").getProperty("fullecode"));
    }

    @Test
    public void aFailingLiveUrlMovesToItsBackup() throws Exception {
        mHost.open(new TVK_PlayerVideoInfo(1, "100102", ""), "sd");
        mHost.await("prepared");
        // The info names the liveold URL; the move to livebak shows only in the reports, so the
        // test waits for one whose durl is the backup.
        assertEquals("[live http://liveold.video.example/live/100102.sd.y4m?cdn=gz sd, prepared 80x60 0]", mHost.mHeard.toString());
        Properties moved = awaitLiveReport("durl", "http://livebak.video.example/live/100102.sd.y4m");
        assertEquals("100102", moved.getProperty("progid"));
        mHost.mPlayer.stop();
    }
}
