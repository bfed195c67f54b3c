package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Hands out started HandlerThreads for the SDK's workers, and ends them again when their owner is
 * done: recycle() clears the owner's handler and quits the thread.
 */
public class HandlerThreadPool {

    private static final String FILE_NAME = "HandlerThreadPool.java";
    private static final String TAG = "HandlerThreadPool";

    private static HandlerThreadPool sInstance = null;

    /**
     * Only getInstance creates the single instance.
     */
    private HandlerThreadPool() {
    }

    public static synchronized HandlerThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new HandlerThreadPool();
        }
        return sInstance;
    }

    /**
     * Returns a new HandlerThread of this name, already started, so its Looper can be used at once.
     */
    public HandlerThread obtain(String name) {
        // Each call makes a new thread; nothing is pooled or reused, so every thread must be
        // recycled or it keeps running.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "obtain thread: " + name);
        return thread;
    }

    /**
     * Drops every callback and message still queued on the handler, then quits the thread. Either
     * argument may be null.
     */
    public void recycle(HandlerThread thread, Handler handler) {
        if (handler != null) {
            // A null token removes every callback and message of this handler, so queued work of
            // the owner never runs.
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "recycle thread: " + thread.getName());
            // quit drops the messages still pending; messages posted after it are not run.
            thread.quit();
        }
    }
}
