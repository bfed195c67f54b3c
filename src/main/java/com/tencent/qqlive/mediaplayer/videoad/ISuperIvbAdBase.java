package com.tencent.qqlive.mediaplayer.videoad;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Map;

/**
 * A super interactive ad: an ad layer over the playing video, requested for the video and shown
 * over the player's view until it ends or is closed.
 */
public interface ISuperIvbAdBase {

    public interface VideoSuperIvbAdListener {

        public void onReceivedAd();

        /** No ad: the ad SDK's error code, and whether the code is 200. */
        public void onGetAdError(int errCode, boolean isNeedReport);

        public void onAdCompletion();

        /** The ad asks to pause the video. */
        public void onPauseAdApplied();

        /** The ad asks to resume the video. */
        public void onResumeAdApplied();

        public void onLandingViewWillPresent();

        public void onLandingViewClosed();

        /** The video's play position, in milliseconds. */
        public long onReportPlayPosition();

        /** A command of the ad SDK for the host; its answer goes back to the SDK. */
        public Object onCustomCommand(String command, Object param);
    }

    /**
     * Implementations must override this name exactly as spelled here, or they add a second method
     * instead of implementing this one.
     */
    public void setVideoIvbAdLisntener(VideoSuperIvbAdListener listener);

    public void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo);

    public void closeAd();

    public void release();

    public void setRealTimeStrategy(Map<String, Object> strategy);

    /**
     * The touched view is passed in with the event, so the ad can tell which of the host's views
     * the event came from.
     */
    public boolean onTouchEvent(View view, MotionEvent event);

    /** Whether the ad's landing page is open. */
    public boolean isAdMidPagePresent();

    public void removeAdMidPage();

    /** The view the ad is shown over from the next ad on. */
    public void updatePlayerView(IVideoViewBase view);
}
