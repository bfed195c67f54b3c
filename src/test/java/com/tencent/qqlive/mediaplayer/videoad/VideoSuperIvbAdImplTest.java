/*
 * Loads a VideoSuperIvbAdImpl ad into a FrameLayout and follows its listener through mCalls. A
 * first load with no items registered gives error 101. After one item is registered, a second load
 * on the same instance adds an AdView to the layout. Events 103 then 107 passed to onEvent end the
 * ad, which calls onAdCompletion and takes the AdView out of the layout. tearDown registers no
 * items for this ad type.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.tads.main.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSuperIvbAdImplTest {

    /**
     * Listener calls in order, each followed by a space, so a whole sequence is compared as one
     * string.
     */
    private final StringBuilder mCalls = new StringBuilder();

    /**
     * Only receipt, request error and completion are recorded; the played position is reported as
     * 0.
     */
    private final ISuperIvbAdBase.VideoSuperIvbAdListener mListener = new ISuperIvbAdBase.VideoSuperIvbAdListener() {
        public void onReceivedAd() {
            mCalls.append("received ");
        }

        public void onGetAdError(int errCode, boolean isNeedReport) {
            mCalls.append("error ").append(errCode).append(' ');
        }

        public void onAdCompletion() {
            mCalls.append("completion ");
        }

        public void onPauseAdApplied() {
        }

        public void onResumeAdApplied() {
        }

        public void onLandingViewWillPresent() {
        }

        public void onLandingViewClosed() {
        }

        public long onReportPlayPosition() {
            return 0;
        }

        public Object onCustomCommand(String command, Object param) {
            return null;
        }
    };

    @After
    public void tearDown() {
        AdManager.getInstance().setAdItems(9);
    }

    /** The ad is shown over the player's view until the player stops (event 107), which ends it. */
    @Test
    public void aReceivedAdStaysOverTheViewUntilThePlayerStops() {
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        FrameLayout view = new FrameLayout(context);
        VideoSuperIvbAdImpl ad = new VideoSuperIvbAdImpl(context, view, "");
        ad.setVideoIvbAdLisntener(mListener);
        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(2, "k0010abcd01", "ivbcid");
        ad.loadAd(videoInfo, "sd", new TVK_UserInfo());
        // Idling lets the request finish and the listener be called before mCalls is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error 101 ", mCalls.toString());

        AdManager.getInstance().setAdItems(9, new AdVideoItem("i1", "sd", 10, "http://h/i"));
        // The same instance is loaded again; the earlier error does not stop the second load from
        // showing the ad.
        ad.loadAd(videoInfo, "sd", new TVK_UserInfo());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getChildCount());
        assertEquals(AdView.class, view.getChildAt(0).getClass());
        // 103 goes in before the 107 that ends the ad; only the state after both is checked.
        ad.onEvent(103, 0, 0, null, null);
        ad.onEvent(107, 0, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error 101 received completion ", mCalls.toString());
        // Ending the ad removes the AdView, leaving the host layout empty.
        assertEquals(0, view.getChildCount());
    }
}
