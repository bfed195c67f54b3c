package com.tencent.qqlive.mediaplayer.videoad;

/**
 * One ad clip to play on its own: its play URL and duration. The duration is set in seconds, as the
 * ad item gives it, and read in milliseconds, as the ad's play position adds it to the player's.
 */
public class AdPlayUrlInfo {

    private String mPlayUrl;
    private int mDuration;

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }

    /** In milliseconds. */
    public long getDuration() {
        // The 1000L makes the product a long, so large second counts do not overflow int:
        // 3,000,000 s gives 3,000,000,000 ms.
        return mDuration * 1000L;
    }

    /** In seconds. */
    public void setDuration(int duration) {
        mDuration = duration;
    }
}
