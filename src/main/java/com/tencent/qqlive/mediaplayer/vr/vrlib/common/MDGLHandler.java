package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs work posted from any thread on the GL thread: post queues it, dealMessage (called by the
 * render loop) runs what was queued when it started.
 */
public class MDGLHandler {

    private final Queue<Runnable> mQueue = new ConcurrentLinkedQueue<Runnable>();

    public void post(Runnable run) {
        mQueue.add(run);
    }

    public void dealMessage() {
        // Counting first means work posted while the queue runs, even by a queued Runnable itself,
        // waits for the next call instead of looping endlessly.
        int count = mQueue.size();
        Runnable run;
        while (count-- > 0 && (run = mQueue.poll()) != null) {
            run.run();
        }
    }
}
