/*
 * Requests loop ads against the items registered with AdManager and checks how each cid's AdConfig
 * shapes the result. request builds a new VideoLoopAdImpl, idles the main looper once so the
 * listener has been called, then releases it. It returns what the listener recorded: the play URLs
 * followed by the total duration, or "error" and the code. tearDown registers no items for this ad
 * type, so later tests do not see the ones set here.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.tads.main.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLoopAdImplTest {

    /** What the last request of the loop ad ended in. */
    private static String request(int playType, String cid) {
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        // Written by whichever listener method the request ends in.
        final StringBuilder result = new StringBuilder();
        VideoLoopAdImpl ad = new VideoLoopAdImpl(context, null);
        ad.setVideoAdListener(new IVideoLoopAdBase.VideoLoopAdListener() {
            public void onReceivedAd(List<AdPlayUrlInfo> playUrlList, long allDuration) {
                // A received list replaces anything written before, while an error only appends.
                result.setLength(0);
                for (int i = 0; playUrlList != null && i < playUrlList.size(); i++) {
                    result.append(playUrlList.get(i).getPlayUrl()).append(' ');
                }
                result.append(allDuration);
            }

            public void onGetAdError(int errCode, boolean isNeedReport) {
                result.append("error ").append(errCode);
            }

            public Object onCustomCommand(String command, Object param) {
                return null;
            }
        });
        // The first argument is the play type the test varies (2 or 3) against the same cid's
        // config.
        ad.loadAd(new TVK_PlayerVideoInfo(playType, "k0010abcd01", cid), "sd", new TVK_UserInfo());
        shadowOf(Looper.getMainLooper()).idle();
        ad.release();
        return result.toString();
    }

    @After
    public void tearDown() {
        AdManager.getInstance().setAdItems(1);
    }

    /** The cid's ad config goes to the ad SDK: ads per video (negative is no limit), ads for cached videos, the switch. */
    @Test
    public void theCidsAdConfigDecidesWhatTheRequestGets() {
        AdManager.getInstance().setAdItems(1, new AdVideoItem("a1", "sd", 15, "http://h/a"),
                new AdVideoItem("a2", "sd", 5, "http://h/b"));
        MediaPlayerConfig.AdConfig one = MediaPlayerConfig.getAdConfig("loop1");
        one.num_of_ad_for_one_video = 1;
        one.offline_video_use_ad = false;
        // loop1 allows one ad per video, so only the first item comes back with its 15 s. With
        // offline_video_use_ad off, play type 3 ends in error 101. loop2, left at its defaults,
        // gets both items, 15 + 5 = 20.
        assertEquals("http://h/a 15", request(2, "loop1"));
        assertEquals("error 101", request(3, "loop1"));
        assertEquals("http://h/a http://h/b 20", request(3, "loop2"));
        // With loop_ad_on off, even play type 2 ends in error 101.
        MediaPlayerConfig.getAdConfig("loop3").loop_ad_on = false;
        assertEquals("error 101", request(2, "loop3"));
    }
}
