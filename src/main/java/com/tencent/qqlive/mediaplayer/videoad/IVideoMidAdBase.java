package com.tencent.qqlive.mediaplayer.videoad;

import android.view.KeyEvent;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.List;
import java.util.Map;

/**
 * A mid ad: requested for a point of the video, counted down over the video, then played in the
 * player's view by an ad player of its own. Durations of ads are in seconds, as the ad items give
 * them; countdowns, positions and played times in milliseconds.
 */
public interface IVideoMidAdBase {

    /**
     * Units differ across these calls: allDuration is in seconds, while countDown and every
     * playTime are in milliseconds. A 15-second ad left halfway through reports allDuration 15 and
     * playTime 7500.
     */
    public interface VideoMidAdListener {

        /** The first URL of each ad, the ads' total duration in seconds and the countdown in ms. */
        public void onReceivedAd(List<String> urlList, long allDuration, int countDown);

        /** No ad: the ad SDK's error code, and whether the code is 200. */
        public void onGetAdError(int errCode, boolean isNeedReport);

        /** The time left before the ad plays. */
        public void onAdCountDown(int countDown);

        public void onAdCountDownCompletion();

        /**
         * allDuration is in seconds, as in onReceivedAd.
         */
        public void onAdPrepared(int index, long allDuration);

        public void onAdStartPlay();

        /** The ad played to its end (or there was none to play), after playTime. */
        public void onAdCompletion(int playTime);

        /**
         * playTime is in milliseconds, like every played time of this listener.
         */
        public void onPlayAdError(int errCode, int playTime);

        /** Skip was clicked: whether the ad was skipped, and whether it is a copyright warning. */
        public void onClickSkip(int playTime, boolean isSkipped, boolean isWarnerVideo);

        public void onReturnClick(int playTime);

        public void onExitFullScreenClick();

        public void onFullScreenClick();

        public void onClickDetail();

        public void onLandingViewClosed();

        public void onWarnerTipClick();
    }

    public void setVideoAdListener(VideoMidAdListener listener);

    /** Requests the midIndex-th mid ad of the video. */
    public void loadAd(int midIndex, TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo);

    public void updateUserInfo(TVK_UserInfo userInfo);

    public void startAd();

    public void pauseAd();

    public void skipAd();

    public void closeAd();

    public void closeAdVideoBySurfaceDestroy();

    public void release();

    public void pauseCountdown();

    public void resumeCountdown();

    public void onSurfaceCreate();

    public void setDisplay(Object holder);

    public void updatePlayerView(IVideoViewBase view);

    public boolean setOutputMute(boolean isOutputMute);

    public boolean getOutputMute();

    public void setAudioGainRatio(float ratio);

    /** The ads' total duration, in seconds. */
    public long getDuration();

    /** The ad's play position across its clips, in milliseconds. */
    public long getAdCurrentPosition();

    public boolean isPlayState();

    public boolean isPauseState();

    public boolean isReadyToStart();

    public boolean isContinuePlaying();

    public boolean isFirstPlaying();

    public boolean isCopyRightForWarner();

    public String getRequestID();

    public boolean isAdMidPagePresent();

    public void removeAdMidPage();

    public void onClickReturn();

    public void onClickPlay();

    public void setEnableClick(boolean isEnable);

    public boolean onKeyEvent(KeyEvent event);

    public void setRealTimeStrategy(Map<String, Object> strategy);

    /**
     * IllegalAccessException is a checked exception, so callers must catch or declare it. The
     * other two are unchecked and are listed only so callers see them.
     */
    public int captureImageInTime(int width, int height)
            throws IllegalAccessException, IllegalArgumentException, IllegalStateException;
}
