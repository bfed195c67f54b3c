package com.tencent.qqlive.mediaplayer.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platformserver.PlatformServer;

/** The player tests' host: the stand-in server, the SDK, a video view in an Activity, its player and the events heard. */
public class PlayerTestHost {

    /** The video view, in the Activity's layout. */
    public final IVideoViewBase mView;
    /** The player on the view: prepared starts it. */
    public final TVK_IMediaPlayer mPlayer;
    /** "prepared WxH duration", "completion", "error model what detail" and the test's own events, in order. */
    public final List<String> mHeard = new CopyOnWriteArrayList<String>();

    /** Starts the stand-in server and the SDK, puts a video view in an Activity's layout and makes its player. */
    public PlayerTestHost() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(context, "10001", "guid-test");
        mView = TVK_SDKMgr.createVideoView(context);
        // The view is attached to a set-up Activity and the main looper is run before the player
        // is made on it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) mView);
        shadowOf(Looper.getMainLooper()).idle();
        mPlayer = TVK_SDKMgr.createMediaPlayer(context, mView);
        mPlayer.setOnVideoPreparedListener(mp -> {
            heard("prepared " + mp.getVideoWidth() + "x" + mp.getVideoHeight() + " " + mp.getDuration());
            // Starting from the prepared callback makes every opened video play through to
            // completion or error.
            mp.start();
        });
        mPlayer.setOnCompletionListener(mp -> heard("completion"));
        mPlayer.setOnErrorListener((mp, model, what, extra, detail, info) ->
                heard("error " + model + " " + what + " " + detail));
    }

    /** Opens the video at the definition, from its start. */
    public void open(TVK_PlayerVideoInfo videoInfo, String definition) {
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(), videoInfo, definition, 0, 0);
    }

    /** Records the event; a test that takes the events heard holds this host meanwhile. */
    public synchronized void heard(String event) {
        mHeard.add(event);
    }

    /** Whether an event that starts with prefix has come. */
    public boolean hasHeard(String prefix) {
        // mHeard is a copy-on-write list, so this loop can run while player callbacks add events.
        for (String event : mHeard) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, as an app does, until an event that starts with prefix has come, for up to 20 s. */
    public void await(String prefix) throws InterruptedException {
        // This is a 20 s wall-clock limit, not Robolectric time.
        long end = System.currentTimeMillis() + 20000;
        while (!hasHeard(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + prefix + " in " + mHeard);
            }
            runMainLooper();
        }
    }

    /** Runs the main looper, and Robolectric's clock with it, for 20 ms. */
    public static void runMainLooper() throws InterruptedException {
        // idleFor advances Robolectric's clock by 20 ms and runs the tasks that come due. The
        // short sleep lets other threads post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(5);
    }
}
