/*
 * Stand-in for the self-developed player engine, the JNI class of the player-core library
 * (libPlayerCore.so), in Java. It plays plain uncompressed media it really reads: YUV4MPEG2 video
 * (.y4m, 8-bit 4:2:0) and 16-bit PCM WAVE audio (.wav), from a file path, an http URL, a CLIPMP4
 * list of http y4m clips (read one after another as one input), or the host's decrypt IO
 * (IPlayerNativeCallBack.decryptIO*). Sizes, durations, frames and samples come
 * from the input. Like the engine it stands in for, it is there only when the player-core library
 * loads (PlayerStrategy.isSelfPlayerAvailable). Calls the media can't answer (tracks, subtitles,
 * image capture, metadata, clips) throw UnsupportedOperationException, which PlayerNativeWrapper
 * turns into its failure values.
 *
 * A player id lives from InitPlayer: setDataSource, prepareAsync (prepared event 0 with the width
 * and height, or open failure 53 / stream error 56; a URL that can't be opened is left for the
 * next backup URL, with switch-URL event 11 and the backup's index), start, pause, resume, seekTo
 * (seek completed 2), stop (which closes the input); frames go to the callback as Y, U, V planes
 * or, in external output mode (parameter 32 = 3), as one I420 buffer; audio as PCM; buffering
 * 6 / 7 while an http input is behind the playhead; completed 1 at the end of the data, or a loop
 * back when looping (parameter 17). A stream of unknown length (a live one) has duration 0.
 * unInitPlayer detaches the callback and stops playback; a decoder that takes the player over
 * with updateCallBack can start it again. Timestamps are in microseconds.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerNative {

    private static final String FILE_NAME = "PlayerNative.java";
    private static final String TAG = "MediaPlayerMgr";

    private static final int EV_PREPARED = 0;
    private static final int EV_COMPLETED = 1;
    private static final int EV_SEEK_COMPLETED = 2;
    private static final int EV_START_BUFFERING = 6;
    private static final int EV_END_OF_BUFFERING = 7;
    private static final int EV_SWITCH_URL = 11;
    private static final int EV_NET_ERROR = 52;
    private static final int EV_OPEN_FAILED = 53;
    private static final int EV_STREAM_ERR = 56;

    private static final int PARAM_VIDEO_CODEC = 9;
    private static final int PARAM_AUDIO_CODEC = 10;
    private static final int PARAM_AUDIO_CHANNELS = 11;
    private static final int PARAM_LOOPBACK = 17;
    private static final int PARAM_VIDEO_CODEC_ID = 24;
    private static final int PARAM_AUDIO_CODEC_ID = 25;
    private static final int PARAM_VIDEO_OUTPUT = 32;
    private static final int PARAM_HTTP_HEADER = 33;
    private static final int PARAM_ROTATION = 39;
    private static final int PARAM_RATIO_WIDTH = 48;
    private static final int PARAM_RATIO_HEIGHT = 49;
    private static final int LONG_CHANNEL_LAYOUT = 4;
    private static final int LONG_OPEN_FILE_TIME = 65;

    private static final int VIDEO_OUTPUT_EXTERNAL = 3;
    /** Codec id of uncompressed video and of PCM audio: none of the compressed codecs. */
    private static final int CODEC_ID_RAW = 0;
    private static final int FRAMES_PER_SECOND_OF_AUDIO = 50;

    public static boolean isRegisterError = false;

    private static PlayerNative sInstance = null;

    private final Map<Integer, Player> mPlayers = new HashMap<Integer, Player>();
    private int mNextPlayerID = 1;

    public static synchronized PlayerNative GetPlayerInstance(Context context) {
        isRegisterError = !PlayerStrategy.isSelfPlayerAvailable(context);
        if (isRegisterError) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new PlayerNative();
        }
        return sInstance;
    }

    // ---- the player ids ----

    public int InitPlayer(IPlayerNativeCallBack callBack, int playerType) {
        synchronized (mPlayers) {
            // players left by earlier sessions are dropped when a new one begins
            for (Iterator<Player> it = mPlayers.values().iterator(); it.hasNext(); ) {
                Player old = it.next();
                if (old.mCallBack == null) {
                    old.close();
                    it.remove();
                }
            }
            Player player = new Player(mNextPlayerID++, callBack);
            mPlayers.put(player.mID, player);
            return player.mID;
        }
    }

    public void updateCallBack(int playerID, IPlayerNativeCallBack callBack) {
        player(playerID).mCallBack = callBack;
    }

    public void unInitPlayer(int playerID) {
        Player player = find(playerID);
        if (player != null) {
            player.mCallBack = null;
            player.stopPlayback();
        }
    }

    public int release(int playerID) {
        Player player;
        synchronized (mPlayers) {
            player = mPlayers.remove(playerID);
        }
        if (player == null) {
            return -1;
        }
        player.mCallBack = null;
        player.close();
        return 0;
    }

    // ---- source and life cycle ----

    public int setDataSource(int playerID, String url, String[] bakUrls, boolean isUseExternalIO) {
        Player player = player(playerID);
        player.mUrl = url;
        player.mBakUrls = bakUrls;
        player.mIsExternalIO = isUseExternalIO;
        return url == null ? -1 : 0;
    }

    public int setStartAndEndPosition(int playerID, long startMs, long skipEndMs) {
        Player player = player(playerID);
        player.mStartMs = Math.max(startMs, 0);
        player.mPositionMs = player.mStartMs;
        player.mSkipEndMs = Math.max(skipEndMs, 0);
        return 0;
    }

    public int prepareAsync(final int playerID) {
        final Player player = player(playerID);
        if (player.mUrl == null) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                player.prepare();
            }
        }, "TVK_PlayerNative_prepare_" + playerID).start();
        return 0;
    }

    public int start(int playerID) {
        return player(playerID).startPlayback() ? 0 : -1;
    }

    public int pause(int playerID) {
        Player player = player(playerID);
        synchronized (player) {
            player.mIsPaused = true;
            player.notifyAll();
        }
        return 0;
    }

    public int resume(int playerID) {
        Player player = player(playerID);
        synchronized (player) {
            player.mIsPaused = false;
            player.notifyAll();
        }
        return 0;
    }

    public int stop(int playerID) {
        player(playerID).close();
        return 0;
    }

    /** Mode 4 seeks to a percentage of the duration, every other mode to milliseconds. */
    public int seekTo(int playerID, int value, int mode) {
        Player player = player(playerID);
        synchronized (player) {
            if (player.mMedia == null) {
                return -1;
            }
            long duration = player.mMedia.durationMs();
            long target = mode == 4 ? duration * value / 100 : value;
            player.mSeekTargetMs = Math.max(0, duration > 0 ? Math.min(target, duration) : target);
            player.mPositionMs = player.mSeekTargetMs;
            if (player.mPlayThread == null) {
                player.mNextUnit = player.mMedia.unitAt(player.mSeekTargetMs);
                player.mSeekTargetMs = -1;
            }
            player.notifyAll();
        }
        return 0;
    }

    /** A clip list plays as one input: there is no next clip to skip to. */
    public int seekToNextClip(int playerID) {
        player(playerID);
        return -1;
    }

    public int switchDefDataSource(int playerID, String url, String[] bakUrls) {
        throw new UnsupportedOperationException("switchDefDataSource");
    }

    // ---- parameters ----

    public int setExtraParameters(int playerID, int key, int value1, long value2, long value3) {
        Player player = player(playerID);
        synchronized (player) {
            player.mParams.put(key, new long[]{value1, value2, value3});
        }
        return 0;
    }

    /** Parameter 33 adds an http header (name, value) to the requests for the input. */
    public int setExtraStringParam(int playerID, int key, String value1, String value2, String value3, String value4) {
        Player player = player(playerID);
        if (key != PARAM_HTTP_HEADER || value1 == null) {
            return -1;
        }
        player.mHeaders.put(value1, value2 == null ? "" : value2);
        return 0;
    }

    public int getIntParam(int playerID, int key) {
        Media media = player(playerID).mMedia;
        if (media == null) {
            return -1;
        }
        switch (key) {
            case PARAM_VIDEO_CODEC:
            case PARAM_VIDEO_CODEC_ID:
                return media.mIsVideo ? CODEC_ID_RAW : -1;
            case PARAM_AUDIO_CODEC:
            case PARAM_AUDIO_CODEC_ID:
                return media.mIsVideo ? -1 : CODEC_ID_RAW;
            case PARAM_AUDIO_CHANNELS:
                return media.mChannels;
            case PARAM_ROTATION:
                return 0;
            case PARAM_RATIO_WIDTH:
                return media.mAspectWidth;
            case PARAM_RATIO_HEIGHT:
                return media.mAspectHeight;
            default:
                return -1;
        }
    }

    /** 4: the audio channel layout as a channel mask; 65: how long opening the input took, in ms. */
    public long getLongParam(int playerID, int key) {
        Player player = player(playerID);
        Media media = player.mMedia;
        if (key == LONG_OPEN_FILE_TIME) {
            return player.mOpenTimeMs;
        } else if (key == LONG_CHANNEL_LAYOUT && media != null && !media.mIsVideo) {
            return media.channelLayout();
        }
        return -1;
    }

    public int setAudioOutputMute(int playerID, boolean isMute) {
        player(playerID).mIsMute = isMute;
        return 0;
    }

    public int setAudioVolumeGain(int playerID, float gain) {
        player(playerID).mGain = gain;
        return 0;
    }

    public int setPlaySpeedRatio(int playerID, float ratio) {
        if (ratio <= 0) {
            return -1;
        }
        player(playerID).mSpeed = ratio;
        return 0;
    }

    public boolean setVideoSurface(int playerID, Surface surface) {
        throw new UnsupportedOperationException("setVideoSurface: frames go to the callback");
    }

    public void setHeadPhonePlug(boolean isInsert) {
        throw new UnsupportedOperationException("setHeadPhonePlug");
    }

    // ---- state ----

    public long getDuration(int playerID) {
        Media media = player(playerID).mMedia;
        return media == null ? 0 : media.durationMs();
    }

    public long getCurrentPosition(int playerID) {
        return player(playerID).mPositionMs;
    }

    /** How far the input is read ahead of the position, in ms. */
    public long getPlayerBufferLen(int playerID) {
        Player player = player(playerID);
        Media media = player.mMedia;
        if (media == null) {
            return 0;
        }
        long readyMs = media.readyUnits() * media.mUnitDurationUs / 1000;
        return Math.max(0, readyMs - player.mPositionMs);
    }

    public int getPlayingSliceNO(int playerID) {
        player(playerID);
        return 0;
    }

    public int getLastErrNO(int playerID) {
        return player(playerID).mLastError;
    }

    public int getAudioSampleRate(int playerID) {
        Media media = player(playerID).mMedia;
        return media == null || media.mIsVideo ? 0 : media.mSampleRate;
    }

    public int onAudioFrameOutput(int playerID, long pts, long reserved) {
        throw new UnsupportedOperationException("onAudioFrameOutput: the audio is PCM, nothing for a Java decoder");
    }

    public int onVideoFrameOutputV2(int playerID, long videoInfo, long data) {
        throw new UnsupportedOperationException("onVideoFrameOutputV2: no hardware decoding of raw video");
    }

    public long onVideoFrameOutputV3(int playerID, long videoFrame, long record) {
        throw new UnsupportedOperationException("onVideoFrameOutputV3: no hardware decoding of raw video");
    }

    public static String getPlayerCoreVersion(int type) {
        throw new UnsupportedOperationException("getPlayerCoreVersion");
    }

    // ---- what the inputs don't have ----

    public int applyPlayerID(int playerType) {
        throw new UnsupportedOperationException("applyPlayerID");
    }

    public String getHlsTagInfo(int playerID, String tag) {
        throw new UnsupportedOperationException("getHlsTagInfo: not an HLS input");
    }

    public byte[] getUserData(int playerID, int type) {
        throw new UnsupportedOperationException("getUserData: uncompressed media has no codec data");
    }

    public byte[] getStreamDumpInfo(int playerID) {
        throw new UnsupportedOperationException("getStreamDumpInfo");
    }

    public String[] getAudioTrackList(int playerID) {
        throw new UnsupportedOperationException("getAudioTrackList");
    }

    public boolean setCurrentAudioTrack(int playerID, int index) {
        throw new UnsupportedOperationException("setCurrentAudioTrack");
    }

    public String[] getSubtitleList(int playerID) {
        throw new UnsupportedOperationException("getSubtitleList");
    }

    public boolean setCurrentSubtitle(int playerID, int index) {
        throw new UnsupportedOperationException("setCurrentSubtitle");
    }

    public boolean setExternalSubtitlePath(int playerID, String path, String encodeType, int subtitleID) {
        throw new UnsupportedOperationException("setExternalSubtitlePath");
    }

    public String[] getProgramList(int playerID) {
        throw new UnsupportedOperationException("getProgramList");
    }

    public int setCurrentProgramInfo(int playerID, int info) {
        throw new UnsupportedOperationException("setCurrentProgramInfo");
    }

    public int InitImageCapture(IPlayerImageCapture.CaptureMediaImageListener listener, String path, int avFormat) {
        throw new UnsupportedOperationException("InitImageCapture");
    }

    public int applyCaptureImageID(String dataSource, int avFormat) {
        throw new UnsupportedOperationException("applyCaptureImageID");
    }

    public int captureImage(int imageID, long time, int width, int height, String savePath, int searchRange) {
        throw new UnsupportedOperationException("captureImage");
    }

    public int stopCaptureImage(int imageID) {
        throw new UnsupportedOperationException("stopCaptureImage");
    }

    public int stopCaptureImageByID(int imageID) {
        throw new UnsupportedOperationException("stopCaptureImageByID");
    }

    public long openFFmpegMetadataRetriever(String url) {
        throw new UnsupportedOperationException("openFFmpegMetadataRetriever");
    }

    public String extractFFmpegMetadata(long retriever, int key) {
        throw new UnsupportedOperationException("extractFFmpegMetadata");
    }

    public void closeFFmpegMetadataRetriever(long retriever) {
        throw new UnsupportedOperationException("closeFFmpegMetadataRetriever");
    }

    private Player find(int playerID) {
        synchronized (mPlayers) {
            return mPlayers.get(playerID);
        }
    }

    private Player player(int playerID) {
        Player player = find(playerID);
        if (player == null) {
            throw new IllegalArgumentException("no player " + playerID);
        }
        return player;
    }

    // ---- one player ----

    private static class Player {
        final int mID;
        volatile IPlayerNativeCallBack mCallBack;
        final Map<Integer, long[]> mParams = new HashMap<Integer, long[]>();
        final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
        volatile String mUrl = null;
        volatile String[] mBakUrls = null;
        volatile boolean mIsExternalIO = false;
        volatile long mStartMs = 0;
        volatile long mSkipEndMs = 0;
        volatile Media mMedia = null;
        volatile long mPositionMs = 0;
        volatile long mOpenTimeMs = 0;
        volatile int mLastError = 0;
        volatile boolean mIsMute = false;
        volatile float mGain = 1f;
        volatile float mSpeed = 1f;
        // guarded by this
        boolean mIsPaused = false;
        long mSeekTargetMs = -1;
        int mNextUnit = -1;
        volatile Thread mPlayThread = null;

        Player(int id, IPlayerNativeCallBack callBack) {
            mID = id;
            mCallBack = callBack;
        }

        long param(int key, int index, long defaultValue) {
            synchronized (this) {
                long[] values = mParams.get(key);
                return values == null ? defaultValue : values[index];
            }
        }

        void event(int id, long param1, long param2) {
            IPlayerNativeCallBack callBack = mCallBack;
            if (callBack != null) {
                callBack.onEvent(id, null, param1, param2);
            }
        }

        void fail(int event, String why) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "player " + mID + ": " + why);
            mLastError = event;
            event(event, mPositionMs, 0);
        }

        void prepare() {
            long begin = System.currentTimeMillis();
            Input input = null;
            for (int next = 0; input == null; next++) {
                try {
                    input = Input.open(this);
                } catch (IOException e) {
                    String[] bakUrls = mBakUrls;
                    if (bakUrls == null || next >= bakUrls.length) {
                        fail(EV_OPEN_FAILED, "open " + mUrl + ": " + e);
                        return;
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "player " + mID + ": open " + mUrl + ": " + e + ", to backup " + next);
                    mUrl = bakUrls[next];
                    event(EV_SWITCH_URL, next, 0);
                }
            }
            mOpenTimeMs = System.currentTimeMillis() - begin;
            try {
                Media media = Media.parse(input);
                synchronized (this) {
                    mMedia = media;
                    if (mNextUnit < 0) {
                        mNextUnit = media.unitAt(mStartMs);
                    }
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "player " + mID + " prepared: " + media);
                event(EV_PREPARED, media.mWidth, media.mHeight);
            } catch (IOException e) {
                input.close();
                fail(input.failed() ? EV_NET_ERROR : EV_STREAM_ERR, "read " + mUrl + ": " + e);
            }
        }

        synchronized boolean startPlayback() {
            if (mMedia == null) {
                return false;
            }
            mIsPaused = false;
            if (mPlayThread == null) {
                mPlayThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }, "TVK_PlayerNative_play_" + mID);
                mPlayThread.start();
            }
            notifyAll();
            return true;
        }

        synchronized void stopPlayback() {
            mPlayThread = null;
            notifyAll();
        }

        void close() {
            stopPlayback();
            Media media = mMedia;
            if (media != null) {
                media.mInput.close();
            }
        }

        /** Delivers the units in time (scaled by the speed), waiting for the input when it is behind. */
        private void play() {
            Thread self = Thread.currentThread();
            Media media = mMedia;
            long anchorTime = 0;
            int anchorUnit = -1;
            int unit;
            while (true) {
                long seekedTo = -1;
                synchronized (this) {
                    while (mPlayThread == self && mIsPaused && mSeekTargetMs < 0) {
                        waitQuietly(0);
                        anchorUnit = -1;
                    }
                    if (mPlayThread != self) {
                        return;
                    }
                    if (mSeekTargetMs >= 0) {
                        mNextUnit = media.unitAt(mSeekTargetMs);
                        seekedTo = mSeekTargetMs;
                        mSeekTargetMs = -1;
                        anchorUnit = -1;
                    }
                    unit = mNextUnit;
                }
                if (seekedTo >= 0) {
                    event(EV_SEEK_COMPLETED, seekedTo, 0);
                    continue;
                }
                if (!media.isReady(unit) && !media.mInput.isComplete()) {
                    event(EV_START_BUFFERING, mPositionMs, 0);
                    while (mPlayThread == self && !media.isReady(unit) && !media.mInput.isComplete()) {
                        media.mInput.waitMore(self, this);
                    }
                    if (mPlayThread == self) {
                        event(EV_END_OF_BUFFERING, mPositionMs, 0);
                    }
                    anchorUnit = -1;
                    continue;
                }
                long endUnit = media.endUnit(mSkipEndMs);
                long loopEndMs = param(PARAM_LOOPBACK, 0, 0) == 1 ? param(PARAM_LOOPBACK, 2, 0) : 0;
                if (loopEndMs > 0) {
                    endUnit = endUnit >= 0 ? Math.min(endUnit, media.unitAt(loopEndMs)) : media.unitAt(loopEndMs);
                }
                if (!media.isReady(unit) || (endUnit >= 0 && unit >= endUnit)) {
                    if (!media.isReady(unit) && media.mInput.failed()) {
                        fail(EV_NET_ERROR, "input failed");
                        return;
                    }
                    if (!loopBack(media)) {
                        synchronized (this) {
                            if (mPlayThread == self) {
                                mPlayThread = null;
                            }
                        }
                        event(EV_COMPLETED, mPositionMs, 0);
                        return;
                    }
                    anchorUnit = -1;
                    continue;
                }
                if (anchorUnit < 0) {
                    anchorUnit = unit;
                    anchorTime = System.nanoTime();
                }
                try {
                    deliver(media, unit);
                } catch (IOException e) {
                    fail(media.mInput.failed() ? EV_NET_ERROR : EV_STREAM_ERR, "read unit " + unit + ": " + e);
                    return;
                }
                synchronized (this) {
                    if (mNextUnit == unit) {
                        mNextUnit = unit + 1;
                    }
                    long due = anchorTime + (long) ((unit + 1 - anchorUnit) * media.mUnitDurationUs * 1000 / mSpeed);
                    long waitMs = (due - System.nanoTime()) / 1000000;
                    if (waitMs > 0 && mPlayThread == self && mSeekTargetMs < 0) {
                        waitQuietly(waitMs);
                    }
                }
            }
        }

        /** Parameter 17 = (1, start ms, end ms) plays the range again; an end of 0 is the end of the media. */
        private boolean loopBack(Media media) {
            if (param(PARAM_LOOPBACK, 0, 0) != 1) {
                return false;
            }
            synchronized (this) {
                mNextUnit = media.unitAt(param(PARAM_LOOPBACK, 1, 0));
            }
            return true;
        }

        private void deliver(Media media, int unit) throws IOException {
            byte[] data = media.readUnit(unit);
            long ptsUs = unit * media.mUnitDurationUs;
            IPlayerNativeCallBack callBack = mCallBack;
            if (callBack != null) {
                if (media.mIsVideo) {
                    if (param(PARAM_VIDEO_OUTPUT, 0, 0) == VIDEO_OUTPUT_EXTERNAL) {
                        callBack.onVideoData(data, media.mWidth, media.mHeight, 1, 0, ptsUs);
                    } else {
                        int ySize = media.mWidth * media.mHeight;
                        int cSize = (data.length - ySize) / 2;
                        byte[] y = new byte[ySize];
                        byte[] u = new byte[cSize];
                        byte[] v = new byte[cSize];
                        System.arraycopy(data, 0, y, 0, ySize);
                        System.arraycopy(data, ySize, u, 0, cSize);
                        System.arraycopy(data, ySize + cSize, v, 0, cSize);
                        callBack.onVideoData(y, u, v, media.mWidth, media.mHeight, media.mWidth, media.mHeight, 0, ptsUs);
                    }
                } else if (!mIsMute) {
                    applyGain(data);
                    callBack.onAudioData(data, data.length, media.mSampleRate, media.channelLayout());
                }
            }
            mPositionMs = ptsUs / 1000;
        }

        /** Scales 16-bit little-endian samples, clipping at full scale. */
        private void applyGain(byte[] pcm) {
            float gain = mGain;
            if (gain == 1f) {
                return;
            }
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * gain)));
                pcm[i] = (byte) sample;
                pcm[i + 1] = (byte) (sample >> 8);
            }
        }

        void waitQuietly(long ms) {
            try {
                wait(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- the input bytes ----

    /**
     * The bytes of the input: a file read in place, or a stream (http, decrypt IO) that a loader
     * thread reads into memory while the player goes on.
     */
    private static class Input {
        private final RandomAccessFile mFile;
        private byte[] mData = new byte[64 * 1024];
        private long mAvailable;
        private long mLength;
        private boolean mIsComplete;
        private IOException mError = null;
        private volatile boolean mIsClosed = false;

        private Input(RandomAccessFile file) throws IOException {
            mFile = file;
            mAvailable = mLength = file.length();
            mIsComplete = true;
        }

        private Input(final InputStream stream, long length, String name) {
            mFile = null;
            mLength = length;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load(stream);
                }
            }, "TVK_PlayerNative_load_" + name).start();
        }

        static Input open(final Player player) throws IOException {
            final String url = player.mUrl;
            if (player.mIsExternalIO) {
                final IPlayerNativeCallBack callBack = player.mCallBack;
                if (callBack == null || callBack.decryptIOOpen(url) < 0) {
                    throw new IOException("decrypt IO cannot open " + url);
                }
                return new Input(new InputStream() {
                    private long mPos = 0;

                    @Override
                    public int read() throws IOException {
                        byte[] one = new byte[1];
                        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        byte[] chunk = new byte[length];
                        long read = callBack.decryptIORead(url, chunk, length, mPos);
                        if (read <= 0) {
                            return -1;
                        }
                        System.arraycopy(chunk, 0, buffer, offset, (int) read);
                        mPos += read;
                        return (int) read;
                    }

                    @Override
                    public void close() {
                        callBack.decryptIOClose(url);
                    }
                }, -1, String.valueOf(player.mID));
            }
            if (url.startsWith("<?xml")) {
                return openClips(player);
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = connect(player, url);
                return new Input(connection.getInputStream(), connection.getContentLengthLong(), String.valueOf(player.mID));
            }
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            try {
                return new Input(new RandomAccessFile(path, "r"));
            } catch (FileNotFoundException e) {
                throw new IOException("no file " + path, e);
            }
        }

        private static HttpURLConnection connect(Player player, String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : player.mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("http " + code);
            }
            return connection;
        }

        /**
         * A CLIPMP4 list (the clips of one video, as the video-info CGI gives them to the self
         * player): its clips' URLs read in order as one input, each clip after the first without
         * its YUV4MPEG2 header line, as its frames go on from the clip before.
         */
        private static Input openClips(Player player) throws IOException {
            Matcher clip = Pattern.compile("<URL><!\\[CDATA\\[(.*?)\\]\\]></URL>").matcher(player.mUrl);
            List<InputStream> streams = new ArrayList<InputStream>();
            long length = 0;
            while (clip.find()) {
                HttpURLConnection connection = connect(player, clip.group(1));
                InputStream stream = connection.getInputStream();
                long clipLength = connection.getContentLengthLong();
                if (!streams.isEmpty()) {
                    int b;
                    do {
                        b = stream.read();
                        clipLength--;
                    } while (b >= 0 && b != '\n');
                }
                length = length < 0 || clipLength < 0 ? -1 : length + clipLength;
                streams.add(stream);
            }
            if (streams.isEmpty()) {
                throw new IOException("a clip list without clips");
            }
            return new Input(new SequenceInputStream(Collections.enumeration(streams)), length, String.valueOf(player.mID));
        }

        private void load(InputStream stream) {
            byte[] buffer = new byte[16 * 1024];
            try {
                int n;
                while (!mIsClosed && (n = stream.read(buffer)) > 0) {
                    synchronized (this) {
                        if (mAvailable + n > mData.length) {
                            byte[] grown = new byte[(int) Math.max(mData.length * 2L, mAvailable + n)];
                            System.arraycopy(mData, 0, grown, 0, (int) mAvailable);
                            mData = grown;
                        }
                        System.arraycopy(buffer, 0, mData, (int) mAvailable, n);
                        mAvailable += n;
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                synchronized (this) {
                    mError = e;
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                synchronized (this) {
                    mIsComplete = true;
                    mLength = mAvailable;
                    notifyAll();
                }
            }
        }

        synchronized long available() {
            return mAvailable;
        }

        /** The whole length; -1 while a stream of unknown length is loading. */
        synchronized long length() {
            return mLength;
        }

        synchronized boolean isComplete() {
            return mIsComplete;
        }

        synchronized boolean failed() {
            return mError != null;
        }

        /** Waits until at least end bytes are there, or there will be no more; false in the second case. */
        synchronized boolean waitFor(long end) throws IOException {
            while (mAvailable < end && !mIsComplete) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
            if (mAvailable < end && mError != null) {
                throw mError;
            }
            return mAvailable >= end;
        }

        /** Waits for more bytes while the player still wants to play. */
        void waitMore(Thread playThread, Player player) {
            synchronized (this) {
                long had = mAvailable;
                while (mAvailable == had && !mIsComplete && !mIsClosed && player.mPlayThread == playThread) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        void read(long pos, byte[] dst, int offset, int length) throws IOException {
            if (!waitFor(pos + length)) {
                throw new IOException("input ends at " + available() + ", wanted " + (pos + length));
            }
            if (mFile != null) {
                synchronized (mFile) {
                    mFile.seek(pos);
                    mFile.readFully(dst, offset, length);
                }
            } else {
                synchronized (this) {
                    System.arraycopy(mData, (int) pos, dst, offset, length);
                }
            }
        }

        /** The bytes from pos up to and including the next '\n' (at most max), or null without one. */
        String readLine(long pos, int max) throws IOException {
            StringBuilder line = new StringBuilder();
            byte[] one = new byte[1];
            for (long p = pos; line.length() < max; p++) {
                if (!waitFor(p + 1)) {
                    return null;
                }
                read(p, one, 0, 1);
                line.append((char) (one[0] & 0xff));
                if (one[0] == '\n') {
                    return line.toString();
                }
            }
            return null;
        }

        void close() {
            mIsClosed = true;
            if (mFile != null) {
                try {
                    mFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- the media in the input ----

    /**
     * What the input holds, parsed from its header: a y4m video (width, height, frame rate, pixel
     * aspect; one unit is a frame) or a wav audio (rate, channels; one unit is 1/50 s of samples).
     */
    private static class Media {
        final Input mInput;
        boolean mIsVideo;
        int mWidth;
        int mHeight;
        int mAspectWidth;
        int mAspectHeight;
        int mSampleRate;
        int mChannels;
        long mUnitDurationUs;
        int mUnitBytes;
        long mDataStart;
        long mDataSize = -1;
        /** y4m: where each frame's pixels start, indexed as far as the input goes. */
        final List<Long> mFrames = new ArrayList<Long>();
        long mNextFrameHeader;
        int mFrameHeaderBytes;

        private Media(Input input) {
            mInput = input;
        }

        static Media parse(Input input) throws IOException {
            Media media = new Media(input);
            byte[] magic = new byte[4];
            input.read(0, magic, 0, 4);
            String start = new String(magic, StandardCharsets.US_ASCII);
            if ("YUV4".equals(start)) {
                media.parseY4m();
            } else if ("RIFF".equals(start)) {
                media.parseWav();
            } else {
                throw new IOException("neither YUV4MPEG2 nor RIFF WAVE");
            }
            return media;
        }

        private void parseY4m() throws IOException {
            String header = mInput.readLine(0, 1024);
            if (header == null || !header.startsWith("YUV4MPEG2 ")) {
                throw new IOException("bad YUV4MPEG2 header");
            }
            int fpsNum = 0;
            int fpsDen = 0;
            for (String token : header.trim().split(" ")) {
                if (token.isEmpty()) {
                    continue;
                }
                String value = token.substring(1);
                switch (token.charAt(0)) {
                    case 'W':
                        mWidth = Integer.parseInt(value);
                        break;
                    case 'H':
                        mHeight = Integer.parseInt(value);
                        break;
                    case 'F':
                        fpsNum = Integer.parseInt(value.split(":")[0]);
                        fpsDen = Integer.parseInt(value.split(":")[1]);
                        break;
                    case 'A':
                        mAspectWidth = Integer.parseInt(value.split(":")[0]);
                        mAspectHeight = Integer.parseInt(value.split(":")[1]);
                        break;
                    case 'C':
                        if (!value.startsWith("420")) {
                            throw new IOException("colour space " + value + " is not 4:2:0");
                        }
                        break;
                    default:
                        break;
                }
            }
            if (mWidth <= 0 || mHeight <= 0 || fpsNum <= 0 || fpsDen <= 0) {
                throw new IOException("YUV4MPEG2 header without size or frame rate: " + header.trim());
            }
            mIsVideo = true;
            mUnitDurationUs = 1000000L * fpsDen / fpsNum;
            mUnitBytes = mWidth * mHeight + 2 * ((mWidth + 1) / 2) * ((mHeight + 1) / 2);
            mDataStart = header.length();
            String frameHeader = mInput.readLine(mDataStart, 256);
            if (frameHeader == null || !frameHeader.startsWith("FRAME")) {
                throw new IOException("no frame after the YUV4MPEG2 header");
            }
            mFrameHeaderBytes = frameHeader.length();
            mNextFrameHeader = mDataStart;
            indexFrames();
        }

        private void parseWav() throws IOException {
            byte[] riff = new byte[12];
            mInput.read(0, riff, 0, 12);
            if (!"WAVE".equals(new String(riff, 8, 4, StandardCharsets.US_ASCII))) {
                throw new IOException("RIFF but not WAVE");
            }
            long pos = 12;
            int bits = 0;
            byte[] chunk = new byte[8];
            while (true) {
                mInput.read(pos, chunk, 0, 8);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = le(chunk, 4, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[16];
                    mInput.read(pos + 8, fmt, 0, 16);
                    int format = (int) le(fmt, 0, 2);
                    mChannels = (int) le(fmt, 2, 2);
                    mSampleRate = (int) le(fmt, 4, 4);
                    bits = (int) le(fmt, 14, 2);
                    if ((format != 1 && format != 0xFFFE) || bits != 16) {
                        throw new IOException("WAVE format " + format + " with " + bits + " bits is not 16-bit PCM");
                    }
                } else if ("data".equals(id)) {
                    if (mSampleRate <= 0 || mChannels <= 0) {
                        throw new IOException("WAVE data before its format");
                    }
                    mDataStart = pos + 8;
                    mDataSize = size;
                    break;
                }
                pos += 8 + size + (size & 1);
            }
            mIsVideo = false;
            int frameBytes = mChannels * bits / 8;
            mUnitBytes = Math.max(1, mSampleRate / FRAMES_PER_SECOND_OF_AUDIO) * frameBytes;
            mUnitDurationUs = 1000000L * (mUnitBytes / frameBytes) / mSampleRate;
        }

        private static long le(byte[] data, int offset, int length) {
            long value = 0;
            for (int i = length - 1; i >= 0; i--) {
                value = (value << 8) | (data[offset + i] & 0xff);
            }
            return value;
        }

        /** Indexes the y4m frames whose bytes are all in the input now. */
        private synchronized void indexFrames() throws IOException {
            while (true) {
                long available = mInput.available();
                if (mNextFrameHeader + 6 > available) {
                    return;
                }
                int lineEnd = -1;
                byte[] probe = new byte[(int) Math.min(256, available - mNextFrameHeader)];
                mInput.read(mNextFrameHeader, probe, 0, probe.length);
                for (int i = 0; i < probe.length; i++) {
                    if (probe[i] == '\n') {
                        lineEnd = i;
                        break;
                    }
                }
                if (lineEnd < 0 || !new String(probe, 0, 5, StandardCharsets.US_ASCII).equals("FRAME")) {
                    if (lineEnd < 0 && probe.length < 256) {
                        return;
                    }
                    throw new IOException("no FRAME header at " + mNextFrameHeader);
                }
                long pixels = mNextFrameHeader + lineEnd + 1;
                if (pixels + mUnitBytes > available) {
                    return;
                }
                mFrames.add(pixels);
                mNextFrameHeader = pixels + mUnitBytes;
            }
        }

        /** How many units are known to be in the input, or estimated from its length; 0 while unknown. */
        synchronized long totalUnits() {
            if (!mIsVideo) {
                return (mDataSize + mUnitBytes - 1) / mUnitBytes;
            }
            if (mInput.isComplete()) {
                try {
                    indexFrames();
                } catch (IOException e) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "index frames: " + e);
                }
                return mFrames.size();
            }
            long length = mInput.length();
            return length < 0 ? 0 : (length - mDataStart) / (mFrameHeaderBytes + mUnitBytes);
        }

        long durationMs() {
            return totalUnits() * mUnitDurationUs / 1000;
        }

        /** The channels as a channel mask: 4 mono, 3 stereo, otherwise the lowest channels. */
        long channelLayout() {
            return mChannels == 1 ? 4L : mChannels == 2 ? 3L : (1L << mChannels) - 1;
        }

        int unitAt(long ms) {
            return (int) (ms * 1000 / mUnitDurationUs);
        }

        /** The unit playing stops before, for a skipped end; -1 while the total is unknown. */
        long endUnit(long skipEndMs) {
            long total = totalUnits();
            if (total <= 0) {
                return -1;
            }
            return skipEndMs > 0 ? Math.max(0, total - skipEndMs * 1000 / mUnitDurationUs) : total;
        }

        synchronized long readyUnits() {
            if (!mIsVideo) {
                return Math.max(0, Math.min(mInput.available() - mDataStart, mDataSize)) / mUnitBytes;
            }
            try {
                indexFrames();
            } catch (IOException e) {
                return mFrames.size();
            }
            return mFrames.size();
        }

        boolean isReady(int unit) {
            if (!mIsVideo) {
                long end = Math.min(mDataStart + (long) (unit + 1) * mUnitBytes, mDataStart + mDataSize);
                return unit * (long) mUnitBytes < mDataSize && mInput.available() >= end;
            }
            return unit < readyUnits();
        }

        byte[] readUnit(int unit) throws IOException {
            if (mIsVideo) {
                long pixels;
                synchronized (this) {
                    pixels = mFrames.get(unit);
                }
                byte[] frame = new byte[mUnitBytes];
                mInput.read(pixels, frame, 0, mUnitBytes);
                return frame;
            }
            long offset = (long) unit * mUnitBytes;
            byte[] pcm = new byte[(int) Math.min(mUnitBytes, mDataSize - offset)];
            mInput.read(mDataStart + offset, pcm, 0, pcm.length);
            return pcm;
        }

        @Override
        public String toString() {
            return mIsVideo ? "y4m " + mWidth + "x" + mHeight + ", " + durationMs() + " ms"
                    : "wav " + mSampleRate + " Hz x" + mChannels + ", " + durationMs() + " ms";
        }
    }
}
