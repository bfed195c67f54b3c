/*
 * Decodes video packets from a native player with an Android MediaCodec, either rendering frames
 * straight to a Surface or, in OpenGL mode, cutting output buffers into YUV planes for the view's
 * drawFrame. initDecoder posts decoder creation to an internal handler. Each packet then runs
 * through onVideoStreamDataV2, dealVideoStreamDataV2 and readOutputBuffer, which asks the native
 * side how long to hold each frame for A/V sync. Decode errors set mIsVideoOnError and post
 * INTERNAL_MSG_EXC_CAUGHT, whose handler stops playback and reports through the callback. Stop
 * paths share the isStopping lock and wait on isVideoRendering before tearing the codec down.
 * Auxiliary decoders can be created by id, fed, and swapped in as the main one.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.FileOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Player state such as mState, mNativePlayer, mCallBack, mWidth, mHeight, mViewBase and mPlayerID
 * is inherited from SelfMediaPlayerBase. This class writes mState itself during stop, reset and
 * native events, and the decode paths read it to decide when to give up waiting on the codec.
 */
public class MediaCodecDWDecMediaPlayer extends SelfMediaPlayerBase {
    /**
     * The constructor appends "_" plus the player id to this tag and to TAG_MC, so logs from
     * several players can be told apart; for example, player 3 logs under "MediaPlayerMgr_3".
     */
    private String TAG = "MediaPlayerMgr";
    
    private static final boolean INIT_MEDIACODEC_AYSNC = true;
    private static final String FILE_NAME = "MediaCodecDWDecMediaPlayer.java";

    /**
     * Message codes for InternEventHandler. For INTERNAL_MSG_EXC_CAUGHT, arg1 carries the event id
     * and arg2 the detail code, and both are forwarded unchanged to the callback after playback is
     * stopped.
     */
    private static final int INTERNAL_MSG_EXC_CAUGHT = 0x1234;
    private static final int INTERNAL_MSG_RELEASE_VIDEO = 0x1235;
    private static final int INTERNAL_MSG_RELEASE_AUDIO = 0x1236;
    
    /**
     * Lifecycle of the main video decoder as this class tracks it. It goes from Released to
     * Configured after configure, then to Flushed after start or flush, ReadyToWork once the first
     * input buffer is accepted, Running once the first output is read, and EndOfStream if an
     * end-of-stream packet is queued while Running. Stopping sets Uninitialized, and a failed
     * creation or a posted error sets Error. stop() reads this state to decide whether to stop the
     * codec or leave it running.
     */
    static public enum MediaCodecState {
        Uninitialized,
        Configured,
        Flushed,
        ReadyToWork,
        Running,
        EndOfStream,
        Error,
        Released,
    }

