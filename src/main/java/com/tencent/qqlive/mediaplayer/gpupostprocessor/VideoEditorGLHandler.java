package com.tencent.qqlive.mediaplayer.gpupostprocessor;

import java.util.LinkedList;

/**
 * Queue of work for the GL thread: any thread posts, and the GL thread runs everything posted so
 * far, in order, when it calls dealMessage before drawing a frame.
 */
public class VideoEditorGLHandler {

    private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();

    public void post(Runnable task) {
        synchronized (mTasks) {
            // Any thread may post. The lock is on mTasks.
            mTasks.addLast(task);
        }
    }

    public void dealMessage() {
        while (true) {
            Runnable task;
            synchronized (mTasks) {
                // The lock is held only while one task is taken, so a running task can post more.
                // Those run in this same call.
                task = mTasks.poll();
            }
            if (task == null) {
                return;
            }
            // If a task throws, the exception leaves dealMessage and the remaining tasks wait for
            // the next call.
            task.run();
        }
    }
}
