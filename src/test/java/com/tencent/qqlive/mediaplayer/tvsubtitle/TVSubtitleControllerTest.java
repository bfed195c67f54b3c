/*
 * Opens an SRT file through the subtitle manager from SubtitleManagerFactory and checks two things
 * for each time asked. One is the text subtitleText returns. The other is what the two TextViews
 * show once the main looper has run. Listener callbacks may come off the test thread, so heard and
 * await share mHeard under the test instance's monitor, using notifyAll and wait. One test walks
 * through a cue, a gap, a second cue, a seek back, a view resize and a close; the other opens a
 * missing file and expects only a load error.
 */
package com.tencent.qqlive.mediaplayer.tvsubtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.ISubtitleManager;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.SubtitleManagerFactory;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.TVSubtitleNative;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVSubtitleControllerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Listener events in arrival order, read and written only under the test instance's lock.
     */
    private final List<String> mHeard = new ArrayList<String>();
    /**
     * As the assertions read them, the first view shows a cue's first line and the second view its
     * second line, or nothing.
     */
    private final TextView mText1 = new TextView(mContext);
    private final TextView mText2 = new TextView(mContext);
    /**
     * Receives the UTF-8 bytes subtitleText writes; the call returns the byte count, or a negative
     * code when there is no text.
     */
    private final byte[] mBuffer = new byte[4096];
    private ISubtitleManager mManager;

    @Before
    public void setUp() {
        // TVSubtitleNative is there when the player core library loads through the SDK's context
        TencentVideo.setApplicationContext(mContext);
        mManager = SubtitleManagerFactory.createSubtitleManger();
        mManager.subtitleRegListener(new ISubtitleManager.ISubtitleListeners() {
            public void onLoadSucc() {
                heard("loaded");
            }

            public void onLoadErr() {
                heard("load error");
            }

            public void onError() {
                heard("error");
            }
        });
    }

    /**
     * Records the event and wakes any await blocked on the same monitor.
     */
    private synchronized void heard(String event) {
        mHeard.add(event);
        notifyAll();
    }

    private synchronized void await(String event) throws InterruptedException {
        // Gives the load up to 10 s of real time; wait(50) releases the lock so heard can add
        // events from the callback's thread meanwhile.
        long end = System.currentTimeMillis() + 10000;
        while (!mHeard.contains(event)) {
            assertTrue("no " + event + " in " + mHeard, System.currentTimeMillis() < end);
            wait(50);
        }
    }

    /** The text at time (ms) as the controller returns it and as its views show it. */
    private String text(long time) {
        int ret = mManager.subtitleText(time, mBuffer);
        // Idling the main looper lets the controller's posted view updates reach mText1 and mText2
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A non-negative return is decoded as that many UTF-8 bytes, and a negative one is shown
        // as its number. So text(3000) reads as EV_FALSE followed by two empty views.
        return (ret >= 0 ? new String(mBuffer, 0, ret, StandardCharsets.UTF_8) : String.valueOf(ret))
                + " | " + mText1.getText() + " | " + mText2.getText();
    }

    @Test
    public void textAtATimeAfterASeekAndClosed() throws Exception {
        File srt = mFolder.newFile("tv.srt");
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:02,000\n你好\nHello\n\n"
                + "2\n00:00:05,000 --> 00:00:06,500\nGoodbye\n").getBytes(StandardCharsets.UTF_8));
        // subtitleOpen returns 0 at once; the file is loaded later and success comes through
        // onLoadSucc.
        assertEquals(0, mManager.subtitleOpen(mContext, new FrameLayout(mContext), mText1, mText2, srt.getPath()));
        await("loaded");

        assertEquals("你好\nHello | 你好 | Hello", text(1500));
        // 3000 ms lies between the first cue (1000 to 2000) and the second (5000 to 6500), so
        // there is no text and both views are cleared.
        assertEquals(TVSubtitleNative.EV_FALSE + " |  | ", text(3000));
        assertEquals("Goodbye | Goodbye | ", text(6000));
        // Back before the second cue, the text comes again after a seek there
        assertEquals(0, mManager.subtitleSeekTo(1200));
        assertEquals("你好\nHello | 你好 | Hello", text(1200));

        // After resizing to 960x540, the first view's text size is 16 sp, that is, 16 times
        // scaledDensity in pixels.
        mManager.subtitleViewUpdate(960, 540);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16 * mContext.getResources().getDisplayMetrics().scaledDensity, mText1.getTextSize(), 0.01f);

        // Closed, the views are cleared and the text asked for is an error
        mManager.subtitleClose();
        assertEquals(TVSubtitleNative.EV_INVAILD_ARG + " |  | ", text(1500));
        // Closing adds one onError call after the load, and nothing else was heard.
        assertEquals("[loaded, error]", mHeard.toString());
    }

    @Test
    public void aMissingFileIsALoadError() throws Exception {
        assertEquals(0, mManager.subtitleOpen(mContext, new FrameLayout(mContext), mText1, mText2,
                new File(mFolder.getRoot(), "missing.srt").getPath()));
        await("load error");
        // After a failed load the request gives EV_FALSE, not the EV_INVAILD_ARG a closed manager
        // gives.
        assertEquals(TVSubtitleNative.EV_FALSE + " |  | ", text(1500));
        assertEquals("[load error]", mHeard.toString());
    }
}
