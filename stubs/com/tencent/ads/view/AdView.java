/*
 * Stand-in for the ad SDK's ad view (an outside SDK, not part of this project). loadAd answers a
 * request on the main thread, as the SDK does: onReceiveAd with the ads the host registered on
 * AdManager for the request's ad type, at most AppAdConfig's largest amount, or onFailed with
 * ErrorCode NO_AD when there are none, when the request is in CONTROL mode (the player's ad switch
 * is off) or when it is for a cached video and ads for cached videos are off. The view itself is an
 * empty layer that attachTo puts over the player's view and close takes away; it has no countdown,
 * buttons or landing page, so it never reports clicks. The ad's played time is the play position the
 * listener reports. Closing a super interactive ad (type 9) that was served ends it with
 * onIvbDestoryed.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;
import com.tencent.tads.main.AdManager;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";
    private static final int AD_TYPE_IVB = 9;

    /** Why an ad was not played to its end. */
    public enum SkipCause {
        USER_SKIP,
        USER_RETURN,
        FORCE_SKIP,
        PLAY_FAILED,
        PLAY_STUCK,
        OTHER_REASON
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private AdRequest mRequest;
    private AdVideoItem[] mAdItems;
    private AdVideoPlayerFactory mPlayerFactory;
    private boolean mIsEnableClick = true;

    public AdView(Context context) {
        super(context);
    }

    public synchronized void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public synchronized void setAdVideoPlayerFactory(AdVideoPlayerFactory factory) {
        mPlayerFactory = factory;
    }

    public void loadAd(final AdRequest request) {
        final AdVideoItem[] items = answer(request);
        synchronized (this) {
            request.setRequestId(UUID.randomUUID().toString().replace("-", ""));
            mRequest = request;
            mAdItems = items;
        }
        log("loadAd, " + request + ", ads: " + items.length);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener;
                synchronized (AdView.this) {
                    listener = mAdListener;
                }
                if (listener == null) {
                    return;
                }
                if (items.length > 0) {
                    listener.onReceiveAd(items, request.getAdType());
                } else {
                    listener.onFailed(new ErrorCode(ErrorCode.NO_AD, "no ad"));
                }
            }
        });
    }

    private static AdVideoItem[] answer(AdRequest request) {
        AppAdConfig config = AppAdConfig.getInstance();
        if ("CONTROL".equals(request.getPlayMode())
                || (request.isCache() && !config.isEnableAdForCacheVideo())) {
            return new AdVideoItem[0];
        }
        AdVideoItem[] items = AdManager.getInstance().getAdItems(request.getAdType());
        int max = config.getMaxAdAmount();
        if (max >= 0 && items.length > max) {
            items = Arrays.copyOf(items, max);
        }
        return items;
    }

    public void attachTo(final ViewGroup viewGroup) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (getParent() == viewGroup) {
                    return;
                }
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(AdView.this);
                }
                viewGroup.addView(AdView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void close() {
        mMainHandler.removeCallbacksAndMessages(null);
        final AdListener listener;
        boolean isIvbShown;
        synchronized (this) {
            isIvbShown = mRequest != null && mRequest.getAdType() == AD_TYPE_IVB
                    && mAdItems != null && mAdItems.length > 0;
            mRequest = null;
            mAdItems = null;
            listener = mAdListener;
        }
        log("close");
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(AdView.this);
                }
            }
        });
        if (isIvbShown && listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIvbDestoryed();
                }
            });
        }
    }

    /** The ad's played time in milliseconds: the listener's play position while an ad is served. */
    public int getAdPlayedDuration() {
        AdListener listener;
        synchronized (this) {
            if (mAdItems == null || mAdItems.length == 0) {
                return 0;
            }
            listener = mAdListener;
        }
        return listener == null ? 0 : listener.reportPlayPosition();
    }

    /** The duration of the video after the ad, as the request gave it. */
    public synchronized int getVideoDuration() {
        return mRequest == null ? 0 : mRequest.getVideoDura();
    }

    /** The registered ads are never copyright-warning videos. */
    public boolean isWarnerVideo() {
        return false;
    }

    public void informAdPrepared() {
        log("informAdPrepared");
    }

    public void informVideoPlayed() {
        log("informVideoPlayed");
    }

    public void informAdFinished() {
        log("informAdFinished");
    }

    public void informAdSkipped(SkipCause skipCause) {
        log("informAdSkipped, " + skipCause);
    }

    public void informPlayerStatus(int status) {
        log("informPlayerStatus, " + status);
    }

    public synchronized void setEnableClick(boolean enable) {
        mIsEnableClick = enable;
    }

    public void triggerInstantUIStrategy(Map<String, Object> strategy) {
        log("triggerInstantUIStrategy, " + strategy);
    }

    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        return false;
    }

    public boolean hasLandingView() {
        return false;
    }

    public void closeLandingView() {
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static void log(String msg) {
        if (AdSetting.isAdLogEnabled()) {
            Log.i(TAG, msg);
        }
    }
}
