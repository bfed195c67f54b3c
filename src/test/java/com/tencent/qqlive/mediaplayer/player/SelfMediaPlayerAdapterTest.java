/*
 * Plays files written to a temporary folder through the self-developed player from
 * PlayerBaseFactory: a synthetic YUV4MPEG2 clip and a silent WAV. Events records callbacks and
 * lets a test block until an event code arrives. RecordingView stands in for the display and
 * records, as strings, what the player asks of it. Each test opens a path and waits for event 2
 * before calling start, since startIsRejectedUntilPrepared shows start throws before then. It then
 * waits for event 0 and compares drawn frames, frames handed to the callback, durations or decoder
 * modes.
 */
package com.tencent.qqlive.mediaplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SelfMediaPlayerAdapterTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** Keeps each event as {what, arg1, arg2} and each external frame as "size bytes first-luma pts". */
    private static class Events implements IPlayerBase.IPlayerBaseCallBack {
        /**
         * Kept in arrival order, so await returns the earliest event with a given code.
         */
        final List<int[]> mEvents = new ArrayList<int[]>();
        final List<String> mFrames = new ArrayList<String>();

        public synchronized void onEvent(int what, int arg1, int arg2, Object obj) {
            mEvents.add(new int[]{what, arg1, arg2});
            // Wakes an await blocked in wait(50) on the same monitor, so it rescans without
            // waiting out the interval.
            notifyAll();
        }

        public synchronized void onVideoFrameOut(byte[] data, int width, int height, int rotation, long pts) {
            // The first byte is the luma of the first pixel, which writeY4m sets to the frame
            // index.
            mFrames.add(width + "x" + height + " " + data.length + " " + data[0] + " " + pts);
        }

        /**
         * Rescans the whole list each round and waits at most 50 ms between rounds. wait releases
         * the monitor so onEvent can add events meanwhile. After 10 s it fails, giving the number
         * of events seen.
         */
        synchronized int[] await(int what) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (int[] event : mEvents) {
                    if (event[0] == what) {
                        return event;
                    }
                }
                wait(50);
            }
            throw new AssertionError("no event " + what + " in " + mEvents.size() + " events");
        }

        /**
         * All three decrypt hooks return -1 here; startIsRejectedUntilPrepared overrides open and
         * read to gate the open and serve the file.
         */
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

    /** A 4:2:0 YUV4MPEG2 file whose frame i is filled with luma i. */
    private File writeY4m(int width, int height, int frames, int fps) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so a test can call this only
        // once.
        File file = mFolder.newFile("clip.y4m");
        FileOutputStream out = new FileOutputStream(file);
        // Stream header: width, height, a frame rate of fps/1, progressive, square pixels, 4:2:0
        // chroma.
        out.write(("YUV4MPEG2 W" + width + " H" + height + " F" + fps + ":1 Ip A1:1 C420jpeg\n").getBytes("US-ASCII"));
        for (int i = 0; i < frames; i++) {
            // A 4:2:0 frame is a full luma plane plus two quarter-size chroma planes: 64x48 gives
            // 3072 + 1536 = 4608 bytes, and 32x16 gives 768.
            byte[] frame = new byte[width * height * 3 / 2];
            // The index is cast to a byte, so frames from 128 on would hold negative values; these
            // tests write at most 5 frames.
            Arrays.fill(frame, 0, width * height, (byte) i);
            // Neutral chroma of 128, which as a signed Java byte reads as -128 in the expected
            // strings.
            Arrays.fill(frame, width * height, frame.length, (byte) 128);
            // Each frame's bytes are preceded by its FRAME marker line.
            out.write("FRAME\n".getBytes("US-ASCII"));
            out.write(frame);
        }
        out.close();
        return file;
    }

    /**
     * A view that keeps what the player asks of it; its surface is there from the start. (The SDK's
     * own view draws these frames with GL, which has no EGL to run on here.)
     */
    private static class RecordingView implements IVideoViewBase {
        /**
         * Calls in the order made; record is synchronized so calls from any thread append one at a
         * time.
         */
        final List<String> mCalls = new ArrayList<String>();

        synchronized void record(String call) {
            mCalls.add(call);
        }

        public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth, int dstHeight,
                              float degree, boolean isFull, int ratioWidth, int ratioHeight) {
            // Records the frame size and the first byte of each plane.
            record("frame " + width + "x" + height + " " + y[0] + " " + u[0] + " " + v[0]);
        }

        public void chooseDisplayView(int type) {
            record("display " + type);
        }

        public void setFixedSize(int videoWidth, int videoHeight) {
            record("size " + videoWidth + "x" + videoHeight);
        }

        /**
         * Always ready, and the callback methods below keep nothing, so the player never has to
         * wait for a surface event.
         */
        public boolean isSurfaceReady() {
            return true;
        }

        public void addViewCallBack(IVideoViewCallBack callBack) {
        }

        public void removeViewCallBack(IVideoViewCallBack callBack) {
        }

        public View getCurrentDisplayView() {
            return null;
        }

        public ViewGroup getMidLayout() {
            return null;
        }

        public Object getRenderObject() {
            return null;
        }

        public void setDegree(int degree) {
        }

        public void setRadio(int ratioWidth, int ratioHeight) {
        }

        public void setPostProcessorParameters(PostProcessorParameters parameters) {
        }

        public void setVRConfig(Map<String, String> config) {
        }

        /**
         * This overload records nothing, so frames drawn through it would not appear in mCalls.
         */
        public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height,
                              int dstWidth, int dstHeight, int degree, boolean isFull, int ratioWidth, int ratioHeight) {
        }
    }

    private IPlayerBase open(Events events, IVideoViewBase view, String url) throws Exception {
        IPlayerBase player = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(RuntimeEnvironment.getApplication(), events, view);
        // Opens the file path as the URL; tests then wait on Events for what follows.
        player.openPlayerByURL(url, null, 0, 0);
        return player;
    }

    @Test
    public void playsAY4mFileIntoTheView() throws Exception {
        Events events = new Events();
        RecordingView view = new RecordingView();
        IPlayerBase player = open(events, view, writeY4m(64, 48, 5, 25).getPath());
        // Size and duration are read only after event 2 has come.
        events.await(2);
        assertEquals(64, player.getVideoWidth());
        assertEquals(48, player.getVideoHeight());
        // Five frames at 25 fps last 5 × 40 = 200 ms.
        assertEquals(200, player.getDuration());

        player.start();
        events.await(0);
        // Display type and size are set once before the first frame. Then comes one draw per
        // frame, with luma 0 to 4 and chroma bytes of -128.
        assertEquals(Arrays.asList("display 3", "size 64x48", "frame 64x48 0 -128 -128", "frame 64x48 1 -128 -128",
                "frame 64x48 2 -128 -128", "frame 64x48 3 -128 -128", "frame 64x48 4 -128 -128"), view.mCalls);
    }

    @Test
    public void externalOutputHandsTheFramesToTheCallback() throws Exception {
        Events events = new Events();
        // No view here; with external output switched on before open, frames are expected at
        // onVideoFrameOut.
        IPlayerBase player = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(RuntimeEnvironment.getApplication(), events, null);
        player.setExternalOutput(true);
        player.openPlayerByURL(writeY4m(32, 16, 3, 25).getPath(), null, 0, 0);
        events.await(2);
        player.start();
        events.await(0);
        // Each frame is 32 × 16 × 3/2 = 768 bytes, with its index as the first luma. pts steps by
        // 40000, one 40 ms frame at 25 fps counted in microseconds.
        assertEquals(Arrays.asList("32x16 768 0 0", "32x16 768 1 40000", "32x16 768 2 80000"), events.mFrames);
    }

    @Test
    public void aMissingFileEndsInAnOpenError() throws Exception {
        Events events = new Events();
        // The path is never created, so opening it must end in event 2012.
        open(events, new RecordingView(), new File(mFolder.getRoot(), "none.y4m").getPath());
        events.await(2012);
    }

    @Test
    public void startIsRejectedUntilPrepared() throws Exception {
        final File clip = writeY4m(32, 16, 2, 25);
        final CountDownLatch open = new CountDownLatch(1);
        Events events = new Events() {
            @Override
            public long decryptIOOpen(String url) {
                try {
                    // Blocks the player's open until the test counts the latch down, holding it
                    // before it is prepared.
                    open.await();
                } catch (InterruptedException e) {
                    return -1;
                }
                return 0;
            }

            @Override
            public long decryptIORead(String name, byte[] buff, int bufSize, long pos) {
                try {
                    // Serves each read from the named file at pos and returns the bytes read, or
                    // -1 at end of file or on any error. The file is opened and closed on every
                    // call.
                    RandomAccessFile file = new RandomAccessFile(name, "r");
                    file.seek(pos);
                    int read = file.read(buff, 0, bufSize);
                    file.close();
                    return read;
                } catch (Exception e) {
                    return -1;
                }
            }
        };
        IPlayerBase player = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(RuntimeEnvironment.getApplication(), events, null);
        try {
            // Start right after creation, before any open, must throw.
            player.start();
            fail("started while idle");
        } catch (Exception expected) {
        }
        // The test relies on this five-argument open going through the overridden hooks, so it
        // stays blocked in decryptIOOpen until the latch opens.
        player.openPlayerByURL(clip.getPath(), null, 0, 0, true);
        try {
            player.start();
            fail("started while preparing");
        } catch (Exception expected) {
        }
        // Releases the blocked open so preparing can finish and event 2 can arrive.
        open.countDown();
        events.await(2);
        player.start();
        events.await(0);
    }

    @Test
    public void hardwareDecodingIsTriedFirstAndSoftwareTakesOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String clip = writeY4m(64, 48, 1, 25).getPath();
        Events events = new Events();
        IPlayerBase player = open(events, new RecordingView(), clip);
        events.await(2);
        player.start();
        // Event 24 is expected with arg1 1. The first decoder mode tried should be 4 and the last
        // 1, with one error added to PlayerStrategy's count for the context.
        assertEquals(1, events.await(24)[1]);
        assertEquals(4, player.getFirstTryDecoderMode());
        assertEquals(1, player.getLastTryDecoderMode());
        assertEquals(1, PlayerStrategy.getHATotalErrCount(context));

        Events forced = new Events();
        IPlayerBase software = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(context, forced, new RecordingView());
        // Forcing hardware acceleration off before open makes 1 the first mode tried and 6 the
        // strategy code. The open alone sets both; no start is needed.
        software.isForcedToShutdownHardwareAcceleration(true);
        software.openPlayerByURL(clip, null, 0, 0);
        assertEquals(1, software.getFirstTryDecoderMode());
        assertEquals(6, software.getStrategyReturnCode());
        software.stop();
    }

    /** Audio has no video codec, so only the software decoder is tried, and the samples set the duration. */
    @Test
    public void audioOnlyGoesStraightToSoftware() throws Exception {
        File wav = mFolder.newFile("tone.wav");
        int rate = 8000;
        // A fifth of a second of samples, 1600 at 8000 Hz, which the test expects to read as 200
        // ms.
        int samples = rate / 5;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte little-endian PCM WAV header. It holds the RIFF size of 36 + data, then a
        // 16-byte fmt chunk: format 1, mono, 8000 Hz, 16000 bytes per second, block align 2 and 16
        // bits. Last comes the data size of 3200 bytes.
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples * 2).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(samples * 2);
        FileOutputStream out = new FileOutputStream(wav);
        out.write(header.array());
        // All-zero samples, that is silence.
        out.write(new byte[samples * 2]);
        out.close();

        Events events = new Events();
        IPlayerBase player = open(events, new RecordingView(), wav.getPath());
        events.await(2);
        assertEquals(200, player.getDuration());
        player.start();
        events.await(0);
        // The same modes as the video clip, 4 then 1, but with no hardware error counted.
        assertEquals(4, player.getFirstTryDecoderMode());
        assertEquals(1, player.getLastTryDecoderMode());
        assertEquals(0, PlayerStrategy.getHATotalErrCount(RuntimeEnvironment.getApplication()));
    }
}
