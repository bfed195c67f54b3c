/*
 * Tests the player built on the platform MediaPlayer, running under Robolectric's
 * ShadowMediaPlayer, which plays MediaInfo registered for a fixed URL. Events only records
 * callbacks. The static await runs the main looper in 20 ms steps, since the shadow player
 * delivers its callbacks there. play registers the media, opens and waits for event 2, then
 * starts. It then reports surfaceCreated to the view's fake holder and loops until isPlaying
 * holds. The tests then check a seek, an error report with its state, and a reopen after a view
 * update.
 */
package com.tencent.qqlive.mediaplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qqlive.mediaplayer.videoad.superivb.AdTVK_PlayerVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemMediaPlayerTest {

    /**
     * Serves only as the key that matches the MediaInfo registered with
     * ShadowMediaPlayer.addMediaInfo.
     */
    private static final String URL = "http://vhot.qqvideo.tc.qq.com/k0010abcd01.mp4";

    /** Keeps each event as {what, arg1, arg2}. */
    private static class Events implements IPlayerBase.IPlayerBaseCallBack {
        final List<int[]> mEvents = new ArrayList<int[]>();

        public synchronized void onEvent(int what, int arg1, int arg2, Object obj) {
            mEvents.add(new int[]{what, arg1, arg2});
        }

        /**
         * The first event with the code, or null if none has come yet.
         */
        synchronized int[] get(int what) {
            for (int[] event : mEvents) {
                if (event[0] == what) {
                    return event;
                }
            }
            return null;
        }

        synchronized int count(int what) {
            int n = 0;
            for (int[] event : mEvents) {
                if (event[0] == what) {
                    n++;
                }
            }
            return n;
        }

        public void onVideoFrameOut(byte[] data, int width, int height, int rotation, long pts) {
        }

        public long decryptIOOpen(String url) {
            return -1;
        }

        public long decryptIORead(String name, byte[] buff, int bufSize, long pos) {
            return -1;
        }

        public long decryptIOClose(String url) {
            return -1;
        }
    }

    /** Runs the platform player's main-looper events, a little at a time, until the event has come. */
    private static int[] await(Events events, int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.get(what) == null && System.currentTimeMillis() < end) {
            // idleFor moves Robolectric's clock 20 ms ahead and runs the main-looper tasks due by
            // then; the short sleep lets other threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertNotNull("no event " + what, events.get(what));
        return events.get(what);
    }

    /** Opens the URL in the view, and starts it once prepared and the view's surface is there. */
    private static IPlayerBase play(Events events, ShadowMediaPlayer.MediaInfo media, AdTVK_PlayerVideoView view)
            throws Exception {
        // Registered before open so the shadow player finds media for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        IPlayerBase player = PlayerBaseFactory.CreateSystemMediaPlayer(RuntimeEnvironment.getApplication(), events, view);
        player.openPlayerByURL(URL, null, 0, 0);
        await(events, 2);
        // start comes after event 2 but before any surface exists; the loop below waits for
        // playback once the surface has been reported.
        player.start();
        // The cast relies on the view from newView displaying through a SurfaceView.
        SurfaceView display = (SurfaceView) view.getCurrentDisplayView();
        // Every callback registered on the fake holder is told by hand that the surface was
        // created.
        for (SurfaceHolder.Callback callback : shadowOf(display).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(display.getHolder());
        }
        long end = System.currentTimeMillis() + 5000;
        while (!player.isPlaying() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(player.isPlaying());
        return player;
    }

    private static AdTVK_PlayerVideoView newView() {
        return new AdTVK_PlayerVideoView(RuntimeEnvironment.getApplication(), false, false, false, false);
    }

    @Test
    public void opensPlaysSeeksAndCompletes() throws Exception {
        Events events = new Events();
        // MediaInfo(3000, 100) is a 3000 ms clip that the shadow prepares after 100 ms, so
        // getDuration should report 3000.
        IPlayerBase player = play(events, new ShadowMediaPlayer.MediaInfo(3000, 100), newView());
        assertEquals(3000, player.getDuration());

        player.pause();
        // A seek to 2000 ms while paused; after event 1 the position should read 2000.
        player.seekTo(2000, 2);
        await(events, 1);
        assertEquals(2000, player.getCurrentPostion());
        player.start();
        // Playing on from 2000 ms through the rest of the 3000 ms clip should bring event 0 with
        // arg1 0.
        assertEquals(0, await(events, 0)[1]);
    }

    @Test
    public void anErrorCarriesItsCodeAndTheStateItCameIn() throws Exception {
        Events events = new Events();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 100);
        // The shadow raises this error 1000 ms into playback; event 1007 must carry the player's
        // state at that moment, STARTED, in arg2.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        play(events, media, newView());
        assertEquals(IPlayerBase.PlayerState.STARTED.ordinal(), await(events, 1007)[2]);
    }

    /** An error within a second of a view change reopens the player, which is heard prepared again. */
    @Test
    public void anErrorJustAfterAViewChangeReopensAndPreparesAgain() throws Exception {
        Events events = new Events();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 100);
        // The error comes 500 ms into playback, shortly after the view update below.
        media.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AdTVK_PlayerVideoView view = newView();
        IPlayerBase player = play(events, media, view);
        // The same view is passed in again as the update.
        player.updateVideoView(view);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for a second event 2, the reopened player preparing again.
        while (events.count(2) < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertEquals(2, events.count(2));
        // No event 1016 is expected for this error.
        assertEquals(0, events.count(1016));
    }
}
