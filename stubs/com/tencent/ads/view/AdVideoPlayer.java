/*
 * Stand-in for the ad SDK's ad video player (an outside SDK, not part of this project): the player a
 * host hands the SDK through AdVideoPlayerFactory to play an interactive ad's video. The stand-in
 * plays no such ad, so it calls nothing on it.
 */
package com.tencent.ads.view;

public interface AdVideoPlayer {
}
