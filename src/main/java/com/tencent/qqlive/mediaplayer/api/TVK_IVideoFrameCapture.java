package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * Frame capture: plays a video by URL or by vid without a view and hands its decoded frames to the
 * host through its listeners.
 */
public interface TVK_IVideoFrameCapture {

    /** Captures a media URL or a local file from the given position. */
    void captureVideoByUrl(Context context, String videoPath, long position);

    /** Captures a vid (play type 2 or 3) in the given definition: its URL comes from the video-info CGI first. */
    void captureVideoByVid(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
            long position);

    void start();

    void pause();

    void stop();

    void release();

    /**
     * Seek positions here are int milliseconds, capped at 2,147,483,647 ms, while both capture
     * calls start from a long position.
     */
    void seekTo(int positionMs);

    void seekToAccuratePos(int positionMs);

    boolean addOnCaptureFrameOutListener(OnCaptureFrameOutListener listener);

    boolean addOnCapturePreparedListener(OnCapturePreparedListener listener);

    boolean addOnCaptureErrorListener(OnCaptureErrorListener listener);

    boolean addOnCaptureBufferedListener(OnCaptureBufferedListener listener);

    boolean addOnCaptureSeekCompleteListener(OnCaptureSeekCompleteListener listener);

    boolean addOnCaptureCompletionListener(OnCaptureCompletionListener listener);

    interface OnCaptureFrameOutListener {
        /**
         * onVideoFrame is the one callback here that doesn't pass the capture. A listener added to
         * two captures can't tell their frames apart.
         */
        void onVideoFrame(byte[] buffer, int width, int height, int rotation, int volumePerBit, long timestamp);
    }

    interface OnCapturePreparedListener {
        void onCapturePrepared(TVK_IVideoFrameCapture capture);
    }

    interface OnCaptureErrorListener {
        void onError(TVK_IVideoFrameCapture capture, int errorType, String errorName);
    }

    interface OnCaptureBufferedListener {
        void onStartBuffering(TVK_IVideoFrameCapture capture);

        void onEndOfBuffering(TVK_IVideoFrameCapture capture);
    }

    interface OnCaptureSeekCompleteListener {
        void onCaptureSeekComplete(TVK_IVideoFrameCapture capture);
    }

    interface OnCaptureCompletionListener {
        void onCaptureCompletion(TVK_IVideoFrameCapture capture);
    }
}
