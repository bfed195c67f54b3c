package com.tencent.qqlive.mediaplayer.videoad.superivb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.VERenderMgr;
import com.tencent.qqlive.mediaplayer.opengl.TCGLSurfaceView;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;

import platformserver.PlatformServer;

/**
 * The view with post-processor parameters or VR settings draws through its renderer, on the GL device
 * stand-in; without them it keeps its own displays. What the render thread did is read from the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTVK_PlayerVideoViewTest {

    private Context mContext;
    private ActivityController<Activity> mActivity;
    private IVideoViewBase mView;
    /**
     * Polled by the test loop; volatile so a write from another thread is seen.
     */
    private volatile boolean mCompleted = false;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The SDK must be initialised before the view is created.
        TVK_SDKMgr.initSdk(mContext, "10001", "guid-test");
        mView = TVK_SDKMgr.createVideoView(mContext);
        // setup() takes the activity to resumed, so setContentView attaches the view to a window.
        mActivity = Robolectric.buildActivity(Activity.class).setup();
    }

    /** The surface's end stops the renderer, whose thread then lets its GL go. */
    @After
    public void tearDown() throws InterruptedException {
        // Destroying the activity ends the surface.
        mActivity.pause().stop().destroy();
        // Only a test that created a renderer logs destroyGL; waiting for it otherwise would fail
        // after 20 s.
        if (logCount("createRender") > 0) {
            await("destroyGL");
        }
    }

    private void show() {
        mActivity.get().setContentView((View) mView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int logCount(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches on substring, so "createRender" counts both VERenderMgr and VRRenderMgr.
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the SDK has logged the text. */
    private static void await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (logCount(text) == 0) {
            assertTrue("no " + text, System.currentTimeMillis() < end);
            // idleFor moves the looper clock, while the sleep gives the render thread real time to
            // log.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** A surface not yet valid starts no render thread; asking for the render object returns. */
    @Test
    public void aRendererOnASurfaceNotYetValidHandsBackNoObject() throws Exception {
        // The SurfaceView is never attached, so its holder's surface is not valid.
        final VERenderMgr render = new VERenderMgr(mContext, new SurfaceView(mContext).getHolder(), 16, 16);
        // "none" tells a call that never returned apart from one that returned null.
        final Object[] got = {"none"};
        Thread caller = new Thread(new Runnable() {
            public void run() {
                got[0] = render.getRenderObject();
            }
        });
        // A daemon thread, so a blocked call cannot keep the test JVM alive.
        caller.setDaemon(true);
        caller.start();
        // Bounded at 5 s so a blocking call fails the test instead of hanging it.
        caller.join(5000);
        assertFalse("getRenderObject blocked", caller.isAlive());
        assertNull(got[0]);
    }

    @Test
    public void aVidPlaysThroughThePostProcessorWithItsFilter() throws Exception {
        PlatformServer.start();
        PostProcessorParameters parameters = new PostProcessorParameters();
        parameters.setFilterType(PostProcessorParameters.FilterType.GRAYSCALE);
        mView.setPostProcessorParameters(parameters);
        show();
        await("onPrepared");
        // Drawing through the renderer does not switch to the GL display.
        assertFalse(mView.getCurrentDisplayView() instanceof TCGLSurfaceView);
        // the renderer's output: a surface on the texture its render thread made
        assertNotNull(shadowOf((Surface) mView.getRenderObject()).getSurfaceTexture());
        TVK_IMediaPlayer player = TVK_SDKMgr.createMediaPlayer(mContext, mView);
        player.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                // Playback starts as soon as the video is prepared.
                mp.start();
            }
        });
        player.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            public void onCompletion(TVK_IMediaPlayer mp) {
                mCompleted = true;
            }
        });
        player.openMediaPlayer(mContext, new TVK_UserInfo(), new TVK_PlayerVideoInfo(2, "k0010abcd01", "cv00000001"),
                "hd", 0, 0);
        // 20 s at most for the 4 s video to reach completion.
        long end = System.currentTimeMillis() + 20000;
        while (!mCompleted) {
            assertTrue("no completion", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }

        // One renderer serves the whole play.
        assertEquals(1, logCount("createRender, VERenderMgr"));
        // GRAYSCALE's chain of two passes, set up on the render thread
        assertEquals(1, logCount("updateRenderList, 2"));
        // every frame of the 4 s, 10 fps video was copied into the render core
        assertEquals(40, logCount("setRenderMode, 0"));
        assertFalse(mView.getCurrentDisplayView() instanceof TCGLSurfaceView);
    }

    @Test
    public void vrSettingsMakeTheVRRenderer() throws Exception {
        HashMap<String, String> settings = new HashMap<String, String>();
        mView.setVRConfig(settings);
        show();
        // Even display type 3 stays a plain SurfaceView once VR settings are given.
        mView.chooseDisplayView(3);
        await("onPrepared");
        assertEquals(1, logCount("createRender, VRRenderMgr"));
        assertTrue(mView.getCurrentDisplayView().getClass() == SurfaceView.class);
        assertNotNull(shadowOf((Surface) mView.getRenderObject()).getSurfaceTexture());
    }

    @Test
    public void withoutEitherTheViewKeepsItsOwnDisplays() {
        show();
        // With no renderer, the render object is the display's holder, both before and after
        // switching to type 3.
        assertTrue(mView.getRenderObject() instanceof SurfaceHolder);
        mView.chooseDisplayView(3);
        // Without settings, type 3 selects the GL view.
        assertTrue(mView.getCurrentDisplayView() instanceof TCGLSurfaceView);
        assertTrue(mView.getRenderObject() instanceof SurfaceHolder);
        assertEquals(0, logCount("createRender"));
    }

    /** A video turned a quarter is laid out so that, once turned, it fits the view at its aspect. */
    @Test
    public void aSidewaysVideoFitsTheViewOnceTurned() {
        show();
        mView.setFixedSize(160, 120);
        mView.setDegree(90);
        shadowOf(Looper.getMainLooper()).idle();
        View view = (View) mView;
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 360);
        View display = mView.getCurrentDisplayView();
        // 160x120 turned shows 120x160: 270x360 in the view, so the box before the turn is 360x270
        assertEquals(90f, display.getRotation(), 0f);
        assertEquals("360x270", display.getWidth() + "x" + display.getHeight());
    }
}
