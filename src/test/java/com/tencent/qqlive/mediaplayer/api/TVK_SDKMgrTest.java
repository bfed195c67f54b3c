/*
 * Drives a TVK_IMediaPlayer through a PlayerTestHost under Robolectric and checks the events the
 * host records, as one list of strings in order. setUp adds listeners for preparing and seek
 * completion. The other entries in the expected lists, such as prepared, completion and error, are
 * not added in this file. Each test opens a video, waits on the main looper for an event, then
 * compares the whole recorded list.
 */
package com.tencent.qqlive.mediaplayer.api;

import static com.tencent.qqlive.mediaplayer.api.PlayerTestHost.runMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.opengl.TCGLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import gldevice.ShadowDeviceSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class TVK_SDKMgrTest {

    private PlayerTestHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new PlayerTestHost();
        // Records the start of preparing, so every expected list that follows an open begins with
        // it.
        mHost.mPlayer.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
            public void onVideoPreparing(TVK_IMediaPlayer mp) {
                mHost.heard("preparing");
            }
        });
        // A seek that took effect would add an entry here, and none of the expected lists has one,
        // so seeks that must be refused show up as mismatches.
        mHost.mPlayer.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(TVK_IMediaPlayer mp) {
                mHost.heard("seek complete");
            }
        });
    }

    @Test
    public void playsACatalogueVidToTheEndOnTheGLDisplayWithItsLogoOverIt() throws Exception {
        // Video type 2 with a vid and a cover id, played in the "hd" definition.
        mHost.open(new TVK_PlayerVideoInfo(2, "k0010abcd01", "cv00000001"), "hd");
        mHost.await("prepared");
        ViewGroup view = (ViewGroup) mHost.mView;
        String logo = null;
        // Checks the view's children after each run of the main looper until a shadowed device
        // surface has drawn content, or until completion comes first and logo stays null.
        while (logo == null && !mHost.hasHeard("completion")) {
            runMainLooper();
            for (int i = 0; i < view.getChildCount(); i++) {
                Object surface = Shadow.extract(view.getChildAt(i));
                // Only children whose shadow is a ShadowDeviceSurfaceView holding content count;
                // the description of that content's shadow records where the logo was drawn.
                if (surface instanceof ShadowDeviceSurfaceView && ((ShadowDeviceSurfaceView) surface).getContent() != null) {
                    logo = shadowOf(((ShadowDeviceSurfaceView) surface).getContent()).getDescription();
                }
            }
        }
        assertTrue(mHost.mView.getCurrentDisplayView() instanceof TCGLSurfaceView);
        // the catalogue's 16x8 logo at x 4, y 2 of the 64x48 picture, on hd's 128x96, scaled 2.5 times to fill the 320x414 view
        assertTrue(logo, logo.contains("at (220,97) with height=40 and width=80 taken from Rect(0, 0 - 16, 8)"));
        mHost.await("completion");
        // prepared carries the picture size and the duration in ms; no seek complete appears
        // because no seek was made.
        assertEquals("[preparing, prepared 128x96 4000, completion]", mHost.mHeard.toString());
    }

    @Test
    public void anUnknownVidEndsInTheCgiError() throws Exception {
        // An unknown vid with an empty cover id.
        mHost.open(new TVK_PlayerVideoInfo(2, "x9999nosuch", ""), "hd");
        mHost.await("error");
        // Only preparing comes before the error; no prepared entry is recorded for the unknown
        // vid.
        assertEquals("[preparing, error 111 62 111;1300062]", mHost.mHeard.toString());
    }

    @Test
    public void controlsBeforePreparedAndAfterReleaseAreRefused() throws Exception {
        // Issued before any open, so they must change nothing and add no entry.
        mHost.mPlayer.seekTo(1000);
        mHost.mPlayer.pause();
        mHost.open(new TVK_PlayerVideoInfo(2, "k0010abcd03", "cv00000001"), "sd");
        // Issued straight after open without waiting for prepared; start then plays the sd video
        // through to completion.
        mHost.mPlayer.seekTo(2000);
        mHost.mPlayer.pause();
        mHost.mPlayer.start();
        mHost.await("completion");
        // sd gives the 64x48 picture and 3000 ms, with no seek complete recorded.
        assertEquals("[preparing, prepared 64x48 3000, completion]", mHost.mHeard.toString());

        // After release, opening by URL and starting must add no entry and leave the duration at
        // 0.
        mHost.mPlayer.release();
        mHost.mPlayer.openMediaPlayerByUrl(RuntimeEnvironment.getApplication(), "http://vhot.video.example/vod/k0010abcd03.sd.y4m", 0, 0);
        mHost.mPlayer.start();
        assertEquals(3, mHost.mHeard.size());
        assertEquals(0, mHost.mPlayer.getDuration());
    }
}
