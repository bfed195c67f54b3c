/*
 * Tests SubTitleMgr drawing the cues of an SRT file as StrokeTextView lines in the video view's
 * mid layout. The player is either a dynamic proxy that answers the position and video size, or a
 * real player opened through PlayerTestHost. The helpers lines and text walk the view tree and
 * flatten what is shown into a string such as "[Goodbye, ]". Each check polls with
 * LogoMgrTest.await, because the lines change on the manager's own thread. After event 103 cues
 * appear, and after event 5201 the lines are gone.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.api.PlayerTestHost;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class SubTitleMgrTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Walks depth first in child order, so index 0 is the first line drawn. A view that is neither
     * a StrokeTextView nor a ViewGroup adds nothing.
     */
    private static List<StrokeTextView> lines(View view) {
        List<StrokeTextView> lines = new ArrayList<StrokeTextView>();
        if (view instanceof StrokeTextView) {
            lines.add((StrokeTextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.addAll(lines(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines;
    }

    /**
     * List.toString joins the lines, so an empty second line reads "[Goodbye, ]", two cleared
     * lines read "[, ]" and no lines read "[]".
     */
    private static String text(View view) {
        List<String> texts = new ArrayList<String>();
        for (StrokeTextView line : lines(view)) {
            texts.add(line.getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void cuesOfTheFileShowAtThePlayerPositionOverTheVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // SubTitleMgr loads the player core library through the SDK's context
        TencentVideo.setApplicationContext(context);
        File srt = mFolder.newFile("movie.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write(("1\n00:00:00,300 --> 00:00:01,500\n你好，世界\nHello, world\n\n"
                    + "2\n00:00:02,000 --> 00:00:03,000\nGoodbye\n").getBytes("UTF-8"));
        }
        // The position is in milliseconds. It is shared between the test, which moves it, and
        // whichever thread queries the proxy.
        final AtomicLong position = new AtomicLong(400);
        // getCurrentPostion returns the position, getVideoWidth returns 128, and any other call,
        // the video height among them, gets 96.
        TVK_IMediaPlayer player = (TVK_IMediaPlayer) Proxy.newProxyInstance(TVK_IMediaPlayer.class.getClassLoader(),
                new Class<?>[]{TVK_IMediaPlayer.class}, (proxy, method, args) ->
                        method.getName().equals("getCurrentPostion") ? (Object) position.get()
                                : method.getName().equals("getVideoWidth") ? (Object) 128 : (Object) 96);
        ViewGroup view = (ViewGroup) TVK_SDKMgr.createVideoView(context);
        // A 128x96 video in a 640x360 view is fitted to the height: 360 × 128 / 96 = 480 px wide.
        LogoMgrTest.layout(view, 640, 360);
        final ViewGroup mid = ((IVideoViewBase) view).getMidLayout();

        // Counted before the manager starts, so after the close the count only has to fall back to
        // this value.
        long threads = subtitleThreads();
        SubTitleMgr subTitleMgr = new SubTitleMgr(context, player, view, srt.getAbsolutePath());
        subTitleMgr.onEvent(103, 0, 0, null, null);
        // Position 400 lies inside the first cue (300 to 1500 ms), so both of its lines show.
        LogoMgrTest.await(() -> text(mid).equals("[你好，世界, Hello, world]"));
        // The video, narrower than the view, shows 480 px wide: the text is scaled by 480 over the screen's width
        assertEquals(18f * 480 / Utils.getsWidth(context) * context.getResources().getDisplayMetrics().scaledDensity,
                lines(mid).get(0).getTextSize(), 0.01f);

        // Between the cues both lines are cleared; a one-line cue fills the first
        position.set(1550);
        // 1550 is after the first cue ends at 1500 and before the second starts at 2000. 2500 then
        // falls inside the second cue (2000 to 3000).
        LogoMgrTest.await(() -> text(mid).equals("[, ]"));
        position.set(2500);
        LogoMgrTest.await(() -> text(mid).equals("[Goodbye, ]"));

        // Event 5201 closes the subtitle: its lines are removed from the mid layout.
        subTitleMgr.onEvent(5201, 0, 0, null, null);
        LogoMgrTest.await(() -> lines(mid).isEmpty());
        // the close also ends the manager's thread
        LogoMgrTest.await(() -> subtitleThreads() <= threads);
    }

    /**
     * Counts the live threads carrying the manager's thread name.
     */
    private static long subtitleThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TVK_subTitle_logo")).count();
    }

    @Test
    public void theHostsSubtitleFileShowsOverThePlayersVideoAndAMissingOneIsReported() throws Exception {
        // Here a real player is opened by the test host, and the subtitle path is handed to the
        // player rather than to a SubTitleMgr.
        PlayerTestHost host = new PlayerTestHost();
        final ViewGroup mid = host.mView.getMidLayout();
        File srt = mFolder.newFile("vid.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write(("1\n00:00:00,200 --> 00:00:02,800\n第一行\n第二行\nThird line\n\n"
                    + "2\n00:00:03,400 --> 00:00:04,600\nGoodbye\n").getBytes("UTF-8"));
        }
        // Each load result is recorded as "loadedOK id" in the host's heard list, so the order of
        // results can be checked at the end.
        host.mPlayer.setOnExternalSubtitleInfoListener((mp, loadedOK, subtitleID) -> host.heard(loadedOK + " " + subtitleID));
        host.open(new TVK_PlayerVideoInfo(2, "m0020efgh01", ""), "hd");

        // A path that does not exist is reported false with its id 9, before the real file is
        // reported true with id 7.
        host.mPlayer.setExternalSubtitlePath(new File(mFolder.getRoot(), "missing.srt").getPath(), 9);
        host.await("false 9");
        host.mPlayer.setExternalSubtitlePath(srt.getPath(), 7);
        host.await("true 7");
        // The first two lines of a cue of three make the first line, the third the second; between the cues
        // both are cleared; the video's end closes the subtitle. The cues are long: the first text shown
        // loads Android's text and HTML classes on the main looper
        LogoMgrTest.await(() -> text(mid).equals("[第一行 第二行, Third line]"));
        LogoMgrTest.await(() -> text(mid).equals("[, ]"));
        LogoMgrTest.await(() -> text(mid).equals("[Goodbye, ]"));
        LogoMgrTest.await(() -> host.hasHeard("completion") && lines(mid).isEmpty());
        // The video's prepared comes among the subtitle's events, as soon as the video is there
        host.mHeard.removeIf(event -> event.startsWith("prepared "));
        // Only the two load results and the completion remain, in the order they were heard.
        assertEquals("[false 9, true 7, completion]", host.mHeard.toString());
    }

    @Test
    public void aVideoWiderThanTheViewScalesTheTextByTheViewsWidthAboveTheBar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        File srt = mFolder.newFile("wide.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write("1\n00:00:00,300 --> 00:00:01,500\nHello\n".getBytes("UTF-8"));
        }
        // 240x96 (2.5:1) in a 640x360 view shows 640x256, with bars of 52 px above and below
        TVK_IMediaPlayer player = (TVK_IMediaPlayer) Proxy.newProxyInstance(TVK_IMediaPlayer.class.getClassLoader(),
                new Class<?>[]{TVK_IMediaPlayer.class}, (proxy, method, args) ->
                        method.getName().equals("getCurrentPostion") ? (Object) 400L
                                : method.getName().equals("getVideoWidth") ? (Object) 240 : (Object) 96);
        ViewGroup view = (ViewGroup) TVK_SDKMgr.createVideoView(context);
        LogoMgrTest.layout(view, 640, 360);
        final ViewGroup mid = ((IVideoViewBase) view).getMidLayout();
        SubTitleMgr subTitleMgr = new SubTitleMgr(context, player, view, srt.getAbsolutePath());
        subTitleMgr.onEvent(103, 0, 0, null, null);
        LogoMgrTest.await(() -> text(mid).equals("[Hello, ]"));
        // The video now fills the view's width, so the scale is 640 over the screen's width, not
        // the displayed height's share.
        float scale = 640f / Utils.getsWidth(context);
        assertEquals(18f * scale * context.getResources().getDisplayMetrics().scaledDensity,
                lines(mid).get(0).getTextSize(), 0.01f);
        // The line's grandparent is the box that the bottom margin lifts.
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)
                ((View) lines(mid).get(0).getParent().getParent()).getLayoutParams();
        float density = Utils.getDensity(context);
        // The margin is 19 dp scaled like the text plus the 52 px bar taken into dp, then turned
        // back into pixels and truncated to an int.
        assertEquals((int) ((19 * scale + 52 / density) * density), layout.bottomMargin);
        subTitleMgr.onEvent(5201, 0, 0, null, null);
        LogoMgrTest.await(() -> lines(mid).isEmpty());
    }
}
