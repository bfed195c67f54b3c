/*
 * Stand-in for the ad SDK's listener of an AdView (an outside SDK, not part of this project): what
 * the SDK tells the player about an ad request and the ad's UI. The stand-in's AdView calls
 * onReceiveAd and onFailed; the other callbacks come from UI the stand-in doesn't have.
 */
package com.tencent.ads.view;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

import java.util.List;

public interface AdListener {

    void onReceiveAd(AdVideoItem[] adItems, int adType);

    void onReceiveAdSelector(int adSelector);

    void onFailed(ErrorCode errorCode);

    void onSeekAd(int position);

    void onForceSkipAd(boolean skipAll);

    void onSkipAdClicked();

    void onReturnClicked();

    void onFullScreenClicked();

    void onWarnerTipClick();

    void onPauseApplied();

    void onResumeApplied();

    void onLandingViewWillPresent();

    void onLandingViewPresented();

    void onLandingViewClosed();

    void onVolumnChange(float gain);

    void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList);

    void onIvbDestoryed();

    Object onCustomCommand(String command, Object param);

    int getDevice();

    /** The ad's play position, in milliseconds. */
    int reportPlayPosition();
}
