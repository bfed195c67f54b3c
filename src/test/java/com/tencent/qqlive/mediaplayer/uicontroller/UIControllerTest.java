/*
 * Plays a clip of about four seconds through PlayerTestHost and works its control UI by finding
 * views in the host's view tree. The button's label follows the state, "Pause" while playing and
 * "Play" otherwise. The time label is the last child of the seek bar's parent. Playback moves on
 * off the main thread, so await runs the main looper in 20 ms steps of looper time while real time
 * passes. mSeeks counts the player's seek completions. The first test covers pause, resume, hiding
 * the bar on a tap and the reset after completion; the second seeks by touching the seek bar.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.PlayerTestHost;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UIControllerTest {

    private PlayerTestHost mHost;
    /**
     * volatile because onSeekComplete may run on a player thread while await polls it from the
     * test thread.
     */
    private volatile int mSeeks = 0;

    @Before
    public void setUp() throws Exception {
        mHost = new PlayerTestHost();
        mHost.mPlayer.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(TVK_IMediaPlayer mp) {
                mSeeks++;
            }
        });
        // The seek listener is set before open, so no seek completion can happen before it is
        // registered.
        mHost.open(new TVK_PlayerVideoInfo(2, "k0010abcd01", ""), "sd");
    }

    /** Runs the main looper until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Fails after 20 s of real time; each pass moves the main looper's clock 20 ms and sleeps
        // 5 ms so player threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Depth-first search returning the first view of the type, the view itself included, or null
     * if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null until the controller's views are in the tree, which is why the waits check it
     * before reading its label.
     */
    private Button button() {
        return find((View) mHost.mView, Button.class);
    }

    private TextView time() {
        ViewGroup bar = (ViewGroup) find((View) mHost.mView, SeekBar.class).getParent();
        // Depends on the layout putting the time label last among the seek bar's siblings.
        return (TextView) bar.getChildAt(bar.getChildCount() - 1);
    }

    @Test
    public void theButtonPausesAndResumesAndTheBarIsResetAtTheEnd() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting past 500 ms of playback makes sure the time label already carries the
                // duration.
                return button() != null && button().getText().toString().equals("Pause")
                        && mHost.mPlayer.getCurrentPostion() > 500;
            }
        });
        assertTrue(time().getText().toString().endsWith(" / 00:04"));

        button().performClick();
        // isPlaying turns false as soon as the click is handled, while the label only changes
        // after the looper runs.
        assertFalse(mHost.mPlayer.isPlaying());
        long pausedAt = mHost.mPlayer.getCurrentPostion();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return button().getText().toString().equals("Play");
            }
        });
        // Holding 300 ms of real time and finding the same position shows playback itself stopped,
        // not just the label.
        Thread.sleep(300);
        assertEquals(pausedAt, mHost.mPlayer.getCurrentPostion());

        button().performClick();
        assertTrue(mHost.mPlayer.isPlaying());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mHost.mPlayer.getCurrentPostion() > pausedAt + 200 && button().getText().toString().equals("Pause");
            }
        });
        View bar = (View) find((View) mHost.mView, SeekBar.class).getParent();
        // A tap at (10, 10) on the player view hides the control bar at once, without running the
        // looper.
        long now = SystemClock.uptimeMillis();
        ((View) mHost.mView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, bar.getVisibility());

        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the completion event and the label back at "Play"; after that the bar
                // is shown again with max 0 and a zeroed time label.
                return mHost.hasHeard("completion") && button().getText().toString().equals("Play");
            }
        });
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, find((View) mHost.mView, SeekBar.class).getMax());
        assertEquals("00:00 / 00:00", time().getText().toString());
    }

    @Test
    public void theSeekBarSeeksThePlayer() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return button() != null && button().getText().toString().equals("Pause");
            }
        });
        button().performClick();
        final SeekBar seekBar = find((View) mHost.mView, SeekBar.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A touch only maps to progress once the bar is laid out with a width and has a
                // max set from the duration.
                return seekBar.getWidth() > 0 && seekBar.getMax() > 0;
            }
        });

        long now = SystemClock.uptimeMillis();
        // Touching at three quarters of the width, on a duration of about 4 s, puts progress near
        // 3000, hence the 2500 to 3500 window.
        float x = seekBar.getWidth() * 3 / 4f;
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event ends the gesture, which is when the controller seeks; the test then expects
        // exactly one seek completion.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        final int target = seekBar.getProgress();
        assertTrue("target " + target, target > 2500 && target < 3500);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mSeeks == 1;
            }
        });
        // The player must land within 100 ms of the progress the bar showed.
        assertTrue("at " + mHost.mPlayer.getCurrentPostion(), Math.abs(mHost.mPlayer.getCurrentPostion() - target) <= 100);
    }
}
