package com.tencent.qqlive.mediaplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicsLogoMgrTest {

    /** The place of each logo shown in the view. */
    private static String shown(ViewGroup view) {
        List<String> places = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only logos whose bitmap has loaded count, so a logo view still waiting for its image
            // reads as nothing shown.
            if (view.getChildAt(i) instanceof LogoImageView && ((LogoImageView) view.getChildAt(i)).getmBitmap() != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getChildAt(i).getLayoutParams();
                places.add(lp.width + "x" + lp.height + " right " + lp.rightMargin + " top " + lp.topMargin);
            }
        }
        return places.toString();
    }

    @Test
    public void scenesFollowThePlayerPositionThroughTheirPassesUntilTheRepeatsEnd() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        // Cleared so each run starts with nothing cached.
        LocalCache.get(context).clear();
        final AtomicLong position = new AtomicLong(500);
        // Every method of this proxy returns the position, which the test moves by hand.
        TVK_IMediaPlayer player = (TVK_IMediaPlayer) Proxy.newProxyInstance(TVK_IMediaPlayer.class.getClassLoader(),
                new Class<?>[]{TVK_IMediaPlayer.class}, (proxy, method, args) -> position.get());
        // m0020efgh01: hd 160x120; its dynamic logo runs 2000 ms twice, placed for a short side of 60.
        // Scene A (200-900 ms, every pass) is 12x6 at 3, 2; scene B (1000-1800 ms, second pass) 18x6 at 3, 10.
        VideoInfo info = LogoMgrTest.videoInfo("m0020efgh01");
        final ViewGroup view = (ViewGroup) TVK_SDKMgr.createVideoView(context);
        LogoMgrTest.layout(view, 640, 360);

        DynamicsLogoMgr logoMgr = new DynamicsLogoMgr(context, player);
        logoMgr.onEvent(0, 0, 0, null, info);
        logoMgr.onEvent(3000, 160, 120, null, view);
        // Scaled by 3 (the view's height over the video's) and 2 (120 over 60), beside a bar of 80
        LogoMgrTest.await(() -> shown(view).equals("[72x36 right 98 top 12]"));

        // 1300 ms is past scene A's end at 900 and in the first pass, where scene B does not show.
        position.set(1300);
        LogoMgrTest.await(() -> shown(view).equals("[]"));
        // 3300 ms is 1300 into the second 2000 ms pass, inside scene B. 18x6 times 6 is 108x36,
        // the top is 10 * 6 = 60, and right is 80 + 3 * 6 = 98.
        position.set(3300);
        LogoMgrTest.await(() -> shown(view).equals("[108x36 right 98 top 60]"));
        // 4100 ms is past both 2000 ms passes, so the repeats are over.
        position.set(4100);
        LogoMgrTest.await(() -> shown(view).equals("[]"));

        // The reset stops the timeline: a position that would show scene A again shows nothing
        logoMgr.onEvent(510, 0, 0, null, null);
        position.set(2500);
        // No wait can prove absence, so run the looper for about 600 ms and check once.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("[]", shown(view));
    }
}
