package com.tencent.qqlive.mediaplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.opengl.TCGLSurfaceView;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import gldevice.ShadowDeviceSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TVK_SDKMgrTest {

    private TVK_IMediaPlayer mPlayer;
    private IVideoViewBase mView;
    private final List<String> mHeard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(context, "10001", "guid-test");
        IVideoViewBase view = TVK_SDKMgr.createVideoView(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) view);
        shadowOf(Looper.getMainLooper()).idle();
        mView = view;
        mPlayer = TVK_SDKMgr.createMediaPlayer(context, view);
        mPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                heard("prepared " + mp.getVideoWidth() + "x" + mp.getVideoHeight() + " " + mp.getDuration());
                mp.start();
            }
        });
        mPlayer.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
            public void onVideoPreparing(TVK_IMediaPlayer mp) {
                heard("preparing");
            }
        });
        mPlayer.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(TVK_IMediaPlayer mp) {
                heard("seek complete");
            }
        });
        mPlayer.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            public void onCompletion(TVK_IMediaPlayer mp) {
                heard("completion");
            }
        });
        mPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public void onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
                heard("error " + model + " " + what + " " + detail);
            }
        });
    }

    private synchronized void heard(String event) {
        mHeard.add(event);
        notifyAll();
    }

    /** Runs the main looper, as an app does, until the event has come. */
    private void await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!hasHeard(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + prefix + " in " + mHeard);
            }
            runMainLooper();
        }
    }

    private static void runMainLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(5);
    }

    private synchronized boolean hasHeard(String prefix) {
        for (String event : mHeard) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsACatalogueVidToTheEndOnTheGLDisplayWithItsLogoOverIt() throws Exception {
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(2, "k0010abcd01", "cv00000001"), "hd", 0, 0);
        await("prepared");
        ViewGroup view = (ViewGroup) mView;
        String logo = null;
        while (logo == null && !hasHeard("completion")) {
            runMainLooper();
            for (int i = 0; i < view.getChildCount(); i++) {
                Object surface = Shadow.extract(view.getChildAt(i));
                if (surface instanceof ShadowDeviceSurfaceView && ((ShadowDeviceSurfaceView) surface).getContent() != null) {
                    logo = shadowOf(((ShadowDeviceSurfaceView) surface).getContent()).getDescription();
                }
            }
        }
        assertTrue(mView.getCurrentDisplayView() instanceof TCGLSurfaceView);
        // the catalogue's 16x8 logo at x 4, y 2 of the 64x48 picture, on hd's 128x96, scaled 2.5 times to fill the 320x414 view
        assertTrue(logo, logo.contains("at (220,97) with height=40 and width=80 taken from Rect(0, 0 - 16, 8)"));
        await("completion");
        assertEquals("[preparing, prepared 128x96 4000, completion]", mHeard.toString());
    }

    @Test
    public void anUnknownVidEndsInTheCgiError() throws Exception {
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(2, "x9999nosuch", ""), "hd", 0, 0);
        await("error");
        assertEquals("[preparing, error 111 62 111;1300062]", mHeard.toString());
    }

    @Test
    public void controlsBeforePreparedAndAfterReleaseAreRefused() throws Exception {
        mPlayer.seekTo(1000);
        mPlayer.pause();
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(2, "k0010abcd03", "cv00000001"), "sd", 0, 0);
        mPlayer.seekTo(2000);
        mPlayer.pause();
        mPlayer.start();
        await("completion");
        assertEquals("[preparing, prepared 64x48 3000, completion]", mHeard.toString());

        mPlayer.release();
        mPlayer.openMediaPlayerByUrl(RuntimeEnvironment.getApplication(), "http://vhot.video.example/vod/k0010abcd03.sd.y4m", 0, 0);
        mPlayer.start();
        assertEquals(3, mHeard.size());
        assertEquals(0, mPlayer.getDuration());
    }
}
