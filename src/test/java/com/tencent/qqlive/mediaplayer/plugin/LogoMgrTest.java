/*
 * Checks that LogoMgr adds logo image views for a video's logo list and places them for the video
 * and view sizes. Video info comes from the local PlatformServer through vod_cgi_url. LogoMgr gets
 * event 0 with the VideoInfo, then event 3000 with the video width, height and view, and event 510
 * to take the logos away. Loading is awaited by polling the main looper. layout, await and
 * videoInfo are package-level helpers that DynamicsLogoMgrTest also uses.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.HttpApi;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.videoad.superivb.AdTVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LogoMgrTest {

    static void layout(View view, int width, int height) {
        // Exact measure specs force the given size, and layout puts the view at the origin, so
        // LogoMgr reads exactly these dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Runs the main looper, and Robolectric's clock with it, until the check holds, for up to 10 s. */
    static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.call()) {
            // Fails once 10 s have passed; each round advances the clock 20 ms and runs the
            // main-looper tasks due by then.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static VideoInfo videoInfo(String vid) {
        // Fetches the VOD CGI reply for the vid in hd from the configured URL and builds a
        // VideoInfo from its text.
        return new VideoInfo(HttpApi.fetchOnlyTextFromUrl(PlayerConfig.vod_cgi_url + "?vid=" + vid + "&defn=hd"));
    }

    /**
     * The first direct child that is a LogoImageView, or null if there is none.
     */
    private static LogoImageView logoIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof LogoImageView) {
                return (LogoImageView) group.getChildAt(i);
            }
        }
        return null;
    }

    private static String place(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return lp.width + "x" + lp.height + " right " + lp.rightMargin + " top " + lp.topMargin;
    }

    @Test
    public void logosOfTheVideoInfoAreDownloadedAndPlacedForTheVideoAndViewSize() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        // hd of k0010abcd01 is 128x96, its logo 32x16 at x 8, y 4 (the catalogue's 16x8 at 4, 2, twice)
        VideoInfo info = videoInfo("k0010abcd01");
        assertEquals(1, info.getmLogoList().size());
        // A TextureView display: the logos are image views in the video view
        final AdTVK_PlayerVideoView view = new AdTVK_PlayerVideoView(context, false, false, true, false);
        layout(view, 640, 360);

        LogoMgr logoMgr = new LogoMgr(context);
        logoMgr.onEvent(0, 0, 0, null, info);
        logoMgr.onEvent(3000, 128, 96, null, view);
        // Waits until the logo view exists, its bitmap has loaded and its alpha is 200.
        await(() -> logoIn(view) != null && logoIn(view).getmBitmap() != null && logoIn(view).getImageAlpha() == 200);
        LogoImageView logo = logoIn(view);
        assertEquals(16, logo.getmBitmap().getWidth());
        assertEquals(8, logo.getmBitmap().getHeight());
        // The view is wider than the video: scaled by 360/96, offset by the side bar of 80
        assertEquals("120x60 right 110 top 15", place(logo));
        // Margins count from the view's top right corner.
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);

        // A square view: scaled by 400/128, offset by the bar of 50 above
        layout(view, 400, 400);
        logoMgr.onEvent(3000, 128, 96, null, view);
        // Worked: 400/128 = 3.125 gives 100x50 and right 25. The video is 96 × 3.125 = 300 high,
        // leaving 50 above, so top is 50 + 4 × 3.125 = 62.5, kept as 62.
        await(() -> place(logo).equals("100x50 right 25 top 62"));

        // Event 510 takes the logo out of the view.
        logoMgr.onEvent(510, 0, 0, null, null);
        await(() -> logoIn(view) == null);
        assertNull(logo.getParent());

        // The next video's logo list shows again
        logoMgr.onEvent(0, 0, 0, null, videoInfo("k0010abcd01"));
        // The same video and view sizes as before, so the new logo should land where the old one
        // last was.
        logoMgr.onEvent(3000, 128, 96, null, view);
        await(() -> logoIn(view) != null && place(logoIn(view)).equals("100x50 right 25 top 62"));
    }
}
