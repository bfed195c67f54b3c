/*
 * Declares a player as two open calls (by video info or by URL), transport controls, size and time
 * queries, and one setter per nested listener interface. Every callback gets the player itself as
 * mpImpl, so one listener object can serve several players and tell them apart. Times are in
 * milliseconds where the names say Milsec.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The player a host uses: it opens a video by vid (TVK_PlayerVideoInfo), by URL or a local file,
 * plays it in the SDK's video view and tells the host what happens through its listeners.
 */
public interface TVK_IMediaPlayer {

    /** Opens a video by its info (play type 2 is a vid on demand) in the given definition. */
    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
            long startPositionMilsec, long skipEndMilsec);

    /** Opens a media URL or a local file. */
    void openMediaPlayerByUrl(Context context, String url, long startPositionMilsec, long skipEndMilsec);

    void start();

    void pause();

    /**
     * Takes an int, while getCurrentPostion and getDuration return long. The furthest position it
     * can reach is therefore 2,147,483,647 ms, about 24.8 days, and a long position must be
     * narrowed before the call.
     */
    void seekTo(int positionMilsec);

    void stop();

    void release();

    boolean isPlaying();

    long getCurrentPostion();

    long getDuration();

    /**
     * Width comes before height here and in onVideoSizeChanged, but the logo callbacks pass height
     * before width, so keep the order straight when wiring them together.
     */
    int getVideoWidth();

    int getVideoHeight();

    /**
     * Shows a local subtitle file (SRT) over the video until the play stops; the host's subtitleID comes back
     * with the load result through OnExternalSubtitleInfoListener.
     */
    void setExternalSubtitlePath(String subtitlePath, int subtitleID);

    void setOnPreAdListener(OnPreAdListener lis);

    void setOnMidAdListener(OnMidAdListener lis);

    void setOnPostrollAdListener(OnPostrollAdListener lis);

    void setOnScrollAdListener(OnScrollAdListener lis);

    void setOnAdCustonCommandListener(OnAdCustonCommandListener lis);

    void setOnAdClickedListener(OnAdClickedListener lis);

    void setOnVideoPreparingListener(OnVideoPreparingListener lis);

    void setOnVideoPreparedListener(OnVideoPreparedListener lis);

    void setOnNetVideoInfoListener(OnNetVideoInfoListener lis);

    void setOnCompletionListener(OnCompletionListener lis);

    void setOnPermissionTimeoutListener(OnPermissionTimeoutListener lis);

    void setOnSeekCompleteListener(OnSeekCompleteListener lis);

    void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis);

    void setOnCaptureImageListener(OnCaptureImageListener lis);

    void setOnErrorListener(OnErrorListener lis);

    void setOnInfoListener(OnInfoListener lis);

    void setOnLogoPositonlistener(OnLogoPositonlistener lis);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis);

    void setOnExternalSubtitleInfoListener(OnExternalSubtitleInfoListener lis);

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer mpImpl);

        void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
    }

    interface OnMidAdListener {
        /**
         * The start call carries both the countdown and the whole ad duration; later ticks carry
         * only the countdown left, and the end call carries only the duration.
         */
        void onMidAdStartCountdown(TVK_IMediaPlayer mpImpl, long countDownMilsec, long adDuration);

        void onMidAdCountdown(TVK_IMediaPlayer mpImpl, long countDownMilsec);

        void onMidAdEndCountdown(TVK_IMediaPlayer mpImpl, long adDuration);

        void onMidAdPlayCompleted(TVK_IMediaPlayer mpImpl);

        /**
         * The only ad callback here that returns a value: the host's boolean answer goes back to
         * the player.
         */
        boolean onMidAdRequest(TVK_IMediaPlayer mpImpl);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(TVK_IMediaPlayer mpImpl);

        void onPostrollAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
    }

    interface OnScrollAdListener {
        void onFinishAd(TVK_IMediaPlayer mpImpl, int type);

        /**
         * item and linkView are typed Object, so the host has to cast them to whatever the player
         * passes.
         */
        void onSwitchAd(TVK_IMediaPlayer mpImpl, int type, Object item, Object linkView);
    }

    interface OnAdCustonCommandListener {
        /**
         * A command channel keyed by string: type names the command, and both param and the
         * returned Object are untyped, so each side must cast them.
         */
        Object onAdCustonCommand(TVK_IMediaPlayer mpImpl, String type, Object param);
    }

    interface OnAdClickedListener {
        void onAdReturnClick(TVK_IMediaPlayer mpImpl);

        void onAdSkipClick(TVK_IMediaPlayer mpImpl, boolean isCopyRightForWarner);

        void onAdFullScreenClick(TVK_IMediaPlayer mpImpl);

        void onAdExitFullScreenClick(TVK_IMediaPlayer mpImpl);

        void onAdWarnerTipClick(TVK_IMediaPlayer mpImpl);

        void onLandingViewClosed(TVK_IMediaPlayer mpImpl);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer mpImpl);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer mpImpl);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo videoInfo);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer mpImpl);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(TVK_IMediaPlayer mpImpl);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer mpImpl);
    }

    interface OnGetVideoPlayUrlListener {
        void onGetVideoPlayUrl(TVK_IMediaPlayer mpImpl, String playUrl);

        void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mpImpl);
    }

    interface OnCaptureImageListener {
        /**
         * The id ties each result to a capture request; onCaptureImageFailed carries the same id
         * with an error code in place of the bitmap.
         */
        void onCaptureImageSucceed(TVK_IMediaPlayer mpImpl, int id, int width, int height, Bitmap bitmap);

        void onCaptureImageFailed(TVK_IMediaPlayer mpImpl, int id, int errCode);
    }

    interface OnErrorListener {
        /**
         * Besides the what and extra codes, the error names a model and may carry a text detail
         * and an untyped info object.
         */
        void onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detailInfo, Object info);
    }

    interface OnInfoListener {
        /**
         * extra is typed Object, so the listener must cast it.
         */
        void onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra);
    }

    interface OnLogoPositonlistener {
        void onLogoPosition(TVK_IMediaPlayer mpImpl, int x, int y, int height, int width, boolean isShow);

        void onOriginalLogoPosition(TVK_IMediaPlayer mpImpl, int x, int y, int height, int width, boolean isShow);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(TVK_IMediaPlayer mpImpl, int width, int height);
    }

    interface OnExternalSubtitleInfoListener {
        void onExernalSubtilteInfo(TVK_IMediaPlayer mpImpl, boolean loadedOK, int subtitleID);
    }
}
