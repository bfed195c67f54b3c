/*
 * Groups abstract classes, each of which only names one listener interface of TVK_IMediaPlayer and
 * adds no members of its own, so a concrete subclass must implement every callback of that
 * interface.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.api;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

/**
 * The listener classes are non-static inner classes, so each can only be created through an
 * enclosing PlayerListenerWrapper instance, for example wrapper.new ErrorListener() { ... } with
 * the callbacks filled in.
 */
public class PlayerListenerWrapper {

    public abstract class CaptureImageListener implements TVK_IMediaPlayer.OnCaptureImageListener {

    }

    public abstract class ErrorListener implements TVK_IMediaPlayer.OnErrorListener {

    }

    public abstract class InfoListener implements TVK_IMediaPlayer.OnInfoListener {

    }

    public abstract class AdClickedListener implements TVK_IMediaPlayer.OnAdClickedListener {

    }

    public abstract class LogoPositonlistener implements TVK_IMediaPlayer.OnLogoPositonlistener {

    }
    public abstract class VideoSizeChangedListener implements TVK_IMediaPlayer.OnVideoSizeChangedListener {

    }
    public abstract class ExternalSubtitleInfoListener implements TVK_IMediaPlayer.OnExternalSubtitleInfoListener {

    }
    public abstract class  GetVideoPlayUrlListener implements TVK_IMediaPlayer.OnGetVideoPlayUrlListener
    {
    
    }

    public abstract  class SeekCompleteListener implements TVK_IMediaPlayer.OnSeekCompleteListener
    {
    
    }
    public abstract  class PermissionTimeoutListener implements TVK_IMediaPlayer.OnPermissionTimeoutListener
    {
    
    }
    public abstract  class CompletionListener implements TVK_IMediaPlayer.OnCompletionListener
    {
    
    }
    public abstract class CustonCommandListener implements TVK_IMediaPlayer.OnAdCustonCommandListener {

    }

    public abstract class PreAdListener implements TVK_IMediaPlayer.OnPreAdListener {
    }

    public abstract class MidAdListener implements TVK_IMediaPlayer.OnMidAdListener {
    }

    public abstract class PostrollAdListener implements TVK_IMediaPlayer.OnPostrollAdListener {
    }

    /**
     * Implements the same interface as MidAdListener, so an instance of either class can be passed
     * wherever an OnMidAdListener is expected.
     */
    public abstract class ScrollAdListener implements TVK_IMediaPlayer.OnMidAdListener {
    }

    public abstract class VideoPreparingListener implements
            TVK_IMediaPlayer.OnVideoPreparingListener {
    }

    public abstract class VideoPreparedListener implements TVK_IMediaPlayer.OnVideoPreparedListener {
    }

    /**
     * Like every class here it holds no state; all behaviour comes from the subclass.
     */
    public abstract class NetVideoInfoListener implements TVK_IMediaPlayer.OnNetVideoInfoListener {
    }
}
