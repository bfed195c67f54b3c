/*
 * Stand-in for the ad SDK's app-wide ad settings (an outside SDK, not part of this project). It keeps
 * what the player sets; the stand-in's AdView applies the two that decide what it serves: the
 * largest number of ads in one answer (a negative value, as -99, is no limit) and whether a cached
 * video gets ads. The rest shape the real SDK's UI, reports and server rules, which the stand-in
 * doesn't have.
 */
package com.tencent.ads.service;

public class AppAdConfig {

    private static final AppAdConfig mInstance = new AppAdConfig();

    private int mMaxAdFrequencyPerDay = -99;
    private int mMaxAdAmount = -99;
    private boolean mIsEnableAdForCacheVideo = true;
    private String mSkipAdText;
    private int mAdRequestTimeout;
    private int mMinAdInterval;
    private int mMaxSameAdInterval;
    private int mSkipAdThreshold;
    private boolean mIsShowAdDetailButton;
    private int mAdDetailShowTime;
    private int mOpenLandingPageWay;
    private int mMinVideoDurationForAd;
    private boolean mIsSupportFullscreenClick;
    private boolean mIsUseMma;
    private String mInterceptList;
    private boolean mIsInterceptList;
    private boolean mIsEnableWarnerHaveAd;
    private boolean[] mAppUI;
    private boolean mIsUseFullScreenClick;

    public static AppAdConfig getInstance() {
        return mInstance;
    }

    public synchronized void setMaxAdFrequencyPerDay(int times) {
        mMaxAdFrequencyPerDay = times;
    }

    public synchronized void setMaxAdAmount(int amount) {
        mMaxAdAmount = amount;
    }

    /** Used by the stand-in's AdView. */
    public synchronized int getMaxAdAmount() {
        return mMaxAdAmount;
    }

    public synchronized void setEnableAdForCacheVideo(boolean enable) {
        mIsEnableAdForCacheVideo = enable;
    }

    /** Used by the stand-in's AdView. */
    public synchronized boolean isEnableAdForCacheVideo() {
        return mIsEnableAdForCacheVideo;
    }

    public synchronized void setSkipAdText(String text) {
        mSkipAdText = text;
    }

    public synchronized void setAdRequestTimeout(int seconds) {
        mAdRequestTimeout = seconds;
    }

    public synchronized void setMinAdInterval(int seconds) {
        mMinAdInterval = seconds;
    }

    public synchronized void setMaxSameAdInterval(int seconds) {
        mMaxSameAdInterval = seconds;
    }

    public synchronized void setSkipAdThreshold(int seconds) {
        mSkipAdThreshold = seconds;
    }

    public synchronized void setIsShowAdDetailButton(boolean show) {
        mIsShowAdDetailButton = show;
    }

    public synchronized void setAdDetailShowTime(int seconds) {
        mAdDetailShowTime = seconds;
    }

    public synchronized void setOpenLandingPageWay(int way) {
        mOpenLandingPageWay = way;
    }

    public synchronized void setMinVideoDurationForAd(int seconds) {
        mMinVideoDurationForAd = seconds;
    }

    public synchronized void setSupportFullscreenClick(boolean support) {
        mIsSupportFullscreenClick = support;
    }

    public synchronized void setUseMma(boolean use) {
        mIsUseMma = use;
    }

    public synchronized void setInterceptList(String list, boolean isInterceptList) {
        mInterceptList = list;
        mIsInterceptList = isInterceptList;
    }

    public synchronized void setEnableWarnerHaveAd(boolean enable) {
        mIsEnableWarnerHaveAd = enable;
    }

    public synchronized void setAppUI(boolean showReturn, boolean showCountDown, boolean showSkip,
            boolean showMute, boolean showDetail, boolean showFullScreen) {
        mAppUI = new boolean[]{showReturn, showCountDown, showSkip, showMute, showDetail, showFullScreen};
    }

    public synchronized void setUseFullScreenClick(boolean use) {
        mIsUseFullScreenClick = use;
    }
}
