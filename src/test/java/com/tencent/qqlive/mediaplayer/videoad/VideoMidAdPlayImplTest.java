/*
 * Plays mid-roll ads through VideoMidAdPlayImpl into CountingView and checks the listener's calls
 * in the order they came. setUp starts PlatformServer and gives the "midcid" config a 1-second
 * countdown with is_use_download off. tearDown closes the ad and registers no items for this ad
 * type. Calls records each callback as text, and its await drives the main looper while it waits.
 * CountingView reports its surface ready and counts the frames drawn. The tests cover no ad, one
 * ad counting down then playing, skipping a clip, and pausing and resuming.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;
import com.tencent.tads.main.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoMidAdPlayImplTest {

    /**
     * The clip the tests register; the skip test makes a second clip by replacing "1-3" with
     * "2-3".
     */
    private static final String AD_URL = "http://vhot.video.example/vod/k0010abcd03.sd.1-3.y4m";

    /** Keeps the listener's calls in order, as "name args". */
    static class Calls implements IVideoMidAdBase.VideoMidAdListener {
        /**
         * May be added to from other threads, so add and await's read both hold the Calls lock;
         * callbacks the tests do not check are left empty.
         */
        final List<String> mCalls = new ArrayList<String>();

        synchronized void add(String call) {
            mCalls.add(call);
        }

        /**
         * Waits for a call starting with prefix, running the main thread and moving the clock of
         * the delayed messages (the countdown's ticks) on with the real time meanwhile.
         */
        void await(String prefix) throws InterruptedException {
            // Gives up after 15 s of real time and fails, listing every call recorded so far.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                // Idled outside the lock, so calls from other threads are not held up while the
                // looper runs.
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                synchronized (this) {
                    for (String call : mCalls) {
                        if (call.startsWith(prefix)) {
                            return;
                        }
                    }
                    // add does not notify, so this only paces the loop: about 20 ms of real time
                    // for each 20 ms the looper's clock moves.
                    wait(20);
                }
            }
            throw new AssertionError("no " + prefix + " in " + mCalls);
        }

        public void onReceivedAd(List<String> urls, long allDuration, int countDown) {
            // Records the URL list, then the total duration and the countdown as the listener
            // receives them, "[url] 1 1000" for one 1 s clip and a 1 s countdown.
            add("onReceivedAd " + urls + " " + allDuration + " " + countDown);
        }

        public void onGetAdError(int errCode, boolean isNeedReport) {
            add("onGetAdError " + errCode + " " + isNeedReport);
        }

        public void onAdCountDown(int countDown) {
            add("onAdCountDown " + countDown);
        }

        public void onAdCountDownCompletion() {
            add("onAdCountDownCompletion");
        }

        public void onAdPrepared(int index, long allDuration) {
            add("onAdPrepared " + index + " " + allDuration);
        }

        public void onAdStartPlay() {
            add("onAdStartPlay");
        }

        public void onAdCompletion(int playTime) {
            add("onAdCompletion");
        }

        public void onPlayAdError(int errCode, int playTime) {
            add("onPlayAdError " + errCode);
        }

        public void onClickSkip(int playTime, boolean isSkipped, boolean isWarnerVideo) {
        }

        public void onReturnClick(int playTime) {
        }

        public void onExitFullScreenClick() {
        }

        public void onFullScreenClick() {
        }

        public void onClickDetail() {
        }

        public void onLandingViewClosed() {
        }

        public void onWarnerTipClick() {
        }
    }

    /** The player's view: a layout whose surface is ready, counting the frames drawn. */
    static class CountingView extends FrameLayout implements IVideoViewBase {
        /**
         * Counted only by the byte-array drawFrame; the ByteBuffer overload draws nothing here.
         */
        int mFrames;
        /**
         * Set once an AdView child is added and never reset, so the test can see an ad view that
         * has been removed by the end.
         */
        boolean mHadAdView;

        CountingView(Context context) {
            super(context);
        }

        @Override
        public void onViewAdded(View child) {
            mHadAdView |= child instanceof AdView;
        }

        /**
         * synchronized so increments from more than one thread are not lost.
         */
        public synchronized void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth,
                                           int dstHeight, float degree, boolean isFull, int ratioWidth, int ratioHeight) {
            mFrames++;
        }

        public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height,
                              int dstWidth, int dstHeight, int degree, boolean isFull, int ratioWidth, int ratioHeight) {
        }

        /**
         * Ready at once; addViewCallBack drops callbacks, so no readiness event would ever be
         * sent.
         */
        public boolean isSurfaceReady() {
            return true;
        }

        public void addViewCallBack(IVideoViewCallBack callBack) {
        }

        public void removeViewCallBack(IVideoViewCallBack callBack) {
        }

        public void chooseDisplayView(int type) {
        }

        public View getCurrentDisplayView() {
            return null;
        }

        public ViewGroup getMidLayout() {
            return null;
        }

        public Object getRenderObject() {
            return null;
        }

        public void setFixedSize(int videoWidth, int videoHeight) {
        }

        public void setDegree(int degree) {
        }

        public void setRadio(int ratioWidth, int ratioHeight) {
        }

        public void setPostProcessorParameters(PostProcessorParameters parameters) {
        }

        public void setVRConfig(Map<String, String> config) {
        }
    }

    private Context mContext;
    private CountingView mView;
    private VideoMidAdPlayImpl mAd;
    private Calls mCalls = new Calls();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(mContext);
        MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig("midcid");
        // A 1 s countdown gives ticks 1000, 800, 600, 400, 200 and 0 in the second test.
        config.play_mid_ad_countdown_time = 1;
        config.is_use_download = false;
        mView = new CountingView(mContext);
        mAd = new VideoMidAdPlayImpl(mContext, mView);
        mAd.setVideoAdListener(mCalls);
    }

    @After
    public void tearDown() {
        mAd.closeAd();
        AdManager.getInstance().setAdItems(4);
    }

    private void load() {
        mAd.loadAd(1, new TVK_PlayerVideoInfo(2, "k0010abcd01", "midcid"), "sd", new TVK_UserInfo());
    }

    @Test
    public void withNoAdTheRequestEndsInTheNoAdError() throws Exception {
        load();
        mCalls.await("onGetAdError");
        // With no items registered, the request ends in error 101 with isNeedReport false, and
        // nothing else is called.
        assertEquals(Arrays.asList("onGetAdError 101 false"), mCalls.mCalls);
    }

    @Test
    public void aRegisteredAdCountsDownThenPlaysInTheView() throws Exception {
        AdManager.getInstance().setAdItems(4, new AdVideoItem("a0001", "sd", 1, AD_URL));
        load();
        mCalls.await("onAdCompletion");
        // Traced: received with total 1 and countdown 1000, ticks every 200 ms down to 0,
        // countdown completion, then prepare of index 0 with total 1, start and completion.
        assertEquals(Arrays.asList("onReceivedAd [" + AD_URL + "] 1 1000",
                "onAdCountDown 1000", "onAdCountDown 800", "onAdCountDown 600", "onAdCountDown 400",
                "onAdCountDown 200", "onAdCountDown 0", "onAdCountDownCompletion",
                "onAdPrepared 0 1", "onAdStartPlay", "onAdCompletion"), mCalls.mCalls);
        // Runs what is still queued before the view is checked. Ten frames must have been drawn,
        // and an AdView must have been added and removed again by the end.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, mView.mFrames);
        assertTrue(mView.mHadAdView);
        assertEquals(0, mView.getChildCount());
    }

    /** The ad SDK's skip of one clip (not all) plays the next clip, and the ad ends after the last. */
    @Test
    public void aSkippedClipGoesOnToTheNext() throws Exception {
        AdManager.getInstance().setAdItems(4, new AdVideoItem("a0001", "sd", 1, AD_URL),
                new AdVideoItem("a0002", "sd", 1, AD_URL.replace("1-3", "2-3")));
        load();
        mCalls.await("onAdStartPlay");
        // mAdListener is private, so reflection fetches it in order to call it as the ad SDK
        // would.
        Field listener = VideoMidAdPlayImpl.class.getDeclaredField("mAdListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(mAd)).onForceSkipAd(false);
        mCalls.await("onAdCompletion");
        // With two 1 s clips, the last three calls show a prepare with total 2, a start and the
        // completion.
        assertEquals(Arrays.asList("onAdPrepared 0 2", "onAdStartPlay", "onAdCompletion"),
                mCalls.mCalls.subList(mCalls.mCalls.size() - 3, mCalls.mCalls.size()));
    }

    /** The ad SDK's pause and resume, then the host's pauseAd and startAd, hold the ad and play it on to its end. */
    @Test
    public void aPausedAdPlaysOnToItsEndWhenResumed() throws Exception {
        AdManager.getInstance().setAdItems(4, new AdVideoItem("a0001", "sd", 1, AD_URL));
        load();
        mCalls.await("onAdStartPlay");
        Field listener = VideoMidAdPlayImpl.class.getDeclaredField("mAdListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(mAd)).onPauseApplied();
        ((AdListener) listener.get(mAd)).onResumeApplied();
        // After the SDK's pause and resume, the host's pauseAd and startAd; the test passes only
        // if onAdCompletion still arrives.
        mAd.pauseAd();
        mAd.startAd();
        mCalls.await("onAdCompletion");
    }
}
