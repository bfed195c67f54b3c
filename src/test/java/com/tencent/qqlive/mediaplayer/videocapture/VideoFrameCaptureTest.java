/*
 * Runs the frame capture API against media served once PlatformServer is started. Each frame the
 * frame-out listener gets is kept as a string, and each completion or error is queued as an end. A
 * test starts a capture by URL or by vid and waits on end() for the first outcome. It then checks
 * the kept frames against sizes, first luma bytes and timestamps worked out from the media's
 * formula.
 */
package com.tencent.qqlive.mediaplayer.videocapture;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IVideoFrameCapture;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameCaptureTest {

    private static final String MEDIA_URL = "http://vhot.video.example/vod/k0010abcd02.sd.y4m";

    private Context mContext;
    private TVK_IVideoFrameCapture mCapture;
    /** Each frame as "WxH bytes first-luma ms"; frames of the stand-in's media have luma ((x+y-2f)&31)*8. */
    private final List<String> mFrames = new ArrayList<String>();
    /** "complete" or "error code name", in order. */
    private final LinkedBlockingQueue<String> mEnds = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(mContext, "10001", "guid-capture");
        mCapture = TVK_SDKMgr.createVideoFrameCapture();
        // Completion and error listeners are added once per test, and both feed mEnds, so outcomes
        // are read back in the order they happened.
        mCapture.addOnCaptureCompletionListener(capture -> mEnds.add("complete"));
        mCapture.addOnCaptureErrorListener((capture, type, name) -> mEnds.add("error " + type + " " + name));
    }

    private void recordFrames() {
        mCapture.addOnCaptureFrameOutListener((buffer, width, height, rotation, volume, timestamp) -> {
            synchronized (mFrames) {
                // buffer[0] & 0xff reads the first luma byte as 0..255 rather than as a signed
                // byte.
                mFrames.add(width + "x" + height + " " + buffer.length + " " + (buffer[0] & 0xff) + " " + timestamp);
            }
        });
    }

    private String end() throws InterruptedException {
        // Waits up to 15 s. Returning "nothing" on a timeout makes the assertion fail with a
        // readable value instead of a null.
        String end = mEnds.poll(15, TimeUnit.SECONDS);
        return end == null ? "nothing" : end;
    }

    /** 3 s at 10 fps: frame i at i * 100 ms. */
    private void assertFrames(int width, int height) {
        synchronized (mFrames) {
            assertEquals(30, mFrames.size());
            for (int i = 0; i < 30; i++) {
                // The expected size is width*height*3/2 for 4:2:0 frames, e.g. 64x48 gives 4608
                // bytes. The first luma is the formula at x=y=0, so frame 1 gives ((-2)&31)*8 =
                // 240, and frame 16 wraps back to 0.
                assertEquals(width + "x" + height + " " + width * height * 3 / 2 + " " + ((-2 * i) & 31) * 8 + " " + i * 100,
                        mFrames.get(i));
            }
        }
    }

    @Test
    public void capturesTheFramesOfAMediaUrl() throws Exception {
        recordFrames();
        mCapture.captureVideoByUrl(mContext, MEDIA_URL, 0);
        assertEquals("complete", end());
        assertFrames(64, 48);
    }

    @Test
    public void capturesAVidThroughTheVideoInfoCgi() throws Exception {
        recordFrames();
        mCapture.captureVideoByVid(mContext, null, new TVK_PlayerVideoInfo(2, "k0010abcd02", ""), "hd", 0);
        assertEquals("complete", end());
        // The vid is asked for in hd, and its frames come out at 128x96, twice the 64x48 of the sd
        // URL.
        assertFrames(128, 96);
    }

    @Test
    public void failuresEndInOnErrorWithTheCaptureCode() throws Exception {
        // This request is made before any frame listener is added, and it ends in a parameter
        // error.
        mCapture.captureVideoByUrl(mContext, MEDIA_URL, 0);
        assertEquals("error 2 CAPTURE_PARAM_ERROR", end());

        recordFrames();
        // The frame listener is now added, and the unknown vid ends in a CGI error instead.
        mCapture.captureVideoByVid(mContext, null, new TVK_PlayerVideoInfo(2, "x9999nosuch", ""), "hd", 0);
        assertEquals("error 4 CAPTURE_CGI_ERROR", end());

        // A player error resets the capture, so it takes the next request; a parameter error
        // leaves that one running.
        mCapture.captureVideoByUrl(mContext, "http://vhot.video.example/vod/x9999nosuch.sd.y4m", 0);
        assertEquals("error 5 CAPTURE_PLAYER_ERROR", end());
        // Starting 2500 ms into the 3 s media leaves the frames at 2500, 2600, 2700, 2800 and 2900
        // ms, the 5 counted below. The empty URL's parameter error arrives first, while this
        // capture is still running.
        mCapture.captureVideoByUrl(mContext, MEDIA_URL, 2500);
        mCapture.captureVideoByUrl(mContext, "", 0);
        assertEquals("error 2 CAPTURE_PARAM_ERROR", end());
        assertEquals("complete", end());
        assertEquals(5, mFrames.size());
    }
}
