package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import platformserver.PlatformServer;

/** Live plays by program id through the start class, against the stand-in live-info CGI and live streams. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    private TVK_IMediaPlayer mPlayer;
    private final List<String> mHeard = new ArrayList<String>();
    private int mFirstEvent;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(context, "10001", "guid-test");
        IVideoViewBase view = TVK_SDKMgr.createVideoView(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) view);
        shadowOf(Looper.getMainLooper()).idle();
        mPlayer = TVK_SDKMgr.createMediaPlayer(context, view);
        mPlayer.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            public void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo info) {
                LiveProgInfo live = (LiveProgInfo) info;
                heard("live " + live.getOriginalPlayUrl().replaceAll("&sdtfrom=.*", "") + " " + live.getCurDefinition().getmDefn());
            }
        });
        mPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                heard("prepared " + mp.getVideoWidth() + "x" + mp.getVideoHeight() + " " + mp.getDuration());
                mp.start();
            }
        });
        mPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public void onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
                heard("error " + model + " " + what + " " + detail);
            }
        });
        mFirstEvent = StatService.getEvents().size();
    }

    private synchronized void heard(String event) {
        mHeard.add(event);
        notifyAll();
    }

    /** Runs the main looper, as an app does, until the event has come. */
    private void await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!hasHeard(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + prefix + " in " + mHeard);
            }
            runMainLooper();
        }
    }

    private synchronized boolean hasHeard(String prefix) {
        for (String event : mHeard) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void runMainLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(5);
    }

    /** Waits for this test's live report whose key has a value starting with prefix. */
    private Properties awaitLiveReport(String key, String prefix) throws InterruptedException {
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
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(1, "100101", ""), "sd", 0, 0);
        await("prepared");
        assertEquals("[live http://live.video.example/live/100101.sd.y4m?cdn=zj sd, prepared 64x48 0]", mHeard.toString());
        Properties started = awaitLiveReport("cmd", "205");
        assertEquals("100101", started.getProperty("progid"));
        assertTrue(started.getProperty("durl").startsWith("http://live.video.example/live/100101.sd.y4m"));
        long end = System.currentTimeMillis() + 15000;
        while (mPlayer.getCurrentPostion() < 300 && System.currentTimeMillis() < end) {
            runMainLooper();
        }
        mPlayer.stop();
        Properties stopped = awaitLiveReport("cmd", "263");
        assertEquals("0", stopped.getProperty("fullecode"));
        assertTrue(Long.parseLong(stopped.getProperty("seq")) > Long.parseLong(started.getProperty("seq")));
    }

    @Test
    public void anUnknownProgramEndsInTheLiveCgiError() throws Exception {
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(1, "100999", ""), "sd", 0, 0);
        await("error");
        assertEquals("[error 104 130 program not found: 100999]", mHeard.toString());
        assertEquals("10104.130", awaitLiveReport("cmd", "150").getProperty("fullecode"));
    }

    @Test
    public void aFailingLiveUrlMovesToItsBackup() throws Exception {
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(1, "100102", ""), "sd", 0, 0);
        await("prepared");
        assertEquals("[live http://liveold.video.example/live/100102.sd.y4m?cdn=gz sd, prepared 80x60 0]", mHeard.toString());
        Properties moved = awaitLiveReport("durl", "http://livebak.video.example/live/100102.sd.y4m");
        assertEquals("100102", moved.getProperty("progid"));
        mPlayer.stop();
    }
}
