package com.tencent.qqlive.mediaplayer.uicontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UIControllerTest {

    private TVK_IMediaPlayer mPlayer;
    private IVideoViewBase mView;
    private volatile int mSeeks = 0;
    private volatile boolean mCompleted = false;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(context, "10001", "guid-test");
        mView = TVK_SDKMgr.createVideoView(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) mView);
        shadowOf(Looper.getMainLooper()).idle();
        mPlayer = TVK_SDKMgr.createMediaPlayer(context, mView);
        mPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                mp.start();
            }
        });
        mPlayer.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(TVK_IMediaPlayer mp) {
                mSeeks++;
            }
        });
        mPlayer.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            public void onCompletion(TVK_IMediaPlayer mp) {
                mCompleted = true;
            }
        });
        mPlayer.openMediaPlayer(context, new TVK_UserInfo(), new TVK_PlayerVideoInfo(2, "k0010abcd01", ""), "sd", 0, 0);
    }

    /** Runs the main looper until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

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

    private Button button() {
        return find((View) mView, Button.class);
    }

    private TextView time() {
        ViewGroup bar = (ViewGroup) find((View) mView, SeekBar.class).getParent();
        return (TextView) bar.getChildAt(bar.getChildCount() - 1);
    }

    @Test
    public void theButtonPausesAndResumesAndTheBarIsResetAtTheEnd() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return button() != null && button().getText().toString().equals("Pause")
                        && mPlayer.getCurrentPostion() > 500;
            }
        });
        assertTrue(time().getText().toString().endsWith(" / 00:04"));

        button().performClick();
        assertFalse(mPlayer.isPlaying());
        long pausedAt = mPlayer.getCurrentPostion();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return button().getText().toString().equals("Play");
            }
        });
        Thread.sleep(300);
        assertEquals(pausedAt, mPlayer.getCurrentPostion());

        button().performClick();
        assertTrue(mPlayer.isPlaying());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mPlayer.getCurrentPostion() > pausedAt + 200 && button().getText().toString().equals("Pause");
            }
        });
        View bar = (View) find((View) mView, SeekBar.class).getParent();
        long now = SystemClock.uptimeMillis();
        ((View) mView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, bar.getVisibility());

        await(new Callable<Boolean>() {
            public Boolean call() {
                return mCompleted && button().getText().toString().equals("Play");
            }
        });
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, find((View) mView, SeekBar.class).getMax());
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
        final SeekBar seekBar = find((View) mView, SeekBar.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return seekBar.getWidth() > 0 && seekBar.getMax() > 0;
            }
        });

        long now = SystemClock.uptimeMillis();
        float x = seekBar.getWidth() * 3 / 4f;
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        final int target = seekBar.getProgress();
        assertTrue("target " + target, target > 2500 && target < 3500);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mSeeks == 1;
            }
        });
        assertTrue("at " + mPlayer.getCurrentPostion(), Math.abs(mPlayer.getCurrentPostion() - target) <= 100);
    }
}
