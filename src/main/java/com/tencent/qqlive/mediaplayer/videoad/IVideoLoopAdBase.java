package com.tencent.qqlive.mediaplayer.videoad;

import java.util.List;

/**
 * A loop ad: its request gives the player the ad clips to play in the loop, with their total
 * duration.
 */
public interface IVideoLoopAdBase {

    /**
     * allDuration here is in seconds, while each AdPlayUrlInfo.getDuration reads in milliseconds:
     * three 15-second clips give 45 here and 15000 for each clip.
     */
    public interface VideoLoopAdListener {

        /** The ad clips, and their total duration in seconds. */
        public void onReceivedAd(List<AdPlayUrlInfo> playUrlList, long allDuration);

        /** No ad: the ad SDK's error code, and whether the code is 200. */
        public void onGetAdError(int errCode, boolean isNeedReport);

        /** A command of the ad SDK for the host; its answer goes back to the SDK. */
        public Object onCustomCommand(String command, Object param);
    }
}