    /**
     * Runs on a pooled handler thread, or on the main looper if none could be obtained. Error
     * handling and decoder release therefore run off the thread that feeds packets, which may be
     * blocked inside the codec when the error is posted.
     */
    private class InternEventHandler extends Handler {
        public InternEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INTERNAL_MSG_EXC_CAUGHT:
                mCurrentVideoState = MediaCodecState.Error;
                // An error arriving after playback has already stopped is only logged. No second
                // stop and no second callback is issued for it.
                if (mState == IPlayerBase.PlayerState.STOPPED || mState == IPlayerBase.PlayerState.IDLE) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: INTERNAL_MSG_EXC_CAUGHT, state error: " + mState);
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: INTERNAL_MSG_EXC_CAUGHT...");
                    // input or output buffer timeout
                    if (8 == msg.arg2 || 9 == msg.arg2) 
                    {
                        // arg2 values 8 and 9 are the ones posted for too many input and output
                        // buffer timeouts. Each raises the shared error budget by one, and clip3
                        // keeps it within 0..5.
                        g_sHWVidBufferFatalError += 1;
                        g_sHWVidBufferFatalError = clip3(0, 5, g_sHWVidBufferFatalError);
                    }
                    // The position is read before stopInternal resets the native player and
                    // releases the decoders. The callback therefore gets the position at which the
                    // error happened.
                    long cur_pos = getCurrentPostion();
                    stopInternal();
                    if (mCallBack != null) {
                        mCallBack.onEvent(msg.arg1, null, cur_pos, msg.arg2);
                    }
                }
                break;
            case INTERNAL_MSG_RELEASE_VIDEO:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "msg coming: INTERNAL_MSG_RELEASE_VIDEO...");
                realseVideoDecoder();
                break;
            case INTERNAL_MSG_RELEASE_AUDIO:
                realseAudioDecoder();
                realseAudioRender();
                break;
            default:
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: unknown=" + msg.what);
                break;
            }
        }
    }

    /**
     * Receives decoder creation posted by initDecoder, error messages from the decode paths, and
     * the deferred teardown posted by release.
     */
    private Handler mInternalMsgHandler = null;
    private HandlerThread mHandlerThread = null;
    
    // Video decoder group
    private int mVideoCodecID;
    /**
     * Main decoder. createVideoDecoder replaces it, updateDecoder swaps it for an auxiliary one,
     * and it is set to null when released or when the view goes away.
     */
    private MediaCodec mVideoDecoder = null;
    private MediaCodecState mCurrentVideoState = MediaCodecState.Released;
    /**
     * Indexed by the values returned from dequeueInputBuffer and dequeueOutputBuffer. Output
     * buffers are fetched only in OpenGL mode, because in Surface mode the frames are released to
     * the Surface and their bytes are never read.
     */
    private ByteBuffer[] mVideoInputBuffers = null;
    private ByteBuffer[] mVideoOutputBuffers = null;
    /**
     * Stays true until the first input buffer is accepted. While it is true, the re-sync flag 0x10
     * does not flush the codec.
     */
    private Boolean mIsFirstVideoFrame = true;
    /**
     * Set on every new decoder. dealVideoStreamDataV2 refuses packets without the key flag 0x200
     * and returns 12 until a key frame has been queued.
     */
    private Boolean mNeedIDRFrame = true;
    /**
     * One PTS is pushed for each queued input and one is popped for each output using its
     * presentationTimeUs. The popped value goes to onVideoFrameOutputV3, and -1 means the frame is
     * rendered at once without asking the native player.
     */
    private PtsQueue mVideoPtsQueue = new PtsQueue();
    private Surface mVideoSurface = null;
    /**
     * Once set, dealVideoStreamDataV2 returns -5 for every packet until stop or stopInternal
     * clears it, so no packet reaches a decoder that is being torn down.
     */
    private Boolean mIsVideoOnError = false;
    /**
     * Set by updateVideoView in Surface mode. The next decode call either destroys the decoder, if
     * the surface is null, or rebuilds it on the new surface at the next key frame.
     */
    private Boolean mIsAboutChangeView = false;

    /**
     * Color format requested in OpenGL mode. createVideoDecoder picks it from the codec's
     * capabilities, and an output format change overwrites it.
     */
    private int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    private boolean mIsUseOpenGL = true;
    private int m_videoFrameCount = 0;
    /**
     * Each wait starts at 10 ms. After more than half of the maximum number of consecutive
     * timeouts it is raised to 200 ms, and at the maximum an error is posted. A successful
     * dequeue, a re-sync, a new slice or a flush resets the counts.
     */
    private long mVideoInBufferTimeoutUs = 10 * 1000;
    private long mVideoOutBufferTimeoutUs = 10 * 1000;
    private int mVideoInBufferTimeoutCount = 0;
    private int mVideoOutBufferTimeoutCount = 0;
    private static final boolean TEST_DUMP_YUV = false;
    private FileOutputStream m_dump_yuv = null;

    /**
     * A value of -1 means setParam did not supply it, and createVideoDecoder then reads native
     * params 9, 15 and 16 instead.
     */
    private int mNextVideoCodecFormat = -1;
    private int mNextVideoWidth = -1;
    private int mNextVideoHeight = -1;
    /**
     * Set by setParam ids 34 and 35. For H.264, createVideoDecoder prefers these to the SPS and
     * PPS returned by the native user data.
     */
    private ByteBuffer mNextH264SPSBuffer = null;
    private ByteBuffer mNextH264PPSBuffer = null;///sps pps帧缓存
    private ByteBuffer mBufferVPS = null;///vps帧缓存
    /**
     * Filled from the native user data when a decoder is built. When is_use_codec_config is on,
     * SPS and PPS are sent as a codec-config input buffer instead of as csd keys.
     */
    private ByteBuffer mBufferSPS = null;
    private ByteBuffer mBufferPPS = null;
    private int mRotation = 0;
    /**
     * mIsSetCsd0 and mIsSetCsd1 record that SPS and PPS were supplied, which the H.264 split in
     * dealVideoStreamDataV2 requires. mIsCodecConfig records that the codec-config buffer was
     * already queued.
     */
    private boolean mIsSetCsd0 = false;
    private boolean mIsSetCsd1 = false;
    private boolean mIsCodecConfig = false;
    /**
     * Read from native params 48 and 49 in initMediaCodecAsync and passed through to drawFrame
     * unchanged.
     */
    private int ratioW = 0;
    private int ratioH = 0;
    private String TAG_MC = "HA_MediaCodec_Video";
    private static final String TAG_AVSYNC = "Player_AVSync";
    /**
     * Measured in microseconds: 40*1000 is 40 000 µs, one frame at 25 fps. readOutputBuffer
     * multiplies millisecond intervals by 1000 before comparing them against mFrameDuration.
     */
    private static final int DEFAULT_FRMAE_DURATION = 40*1000;
    private static final boolean USE_NEW_SYNC = true;
    private static final int MAX_RENDER_TAKE_LONGER_TIMES= 10;//连续render时间大于frameDuration，10次告警

    // HW video dec buffer error
    public static int g_sHWVidBufferFatalError = 0;

    /**
     * incrementAndGet hands out ids 1, 2, 3 and so on, so a valid auxiliary id is at least 1, and
     * -1 means creation failed.
     */
    private AtomicInteger mCurrentMaxDecoderID = new AtomicInteger( 0);
    /**
     * These maps share the decoder id as key. create*Decoder fills all of them together, and
     * releaseDecoder or updateDecoder removes all of them together.
     */
    private HashMap<Integer, MediaCodec> mMapVideoDecoders = new HashMap<Integer, MediaCodec>();
    private HashMap<Integer, LinkedList<Integer> > mMapAuxInputBufferIndices = new HashMap<Integer, LinkedList<Integer> >();
    /**
     * Scratch pointers to one id's entries, set on each call to tryDecodeByExternalID before use.
     */
    private LinkedList<Integer> mAuxInputBufferIndices = null;
    private HashMap<Integer, LinkedHashMap<Integer, MediaCodec.BufferInfo> > mMapAuxOutputBuffers = new HashMap<Integer, LinkedHashMap<Integer, MediaCodec.BufferInfo> >();
    private LinkedHashMap<Integer, MediaCodec.BufferInfo> mAuxOutputBuffers = null;
    private HashMap<Integer, ByteBuffer[] > mMapAuxInputBuffers = new HashMap<Integer, ByteBuffer[] >();
    private ByteBuffer[] mAuxInputBuffers = null;
    private HashMap<Integer, PtsQueue> mMapAuxPtsQueue = new HashMap<Integer, PtsQueue>();
    private PtsQueue mAuxPtsQueue = null;
    /**
     * Output wait and timeout count for auxiliary decoders. There is only one counter, which every
     * auxiliary decoder uses.
     */
    private long mAuxOutBufferTimeoutUs = 10 * 1000;
    private int mAuxOutBufferTimeoutCount = 0;
    /**
     * Rotation read from native param 39. The view gets it through setDegree and drawFrame.
     */
    private int degree = 0;
    /**
     * mGetLastRenderTime holds the millisecond time of the previous OpenGL output read.
     * mGetLongRenderCount counts consecutive intervals that ran longer than 1.1 frame durations.
     */
    private long mGetLastRenderTime = 0L;
    private int mGetLongRenderCount = 0;
    /**
     * Per-frame duration in microseconds, settable through setParam id 42. A value of 0 turns the
     * slow-render check off.
     */
    private int mFrameDuration = DEFAULT_FRMAE_DURATION;

    /**
     * Each single-element array serves both as a flag and as a monitor. isViewSwitch makes
     * Surface-mode decode calls wait during a view change. isVideoRendering lets stop wait for a
     * decode call in progress. isStopping serializes the stop paths, and isInitAndStopCodec keeps
     * async init and stop() apart.
     */
    private boolean[] isViewSwitch = new boolean[]{ false};
    private boolean[] isVideoRendering = new boolean[]{ false};
    private boolean[] isStopping = new boolean[]{ false};
    private boolean[] isInitAndStopCodec = new boolean[]{ false};

    /**
     * mAvailableInputBufferIndices holds input slots dequeued but not yet filled.
     * mAvailableOutputBuffers holds dequeued outputs in insertion order, so the oldest frame is
     * always the one rendered next.
     */
    private LinkedList<Integer> mAvailableInputBufferIndices;
    private LinkedHashMap<Integer, MediaCodec.BufferInfo> mAvailableOutputBuffers;

    /**
     * Construction fails with an exception below API 16. The internal handler uses a pooled thread
     * and falls back to the main looper if obtaining one throws, in which case error handling runs
     * on the UI thread.
     */
    public MediaCodecDWDecMediaPlayer(Context context, int playerID, IVideoViewBase view,
            ISelfMediaPlayer.ISelfMediaPlayerCallBack cb, int width, int height, boolean useoOpenGL, long startPosition)
            throws Exception {
        super(context, playerID, cb, width, height, startPosition);
        TAG += "_" + playerID;
        TAG_MC += "_" + playerID;
        // MediaCodec itself was introduced in API level 16.
        if (Build.VERSION.SDK_INT < 16) {
            throw new Exception("version is too low: " + android.os.Build.VERSION.SDK_INT);
        }
        try {
            mHandlerThread = HandlerThreadPool.getInstance().obtain("TVK_MediaCodecIntern");
            mInternalMsgHandler = new InternEventHandler(mHandlerThread.getLooper());
        } catch (Throwable e) {
            QLogUtil.e(TAG, e);
            mInternalMsgHandler = new InternEventHandler(Looper.getMainLooper());
        }
        mIsUseOpenGL = useoOpenGL;
        mViewBase = view;
        // updateDecoder can later replace these lists with the ones belonging to an auxiliary
        // decoder.
        mAvailableInputBufferIndices = new LinkedList<Integer>();
        mAvailableOutputBuffers = new LinkedHashMap<Integer, MediaCodec.BufferInfo>();

    }

    //=======================================================================================
    // 在主播放器启动后动态新建辅助解码器，sps、pps可以随时提供
    //=======================================================================================
    @Override
    public int createAVCDecoder(int width, int height, byte[] sps_settings, byte[] pps_settings) {
        // Builds and starts an extra H.264 decoder next to the main one and returns its id, or -1
        // on any failure. Codec id 1 is looked up in mMapCodecID, and an empty type means H.264 is
        // excluded on this device.
        int new_decoder_id = -1;
        int decoder_id = -1;  
        try {
            String videoType = key2Value(mMapCodecID, 1);
            if (TextUtils.isEmpty(videoType)) {
                throw new Exception("[aux_codec]Shielded codec: H.264/AVC!!");
            }
            if (!HWUtils.isCodecSupported(videoType, true, width, height)) {
                throw new Exception("[aux_codec]This device has no codec=" + videoType);
            }
            MediaCodec bakupDecoder = MediaCodec.createDecoderByType(videoType);
            // The width is rounded up to a multiple of 16 and the height is kept. For example,
            // 1270 gives ((1269/16)+1)*16 = 80*16 = 1280, and 1280 stays 1280.
            int videoWidth = ((width - 1) / 16 + 1) * 16;
            int videoHeight = height;
            MediaFormat formatVideo = MediaFormat.createVideoFormat(videoType, videoWidth, videoHeight);

            // SPS goes to csd-0 and PPS to csd-1. A null array just leaves that key out of the
            // format.
            if (null != sps_settings) {
                ByteBuffer bufferSPS = ByteBuffer.wrap(sps_settings);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]set SPS=" + bufferSPS);
                formatVideo.setByteBuffer("csd-0", bufferSPS);
            }
            if (null != pps_settings) {
                ByteBuffer bufferPPS = ByteBuffer.wrap(pps_settings);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]set PPS=" + bufferPPS);
                formatVideo.setByteBuffer("csd-1", bufferPPS);
            }

            String deviceName = android.os.Build.MODEL;
            Boolean isWhiteName = false;
            // One device model string forces KEY_MAX_INPUT_SIZE even when the config flag is off.
            // The value set is mWidth*mHeight of the main stream.
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("vivo X5L")) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]WhiteList for KEY_MAX_INPUT_SIZE!! val="
                        + deviceName);
                isWhiteName = true;
            }
            if (MediaPlayerConfig.PlayerConfig.mediacodec_set_input_buffer_size || isWhiteName) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Set max input buffer size:" + (videoWidth * videoHeight));
                formatVideo.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth * mHeight);
            }

            // getDuration's value times 1000 is stored under the durationUs key.
            formatVideo.setLong("durationUs", getDuration() * 1000L);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]VideoMediaFormat=" + formatVideo);

            // In OpenGL mode no Surface is given, so decoded frames stay in output buffers.
            // Otherwise the decoder renders into the current mVideoSurface, so a later view change
            // does not move it.
            bakupDecoder.configure(formatVideo, mIsUseOpenGL ? null : mVideoSurface, null, 0);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Configure done. start...");
            bakupDecoder.start();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Start done. getInputBuffers...");  
            mAuxInputBuffers = bakupDecoder.getInputBuffers();   
            // The id is taken only after configure and start succeeded, so an exception before
            // this point uses up no id.
            new_decoder_id = mCurrentMaxDecoderID.incrementAndGet();
            synchronized (mMapVideoDecoders) {
                // Any entry already under this id is dropped from the map before the new decoder
                // is stored.
                if (mMapVideoDecoders.containsKey(new_decoder_id)) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[aux_codec]W.T.F!! Key=" + new_decoder_id
                            + " has existed!!");
                    mMapVideoDecoders.remove(new_decoder_id); 
                }
                mMapVideoDecoders.put(new_decoder_id, bakupDecoder);  
                decoder_id = new_decoder_id;
            }
            // The other per-id state is created empty, and tryDecodeByExternalID and updateDecoder
            // expect all of it to exist.
            mMapAuxInputBuffers.put(new_decoder_id, mAuxInputBuffers);
            mMapAuxInputBufferIndices.put(new_decoder_id, new LinkedList<Integer>()); 
            mMapAuxOutputBuffers.put(new_decoder_id, new LinkedHashMap<Integer, MediaCodec.BufferInfo>());
            mMapAuxPtsQueue.put(new_decoder_id, new PtsQueue());
        } catch (Throwable e) {
            QLogUtil.e(TAG_MC, e);
            decoder_id = -1;
        }
        return decoder_id;
    }

    //=======================================================================================
    // 在主播放器启动后动态新建辅助解码器，sps、vps、pps 可以随时提供
    //=======================================================================================
    @Override
    public int createHEVCDecoder(int width, int height, byte[] vps_settings, byte[] sps_settings, byte[] pps_settings) {
       // Same steps as createAVCDecoder for codec id 3, except that VPS, SPS and PPS go to csd-0,
       // csd-1 and csd-2 in that order. Returns the new id, or -1 on failure.
       int new_decoder_id = -1;
       int decoder_id = -1;  
       try {
           String videoType = key2Value(mMapCodecID, 3);
           if (TextUtils.isEmpty(videoType)) {
               throw new Exception("[aux_codec]Shielded codec: H.265/HEVC!!");
           }
           if (!HWUtils.isCodecSupported(videoType, true, width, height)) {
               throw new Exception("[aux_codec]This device has no codec=" + videoType);
           }
           MediaCodec bakupDecoder = MediaCodec.createDecoderByType(videoType);
           // Same 16-alignment as the H.264 path: a width of 3838 becomes 3840.
           int videoWidth = ((width - 1) / 16 + 1) * 16;
           int videoHeight = height;
           MediaFormat formatVideo = MediaFormat.createVideoFormat(videoType, videoWidth, videoHeight);

           if (null != vps_settings) {
               ByteBuffer bufferVPS = ByteBuffer.wrap(vps_settings);
               QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]set HEVC_VPS=" + bufferVPS);
               formatVideo.setByteBuffer("csd-0", bufferVPS);
           }
           if (null != sps_settings) {
               ByteBuffer bufferSPS = ByteBuffer.wrap(sps_settings);
               QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]set HEVC_SPS=" + bufferSPS);
               formatVideo.setByteBuffer("csd-1", bufferSPS);
           }
           if (null != pps_settings) {
               ByteBuffer bufferPPS = ByteBuffer.wrap(pps_settings);
               QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]set HEVCPPS=" + bufferPPS);
               formatVideo.setByteBuffer("csd-2", bufferPPS);
           }

           String deviceName = android.os.Build.MODEL;
           Boolean isWhiteName = false;
           if (!TextUtils.isEmpty(deviceName) && deviceName.equals("vivo X5L")) {
               QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]WhiteList for KEY_MAX_INPUT_SIZE!! val="
                       + deviceName);
               isWhiteName = true;
           }
           if (MediaPlayerConfig.PlayerConfig.mediacodec_set_input_buffer_size || isWhiteName) {
               QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Set max input buffer size:" + (videoWidth * videoHeight));
               formatVideo.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth * mHeight);
           }

           formatVideo.setLong("durationUs", getDuration() * 1000L);
           QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]VideoMediaFormat=" + formatVideo);

           bakupDecoder.configure(formatVideo, mIsUseOpenGL ? null : mVideoSurface, null, 0);
           QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Configure done. start...");
           bakupDecoder.start();
           QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Start done. getInputBuffers...");  
           mAuxInputBuffers = bakupDecoder.getInputBuffers();
           new_decoder_id = mCurrentMaxDecoderID.incrementAndGet();
           synchronized (mMapVideoDecoders) {
               if (mMapVideoDecoders.containsKey(new_decoder_id)) {
                   QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[aux_codec]W.T.F!! Key=" + new_decoder_id
                           + " has existed!!");
                   mMapVideoDecoders.remove(new_decoder_id); 
               }
               mMapVideoDecoders.put(new_decoder_id, bakupDecoder);  
               decoder_id = new_decoder_id;
           }
           mMapAuxInputBuffers.put(new_decoder_id, mAuxInputBuffers);
           mMapAuxInputBufferIndices.put(new_decoder_id, new LinkedList<Integer>()); 
           mMapAuxOutputBuffers.put(new_decoder_id, new LinkedHashMap<Integer, MediaCodec.BufferInfo>());
           mMapAuxPtsQueue.put(new_decoder_id, new PtsQueue());

       } catch (Throwable e) {
           QLogUtil.e(TAG_MC, e);
           decoder_id = -1;
       }
       return decoder_id;
    }

    //=======================================================================================
    // 在主播放器启动后动态删除辅助解码器
    //=======================================================================================
    @Override
    public void releaseDecoder(int decoderID) {
        // Releases the codec under the map lock and then drops the id's buffers, index lists and
        // PTS queue. An unknown id throws inside the try and is only logged, so the other maps are
        // left as they were.
        try {
            synchronized (mMapVideoDecoders) {
                if (mMapVideoDecoders.containsKey(decoderID)) {
                    MediaCodec auxDecoder = mMapVideoDecoders.remove(decoderID);
                    if (auxDecoder != null) {
                        auxDecoder.release();
                    }
                } else {
                    throw new Exception("[aux_codec]Cannot find the decoder=" + decoderID);
                }
            }
            if (mMapAuxInputBuffers.containsKey(decoderID)) {
                mMapAuxInputBuffers.remove(decoderID);
            }   
            if (mMapAuxInputBufferIndices.containsKey(decoderID)) {
                LinkedList<Integer> auxInputBufferIndices =  mMapAuxInputBufferIndices.remove(decoderID);
                auxInputBufferIndices.clear();
            }
            if (mMapAuxOutputBuffers.containsKey(decoderID)) {
                LinkedHashMap<Integer, MediaCodec.BufferInfo> auxOutBuffers =  mMapAuxOutputBuffers.remove(decoderID);
                auxOutBuffers.clear();
            }
            if (mMapAuxPtsQueue.containsKey(decoderID)) {
                PtsQueue auxPtsQueue =  mMapAuxPtsQueue.remove(decoderID);
                auxPtsQueue.clear();
            }
        } catch (Throwable e) {
            QLogUtil.e(TAG_MC, e);
        }
    }
    @Override
    public void updateDecoder(int decoderID) {
        // Swaps an auxiliary decoder in as the main one. The current decoder is stopped and
        // released, its PTS queue and buffer lists are cleared, and then the auxiliary codec,
        // queue, lists and input buffers are moved into the main fields. The swapped-in decoder
        // keeps the Surface, or lack of one, that it was configured with.
        try {
            synchronized (mMapVideoDecoders) {
                if (mMapVideoDecoders.containsKey(decoderID)) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Release the current decoder first...");
                    if (mVideoDecoder != null) {
                        mVideoDecoder.stop();
                        mVideoDecoder.release();
                        mVideoDecoder = null;
                    }
                    
                    if (null != mVideoPtsQueue) {
                        mVideoPtsQueue.clear();
                        mVideoPtsQueue= null;
                    }
                    
                    if (null != mAvailableInputBufferIndices) {
                        mAvailableInputBufferIndices.clear();
                        mAvailableInputBufferIndices = null;
                    }
                    
                    if (null != mAvailableOutputBuffers) {
                        mAvailableOutputBuffers.clear();
                        mAvailableOutputBuffers = null;
                    }                    
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]Replace current decoder with the auxiliary one!!");
                    // Removing the entries means this id can no longer be fed or released through
                    // the auxiliary methods.
                    mVideoDecoder = mMapVideoDecoders.remove(decoderID);
                    mVideoPtsQueue = mMapAuxPtsQueue.remove(decoderID);
                    mAvailableInputBufferIndices = mMapAuxInputBufferIndices.remove(decoderID);
                    mAvailableOutputBuffers = mMapAuxOutputBuffers.remove(decoderID);
                    mVideoInputBuffers = mMapAuxInputBuffers.remove(decoderID);
                    // In Surface mode output bytes are never read, so output buffers are fetched
                    // only for OpenGL.
                    if (mIsUseOpenGL) {
                        mVideoOutputBuffers = mVideoDecoder.getOutputBuffers();
                    }
                } else {
                    throw new Exception("[aux_codec]Cannot find the decoder=" + decoderID);
                }
            }
        } catch (Throwable e) {
            QLogUtil.e(TAG_MC, e);
        }
    }

    @Override
    public long tryDecodeByExternalID(int decoderID, byte[] streamData, int streamLength, long pkt_pts,
            int streamFlag, long pkt_context) {
        // Decodes one packet on an auxiliary decoder synchronously and never renders its output.
        // Returns -6 when not playing, -25 on any exception, -1 when no output frame is ready yet,
        // and otherwise the value popped from that decoder's PTS queue.
        long lRet = -1;
        if (mState == IPlayerBase.PlayerState.IDLE || mState == IPlayerBase.PlayerState.INITIALIZED
                || mState == IPlayerBase.PlayerState.STOPPED) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "[aux_codec]Skip decoding for incorrect player state="
                    + mState);
            lRet = -6;
        } else {
            try {
                MediaCodec auxVideoDecoder = null;
                synchronized (mMapVideoDecoders) {
                    if (mMapVideoDecoders.containsKey(decoderID)) {
                        auxVideoDecoder = mMapVideoDecoders.get(decoderID);
                        if (auxVideoDecoder == null) {
                            throw new Exception("[aux_codec]Empty decoder for id=" + decoderID);
                        }
                    } else {
                        throw new Exception("[aux_codec]Cannot find the decoder=" + decoderID);
                    }
                }
                // Each lookup throws if the id or its entry is missing. The scratch fields used
                // below are pointed at this id's entries.
                synchronized (mMapAuxInputBufferIndices) { 
                    if (mMapAuxInputBufferIndices.containsKey(decoderID)) {
                        mAuxInputBufferIndices = mMapAuxInputBufferIndices.get(decoderID);
                        if (null == mAuxInputBufferIndices) {                           
                            throw new Exception("[aux_codec]Empty InputBuffer for id=" + decoderID);
                        }
                    } else {
                        throw new Exception("[aux_codec]Cannot find the ID=" + decoderID);
                    }
                }
                
                synchronized (mMapAuxOutputBuffers) { 
                    if (mMapAuxOutputBuffers.containsKey(decoderID)) {
                        mAuxOutputBuffers = mMapAuxOutputBuffers.get(decoderID);
                        if (null == mAuxOutputBuffers) {
                            throw new Exception("[aux_codec]Empty OutputBuffer for id=" + decoderID);
                        }
                    } else {
                        throw new Exception("[aux_codec]Cannot find the ID=" + decoderID);
                    }
                }
                
                synchronized (mMapAuxPtsQueue) { 
                    if (mMapAuxPtsQueue.containsKey(decoderID)) {
                        mAuxPtsQueue = mMapAuxPtsQueue.get(decoderID); 
                        if (null == mAuxPtsQueue) {
                            throw new Exception("[aux_codec]Empty PtsQueue for id=" + decoderID);
                        }
                    } else {
                        throw new Exception("[aux_codec]Cannot find the ID=" + decoderID);
                    }
                }
                
                // The first wait is 10 ms. With a limit of 10, the first six attempts wait 10 ms
                // and the next four wait 200 ms, and the tenth failure throws, which ends the call
                // with -25. The loop also ends if the player stops.
                int inIndex = -1;
                int timeoutCount = 0;
                long timeoutInput = 10 * 1000;
                do {            
                    inIndex = auxVideoDecoder.dequeueInputBuffer(timeoutInput);
                    if (inIndex < 0) {
                        timeoutCount++;
                        if (timeoutCount <= MAX_INPUT_TIMEOUT / 2) {
                            timeoutInput = 10 * 1000;
                        } else if(timeoutCount >= MAX_INPUT_TIMEOUT) {
                            throw new Exception("[aux_codec]Too many input buffer timeout!! val=" + timeoutCount);
                        } else {
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[aux_codec]To increase input buffer timeout...");
                            timeoutInput = 10 * 20 * 1000;
                        }
                    } else { 
                       mAuxInputBufferIndices.add(inIndex);
                    }
                } while ((mState != IPlayerBase.PlayerState.STOPPED && mState != IPlayerBase.PlayerState.IDLE)
                        && mAuxInputBufferIndices.isEmpty());
                if (mAuxInputBufferIndices.isEmpty()) {
                    throw new Exception("[aux_codec]Cannot dequeue available input buffer!!");
                }                
                // The oldest dequeued slot takes the packet. put throws if streamLength is larger
                // than its capacity.
                inIndex = mAuxInputBufferIndices.peekFirst(); 
                ByteBuffer buffer = mMapAuxInputBuffers.get(decoderID)[inIndex];
                buffer.clear();
                buffer.put(streamData, 0, streamLength);
                buffer.position(0);
                // The PTS is pushed before queueing so that the matching output can pop it. Flags
                // 0 mean the auxiliary decoder is never sent end-of-stream or codec-config.
                mAuxPtsQueue.push(pkt_pts);                             
                auxVideoDecoder.queueInputBuffer(inIndex, 0, streamLength, pkt_pts, 0);
                mAuxInputBufferIndices.removeFirst(); 
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                
                // One timed output dequeue per packet. A format or buffer change only goes through
                // handleAuxOutputBufferError, so until a real frame arrives the call returns -1.
                int outIndex = auxVideoDecoder.dequeueOutputBuffer(info, mAuxOutBufferTimeoutUs);
                if (outIndex >= 0) {
                    mAuxOutputBuffers.put(outIndex, info);
                    mAuxOutBufferTimeoutCount = 0;
                } else {
                    handleAuxOutputBufferError(outIndex, auxVideoDecoder);
                }

                // Only the oldest pending output is taken. Its PTS is popped and it is released
                // without rendering.
                Iterator<Map.Entry<Integer, MediaCodec.BufferInfo>> it = mAuxOutputBuffers.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<Integer, MediaCodec.BufferInfo> outputBuffer = it.next();
                    int outputBufferIndex = outputBuffer.getKey();
                    MediaCodec.BufferInfo outputBufferInfo = outputBuffer.getValue();                       
                    
                    QLogUtil.printTag(FILE_NAME, 0, 60, TAG_MC, "[video][aux_codec]bufferIndex:" + outputBufferIndex
                    + ", timestamp:" + outputBufferInfo.presentationTimeUs + ", size:" + outputBufferInfo.size
                    + ", flag:" + outputBufferInfo.flags);
                    
                    lRet = mAuxPtsQueue.pop(outputBufferInfo.presentationTimeUs);
                    
                    auxVideoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    mAuxOutputBuffers.remove(outputBufferIndex);
                }
            } catch (Throwable e) {
                lRet = -25;
                QLogUtil.e(TAG_MC, e);
            }
        }
        
        return lRet;
    }

    @Override
    public int initDecoder() {
        // Checks that a view exists, that the frame is large enough and that the shared error
        // budget allows another try. It then picks the display view, sizes it for rotation and
        // posts codec creation. Returns 4 once creation is posted. Later failures arrive as
        // INTERNAL_MSG_EXC_CAUGHT with arg1 55.
        int iRet = 0;
        if (null == mViewBase) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder view is null ");
            iRet = -7;
        } else if ((mWidth * mHeight) < 76800) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Not HD movie!! no need use HA :) w=" + mWidth+", h="+mHeight);
            iRet = -8;//not HD for HA
        } else 
        {
            // The limit depends on frame area: 1280×720 = 921600 is above 777600 and is checked
            // against 10, while 960×540 = 518400 is checked against 5.
            if ((mWidth * mHeight) > 777600) {
                if (g_sHWVidBufferFatalError >= 10) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Too many buffer errors for high def!! No more HW try...");
                    return -9;
                }
            } else {
                if (g_sHWVidBufferFatalError >= 5) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Too many buffer errors!! No more HW try...");
                    return -9;
                }
            }
            try {
                // 3: OpenGL view, 2: surface view
                if (mIsUseOpenGL) {
                    mViewBase.chooseDisplayView(3);
                } else {
                    mViewBase.chooseDisplayView(2);
                }
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
                return -3;
            }
            if ((mWidth != 0) && (mHeight != 0) && (mViewBase != null)) {
                // 90 and 270 degrees swap width and height, so 1920×1080 at 90 gets a fixed size
                // of 1080×1920. 180 only sets the degree, and any other value only sets the size.
                if (mIsUseOpenGL) {
                    degree = getIntParam(39);
                    if (degree == 90 || degree == 270) {
                        mViewBase.setDegree(degree);
                        mViewBase.setFixedSize(mHeight, mWidth);
                    } else if (degree == 180) {
                        mViewBase.setDegree(degree);
                        mViewBase.setFixedSize(mWidth, mHeight);
                    } else {
                        mViewBase.setFixedSize(mWidth, mHeight);
                    }
                } else {
                        // From API 23 on, createVideoDecoder hands rotation to the codec through
                        // rotation-degrees, so only the size is swapped. Below that, the view
                        // rotates the picture through setDegree.
                        if (Build.VERSION.SDK_INT >= 23)
                        {
                            degree = getIntParam(39);
                            if (degree == 90 || degree == 270) {
                                mViewBase.setFixedSize(mHeight, mWidth);
                            } else {
                                mViewBase.setFixedSize(mWidth, mHeight);
                            }
                        } 
                        else
                        {
                            degree = getIntParam(39);
                            if (degree > 0) {
                                mViewBase.setDegree(degree);
                            }
                            mViewBase.setFixedSize(mWidth, mHeight);
                        }
                }
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder width: " + mWidth + ", height: " + mHeight);

            // Creation runs on the internal handler thread. This call therefore returns before the
            // codec exists, and start() before creation completes is deferred through
            // mIsNeedStart.
            mInternalMsgHandler.post(new Runnable() {
                @Override
                public void run() {
                    initMediaCodecAsync();
                }
            });
            iRet = 4;
        }

        return iRet;
    }

    /**
     * Synchronous form of initMediaCodecAsync. It returns -3 for a view failure, -7 for an invalid
     * surface, -2 or -1 when the MediaCodec class lookup fails, -5 for a creation failure, and
     * otherwise 4 if the base init did not fail.
     */
    private int initMediaCodec() {
        int iRet = 0;
        int viewWidth = 0;
        int viewHeight = 0;
        Object objSurface = null;
        try {
            if (mIsUseOpenGL) {
                mViewBase.chooseDisplayView(3);
            } else {
                mViewBase.chooseDisplayView(2);
            }
            viewWidth = mViewBase.getCurrentDisplayView().getWidth();
            viewHeight = mViewBase.getCurrentDisplayView().getHeight();
            objSurface = mViewBase.getRenderObject();
            // The render object may be a SurfaceHolder, a SurfaceTexture (wrapped in a new
            // Surface) or a Surface. Any other object leaves mVideoSurface unchanged.
            if ((objSurface != null) && (objSurface instanceof SurfaceHolder)) {
                mVideoSurface = ((SurfaceHolder) objSurface).getSurface();
            } else if ((objSurface != null) && (objSurface instanceof SurfaceTexture)) {
                mVideoSurface = new Surface((SurfaceTexture) objSurface);
            } else if ((objSurface != null) && (objSurface instanceof Surface)) {
                mVideoSurface = (Surface) objSurface;
            }
            objSurface = null;
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
            iRet = -3;
            return iRet;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initMediaCodec width: " + mWidth + ", height: " + mHeight + ", viewWidth: " + viewWidth +
                ", viewHeight: " + viewHeight + ", mVideoSurface is null:" + (mVideoSurface == null));
        if ((mVideoSurface == null) || !mVideoSurface.isValid()) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mVideoSurface is invalid");
            iRet = -7;
        } else {
            try {
                Class<?> clsMediaCodec = Class.forName("android.media.MediaCodec");
            } catch (ClassNotFoundException nye) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "android.media.MediaCodec NOT FOUND!!");
                iRet = -2;
                return iRet;
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "unknown exception for Class_forName()!!");
                iRet = -1;
                return iRet;
            }

            boolean bInitCodec = createVideoDecoder();
            if (!bInitCodec) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "Failed to create video decoder!!");
                iRet = -5;
                return iRet;
            }

            int[] extraParam = new int[4];
            extraParam[0] = 2;
            extraParam[1] = -1;
            mNativePlayer.setExtraParameters(mPlayerID, 54, 3, 0L, 0L);
            mNativePlayer.setExtraParameters(mPlayerID, 55, 11, 0L, 0L);

            // The base init runs only after the codec exists. A start() requested while creation
            // was pending is issued here.
            iRet = super.initDecoder();
            mCodecInitDone = true;
            try {
                if (mIsNeedStart) {
                    start();
                }
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
            }

            if (iRet >= 0) {
                iRet = 4;
            }
        }

        return iRet;
    }

    /**
     * Holding isInitAndStopCodec keeps stop() from running halfway through creation. Each failure
     * posts INTERNAL_MSG_EXC_CAUGHT with arg1 55 and the same arg2 code that initMediaCodec would
     * return. The handler then stops playback and reports it.
     */
    private void initMediaCodecAsync() {
        synchronized (isInitAndStopCodec) {
            int viewWidth = 0;
            int viewHeight = 0;
            Object objSurface = null;
            try {
                viewWidth = mViewBase.getCurrentDisplayView().getWidth();
                viewHeight = mViewBase.getCurrentDisplayView().getHeight();
                objSurface = mViewBase.getRenderObject(); 
                if ((objSurface != null) && (objSurface instanceof SurfaceHolder)) {
                    mVideoSurface = ((SurfaceHolder) objSurface).getSurface();
                } else if ((objSurface != null) && (objSurface instanceof SurfaceTexture)) {
                    mVideoSurface = new Surface((SurfaceTexture) objSurface);
                } else if ((objSurface != null) && (objSurface instanceof Surface)) {
                    mVideoSurface = (Surface) objSurface;
                }
                objSurface = null;
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
                Message msg = new Message();
                msg.what = INTERNAL_MSG_EXC_CAUGHT;
                msg.arg1 = 55;
                msg.arg2 = -3;
                mInternalMsgHandler.sendMessage(msg);
                return;
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initMediaCodecAsync width: " + mWidth + ", height: " + mHeight +
                    ", viewWidth: " + viewWidth + ", viewHeight: " + viewHeight + ", mVideoSurface is null:" + (mVideoSurface == null));
            // Without a valid Surface there is nowhere to render in Surface mode, and the error is
            // reported with code -7.
            if ((mVideoSurface == null) || !mVideoSurface.isValid()) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "mVideoSurface is invalid");
                Message msg = new Message();
                msg.what = INTERNAL_MSG_EXC_CAUGHT;
                msg.arg1 = 55;
                msg.arg2 = -7;
                mInternalMsgHandler.sendMessage(msg);
                return;
            } else {
                try {
                    Class<?> clsMediaCodec = Class.forName("android.media.MediaCodec");
                } catch (ClassNotFoundException nye) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "android.media.MediaCodec NOT FOUND!!");
                    Message msg = new Message();
                    msg.what = INTERNAL_MSG_EXC_CAUGHT;
                    msg.arg1 = 55;
                    msg.arg2 = -2;
                    mInternalMsgHandler.sendMessage(msg);
                    return;
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "unknown exception for Class_forName()!!");
                    Message msg = new Message();
                    msg.what = INTERNAL_MSG_EXC_CAUGHT;
                    msg.arg1 = 55;
                    msg.arg2 = -1;
                    mInternalMsgHandler.sendMessage(msg);
                    return;
                }

                boolean bInitCodec = createVideoDecoder();
                if (!bInitCodec) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "Failed to create video decoder!!");
                    Message msg = new Message();
                    msg.what = INTERNAL_MSG_EXC_CAUGHT;
                    msg.arg1 = 55;
                    msg.arg2 = -5;
                    mInternalMsgHandler.sendMessage(msg);
                    return;
                }

                int[] extraParam = new int[4];
                extraParam[0] = 2;
                extraParam[1] = -1;
                mNativePlayer.setExtraParameters(mPlayerID, 54, 3, 0L, 0L);
                mNativePlayer.setExtraParameters(mPlayerID, 55, 11, 0L, 0L);

                // The aspect ratio values are read once here and used for every drawFrame call.
                ratioW = getIntParam(48);
                ratioH = getIntParam(49);

                // A negative result from the base init is forwarded as arg2, so the callback sees
                // the base class's own code.
                int iRet = super.initDecoder();
                if (iRet < 0) {
                    Message msg = new Message();
                    msg.what = INTERNAL_MSG_EXC_CAUGHT;
                    msg.arg1 = 55;
                    msg.arg2 = iRet;
                    mInternalMsgHandler.sendMessage(msg);
                    return;
                }
                // mCodecInitDone is set only after the base init succeeded. If start() was called
                // earlier, mIsNeedStart makes it run now on this thread.
                mCodecInitDone = true;
                try {
                    if (mIsNeedStart) {
                        start();
                    }
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
            }
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Init Mediacodec done");
    }

    @Override
    public void updateVideoView(IVideoViewBase dispView) {
        // In OpenGL mode only the view reference changes, under the isViewSwitch lock, which
        // OpenGL-mode decode calls hold for each packet, so the swap waits for the current frame.
        // In Surface mode the decoder must be rebuilt on the new Surface, so the flag is raised,
        // the surface is swapped and mIsAboutChangeView is set.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateVideoView, dispView is null: " + (dispView == null));
        if (mIsUseOpenGL) {
            synchronized (isViewSwitch) {
                mViewBase = dispView;
            }
        } else {
                // Raising the flag before taking the lock makes doSleepingWithInterrupt stop its
                // sync sleep, so a decode call does not hold up the switch for a whole frame
                // delay.
                isViewSwitch[0] = true;
                try {
                    // Uses the same monitor as the synchronized dealVideoStreamDataV2, so the
                    // surface fields never change while a packet is in the decoder.
                    synchronized (this) {
                            mViewBase = dispView;
                            if (mViewBase != null) {
                                if (mIsUseOpenGL) {
                                    mViewBase.chooseDisplayView(3);
                                } else {
                                    mViewBase.chooseDisplayView(2);
                                }
                                Object objSurface = mViewBase.getRenderObject();
                                if ((objSurface != null) && (objSurface instanceof SurfaceHolder)) {
                                    mVideoSurface = ((SurfaceHolder) objSurface).getSurface();
                                } else if ((objSurface != null) &&(objSurface instanceof SurfaceTexture)) {
                                    mVideoSurface = new Surface((SurfaceTexture)objSurface);
                                } else if ((objSurface != null) && (objSurface instanceof Surface)) {
                                    mVideoSurface = (Surface) objSurface;
                                }
                                objSurface = null;
                                mIsAboutChangeView = true;
                                
                                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "About to change display view!! surface is null:"
                                        + (mVideoSurface == null));
                                // Same rotation sizing as in initDecoder, applied to the new view.
                                if ((mWidth != 0) && (mHeight != 0) && (mViewBase != null)) {
                                    if (mIsUseOpenGL) {
                                        degree = getIntParam(39);
                                        if (degree == 90 || degree == 270) {
                                            mViewBase.setDegree(degree);
                                            mViewBase.setFixedSize(mHeight, mWidth);
                                        } else if (degree == 180) {
                                            mViewBase.setDegree(degree);
                                            mViewBase.setFixedSize(mWidth, mHeight);
                                        } else {
                                            mViewBase.setFixedSize(mWidth, mHeight);
                                        }
                                    } else {
                                            if (Build.VERSION.SDK_INT >= 23)
                                            {
                                                degree = getIntParam(39);
                                                if (degree == 90 || degree == 270) {
                                                    mViewBase.setFixedSize(mHeight, mWidth);
                                                } else {
                                                    mViewBase.setFixedSize(mWidth, mHeight);
                                                }
                                            } 
                                            else
                                            {
                                                degree = getIntParam(39);
                                                if(degree > 0){
                                                    mViewBase.setDegree(degree);
                                                }
                                                mViewBase.setFixedSize(mWidth, mHeight);
                                            }
                                    }
                                }
                                // An invalid new surface is only logged here. The rebuild on the
                                // next key frame then fails inside createVideoDecoder and is
                                // retried at the next GOP.
                                if ((mVideoSurface != null) && !mVideoSurface.isValid()) {
                                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mVideoSurface is invalid");
                                }
                            } else {
                                // With no view, the next decode call destroys the decoder and
                                // keeps only A/V pacing through fakeVideoSync.
                                mVideoSurface = null;
                                mIsAboutChangeView = true;
                                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateVideoView, set view to null");
                            }
                    }
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
                
                // Clearing the flag and notifying releases the decode thread, which waits in a
                // loop in onVideoStreamDataV2.
                synchronized (isViewSwitch) {
                    isViewSwitch[0] = false;
                    isViewSwitch.notify();
                }
        }        
    }

    private int getBestColorFormat(String mime) {
        // The outer loop walks the codec's own list, so the first codec format that appears
        // anywhere in preferredFormat wins. For example, a codec listing Planar before SemiPlanar
        // gets Planar, even though SemiPlanar comes first here. With no decoder, or no match,
        // Planar is returned.
        int[] preferredFormat = { 
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, 
                2141391876, 
                25
            };
        if (mVideoDecoder != null) {
            MediaCodecInfo mediaCodecInfo = mVideoDecoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mime);
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                for (int j = 0; j < preferredFormat.length; j++) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "MediaCodec is support " + capabilities.colorFormats[i]);
                    if (preferredFormat[j] == capabilities.colorFormats[i]) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "getBestColorFormat " + preferredFormat[j]);
                        return preferredFormat[j];
                    }
                }
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    private boolean createVideoDecoder() {
        // Tears down any current decoder, ignoring errors there, then builds a new one from the
        // next-codec overrides or the native params. It sets csd data, color format, input size
        // and rotation, then configures and starts the decoder. Returns false and sets state Error
        // if any step throws. On success the state is Flushed and a key frame is required.
        boolean bInitCodec = true;
        try {
            if (mVideoDecoder != null) {
                mVideoDecoder.stop();
                mCurrentVideoState = MediaCodecState.Uninitialized;
                mVideoDecoder.release();
                mVideoDecoder = null;
                mCurrentVideoState = MediaCodecState.Released;
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Ignore this, still try to create new one...");
        }

        try {
            int videoCodecID = 0;
            int videoWidth = 0;
            int videoHeight = 0;
            if (-1 == mNextVideoCodecFormat) {
                videoCodecID = mNativePlayer.getIntParam(mPlayerID, 9);
            } else {
                videoCodecID = mNextVideoCodecFormat;
            }
            if (-1 == mNextVideoWidth) {
                videoWidth = mNativePlayer.getIntParam(mPlayerID, 15);
            } else {
                videoWidth = mNextVideoWidth;
            }
            if (-1 == mNextVideoHeight) {
                videoHeight = mNativePlayer.getIntParam(mPlayerID, 16);
            } else {
                videoHeight = mNextVideoHeight;
            }
            mVideoCodecID = videoCodecID;

            // An empty type means the codec id has no mapping, which throws and makes this method
            // return false.
            String videoType = key2Value(mMapCodecID, videoCodecID);
            if (TextUtils.isEmpty(videoType)) {
                throw new Exception("Unsupported video format: " + videoCodecID);
            }
            boolean isCodecNeedUsrData = mCodecNeedUsrData.contains(videoCodecID);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Create Decoder type:" + videoType);
            mVideoDecoder = MediaCodec.createDecoderByType(videoType);
            int videoWidth1 = ((videoWidth - 1) / 16 + 1) * 16;
            int videoHeight1 = videoHeight;
            MediaFormat formatVideo = MediaFormat.createVideoFormat(videoType, videoWidth1, videoHeight1);
            // For H.264, SPS and PPS come from setParam if given, otherwise from native user data
            // 1 and 2. With is_use_codec_config on they are not put in the format, because
            // dealVideoStreamDataV2 sends them as a codec-config buffer. mIsSetCsd0 and mIsSetCsd1
            // are set either way.
            if (1 == videoCodecID) {
                {
                    if (mNextH264SPSBuffer != null) {
                        if (!MediaPlayerConfig.PlayerConfig.is_use_codec_config) {
                            formatVideo.setByteBuffer("csd-0", mNextH264SPSBuffer);
                        }
                        String strDumpBytes = "";
                        // Uses absolute get(i), so the hex dump for the log leaves the buffer's
                        // position untouched.
                        for (int i = 0; i < mNextH264SPSBuffer.limit(); ++i) {
                            strDumpBytes += String.format("0x%x ", mNextH264SPSBuffer.get(i));
                        }
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "pre-set SPS=" + strDumpBytes);
                        mIsSetCsd0 = true;
                    } else {
                        byte[] buf = mNativePlayer.getUserData(mPlayerID, 1);
                        if (buf != null) {
                            mBufferSPS = ByteBuffer.wrap(buf);
                            String strDumpBytes = "";
                            for (int i = 0; i < buf.length; ++i) {
                                strDumpBytes += String.format("0x%x ", buf[i]);
                            }
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set SPS=" + strDumpBytes);
                            if (!MediaPlayerConfig.PlayerConfig.is_use_codec_config) {
                                formatVideo.setByteBuffer("csd-0", mBufferSPS);
                            }
                            mIsSetCsd0 = true;
                        }
                    }
                }

                {
                    if (mNextH264PPSBuffer != null) {
                        if (!MediaPlayerConfig.PlayerConfig.is_use_codec_config) {
                            formatVideo.setByteBuffer("csd-1", mNextH264PPSBuffer);
                        }
                        String strDumpBytes = "";
                        for (int i = 0; i < mNextH264PPSBuffer.limit(); ++i) {
                            strDumpBytes += String.format("0x%x ", mNextH264PPSBuffer.get(i));
                        }
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "pre-set PPS=" + strDumpBytes);
                        mIsSetCsd1 = true;
                    } else {
                        byte[] buf = mNativePlayer.getUserData(mPlayerID, 2);
                        if (buf != null) {
                            mBufferPPS = ByteBuffer.wrap(buf);
                            String strDumpBytes = "";
                            for (int i = 0; i < buf.length; ++i) {
                                strDumpBytes += String.format("0x%x ", buf[i]);
                            }
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set PPS=" + strDumpBytes);
                            if (!MediaPlayerConfig.PlayerConfig.is_use_codec_config) {
                                formatVideo.setByteBuffer("csd-1", mBufferPPS);
                            }
                            mIsSetCsd1 = true;
                        }
                    }
                }
            } else if (3 == videoCodecID) {
                {
                    // For HEVC, VPS, SPS and PPS always come from native user data 5, 6 and 7 and
                    // always go into csd-0, csd-1 and csd-2. The codec-config input path is used
                    // only for H.264.
                    byte[] buf = mNativePlayer.getUserData(mPlayerID, 5);
                    if (buf != null) {
                        mBufferVPS = ByteBuffer.wrap(buf);
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set HEVC_VPS=" + mBufferVPS);
                        formatVideo.setByteBuffer("csd-0", mBufferVPS);
                    }
                }

                {
                    byte[] buf = mNativePlayer.getUserData(mPlayerID, 6);
                    if (buf != null) {
                        mBufferSPS = ByteBuffer.wrap(buf);
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set HEVC_SPS=" + mBufferSPS);
                        formatVideo.setByteBuffer("csd-1", mBufferSPS);
                    }
                }

                {
                    byte[] buf = mNativePlayer.getUserData(mPlayerID, 7);
                    if (buf != null) {
                        mBufferPPS = ByteBuffer.wrap(buf);
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "set HEVC_PPS=" + mBufferPPS);
                        formatVideo.setByteBuffer("csd-2", mBufferPPS);
                    }
                }
            }


            // The codec's color capabilities are queried only in OpenGL mode from API 18 on.
            // Otherwise the Planar default is what gets requested.
            if (mIsUseOpenGL && (Build.VERSION.SDK_INT >= 18)) {
                mColorFormat = getBestColorFormat(videoType);
            }

            String deviceName = android.os.Build.MODEL;
            Boolean isWhiteName = false;
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("vivo X5L")) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "WhiteList for KEY_MAX_INPUT_SIZE!! val=" + deviceName);
                isWhiteName = true;
            }
            if (MediaPlayerConfig.PlayerConfig.mediacodec_set_input_buffer_size || isWhiteName) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set max input buffer size:" + (mWidth * mHeight));
                // The limit is mWidth*mHeight bytes; for example, 1920×1080 allows 2073600 bytes
                // per input buffer.
                formatVideo.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth * mHeight);
            }

            formatVideo.setLong("durationUs", getDuration() * 1000L);
            if (mIsUseOpenGL) {
                formatVideo.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "VideoMediaFormat=" + formatVideo);

            int currentapiVersion = Build.VERSION.SDK_INT;
            // Native param 39 is read here and overwrites any rotation given through setParam.
            // From API 23 on, a positive angle is passed as rotation-degrees so the codec rotates
            // the frames it renders.
            int  angle = mNativePlayer.getIntParam(mPlayerID, 39);
            mRotation = angle;
            if (currentapiVersion >= 23) {
                if (mRotation > 0) {
                    formatVideo.setInteger("rotation-degrees", mRotation);
                }
            }
            // The state is set after each call that succeeds, so after a failure it shows how far
            // creation got before catch sets Error.
            mVideoDecoder.configure(formatVideo, (mIsUseOpenGL) ? null : mVideoSurface, null, 0);
            mCurrentVideoState = MediaCodecState.Configured;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Configure done. start...");
            mVideoDecoder.start();
            mCurrentVideoState = MediaCodecState.Flushed;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Start done. getInputBuffers...");
            mVideoInputBuffers = mVideoDecoder.getInputBuffers();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "getInputBuffers done");

            if (mIsUseOpenGL) {
                mVideoOutputBuffers = mVideoDecoder.getOutputBuffers();
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "getOnputBuffers done");
            }

            // Every fresh decoder must start with a key frame, which dealVideoStreamDataV2
            // enforces.
            mNeedIDRFrame = true;
        } catch (Exception e) {
            mCurrentVideoState = MediaCodecState.Error;
            bInitCodec = false;

            QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "create mediccodec failed: " + e.toString());
            QLogUtil.e(TAG_MC, e);
        }
        return bInitCodec;
    }

    @Override
    public void start() throws Exception {
        super.start();
    }

    @Override
    public void seekTo(int value, int mode) throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##SeekTo is coming...");
        super.seekTo(value, mode);
    }

    @Override
    public void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
        // Lock order is isInitAndStopCodec, then isStopping. Stopping twice throws
        // IllegalStateException. STOPPED is set first so the decode loops, which check mState,
        // leave the codec, and then this method waits until no packet is being processed.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayerOperation##stop is coming...1, state: " +
                mState + ", videostate: " + mCurrentVideoState);

        synchronized (isInitAndStopCodec) {
            synchronized (isStopping) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayerOperation##stop is coming..., state: " +
                        mState + ", videostate: " + mCurrentVideoState);
                if (mState == IPlayerBase.PlayerState.STOPPED || mState == IPlayerBase.PlayerState.IDLE) {
                    throw new IllegalStateException("stop, error state: " + mState);
                }

                mState = IPlayerBase.PlayerState.STOPPED;
                if (mAudioRener != null) {
                    mAudioRener.stopAudioRender();
                }

                synchronized (isVideoRendering) {
                    while(isVideoRendering[0]) {
                        try {
                            isVideoRendering.wait();
                        } catch (Exception e) {
                            QLogUtil.e(TAG, e);
                        }
                    }
                }

                // While no output has been read yet (Flushed or ReadyToWork) and the config flag
                // is on, the codec is left running instead of being stopped. reset() releases it
                // shortly after.
                if ((MediaCodecState.Flushed == mCurrentVideoState
                        || MediaCodecState.ReadyToWork == mCurrentVideoState)
                        && MediaPlayerConfig.PlayerConfig.is_not_stop_on_early_stage) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Try not stop at very early stage of codec..."
                            + "state=" + mCurrentVideoState);
                    resetVideoDecoder();
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Stop video decoder...");
                    stopVideoDecoder();
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Video decoder stopped. Stop audio decoder...");
                stopAudioDecoder();
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Audio decoder stopped. Stop native decoder");
                // The native stop result is checked only after reset() and the error flags are
                // cleared. Resources are therefore freed even when IllegalAccessException is
                // thrown.
                int iRet = mNativePlayer.stop(mPlayerID);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Native decoder stopped");
                reset();
                mIsVideoOnError = false;
                mIsAudioOnError = false;
                if (iRet != 0) {
                    throw new IllegalAccessException("Stop Failed, ret: " + iRet);
                }

                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Stop done.");
            }
        }
    }

    private void stopInternal() {
        // Error-path stop, run on the internal handler thread. Unlike stop(), it takes no init
        // lock, also releases the audio render, only logs a native stop failure and throws
        // nothing. A second call after stopping returns at once.
        synchronized (isStopping) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayerOperation##stopInternal is coming...");
            if ((mState == IPlayerBase.PlayerState.STOPPED || mState == IPlayerBase.PlayerState.IDLE)) {
                return;
            }

            mState = IPlayerBase.PlayerState.STOPPED;
            if (mAudioRener != null) {
                mAudioRener.stopAudioRender();
                realseAudioRender();
            }
            synchronized (isVideoRendering) {
                // The matching notify comes from onVideoStreamDataV2 after each packet. Since
                // mState is already STOPPED, the decode loops leave the codec promptly.
                while(isVideoRendering[0]) {
                    try {
                        isVideoRendering.wait();
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "stop#isVideoRendering, real do");
            }

            stopVideoDecoder();
            stopAudioDecoder();

            int iRet = mNativePlayer.stop(mPlayerID);
            if (iRet != 0) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Failed to call native stop!!");
            }
            reset();
            mIsVideoOnError = false;
        }
    }

    private void stopForNativeEvent() {
        // Stops for terminal native events. It does not wait for a packet in progress and does not
        // call mNativePlayer.stop, though reset() still uninitializes the native player. Any
        // exception is only logged.
        try {
            synchronized (isStopping) {
                if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                    return;
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopForNativeEvent,");
                mState = IPlayerBase.PlayerState.STOPPED;
                if (mAudioRener != null) {
                    mAudioRener.stopAudioRender();
                }

                stopVideoDecoder();
                stopAudioDecoder();
                reset();
            }
        } catch (Throwable e) {
            QLogUtil.e(TAG, e);
        }
    }

    @Override
    public void release() {
        // With a live decoder, the native player is uninitialized and the view is dropped right
        // away. Codec release and handler-thread recycling are posted, so they run after any init
        // or error message already queued. Otherwise reset() does everything on the calling
        // thread.
        if (mInternalMsgHandler != null && mVideoDecoder != null) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "release enter");
            mNativePlayer.unInitPlayer(mPlayerID);
            mViewBase = null;
            mInternalMsgHandler.post(new Runnable() {
                @Override
                public void run() {
                    mState = IPlayerBase.PlayerState.IDLE;

                    realseVideoDecoder();
                    realseAudioDecoder();
                    realseAudioRender();

                    if (null != mHandlerThread) {
                        try {
                            // The handler thread is recycled from inside its own message, and any
                            // failure doing so is ignored.
                            HandlerThreadPool.getInstance().recycle(mHandlerThread, mInternalMsgHandler);
                            mHandlerThread = null;
                        } catch (Throwable e) {
                            
                        }
                    }
                }
            });
        } else {
            reset();
        }

    }

    @Override
    protected void reset() {   
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset ");
        mState = IPlayerBase.PlayerState.IDLE;
        mNativePlayer.unInitPlayer(mPlayerID);

        realseVideoDecoder();
        realseAudioDecoder();
        realseAudioRender();

        if (null != mHandlerThread) {
            HandlerThreadPool.getInstance().recycle(mHandlerThread, mInternalMsgHandler);
            mHandlerThread = null;
        }
        if (mAudioErrHandler != null) {
            mAudioErrHandler.getLooper().quit();
            mAudioErrHandler = null;
        }

        mViewBase = null;
    }

    /**
     * Drops pending buffer bookkeeping, optionally flushes, then stops the codec and sets
     * Uninitialized. The MediaCodec object stays allocated until realseVideoDecoder.
     */
    private void stopVideoDecoder() {
    	if (mAvailableInputBufferIndices != null) {
            mAvailableInputBufferIndices.clear();
    	}
        
    	if (null != mAvailableOutputBuffers) {    		
        	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopVideoDecoder OutputBuffers info " + mAvailableOutputBuffers);
            mAvailableOutputBuffers.clear();
    	}

        if (MediaPlayerConfig.PlayerConfig.ha_stop_call_flush) {
           try{
               if (mVideoDecoder != null) {
                   mVideoDecoder.flush();
               }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully flush video decoder!!");
           } catch(Exception e) {
               QLogUtil.e(TAG, e);
           }
        }

        try {         	
            if (mVideoDecoder != null) {
                mVideoDecoder.stop();
                mCurrentVideoState = MediaCodecState.Uninitialized;
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully stopped video decoder!!");
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when stopping video decoder!!");
            QLogUtil.e(TAG_MC, e);
        }
    }

    // Leaves the codec as it is; resources are cleaned up on release.
    private void resetVideoDecoder() {
        try {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully reset media codec instance!!");
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when reset MediaCodec instance!!");
            QLogUtil.e(TAG_MC, e);
        }
    }

    private void realseVideoDecoder() {
        // The PTS queue and buffer lists are cleared but kept, so a later decoder can reuse them.
        try {
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
                mCurrentVideoState = MediaCodecState.Released;
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully released media codec instance!!");
            if (mVideoPtsQueue != null) {
                mVideoPtsQueue.clear();
            }

            if (mAvailableInputBufferIndices != null) {
                mAvailableInputBufferIndices.clear();
            }

            if (null != mAvailableOutputBuffers) {
                mAvailableOutputBuffers.clear();
            }
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when clear MediaCodec resource!!");
            QLogUtil.e(TAG_MC, e);
        }
    }

    @Override
    public int getDecType() {
        return 4;
    }

    private void flushVideoStream() {
        // The PTS queue is cleared first so that timestamps queued before the flush are not
        // matched against frames decoded after it. flush discards everything the codec holds and
        // returns the state to Flushed.
        try {
            if (mVideoPtsQueue != null) {
                mVideoPtsQueue.clear();
            }
            if (mVideoDecoder != null) {
                mVideoDecoder.flush();
                mCurrentVideoState = MediaCodecState.Flushed;
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }

    /**
     * Takes microseconds and sleeps in milliseconds: one slice if the total is 100 ms or less,
     * otherwise 50 ms slices. For example, 230000 µs gives slices ending at 50, 100, 150, 200 and
     * 250 ms. A total of 0 or less sleeps nothing. The sleep stops early on stop, idle, seek or a
     * view switch.
     */
    private void doSleepingWithInterrupt(long sleepInUs) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG_AVSYNC, "Wanna sleep=" + (sleepInUs / 1000));
        long total = sleepInUs / 1000;
        long count = 0;
        long period;
        if (total <= 100) {
            period = total;
        } else {
            period = 50;
        }
        try {
            while (count < total && mState != IPlayerBase.PlayerState.STOPPED 
                    && mState != IPlayerBase.PlayerState.IDLE && mState != IPlayerBase.PlayerState.STARTED_SEEKING 
                    && mState != IPlayerBase.PlayerState.PAUSED_SEEKING && !isViewSwitch[0]) {
                Thread.sleep(period);
                count += period;
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }
    
    /**
     * After end of stream, renders the remaining frames one at a time. It stops at the buffer
     * carrying the end-of-stream flag, when nothing is pending after a dequeue, or when the player
     * stops. Returns -1 if the codec throws, otherwise 0.
     */
    private int outputAllVideo(long context) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Wanna to pull out all left frames...");
        int iRet = 0;
        int nSuccNum = 0;
        Boolean bRender = true;
        try {
            do {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int outputBufferIndex = mVideoDecoder.dequeueOutputBuffer(info, mVideoOutBufferTimeoutUs);
                if (outputBufferIndex >= 0) {
                    mAvailableOutputBuffers.put(outputBufferIndex, info);
                    mVideoOutBufferTimeoutCount = 0;
                } else {
                    handleOutputBufferError(outputBufferIndex);
                }
                // A dequeue that times out with no frame pending ends the drain, even without the
                // end-of-stream flag.
                if (mAvailableOutputBuffers.isEmpty()) {
                    return iRet;
                } else {
                    Iterator<Map.Entry<Integer, MediaCodec.BufferInfo>> it = mAvailableOutputBuffers.entrySet().iterator();
                    Map.Entry<Integer, MediaCodec.BufferInfo> outputBuffer = it.next();
                    int outputBufferIndex2 = outputBuffer.getKey();
                    MediaCodec.BufferInfo outputBufferInfo = outputBuffer.getValue();
                    int outputStreamFlag = outputBufferInfo.flags;
                    QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "[video][output]bufferIndex:" + outputBufferIndex2
                            + ", timestamp:" + outputBufferInfo.presentationTimeUs + ", size:" + outputBufferInfo.size
                            + ", flag:" + outputBufferInfo.flags);

                    nSuccNum++;
                    bRender = true;
                    long cal_ret = 0;
                    if (mVideoPtsQueue != null) {
                        cal_ret = mVideoPtsQueue.pop(outputBufferInfo.presentationTimeUs);
                    }
                    // A popped -1 renders the frame at once. Otherwise the native player returns a
                    // delay: a negative one drops the frame, and doSleepingWithInterrupt does
                    // nothing for it.
                    if (cal_ret == -1) {
                        mVideoDecoder.releaseOutputBuffer(outputBufferIndex2, true);
                    } else {
                        long ret = mNativePlayer.onVideoFrameOutputV3(mPlayerID, cal_ret, context);
                        bRender = ret >= 0;
                        doSleepingWithInterrupt(ret);
                        mVideoDecoder.releaseOutputBuffer(outputBufferIndex2, bRender);
                    }
                    mAvailableOutputBuffers.remove(outputBufferIndex2);
                    
                    if ((outputStreamFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]We has reach END of stream!! God bless me...");
                        break;
                    }
                }
            } while (mState != IPlayerBase.PlayerState.STOPPED && mState != IPlayerBase.PlayerState.IDLE);
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
            iRet = -1;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Pull out frame number=" + nSuccNum);
        return iRet;
    }

    @Override
    public int onVideoStreamDataV2(byte[] videoStreamData, int streamOffset, int videoStreamSize,
            long presentationTimestamp, long decodingTimestamp, int streamFlag, long context) {
        // Returns -6 without touching the decoder when not playing. isVideoRendering is set for
        // the whole call so stop waits for it. In OpenGL mode the isViewSwitch lock is held while
        // decoding. In Surface mode the call first waits until any view switch has finished.
        int ret = 0;      
        if ((mState == IPlayerBase.PlayerState.IDLE || mState == IPlayerBase.PlayerState.INITIALIZED)
                || (mState == IPlayerBase.PlayerState.STOPPED)) {
            return -6;
        }        
        isVideoRendering[0] = true;  
        if (mIsUseOpenGL) {
            synchronized (isViewSwitch) {
                ret = dealVideoStreamDataV2(videoStreamData, streamOffset, videoStreamSize, presentationTimestamp,
                        decodingTimestamp, streamFlag, context);
            }
        } else {
            synchronized (isViewSwitch) {
                    while(isViewSwitch[0]) {
                        try {
                            isViewSwitch.wait();
                        } catch (Exception e) {
                            QLogUtil.e(TAG, e);
                        }
                    }
                }
                
                ret = dealVideoStreamDataV2(videoStreamData, streamOffset, videoStreamSize, presentationTimestamp,
                        decodingTimestamp, streamFlag, context);
        }
        // Clearing the flag and notifying lets a stop that is waiting proceed.
        synchronized (isVideoRendering) {
                    isVideoRendering[0] = false;
                    isVideoRendering.notify();
        }

        return ret;
    }

    /**
     * Used while packets bypass the decoder, for lack of a surface or while waiting for a key
     * frame. The PTS is pushed, popped with -1 and reported to the native player, and the returned
     * delay is slept, so skipped packets still pace playback.
     */
    private void fakeVideoSync(long presentationTimestamp, long context) {
        try {
        	mVideoPtsQueue.push(presentationTimestamp);
            long temp = mVideoPtsQueue.pop(-1);
            long sleeptime = mNativePlayer.onVideoFrameOutputV3(mPlayerID, temp, context);
            doSleepingWithInterrupt(sleeptime);
        } catch(Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }

    @Override
    public void setParam(int paramID, int param1, long param2, byte[] param3, int param3_size) {
        if (9 == paramID) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set Video-Codec=" + param1);
            mNextVideoCodecFormat = param1;
        } else if (15 == paramID) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set Video-Width=" + param1);
            mNextVideoWidth = param1;
        } else if (16 == paramID) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set Video-Height=" + param1);
            mNextVideoHeight = param1;
        } else if (34 == paramID) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set AVC-SPS=" + param3);
            // ByteBuffer.wrap shares param3 instead of copying it, with the limit at param3_size
            // and the position reset to 0 for csd use.
            mNextH264SPSBuffer = ByteBuffer.wrap(param3, 0, param3_size);
            mNextH264SPSBuffer.put(param3, 0, param3_size);
            mNextH264SPSBuffer.position(0);
        } else if (35 == paramID) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set AVC-PPS=" + param3);
            mNextH264PPSBuffer = ByteBuffer.wrap(param3, 0, param3_size);
            mNextH264PPSBuffer.put(param3, 0, param3_size);
            mNextH264PPSBuffer.position(0);
        } else if (39 == paramID) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set rotaion=" + param1);
            // createVideoDecoder replaces mRotation with native param 39, so this value lasts only
            // until the next decoder is built.
            mRotation = param1;
        } else if (42 == paramID){
        	mFrameDuration = param1;
        	QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Set frame duration = " + param1);
        }
    }

    // Returns the offset of the start code of the first IDR NAL unit, or 0 if none is found.
    private int h264Split(byte[] videoStream, int videoStreamSize) {
        // Looks for 00 00 01 followed by a NAL byte whose low five bits are 5, and includes the
        // zero in front of a four-byte start code. For example, with 00 00 00 01 65 starting at
        // offset 20, at i = 24 the byte 0x65 & 0x1F = 5 and byte 20 is 0, so 20 is returned.
        int ret = 0;
        if ((null == videoStream) || (videoStreamSize < 4)) {
            return ret;
        }
        for (int i = 4; i < videoStreamSize; ++i) {
            if ((videoStream[i - 3] == 0) && (videoStream[i - 2] == 0) && (videoStream[i - 1] == 1)) {
                if ((videoStream[i] & 0x1F) == 5) {
                    if (i >= 4) {
                        if (videoStream[i - 4] == 0) {
                            ret = i - 4;
                        } else {
                            ret = i - 3;
                        }
                    } else {
                        ret = i - 3;
                    }
                    break;
                }
            }
        }
        return ret;
    }

    private synchronized int dealVideoStreamDataV2(byte[] videoStreamData, int streamOffset, int videoStreamSize,
            long presentationTimestamp, long decodingTimestamp, int streamFlag, long context) { 
           
        // Synchronized on this, the same monitor updateVideoView uses to swap surfaces. Returns 0
        // on a normal pass, 12 when the packet could not be queued or no frame came out, -5 while
        // in error, -6 when not playing, and -25 when the decoder gave up.
        int retStatus = 0;
        if ((mState == IPlayerBase.PlayerState.IDLE || mState == IPlayerBase.PlayerState.INITIALIZED)
                || (mState == IPlayerBase.PlayerState.STOPPED)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "dealVideoStreamDataV2, video cannot render because state error : " + mState);
            retStatus = -6;
            return retStatus;
        }
        if (mIsVideoOnError) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "Dealing with decoder errors, skip video data...");
            retStatus = -5;
            return retStatus;
        }    
        
        // When a view change is pending, a null surface destroys the decoder and only keeps
        // pacing. Otherwise non-key packets are skipped with pacing until a key frame arrives, and
        // then the decoder is rebuilt on the new surface. If the rebuild fails, the flag stays set
        // and the next key frame tries again.
        if (mIsAboutChangeView) {
            if (mVideoSurface == null) 
            {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "We need to close decoder, so no picture any more... flag=" 
                        + streamFlag + ", need_change_view=" + mIsAboutChangeView + ", surface=" + mVideoSurface);
                if (mVideoDecoder != null) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "To destroy decoder, for view empty!!");
                    try {
                        mVideoDecoder.stop();
                    } catch (Exception e) {
                        QLogUtil.e(TAG_MC, e);
                    }
                    mCurrentVideoState = MediaCodecState.Uninitialized;
                    mVideoDecoder.release();
                    mVideoDecoder = null;
                    mCurrentVideoState = MediaCodecState.Released;
                }
                mIsAboutChangeView = false;
                fakeVideoSync(presentationTimestamp, context);
                return retStatus;
            }
            
            // 0x200: key frame
            if ((streamFlag & 0x200) == 0) {
                QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "To change display view, Skip non-I-Frames... flag=" + streamFlag
                        + ", need_change_view=" + mIsAboutChangeView + ", surface=" + mVideoSurface);
                fakeVideoSync(presentationTimestamp, context);
                return retStatus;
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "We need new decoder, to show pictures now... flag=" + streamFlag
                    + ", need_change_view=" + mIsAboutChangeView + ", surface=" + mVideoSurface);
            mVideoInBufferTimeoutCount = 0;
            mVideoOutBufferTimeoutCount = 0;
            if (mVideoPtsQueue != null) {
                mVideoPtsQueue.clear();
            }
            boolean flag = createVideoDecoder();
            if (!flag) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Failed to create decoder, try next GOP!!");
                mIsAboutChangeView = true;
                return 12;
            } else {
                mIsAboutChangeView = false;
            }
        } else if(mVideoSurface == null) {
            QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "empty surface, keep away from decoder!! flag=" + streamFlag
                                + ", need_change_view=" + mIsAboutChangeView + ", surface=" + mVideoSurface);
            fakeVideoSync(presentationTimestamp, context);
            return retStatus;
        }
        

        int bufferFlag = 0;
        int inputBufferIndex = -1;
        
        // A failure in any codec call below is caught by type, turned into an error message, and
        // leaves retStatus as it was.
        try {
            // 0x100: end of stream
            if ((streamFlag & 0x100) != 0) {
                bufferFlag |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            
            // 0x10: re-sync, 0x20: new slice, 0x8000: flush codec
            if (((streamFlag & 0x10) != 0) && (!mIsFirstVideoFrame)) 
            {
                // Re-sync flushes only once a first frame has been accepted. A new slice flushes
                // if PTS values are still queued and then builds a fresh decoder, which again
                // requires a key frame. A codec-flush packet only flushes and is not queued.
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Re-SyncFrame is coming!!");
                mVideoInBufferTimeoutCount = 0;
                mVideoOutBufferTimeoutCount = 0;
                flushVideoStream();
            }  else if ((streamFlag & 0x20) != 0) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]New-Slice is coming!!");
                mVideoInBufferTimeoutCount = 0;
                mVideoOutBufferTimeoutCount = 0;
                if (mVideoPtsQueue != null && !mVideoPtsQueue.isEmpty()) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Queue state=" + mVideoPtsQueue);
                    flushVideoStream();
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Ready to create new one...");
                boolean flag = createVideoDecoder();
                if (flag) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Lucky~ Successfully created!!");
                }
            } else if ((streamFlag & 0x8000) != 0) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]AV_PKT_FLAG_FLUSH_CODEC is coming!!");
                mVideoInBufferTimeoutCount = 0;
                mVideoOutBufferTimeoutCount = 0;
                flushVideoStream();
                return 0;
            }
            
            // When no input slot is free, one output is drained to let the codec move on. The wait
            // grows from 10 to 200 ms after half the timeout limit. At the limit, arg1 58 and arg2
            // 8 are posted, -25 is returned, and the shared error budget goes up.
            do {
                inputBufferIndex = mVideoDecoder.dequeueInputBuffer(mVideoInBufferTimeoutUs);
                if (inputBufferIndex < 0) {
                    retStatus = readOutputBuffer(context, (streamFlag & 0x4000) != 0);
                 
                    if (retStatus == -25) {
                        return retStatus;
                    }

                    mVideoInBufferTimeoutCount++;
                    if (mVideoInBufferTimeoutCount <= MAX_INPUT_TIMEOUT / 2) {
                        mVideoInBufferTimeoutUs = 10 * 1000;
                    } else if (mVideoInBufferTimeoutCount >= MAX_INPUT_TIMEOUT) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]Too many input buffer timeout!! val="
                            + mVideoInBufferTimeoutCount);
                        mIsVideoOnError = true;
                        Message msg = new Message();
                        msg.what = INTERNAL_MSG_EXC_CAUGHT;
                        msg.arg1 = 58;
                        msg.arg2 = 8;
                        mInternalMsgHandler.sendMessage(msg);
                        return -25;
                    } else {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]To increase input buffer timeout");
                        mVideoInBufferTimeoutUs = 10 * 20 * 1000;
                    }
                    int outAvailable = mAvailableOutputBuffers.size();
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video] GetFirstVideoFrame " + mIsFirstVideoFrame
                        + " output buffer count " + outAvailable + " output buffers info " +
                        mAvailableOutputBuffers + " inputBufferIndex=" + inputBufferIndex);
                } else if (MediaPlayerConfig.PlayerConfig.is_use_codec_config && !mIsCodecConfig && (mNeedIDRFrame)
                        && (1 == mVideoCodecID)
                        && ((streamFlag & 0x200) != 0)) {

                    // Sent once per player: with is_use_codec_config, H.264, a key frame still
                    // required and a key packet, the slot carries SPS and PPS, or the bytes before
                    // the first IDR NAL, flagged as codec config. This slot is not added to the
                    // free list, so the loop dequeues another one for the frame.
                    int len = 0;
                    if ((mBufferSPS != null) && (mBufferSPS.limit() > 0) && (mBufferPPS != null) &&(mBufferPPS.limit() > 0)) {
                        mVideoInputBuffers[inputBufferIndex].put(mBufferSPS);
                        len += mBufferSPS.limit();
                        mVideoInputBuffers[inputBufferIndex].put(mBufferPPS);
                        len += mBufferPPS.limit();
                    } else {
                        len = h264Split(videoStreamData, videoStreamSize);
                        mVideoInputBuffers[inputBufferIndex].put(videoStreamData, 0, len);
                    }
                    mVideoDecoder.queueInputBuffer(inputBufferIndex, 0, len, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    mIsCodecConfig = true;
                } else {
                    // The first accepted slot moves the state from Flushed to ReadyToWork and
                    // enables re-sync flushing.
                    mAvailableInputBufferIndices.add(inputBufferIndex);
                    if (MediaCodecState.Flushed == mCurrentVideoState) {
                        mCurrentVideoState = MediaCodecState.ReadyToWork;
                    }

                    if (mIsFirstVideoFrame) {
                        mIsFirstVideoFrame = false;
                    }
                    mVideoInBufferTimeoutCount = 0;
                }

            } while ((mState != IPlayerBase.PlayerState.STOPPED && mState != IPlayerBase.PlayerState.IDLE)
                    && mAvailableInputBufferIndices.isEmpty());
            
            // The loop can also end because the player stopped, in which case no slot is free.
            if (mAvailableInputBufferIndices.isEmpty()) {
                return 12;
            }
            
            inputBufferIndex = mAvailableInputBufferIndices.peekFirst();
            // A non-key packet while a key frame is required returns 12. The dequeued slot stays
            // at the head of the list for the next packet, and up to 50 leading bytes are logged.
            if (mNeedIDRFrame) {
                if ((streamFlag & 0x200) != 0) {
                   mNeedIDRFrame = false;
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "MUST NOT send non-IDR frame into codec at just beginning!!");
                    String strDumpBytes = "";
                    for (int i = 0; (i < 50) && (i < videoStreamSize); ++i) {
                        strDumpBytes += String.format("0x%x ", videoStreamData[i + streamOffset]);
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[Frame_Dump]size=" + videoStreamSize + ", flag="
                            + streamFlag + ", PTS=" + presentationTimestamp + ", DTS=" + decodingTimestamp
                            + ". bytes=||" + strDumpBytes + "||");
                    return 12;
                }
            }

            QLogUtil.printTag(FILE_NAME, 0, 60, TAG_MC, "[video][input]bufferIndex:" + inputBufferIndex + ", size:"
                    + videoStreamSize + ", PTS:" + presentationTimestamp + ", DTS:" + decodingTimestamp + ", flag:" + bufferFlag
                    + ", inputStreamFlag:" + streamFlag);        
            ByteBuffer inputBuffer = mVideoInputBuffers[inputBufferIndex];
            inputBuffer.clear();
            int inputOffset = 0;
            int inputSize = videoStreamSize;
            // With splitting on, H.264, both csd values set and a key packet, the bytes before the
            // first IDR start code are dropped. For example, an IDR start code at 20 in a
            // 5000-byte packet queues 4980 bytes from offset 20. An offset of 0 queues the whole
            // packet.
            if (MediaPlayerConfig.PlayerConfig.is_split_h264_bitstream && (1 == mVideoCodecID)
                && mIsSetCsd0 && mIsSetCsd1 && ((streamFlag & 0x200) != 0)) {
                inputOffset = h264Split(videoStreamData, videoStreamSize);
                if (inputOffset > 0) {
                    inputSize = videoStreamSize - inputOffset;
                }
            }
            // put throws BufferOverflowException when the data is larger than the slot, which is
            // handled below as arg1 58, arg2 4.
            inputBuffer.put(videoStreamData, inputOffset, inputSize);
            inputBuffer.position(0);

            // The PTS is pushed before queueing so that readOutputBuffer can pop it for the
            // matching frame.
            if (mVideoPtsQueue != null) {
                mVideoPtsQueue.push(presentationTimestamp);
            }
            mVideoDecoder.queueInputBuffer(inputBufferIndex, 0, inputSize, presentationTimestamp, bufferFlag);
            mAvailableInputBufferIndices.removeFirst();

            // The state is marked EndOfStream only if the decoder was already Running.
            if ((bufferFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && MediaCodecState.Running == mCurrentVideoState) {
                mCurrentVideoState = MediaCodecState.EndOfStream;
            }
            
            // After each queued packet exactly one output read follows, besides those done while
            // waiting for input. With is_deal_eof, an end-of-stream packet then drains every
            // remaining frame before returning.
            retStatus = readOutputBuffer(context, (streamFlag & 0x4000) != 0);
            
            if (retStatus == -25) {
                return retStatus;
            }
            if (MediaPlayerConfig.PlayerConfig.is_deal_eof && ((bufferFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                retStatus = outputAllVideo(context);
                return retStatus;            
            }
        } catch (BufferOverflowException e) {
            QLogUtil.e(TAG_MC, e);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]BufferOverflowException!!"
                    + " videoStream len " + videoStreamData.length +" videoStreamSize=" + videoStreamSize);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mVideoInputBuffers[inputBufferIndex];
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]BufferOverflowException!! inputBuffer info: " 
                        + inputBuffer);
            }
            mIsVideoOnError = true;

            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 58;
            msg.arg2 = 4;
            mInternalMsgHandler.sendMessage(msg);
        } catch (IndexOutOfBoundsException e) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video]IndexOutOfBoundsException!!"
                    + " videoStream len " + videoStreamData.length +" videoStreamSize=" + videoStreamSize);
            QLogUtil.e(TAG_MC, e);
            mIsVideoOnError = true;

            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 58;
            msg.arg2 = 4;
            mInternalMsgHandler.sendMessage(msg);
        } catch (IllegalStateException e) {
            QLogUtil.e(TAG_MC, e);
            mIsVideoOnError = true;
            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 57;
            msg.arg2 = 5;
            mInternalMsgHandler.sendMessage(msg);
        } catch (UnsupportedOperationException e) {
            QLogUtil.e(TAG_MC, e);
            mIsVideoOnError = true;
            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 57;
            msg.arg2 = 7;
            mInternalMsgHandler.sendMessage(msg);
        } catch (IllegalArgumentException e) {
            QLogUtil.e(TAG_MC, e);
            mIsVideoOnError = true;

            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 57;
            msg.arg2 = 6;
            mInternalMsgHandler.sendMessage(msg);
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
            mIsVideoOnError = true;

            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 58;
            msg.arg2 = 1;
            mInternalMsgHandler.sendMessage(msg);
        }

        return retStatus;
    }

    private int readOutputBuffer(long context, boolean isDirectRender) {
        // Dequeues at most one output into the pending map, then renders the oldest pending frame.
        // It reads the frame in OpenGL mode, waits for sync and releases it. Returns 12 when
        // nothing is pending, -25 when the OpenGL color format cannot be drawn, and otherwise 0.
        int retStatus = 0;
        int bufferIndex = 0;    
        // read the output buffer of media codecs
        MediaCodec.BufferInfo outputbufferInfo = new MediaCodec.BufferInfo();
        bufferIndex = mVideoDecoder.dequeueOutputBuffer(outputbufferInfo, mVideoOutBufferTimeoutUs);
        if (bufferIndex >= 0) {
            mAvailableOutputBuffers.put(bufferIndex, outputbufferInfo);
            mVideoOutBufferTimeoutCount = 0;
        } else {
            handleOutputBufferError(bufferIndex);
        }
        if (mAvailableOutputBuffers.isEmpty()) {
            return retStatus = 12;
        }
        Iterator<Map.Entry<Integer, MediaCodec.BufferInfo>> it = mAvailableOutputBuffers.entrySet().iterator();
        if (!it.hasNext()) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "readOutputBuffer can't get output buffer!!!\n");
            return retStatus = 12;
        }
            
        Map.Entry<Integer, MediaCodec.BufferInfo> outputBuffer = it.next();
        bufferIndex = outputBuffer.getKey();
        MediaCodec.BufferInfo outputBufferInfo = outputBuffer.getValue();
        // The first output after ReadyToWork marks the decoder Running, which stop() then treats
        // as a codec to stop.
        if (MediaCodecState.ReadyToWork == mCurrentVideoState) {
            mCurrentVideoState = MediaCodecState.Running;
        }
        
        // The millisecond interval times 1000 is compared against mFrameDuration×1.1 in
        // microseconds. With 40000 µs the threshold is 44000, so a 50 ms gap counts as long. After
        // 11 long gaps in a row a warning is logged and the count restarts.
        if (mIsUseOpenGL) {
            long currTime = System.currentTimeMillis();
            if(mFrameDuration != 0 && mGetLastRenderTime != 0){
                if(1000*(currTime-mGetLastRenderTime) > mFrameDuration*1.1F){
                    mGetLongRenderCount++;
                }else {
                    mGetLongRenderCount = 0;
                }
            }
            mGetLastRenderTime = currTime;
            
            if(mGetLongRenderCount > MAX_RENDER_TAKE_LONGER_TIMES){
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "render " + mGetLongRenderCount + " frames " + " take longer than frame duration " + mFrameDuration);
                mGetLongRenderCount = 0;
            }
            
            // The output format is read for every frame. Crop edges default to the whole frame, so
            // a width of 1920 gives cropRight 1919 when the crop keys are missing.
            MediaFormat newFormat =  mVideoDecoder.getOutputFormat();
            int format = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            int stride = newFormat.getInteger(MediaFormat.KEY_STRIDE);
            int slice_height = newFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
            int width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
            int cropLeft = 0;
            int cropRight = width - 1;
            int cropTop = 0;
            int cropBottom = height - 1;         

            if (newFormat.containsKey(MediaFormat.KEY_CROP_LEFT)) {
                cropLeft = newFormat.getInteger(MediaFormat.KEY_CROP_LEFT);
            }  

            if (newFormat.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
                cropRight = newFormat.getInteger(MediaFormat.KEY_CROP_RIGHT);
            }

            if (newFormat.containsKey(MediaFormat.KEY_CROP_TOP)) {
                cropTop = newFormat.getInteger(MediaFormat.KEY_CROP_TOP);
            }
            if (newFormat.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                cropBottom = newFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM);
            }
            
            if (cropTop != 0 || cropLeft != 0) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "media format: cropLeft " + cropLeft + " cropTop " + cropTop +
                        " is not support by opengl!!!");
            }

            // A stride or slice height of 0 or less falls back to the frame width or height.
            if (stride <= 0) {
            	stride = width;
            }
            if (slice_height <= 0) {
            	slice_height = height;
            }
            QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "media format: " + newFormat);
            
            if (stride <= 0) {
            	stride = width;
	    	}
            if (slice_height <= 0) {
            	slice_height = height;
            }
            QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "media format: " + newFormat);

            // Indexed by the output slot. The array is refreshed on buffer and format change
            // notices in handleOutputBufferError.
            ByteBuffer mBuffer = mVideoOutputBuffers[bufferIndex];
            
            if (mBuffer != null) {
                // Drawing needs at least mWidth*mHeight*3/2 bytes, the size of a 4:2:0 frame;
                // 1280×720 needs 1382400. A smaller buffer is not drawn, but the frame is still
                // released below.
                if (mBuffer.capacity() >= mWidth * mHeight * 3 / 2) {
	    	        retStatus = glConvertDrawFrame(mBuffer, format, width, height, stride, slice_height, cropRight, cropBottom);
                }
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "drawFrame, buffer is null");
            }
        }
    
        QLogUtil.printTag(FILE_NAME, 0, 60, TAG_MC, "[video][output]bufferIndex:" + bufferIndex + ", timestamp:" +
                outputBufferInfo.presentationTimeUs + ", size:" + outputBufferInfo.size + ", flag:" + outputBufferInfo.flags);
        boolean bNeedRender = true;
        int synFrameSkipMode = 0;
	 
        long cal_ret = 0;
        if (mVideoPtsQueue != null) {
            cal_ret = mVideoPtsQueue.pop(outputBufferInfo.presentationTimeUs);
        }
        // Packets flagged 0x4000 by the caller are released for display at once, skipping the
        // native sync call and its sleep.
        if (isDirectRender) {
            mVideoDecoder.releaseOutputBuffer(bufferIndex, true);               
        } else if (cal_ret == -1) {
            mVideoDecoder.releaseOutputBuffer(bufferIndex, true);
        } else {
            long ret = mNativePlayer.onVideoFrameOutputV3(mPlayerID, cal_ret, context);
            bNeedRender = ret >= 0;
            doSleepingWithInterrupt(ret);
            mVideoDecoder.releaseOutputBuffer(bufferIndex, bNeedRender);
        }
        mAvailableOutputBuffers.remove(bufferIndex);
        // Event 101 goes to the callback once, on this player's first output frame.
        if (0 == m_videoFrameCount) {
           mCallBack.onEvent(101, null, getCurrentPostion(), 0L);
        }
        m_videoFrameCount = 1;

        if (2 == synFrameSkipMode) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]To skip GOP, so clear DTS queue and flush decoder buffer...");
            if (mVideoPtsQueue != null) {
                mVideoPtsQueue.clear();
            }
            mVideoDecoder.flush();
        }
   
        // An undrawable color format sets the error flag and posts arg1 55, arg2 3, which stops
        // playback.
        if (retStatus == -25) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "mediacodec output format isn't supported !");
            mIsVideoOnError = true;
            Message msg = new Message();
            msg.what = INTERNAL_MSG_EXC_CAUGHT;
            msg.arg1 = 55;
            msg.arg2 = 3;
            mInternalMsgHandler.sendMessage(msg);
        }
        
        return retStatus;    
    }

    private int glConvertDrawFrame(ByteBuffer mbuffer, int mcolorFormat, int mwidth, int mheight, 
            int mstride, int mslice_height, int cropRight, int cropBottom) { 	

        // Adjusts the frame geometry, cuts the buffer into Y and chroma slices and passes them to
        // the view. Returns -25 for a color format it cannot split.
        int retStatus = 0;
        
        // These models report a wrong frame height; use cropBottom + 1 instead.
        String deviceName = android.os.Build.MODEL;
        // For the first group of models, the reported height is replaced only when it equals the
        // slice height and differs from the crop. For example, height 1088, slice 1088 and
        // cropBottom 1079 become 1080. The second group always uses cropBottom + 1.
        if(!TextUtils.isEmpty(deviceName) && (deviceName.equals("GT-N7105") || deviceName.equals("GT-N7100"))){
        	int frameHeight = mheight;
        	if(frameHeight!= 1+cropBottom && frameHeight == mslice_height){
        		frameHeight = cropBottom+1;
        		mheight = frameHeight;
        		mslice_height = frameHeight;
        		QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "media format: the video height is cropped to " + mheight); 
        	}
        }
        
        if(!TextUtils.isEmpty(deviceName) && (deviceName.equals("SM-G900H") || deviceName.equals("GT-I9500") || deviceName.equals("GT-I9300"))){
            int frameHeight = cropBottom+1;
            mheight = frameHeight;
            mslice_height = frameHeight;
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC, "media format: the video height is cropped to " + mheight); 
         }
		
        // strideHeight holds the row stride and sliceHeight the plane height used for slicing.
        int strideHeight = mstride;
        int sliceHeight = mslice_height;
        
        // If the buffer limit equals a tightly packed frame, the reported stride and slice height
        // are ignored. For example, a 1280×720 buffer with limit 1382400 is sliced as 1280 by 720
        // even if the stride says 1536.
        if ((strideHeight != mwidth) || (sliceHeight != mheight)) {
            if (mbuffer.limit() == mwidth * mheight * 3 / 2) {
                strideHeight = mwidth;
                sliceHeight = mheight;
            }
        }
        
        // A stride or slice height below the frame size would cut the planes short, so it is
        // raised to the frame size.
        if ((strideHeight < mwidth) || (sliceHeight < mheight)) {
            strideHeight = mwidth;
            sliceHeight = mheight;
        }

        switch (mcolorFormat) {
            // Planar layout: Y takes stride×slice bytes, U the next quarter and V the quarter
            // after. With 1280×720, Y is 921600 bytes, U starts at 921600 and is 230400 long, and
            // V starts at 1152000.
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                if (mViewBase != null) {
                    if (mbuffer.capacity() >= strideHeight * sliceHeight * 3 / 2) {
                        mbuffer.limit(strideHeight * sliceHeight * 3/2);
	    			}
					
                    mbuffer.limit();
                    mbuffer.position(strideHeight * sliceHeight*5/4);
                    ByteBuffer vBuffer = mbuffer.slice();
                    mbuffer.position(strideHeight * sliceHeight);
                    ByteBuffer uBuffer = mbuffer.slice();
                    uBuffer.limit(strideHeight * sliceHeight / 4);     
                    mbuffer.position(0);
                    mbuffer.limit(strideHeight * sliceHeight);
                    ByteBuffer yBuffer = mbuffer.slice();				  
                    yBuffer.position(0);
                    uBuffer.position(0);
                    vBuffer.position(0);
                    mbuffer.position(0);
                    try {
                        mViewBase.drawFrame(yBuffer, uBuffer, vBuffer, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, strideHeight, sliceHeight,
                                cropRight + 1, cropBottom + 1, degree, false, ratioW, ratioH);
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }

                break;
            // These formats carry one interleaved chroma plane after Y. They are all passed as
            // SemiPlanar, with a null third plane.
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: //nv12
            case 25:
            case 2141391876:
                if (mViewBase != null) { 
                    if (mbuffer.capacity() >= strideHeight * sliceHeight * 3 / 2) {
                        mbuffer.limit(strideHeight * sliceHeight * 3/2);
                    }
                    
                    mbuffer.position(strideHeight * sliceHeight);
                    ByteBuffer uBuffer = mbuffer.slice();
                    mbuffer.position(0);
                    mbuffer.limit(strideHeight * sliceHeight);
                    ByteBuffer yBuffer = mbuffer.slice();
                    yBuffer.position(0);
                    uBuffer.position(0);
                    mbuffer.position(0);
       				try {
                        mViewBase.drawFrame(yBuffer, uBuffer, null, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, strideHeight,
                                sliceHeight, cropRight + 1, cropBottom + 1, degree, false, ratioW, ratioH);
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }				
                }
                break;
            default:
                QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "drawFrame, format " + mcolorFormat + " is unsupport!\n");
                // Any other format returns -25, which readOutputBuffer turns into a posted error.
                retStatus = -25;
                break;
        }
        	
        return retStatus;
    }

    private boolean isColorFormatSupported(int colorFormat) {        
        // Accepts exactly the formats glConvertDrawFrame can slice.
        boolean bSupporttedColorFormat = true;
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case 25:
            case 2141391876:
                break;
            default:
                QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC, "format " + colorFormat + " is unsupport!\n");
                bSupporttedColorFormat = false;
                break;
        }

        return bSupporttedColorFormat;
    }

    private void handleOutputBufferError(int bufferErrorStatus) {
        // Handles a negative output dequeue result. With a limit of 10, timeouts 1 to 5 keep 10
        // ms, 6 to 9 use 200 ms, and the tenth posts arg1 58, arg2 9 without returning, so the
        // caller carries on with that packet. A buffer change refreshes the output array in OpenGL
        // mode. A format change stores the new color format and posts an error if OpenGL cannot
        // draw it.
        if (MediaCodec.INFO_TRY_AGAIN_LATER == bufferErrorStatus) {
            mVideoOutBufferTimeoutCount++;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER..."
                    + " count=" + mVideoOutBufferTimeoutCount);
            if (mVideoOutBufferTimeoutCount <= MAX_OUTPUT_TIMEOUT / 2) {
                mVideoOutBufferTimeoutUs = 10 * 1000;
            } else if (mVideoOutBufferTimeoutCount < MAX_OUTPUT_TIMEOUT) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]To increase output buffer timeout");
                mVideoOutBufferTimeoutUs = 10 * 20 * 1000;
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video]Too many output buffer timeout!! val="
                        + mVideoOutBufferTimeoutCount);
                mIsVideoOnError = true;
                Message msg = new Message();
                msg.what = INTERNAL_MSG_EXC_CAUGHT;
                msg.arg1 = 58;
                msg.arg2 = 9;
                mInternalMsgHandler.sendMessage(msg);
            }
        } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == bufferErrorStatus) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
            if (mIsUseOpenGL) {
                mVideoOutputBuffers = mVideoDecoder.getOutputBuffers();
            }
        } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == bufferErrorStatus) {
            MediaFormat newFormat = mVideoDecoder.getOutputFormat();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"
                + newFormat);
            mColorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            
            if (mIsUseOpenGL) {
                mVideoOutputBuffers = mVideoDecoder.getOutputBuffers();
                if (!isColorFormatSupported(mColorFormat)) {
                    Message msg = new Message();
                    msg.what = INTERNAL_MSG_EXC_CAUGHT;
                    msg.arg1 = 55;
                    msg.arg2 = 3;         
                    mInternalMsgHandler.sendMessage(msg);
                }
            }
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][DecoderOut] unknown msg=" + bufferErrorStatus);
        }
    }

    private void handleAuxOutputBufferError(int bufferErrorStatus, MediaCodec auxDecoder) {
        // Same timeout steps as the main decoder, but reaching the limit only logs and never posts
        // an error. Buffer changes are only logged, because auxiliary outputs are released without
        // reading their bytes.
        if (MediaCodec.INFO_TRY_AGAIN_LATER == bufferErrorStatus) {
            mAuxOutBufferTimeoutCount++;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][aux_codec]msg=MediaCodec.INFO_TRY_AGAIN_LATER..."
                    + " count=" + mAuxOutBufferTimeoutCount);
            if (mAuxOutBufferTimeoutCount <= MAX_OUTPUT_TIMEOUT / 2) {
                mAuxOutBufferTimeoutUs = 10 * 1000;
            } else if (mAuxOutBufferTimeoutCount < MAX_OUTPUT_TIMEOUT) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video][aux_codec]To increase output buffer timeout");
                mAuxOutBufferTimeoutUs = 10 * 20 * 1000;
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC, "[video][aux_codec]Still output buffer timeout!! val="
                        + mAuxOutBufferTimeoutCount);
            }
        } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == bufferErrorStatus) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][aux_codec]msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
        } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == bufferErrorStatus) {
            MediaFormat newFormat = auxDecoder.getOutputFormat();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][aux_codec]msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"
                    + newFormat);
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[video][aux_codec]unknown msg=" + bufferErrorStatus);
        }
    }

    @Override
    public void onUserData(int typeID, byte[] data, int size) {

    }

    @Override
    public void onEvent(int eventID, byte[] data, long param1, long param2) {
        // Translates native player events: it updates state or size, stops for terminal events
        // through stopForNativeEvent and forwards each event to the callback. Prepared is honoured
        // only while PREPARING and sets the size initDecoder checks. Completion lowers the shared
        // error budget by one. Seek completion returns to STARTED or PAUSED. URL errors count only
        // during PREPARING, and unknown ids are forwarded unchanged.
        switch (eventID) {
        case 0:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED");
            if (IPlayerBase.PlayerState.PREPARING != mState) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED state error : "
                        + mState);
                break;
            }
            mState = IPlayerBase.PlayerState.PREPARED;
            mWidth = (int) param1;
            mHeight = (int) param2;
            if (mCallBack != null) {
                mCallBack.onEvent(0, null, param1, param2);
            }
            break;
        case 1:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_COMPLETED");
            g_sHWVidBufferFatalError -=1 ;
            g_sHWVidBufferFatalError = clip3(0, 5, g_sHWVidBufferFatalError);
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_COMPLETED, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(1, null, param1, param2);
            }
            break;
        case 2:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED");
            if (mState != IPlayerBase.PlayerState.STARTED_SEEKING && mState != IPlayerBase.PlayerState.PAUSED_SEEKING) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED state error : "
                        + mState);
                break;
            }
            if (mState == IPlayerBase.PlayerState.STARTED_SEEKING) {
                mState = IPlayerBase.PlayerState.STARTED;

            } else if (mState == IPlayerBase.PlayerState.PAUSED_SEEKING) {
                mState = IPlayerBase.PlayerState.PAUSED;
            }
            if (mCallBack != null) {
                mCallBack.onEvent(2, null, param1, param2);
            }
            break;
        case 3:
            // A size change updates mWidth and mHeight. A decoder built after this uses the new
            // size for its input limit and for drawing checks.
            mWidth = (int) param1;
            mHeight = (int) param2;

            if (mCallBack != null) {
                mCallBack.onEvent(3, null, param1, param2);
            }
            break;
        case 6:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_START_BUFFERING ");
            if (mCallBack != null) {
                mCallBack.onEvent(6, null, param1, param2);
            }
            break;
        case 7:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_ENDOF_BUFFERING ");
            if (mCallBack != null) {
                mCallBack.onEvent(7, null, param1, param2);
            }
            break;
        case 8:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_NOMORE_DATA ");
            if (mCallBack != null) {
                mCallBack.onEvent(8, null, param1, param2);
            }
            break;
        case 9:
            if (mCallBack != null) {
                mCallBack.onEvent(9, data, param1, param2);
            }
            break;
        case 10:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PERISSION_TIMEOUT");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_PERISSION_TIMEOUT, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(10, null, param1, param2);
            }
            break;
        case 11:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_RETRY_CONNECT ");
            if (mCallBack != null) {
                mCallBack.onEvent(11, data, param1, param2);
            }
            break;
        case 12:
            if (mCallBack != null) {
                mCallBack.onEvent(12, data, param1, param2);
            }
            break;
        case 13:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SUB_FINISH ");
            if (mCallBack != null) {
                mCallBack.onEvent(13, data, param1, param2);
             }
            break;
        case 14:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SUB_ERROR ");
            if(mCallBack != null){
                mCallBack.onEvent(14, data, param1, param2);
             }
            break;
        case 15:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");
            if (mCallBack != null) {
                mCallBack.onEvent(15, null, param1, param2);
            }
            break;
        case 16:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_READY_SWITCH_DEF ");
            if (mCallBack != null) {
                mCallBack.onEvent(16, null, param1, param2);
            }
            break;
        case 17:
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_CHANGED_SWITCH_DEF ");
            if (mCallBack != null) {
                mCallBack.onEvent(17, null, param1, param2);
            }
            break;
        case 18:
            if (mCallBack != null) {
                mCallBack.onEvent(18, data, param1, param2);
            }
            break;
        case 19:
            if (mCallBack != null) {
                mCallBack.onEvent(19, data, param1, param2);
            }
            break;
        case 20:
            if (mCallBack != null) {
                mCallBack.onEvent(20, data, param1, param2);
            }
            break;
        case 50:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_UNKNOW ");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_UNKNOW, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(50, null, param1, param2);
            }
            break;
        case 51:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR ");
            if (mState != IPlayerBase.PlayerState.PREPARING) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR state error : "
                        + mState);
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(51, null, param1,
                        param2);
            }
            break;
        case 52:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_NET_ERROR ");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_NET_ERROR, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(52, null, param1, param2);
            }
            break;
        case 53:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED ");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(53, null, param1, param2);
            }
            break;
        case 54:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_TIMEOUT ");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_TIMEOUT, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(54, null, param1, param2);
            }
            break;
        case 55:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_HW_DEC_FAIL ");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_HW_DEC_FAIL, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(55, null, param1, param2);
            }
            break;
        case 56:
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_STREAM_ERR ");
            if (IPlayerBase.PlayerState.STOPPED == mState || mState == IPlayerBase.PlayerState.IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_STREAM_ERR, state error");
                break;
            }
            stopForNativeEvent();
            if (mCallBack != null) {
                mCallBack.onEvent(56, null, param1, param2);
            }
            break;
        default:
            if (mCallBack != null) {
                mCallBack.onEvent(eventID, data, param1, param2);
            }
            break;
        }

    }

    /**
     * Clamps input into the range nMinVal to nMaxVal; for example, clip3(0, 5, 6) gives 5 and
     * clip3(0, 5, -1) gives 0.
     */
    public static int clip3(int nMinVal, int nMaxVal, int input) {
        return Math.min(Math.max(nMinVal, input), nMaxVal);
    }
}
