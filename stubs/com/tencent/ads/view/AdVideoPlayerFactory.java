/*
 * Stand-in for the ad SDK's factory of ad video players (an outside SDK, not part of this project).
 */
package com.tencent.ads.view;

public interface AdVideoPlayerFactory {

    AdVideoPlayer createAdVideoPlayer();
}
