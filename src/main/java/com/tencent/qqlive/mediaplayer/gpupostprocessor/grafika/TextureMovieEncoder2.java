package com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Runs a VideoEncoderCore on its own thread, so that draining the encoder never holds up the GL
 * thread that draws into the encoder's input surface.
 */
public class TextureMovieEncoder2 {
    private static final String FILE_NAME = "TextureMovieEncoder2.java";
    private static final String TAG = "MediaPlayerMgr";

    private final VideoEncoderCore mVideoEncoder;
    private final HandlerThread mThread = new HandlerThread("TextureMovieEncoder");
    private final Handler mHandler;

    public TextureMovieEncoder2(VideoEncoderCore encoderCore) {
        mVideoEncoder = encoderCore;
        // The thread is started before getLooper, which waits until the looper exists.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /** Ends the stream, finishes the file and stops the thread; returns at once. */
    public void stopRecording() {
        // Runs after any work posted earlier. The thread quits at the end of this task, so
        // anything posted later never runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopRecording");
                // The stream end is drained before release, so the file is finished before the
                // encoder is freed.
                mVideoEncoder.drainEncoder(true);
                mVideoEncoder.release();
                mThread.quit();
            }
        });
    }
}
