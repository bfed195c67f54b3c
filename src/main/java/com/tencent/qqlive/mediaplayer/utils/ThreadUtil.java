/*
 * Holds process-wide threads as static singletons. The fixed pool is built when the class loads.
 * The scheduler, the Looper thread and the main-thread Handler are created on first request under
 * the class lock, and every later caller reuses them.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared threads: a pool for short background jobs (reports), a scheduler for timers, a
 * shared Looper thread, and posting to the main thread.
 */
public class ThreadUtil {

    private static final String FILE_NAME = "ThreadUtil.java";
    private static final String TAG = "ThreadUtil";

    private static final int POOL_SIZE = 4;
    private static final int SCHEDULED_POOL_SIZE = 2;

    /** Runs background jobs such as reports; its threads are daemons. */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE,
            threadFactory("TVK_ThreadPool"));

    /**
     * These stay null until first requested. They are assigned only while null, so once set every
     * caller gets the same instance.
     */
    private static ScheduledExecutorService sScheduledExecutor = null;
    private static HandlerThread sLooperThread = null;
    private static Handler sMainHandler = null;

    public static synchronized ScheduledExecutorService getScheduledExecutorServiceInstance() {
        if (sScheduledExecutor == null) {
            sScheduledExecutor = Executors.newScheduledThreadPool(SCHEDULED_POOL_SIZE,
                    threadFactory("TVK_Scheduled"));
        }
        return sScheduledExecutor;
    }

    /**
     * The Looper of one shared background thread, started on first use.
     */
    public static synchronized Looper getThreadLooper() {
        if (sLooperThread == null) {
            sLooperThread = new HandlerThread("TVK_ThreadUtil");
            sLooperThread.start();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "shared looper thread started");
        }
        // HandlerThread.getLooper() waits until the newly started thread has prepared its Looper,
        // so even the first call returns a ready Looper.
        return sLooperThread.getLooper();
    }

    public static void postRunnableOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (ThreadUtil.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Posting happens outside the lock because Handler.post may be called from any thread. The
        // lock is only there so that two first callers cannot build two Handlers.
        sMainHandler.post(runnable);
    }

    private static ThreadFactory threadFactory(final String prefix) {
        final AtomicInteger count = new AtomicInteger(0);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Each factory numbers its threads from 1, as in TVK_Scheduled-1 and
                // TVK_Scheduled-2.
                Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
                // Daemon threads do not keep the VM running, so idle pool threads never hold up
                // process exit.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
