/*
 * Tests pre-roll, mid-roll and IVB ad handling around vid plays through a PlayerTestHost. Ad
 * answers are set on the AdManager singleton per ad type, here 1, 4 and 9. A test stores the AD
 * item for one type before opening, and tearDown releases the player and calls setAdItems with no
 * items for all three types, so no ad carries over. Listeners record ad events next to the host's
 * prepared and completion entries. reports() reads the StatService events raised after a given
 * index to check the ad quality reports by step.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdView;
import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.PlayerTestHost;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.tads.main.AdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerAdTest {

    /**
     * The one ad item every test uses; its URL is an sd y4m clip on the vod server.
     */
    private static final AdVideoItem AD = new AdVideoItem("a0001", "sd", 1,
            "http://vhot.video.example/vod/k0010abcd03.sd.1-3.y4m");

    private PlayerTestHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new PlayerTestHost();
    }

    @After
    public void tearDown() {
        mHost.mPlayer.release();
        AdManager.getInstance().setAdItems(1);
        AdManager.getInstance().setAdItems(4);
        AdManager.getInstance().setAdItems(9);
    }

    /**
     * mid_ad_points goes into the video's config map; tests without a mid-roll pass an empty
     * string.
     */
    private void open(String vid, String cid, String midAdPoints) {
        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(2, vid, cid);
        videoInfo.getConfigMap().put("mid_ad_points", midAdPoints);
        mHost.open(videoInfo, "hd");
    }

    private void listenToThePreRoll() {
        mHost.mPlayer.setOnPreAdListener(new TVK_IMediaPlayer.OnPreAdListener() {
            public void onPreAdPreparing(TVK_IMediaPlayer mp) {
                mHost.heard("pre-roll preparing");
            }

            // Calls start as soon as the pre-roll is prepared, so it plays with no further step
            // from the test; the player then reports the ad's own size and duration, 64x48 and
            // 1000.
            public void onPreAdPrepared(TVK_IMediaPlayer mp, long adDuration) {
                mHost.heard("pre-roll prepared " + adDuration + " s, " + mp.getVideoWidth() + "x" + mp.getVideoHeight() + " "
                        + mp.getDuration());
                mp.start();
            }
        });
    }

    /** The quality reports of the vid's plays from the index-th report on, as "step data". */
    private static List<String> reports(String vid, int index) {
        List<String> reports = new ArrayList<String>();
        List<StatService.Event> events = StatService.getEvents();
        // Counts only events that have this vid and a data property, with step and data joined
        // into one string.
        for (StatService.Event event : events.subList(index, events.size())) {
            Properties report = event.properties;
            if (vid.equals(report.getProperty("vid")) && report.get("data") != null) {
                reports.add(report.getProperty("step") + " " + report.get("data"));
            }
        }
        return reports;
    }

    @Test
    public void thePreRollPlaysBeforeTheVidAndItsReportsAreSent() throws Exception {
        AdManager.getInstance().setAdItems(1, AD);
        listenToThePreRoll();
        // Events before this index belong to earlier work and are skipped by reports().
        int reported = StatService.getEvents().size();
        open("k0010abcd02", "cv00000001", "");
        mHost.await("completion");
        assertEquals("[pre-roll preparing, pre-roll prepared 1 s, 64x48 1000, prepared 128x96 3000, completion]",
                mHost.mHeard.toString());

        String adCgi = null;
        String adFinish = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s until a step 25 report is seen; adCgi keeps the step 10
        // data and adFinish the step 25 data, each taking the latest match.
        while (adFinish == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            for (String report : reports("k0010abcd02", reported)) {
                adCgi = report.startsWith("10 ") ? report.substring(3) : adCgi;
                adFinish = report.startsWith("25 ") ? report.substring(3) : adFinish;
            }
        }
        // The step 10 data is JSON whose code must be "0".
        assertEquals("0", new JSONObject(adCgi).getString("code"));
        JSONObject clip = new JSONObject(adFinish).getJSONArray("val").getJSONObject(0);
        assertEquals(1.0, clip.getDouble("duration"), 0);
        assertEquals(1.0, clip.getDouble("playduration"), 0);
        assertEquals("100", clip.getString("code"));
        // The timestamps must run letime, pstime, petime in non-decreasing order.
        assertTrue(clip.getLong("pstime") >= clip.getLong("letime"));
        assertTrue(clip.getLong("petime") >= clip.getLong("pstime"));
    }

    @Test
    public void anAdErrorOrNoAnswerInTimePlaysTheVidDirectly() throws Exception {
        listenToThePreRoll();
        open("k0010abcd02", "cv00000001", "");
        mHost.await("completion");
        // No AD is set for type 1 yet, so only pre-roll preparing is heard before the vid's own
        // entries.
        assertEquals("[pre-roll preparing, prepared 128x96 3000, completion]", mHost.mHeard.toString());

        // The ad SDK answers on the main looper, which this host does not run: only the clock moves on.
        AdManager.getInstance().setAdItems(1, AD);
        // Sets the timeout for the adtimeout cid, and open passes that cid so this setting is the
        // one applied.
        MediaPlayerConfig.getAdConfig("adtimeout").get_ad_timeout = 1;
        mHost.mHeard.clear();
        open("k0010abcd02", "adtimeout", "");
        // Moves the shadow clock 20 ms per pass while sleeping the same real time, for up to 20 s,
        // until the vid completes.
        long end = System.currentTimeMillis() + 20000;
        while (!mHost.hasHeard("completion") && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("[pre-roll preparing, prepared 128x96 3000, completion]", mHost.mHeard.toString());
    }

    @Test
    public void theMidRollPausesTheVideoAndResumesItAfterwards() throws Exception {
        AdManager.getInstance().setAdItems(4, AD);
        // A countdown of 1 for the midcid cid; the entries heard below run from 1000 ms down to 0
        // in 200 ms steps.
        MediaPlayerConfig.getAdConfig("midcid").play_mid_ad_countdown_time = 1;
        mHost.mPlayer.setOnMidAdListener(new TVK_IMediaPlayer.OnMidAdListener() {
            public void onMidAdStartCountdown(TVK_IMediaPlayer mp, long countDownMilsec, long adDuration) {
                mHost.heard("mid-roll in " + countDownMilsec + " ms, " + adDuration + " s");
            }

            public void onMidAdCountdown(TVK_IMediaPlayer mp, long countDownMilsec) {
                mHost.heard(countDownMilsec + " ms");
            }

            public void onMidAdEndCountdown(TVK_IMediaPlayer mp, long adDuration) {
                mHost.heard("mid-roll plays, video playing: " + mp.isPlaying());
            }

            public void onMidAdPlayCompleted(TVK_IMediaPlayer mp) {
                mHost.heard("mid-roll played, video playing: " + mp.isPlaying());
            }

            // Returns true for every mid-roll request.
            public boolean onMidAdRequest(TVK_IMediaPlayer mp) {
                return true;
            }
        });
        open("k0010abcd01", "midcid", "2000");
        mHost.await("completion");
        // The video is paused while the mid-roll plays and is playing again once the mid-roll has
        // been played.
        assertEquals("[prepared 128x96 4000, mid-roll in 1000 ms, 1 s, 1000 ms, 800 ms, 600 ms, 400 ms, 200 ms, 0 ms, "
                + "mid-roll plays, video playing: false, mid-roll played, video playing: true, completion]",
                mHost.mHeard.toString());
    }

    @Test
    public void theIvbAdsPauseRequestPausesThePlayer() throws Exception {
        AdManager.getInstance().setAdItems(9, AD);
        open("k0010abcd01", "cv00000001", "");
        mHost.await("prepared");
        ViewGroup view = (ViewGroup) mHost.mView;
        AdView ivb = null;
        // Idles the main looper 20 ms at a time until an AdView is among the view's children, or
        // until the vid completes first.
        while (ivb == null && !mHost.hasHeard("completion")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < view.getChildCount(); i++) {
                ivb = view.getChildAt(i) instanceof AdView ? (AdView) view.getChildAt(i) : ivb;
            }
        }
        // Reads the AdView's private mAdListener by reflection so the test can call its pause and
        // resume callbacks directly.
        Field listener = AdView.class.getDeclaredField("mAdListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(ivb)).onPauseApplied();
        assertFalse(mHost.mPlayer.isPlaying());
        // While paused, the position must not move during 300 ms of real time.
        long position = mHost.mPlayer.getCurrentPostion();
        Thread.sleep(300);
        assertEquals(position, mHost.mPlayer.getCurrentPostion());
        ((AdListener) listener.get(ivb)).onResumeApplied();
        mHost.await("completion");
        // One more idle after completion, then a null parent shows the IVB view has been taken out
        // of the player view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ivb.getParent());
    }
}
