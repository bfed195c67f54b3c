package com.tencent.qqlive.mediaplayer.plugin;

/**
 * A part that the player hands each of its events to: reports, logos, subtitles, buffering checks,
 * ads and the UI. The event id says what happened; the arguments depend on it.
 */
public interface PluginBase {

    /**
     * Each event of the player reaches every plugin, so each implementation ignores the ids it
     * does not handle.
     */
    void onEvent(int eventId, int arg1, int arg2, String extra, Object obj);
}
