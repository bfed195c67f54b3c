package com.tencent.qqlive.mediaplayer.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TVK_SDKMgrTest {

    private TVK_IMediaPlayer mPlayer;
    private final List<String> mHeard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(context, "10001", "guid-test");
        IVideoViewBase view = TVK_SDKMgr.createVideoView(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) view);
        shadowOf(Looper.getMainLooper()).idle();
        mPlayer = TVK_SDKMgr.createMediaPlayer(context, view);
        SurfaceView display = (SurfaceView) view.getCurrentDisplayView();
        for (SurfaceHolder.Callback callback : shadowOf(display).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(display.getHolder());
        }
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

    private synchronized void await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String event : mHeard) {
                if (event.startsWith(prefix)) {
                    return;
                }
            }
            wait(50);
        }
        throw new AssertionError("no " + prefix + " in " + mHeard);
    }

    @Test
    public void playsACatalogueVidToTheEnd() throws Exception {
        mPlayer.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(),
                new TVK_PlayerVideoInfo(2, "k0010abcd02", "cv00000001"), "hd", 0, 0);
        await("completion");
        assertEquals("[preparing, prepared 128x96 3000, completion]", mHeard.toString());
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
