package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Map;

/**
 * One player as the SDK drives it, whichever engine is behind it: the platform's MediaPlayer
 * (SystemMediaPlayer) or the self-developed engine (SelfMediaPlayerAdapter). PlayerBaseFactory
 * creates them; what happens is reported through IPlayerBaseCallBack.onEvent.
 */
public interface IPlayerBase {

    /**
     * The states of a player, in the order a play goes through them. The order is used: start()
     * rejects every state up to PREPARING, buffering counts from PREPARING up to before STOPPED,
     * and the ordinal of the state a player failed in travels in the error event.
     */
    public enum PlayerState {
        /**
         * Keep this order and insert nothing between the states. The checks in start(), the
         * buffering range and the ordinal sent in error events all depend on it.
         */
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        /**
         * Both seeking states fall inside the buffering range, from PREPARING up to STOPPED.
         */
        STARTED_SEEKING,
        PAUSED_SEEKING,
        /**
         * STOPPED is last, so it is outside the buffering range.
         */
        STOPPED
    }

    /**
     * What a player reports: events (prepared 2, completion 0, seek complete 1, size 3, buffering
     * 21/22, first frame 23, errors from 1000 up) with two int arguments and an object, frames in
     * external output mode, and reads of encrypted input by url and byte position.
     */
    public interface IPlayerBaseCallBack {

        /**
         * what decides the meaning of arg1, arg2 and obj. Errors start at 1000, so any what below
         * that is not an error.
         */
        public void onEvent(int what, int arg1, int arg2, Object obj);

        /**
         * Called only in external output mode, which setExternalOutput turns on.
         */
        public void onVideoFrameOut(byte[] data, int width, int height, int rotation, long pts);

        public long decryptIOOpen(String url);

        /**
         * Each read carries its own byte position in the input named.
         */
        public long decryptIORead(String name, byte[] buff, int bufSize, long pos);

        public long decryptIOClose(String url);
    }

    public void setPlayerCallBack(IPlayerBaseCallBack cb);

    public void openPlayerByURL(String url, String[] bakUrls, long startPostionMilsec, long skipEndMilsec) throws Exception;

    public void openPlayerByURL(String url, String[] bakUrls, long startPostionMilsec, long skipEndMilsec, boolean isExternalIO) throws Exception;

    public void switchDefForURL(String url, String[] bakUrls);

    public void updateVideoView(IVideoViewBase dispView);

    public void setDisplay(Object holder);

    /**
     * start() rejects every state up to PREPARING, so call it only once the player is PREPARED or
     * later.
     */
    public void start() throws Exception;

    public void pause() throws Exception;

    public void seekTo(int value, int mode) throws Exception;

    public void seekToNextClip() throws Exception;

    public void stop() throws Exception;

    public void stopAsync() throws Exception;

    public long getDuration();

    public long getCurrentPostion();

    public int getPlayedTime();

    public int getVideoWidth();

    public int getVideoHeight();

    public boolean isPlaying();

    public boolean isPauseing();

    public int getPlayerDescriptionId();

    public int getBufferPercent();

    public long getPlayerBufferLen();

    public int getPlayingSliceNO();

    public String getCurrentSubText();

    public String[] getSubtitleList();

    public boolean setCurrentSubtitle(int index);

    public boolean setExternalSubtitlePath(String path, String encodeType, int subtitleID);

    public String[] getAudioTrackList();

    public boolean setCurrentAudioTrack(int index);

    public int getLastErrNO();

    public int getFirstTryDecoderMode();

    public int getLastTryDecoderMode();

    public int getStrategyReturnCode();

    public int getPlayerErrorCode();

    public void isForcedToShutdownHardwareAcceleration(boolean val);

    public void setExternalOutput(boolean isExternalOutput);

    public void setExtraParameters(int key, String value);

    public void setExtraParameters(int key, String value, String ext1, String ext2);

    public void setHttpHeader(Map<String, String> header);

    public String getHlsTagInfo(String tagName);

    public long getOpenFileTime();

    public int setPlaySpeedRatio(float speedRatio);

    public boolean setOutputMute(boolean isOutputMute);

    public boolean isOutputMute();

    public void setAudioGainRatio(float gainRatio);

    public void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition);

    public String getStreamDumpInfo();

    public void setCgiDuration(long duration);
}
