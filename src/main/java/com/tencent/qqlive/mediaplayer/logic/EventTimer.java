package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One named worker thread that runs one-off events and repeating timers in the order they fall
 * due. init must succeed before anything is added; release stops the thread and drops everything
 * still pending.
 */
public class EventTimer {

    private static final String FILE_NAME = "EventTimer.java";
    private static final String TAG = "MediaPlayerMgr";

    private ScheduledExecutorService mExecutor = null;
    private int mNextTimerId = 1;

    /**
     * Starts the worker thread, named name.
     * @return 0 on success, -1 when already started or the thread cannot be made
     */
    public synchronized int init(final String name) {
        // A second init is refused so the running worker thread is never replaced and lost.
        if (mExecutor != null) {
            return -1;
        }
        try {
            // One core thread: tasks never overlap, and each runs in the order it falls due.
            mExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, name);
                }
            });
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "init failed: " + e.toString());
            // Left unstarted, so a later init may try again.
            mExecutor = null;
            return -1;
        }
        return 0;
    }

    /**
     * Runs task every intervalMs milliseconds, the first time after delayMs; each run starts
     * intervalMs after the previous one ended.
     * @return the timer id (greater than 0), or -1 when not started or intervalMs is not positive
     */
    public synchronized int addTimer(int delayMs, int intervalMs, Runnable task) {
        // A zero or negative interval is refused because the executor would throw on it.
        if (mExecutor == null || intervalMs <= 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "addTimer failed, interval: " + intervalMs);
            return -1;
        }
        // Fixed delay: a slow run pushes the later runs back instead of letting them pile up. A
        // negative delayMs runs at once.
        mExecutor.scheduleWithFixedDelay(task, delayMs, intervalMs, TimeUnit.MILLISECONDS);
        // Ids start at 1 and rise by one for each timer added.
        return mNextTimerId++;
    }

    /**
     * Runs task once on the worker thread after delayMs milliseconds.
     */
    public synchronized void addEvent(int delayMs, Runnable task) {
        // Not started: the task is dropped, and the caller learns it only from the log.
        if (mExecutor == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "addEvent failed, not started");
            return;
        }
        mExecutor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the worker thread; a run already in progress finishes, nothing else runs.
     */
    public synchronized void release() {
        if (mExecutor != null) {
            // shutdownNow interrupts the worker and drops every queued task. A task that checks
            // for interruption may stop early.
            mExecutor.shutdownNow();
            // Cleared so a later init can start a new thread.
            mExecutor = null;
        }
    }
}
