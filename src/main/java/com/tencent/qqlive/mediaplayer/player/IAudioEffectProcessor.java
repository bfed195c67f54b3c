/*
 * Declares controls for an audio effect processor: enabling filtering, choosing and reading a
 * profile, suspending or restarting its session and releasing it. The four profile constants run
 * from 1 to 4, and PROCESSOR_DOLBY identifies a processor type.
 */
package com.tencent.qqlive.mediaplayer.player;

public interface IAudioEffectProcessor {
    /**
     * 电影
     */
    public static final int EFFECT_PROFILE_MOVIE = 1;
    /**
     * 音乐
     */
    public static final int EFFECT_PROFILE_MUSIC = 2;
    /**
     * 游戏
     */
    public static final int EFFECT_PROFILE_GAME = 3;
    /**
     * 语音
     */
    public static final int EFFECT_PROFILE_VOICE = 4;
    /**
     * dolby
     */
    public static final int PROCESSOR_DOLBY = 1;

    public void enableFiltering(boolean bEnabled);

    public void releaseProcessor();

    public void setProfile(String strProfile);

    public void suspendSession();

    public void restartSession();

    public boolean isFilteringOn();

    public int getSelectedProfile();
}
