package com.tencent.qqlive.mediaplayer.utils;

import android.os.SystemClock;

/**
 * A stopwatch of foreground time: it counts the milliseconds since the last reStart(), leaving out
 * the time spent between enterBackground() and returnForeground().
 */
public class SystemClockUtil {

    private long mStartTime;
    private long mBackgroundTime = 0;
    private long mEnterBackgroundTime = 0;
    private boolean mIsBackground = false;

    public SystemClockUtil() {
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes never affect
        // the count.
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Starts counting again from now. In the background the count starts at the return to the
     * foreground.
     */
    public synchronized void reStart() {
        long now = SystemClock.elapsedRealtime();
        mStartTime = now;
        mBackgroundTime = 0;
        // mIsBackground is left as it is. If already in the background, the background stretch is
        // counted from the restart. Restart in background at 1000, return at 3000, read at 5000:
        // 5000 - 1000 - 2000 = 2000.
        mEnterBackgroundTime = now;
    }

    public synchronized void enterBackground() {
        // A repeated call is ignored, so the start of the background stretch does not move.
        if (!mIsBackground) {
            mIsBackground = true;
            mEnterBackgroundTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void returnForeground() {
        if (mIsBackground) {
            mIsBackground = false;
            mBackgroundTime += SystemClock.elapsedRealtime() - mEnterBackgroundTime;
        }
    }

    /**
     * Foreground milliseconds since the last reStart().
     */
    public synchronized long getTimeInMs() {
        long now = SystemClock.elapsedRealtime();
        long background = mBackgroundTime;
        if (mIsBackground) {
            // The open background stretch is subtracted as well, so the count stays still while in
            // the background.
            background += now - mEnterBackgroundTime;
        }
        return now - mStartTime - background;
    }
}
