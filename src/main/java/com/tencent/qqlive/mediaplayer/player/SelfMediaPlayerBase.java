/*
 * Drives one native player instance, chosen by player id, and connects it to Android. Playback
 * control (start, pause, seek, stop) goes to PlayerNativeWrapper, and a PlayerState machine tracks
 * where playback stands. The native side calls back here with video frames, PCM audio, subtitles
 * and decryption I/O. When initDecoder turns on hardware audio decoding, compressed audio instead
 * arrives through onAudioStreamData, is decoded with an Android MediaCodec and is passed to an
 * AudioRender. Errors while streaming post AUDIO_DECODER_ERR to a background handler, which tears
 * the player down and switches the native side back to decoding audio itself.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base player shared by the concrete decode-type players. It also serves as the native callback
 * target registered for mPlayerID, so the native layer calls the on* methods below from its own
 * threads.
 */
public class SelfMediaPlayerBase implements ISelfMediaPlayer,
		IPlayerNativeCallBack {
	private static final String FILE_NAME = "SelfMediaPlayerBase.java";
	private static final String TAG = "MediaPlayerMgr";
	private static final String TAG_MC = "HA_MediaCodec_Audio";
	/**
	 * The context is used only to construct the native wrapper and to query device Dolby support
	 * in enableAudioHA.
	 */
	protected Context mPlayerContext = null;
	protected ISelfMediaPlayerCallBack mCallBack = null;
	protected PlayerNativeWrapper mNativePlayer = null;
	protected PlayerState mState;
	/**
	 * Duration is cached here, and 0 means "not fetched yet", so getDuration asks the native
	 * player again while it stays 0.
	 */
	protected long mBaseDuration = 0;
	/**
	 * Set to the start position in the constructor, then updated only by non-negative positions
	 * read in getCurrentPostion.
	 */
	protected long mBasePosition = -1;
	private String mCurrentSubtitleText = null;
	protected IVideoViewBase mViewBase;
	protected int mWidth = 0;
	protected int mHeight = 0;
	protected int mAudioSampleRate = 0;
	/**
	 * Channel mask passed to AudioRender. It is rewritten from the native channel layout in
	 * onAudioData and from the decoder output format in onAudioStreamData.
	 */
	protected int mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
	protected AudioRender mAudioRener = null;
	protected boolean mIsOutputMute = false;
	// Audio proc
	protected Handler mAudioErrHandler = null;
	
	/**
	 * Once set, onAudioStreamData drops every later packet. Nothing in this class sets it back to
	 * false.
	 */
	protected Boolean mIsAudioOnError= false;
	private static final int AUDIO_DECODER_ERR=0xfeab;
	/**
	 * Present only while hardware audio decoding is active. createAudioDecoder creates it, and
	 * realseAudioDecoder or the IllegalStateException path in onAudioStreamData nulls it.
	 */
	private MediaCodec mAudioDecoder = null;
	private ByteBuffer[] mAudioInputBuffers = null;
	/**
	 * Stays true until the first packet has been queued to the decoder. Until then, re-sync
	 * flushes and the output timestamp fallback are skipped.
	 */
	private Boolean mIsFirstAudioFrame = true;
	/**
	 * Input timestamps in the order they were queued, guarded by synchronizing on the list itself.
	 * The head is used when the decoder outputs a zero timestamp, and one entry is removed per
	 * output buffer released.
	 */
	private List<Long> mAudioPtsQueue = new ArrayList<Long>();
	protected int mPlayerID = 0;
	protected SparseArray<String> mMapCodecID = null;// for getString
	protected SparseArray<String> mMapH264Profile = null;// for getString
	protected SparseArray<String> mMapAACProfile = null;// for getString
	protected ArrayList<Integer> mCodecNeedUsrData = null;
	
	/**
	 * Reusable copy target for decoded PCM. mAudioDataSize is its capacity, and the array grows
	 * only when a larger output buffer arrives.
	 */
	private byte[] mAudioDataFrame = null;
	private int mAudioDataSize = 0;
	private MediaFormat mAudioOutFormat = null;
	/**
	 * Dequeue timeouts in microseconds. They switch between 10 ms and 200 ms depending on how many
	 * timeouts in a row the counters below have seen.
	 */
	private long mAudioInBufferTimeoutUs = 10000;
	private long mAudioOutBufferTimeoutUs = 10000;
	private int mAudioInBufferTimeoutCount = 0;
	private int mAudioOutBufferTimeoutCount = 0;

	/**
	 * Limits on consecutive dequeue timeouts, read from PlayerConfig once when the object is
	 * built. Past half the limit the wait grows, and at the limit the decoder is treated as
	 * failed.
	 */
	protected int MAX_INPUT_TIMEOUT = PlayerConfig.mediacodec_inputbuffer_timeout;
	protected int MAX_OUTPUT_TIMEOUT = PlayerConfig.mediacodec_outputbuffer_timeout;

	/**
	 * Static method found by reflection in the constructor and invoked with a null receiver. It is
	 * null when the class or method cannot be found, and onSubtitleData then falls back to UTF-8.
	 */
	private Method mGetSystemDeafultEncodeTypeMethod = null;

	/**
	 * This class only reads mCodecInitDone. start, pause and isPlaying branch on it, and while it
	 * is false a start request is stored in mIsNeedStart instead of reaching the native player.
	 */
	protected boolean mCodecInitDone = false;
	protected boolean mIsNeedStart = false;

	/**
	 * Starts the background thread whose handler recovers from audio decoder errors. Running it
	 * off the decoding thread lets onAudioStreamData post the error and return at once.
	 */
	private void createAudioHanlder() {
		HandlerThread thread = new HandlerThread("TVK_AudioDecoderErr");
		thread.start();
		
		mAudioErrHandler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case AUDIO_DECODER_ERR:
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
							"msg coming: AUDIO_DECODER_ERR...");
					// stop throws IllegalStateException when the state is already STOPPED or IDLE.
					// That exception is swallowed so the reset below always runs.
					try{
						stop();
					}catch(Exception e){
					}
					// reset quits this handler's own looper, which discards any further queued
					// error messages, so each player handles at most one recovery.
					reset();
					// fall back to native audio decoding
					mNativePlayer.setExtraParameters(mPlayerID, 12, 0, 0,0);
					// Codec ids 103 and 104 map to audio/ac3 and audio/eac3 in mMapCodecID. Only
					// for those is event 59 reported to the callback.
					int id = mNativePlayer.getIntParam(mPlayerID, 10);
					if((103 == id || 104 == id) && mCallBack != null)
					   mCallBack.onEvent(59, null, getCurrentPostion(), 0);
					break;
				default:
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
							"msg coming: unknown=" + msg.what);
					break;
				}
			}
		};

	}

	/**
	 * Chooses the concrete player from decType. For example, 4 on API 16+ gives
	 * MediaCodecDWDecMediaPlayer with false, 5 gives the same class with true, and 6 gives
	 * NativeMediaCodecDecMediaPlayer. Both 1 and any other value, including 4 or 5 below API 16,
	 * give SoftWareDecMediaPlayer. If a constructor throws, the exception is logged and null is
	 * returned.
	 */
	public static ISelfMediaPlayer createSelfMediaPlayer(Context context,
			int decType, int playerID, IVideoViewBase videoViewBase,
			ISelfMediaPlayerCallBack mediaPlayerMgr, int width, int height,long startPos) {
		ISelfMediaPlayer selfMediaPlayer = null;
		try {
			if (1 == decType) {
				selfMediaPlayer = new SoftWareDecMediaPlayer(context, playerID,
						videoViewBase, mediaPlayerMgr, width, height,startPos);
			} else if (4 == decType
					&& Build.VERSION.SDK_INT >= 16) {
				selfMediaPlayer = new MediaCodecDWDecMediaPlayer(context,
						playerID, videoViewBase, mediaPlayerMgr, width, height,
						false,startPos);
			} else if (5 == decType
					&& Build.VERSION.SDK_INT >= 16) {
				selfMediaPlayer = new MediaCodecDWDecMediaPlayer(context,
						playerID, videoViewBase, mediaPlayerMgr, width, height,
						true,startPos);
			} else if (6 == decType){
				selfMediaPlayer = new NativeMediaCodecDecMediaPlayer(context,playerID,videoViewBase, mediaPlayerMgr, width, height,
						decType, startPos);
			}
			else {
				selfMediaPlayer = new SoftWareDecMediaPlayer(context, playerID,
						videoViewBase, mediaPlayerMgr, width, height,startPos);
			}
		} catch (Exception e) {
			QLogUtil.e(TAG, e);
		}
		return selfMediaPlayer;
	}
	
	
	/**
	 * Always returns null.
	 */
	public static IAudioEffectProcessor createProcessor(int type,Context context)
	{
		return null;
	}
	
	/**
	 * True when the audio id read with parameter 10 is 103 or 104, the ac3/eac3 entries of
	 * mMapCodecID. It is false when there is no native player.
	 */
	private boolean isDolby(int playid)
	{
		if(mNativePlayer != null)
		{
			int audioId = mNativePlayer.getIntParam(playid,10);
			if(audioId == 103 ||
				audioId == 104)
			return true;
		}
		return false;
	}

	/**
	 * Construction order matters. initData must fill the lookup maps first, and mNativePlayer must
	 * be assigned before isDolby reads from it.
	 */
	public SelfMediaPlayerBase(Context context, int playerID,
			ISelfMediaPlayerCallBack mediaPlayerMgr, int width, int height
			, long startPos) {
		initData();
		mPlayerID = playerID;
		mCallBack = mediaPlayerMgr;
		mPlayerContext = context;
		mWidth = width;
		mHeight = height;
		mBasePosition = startPos;
		// Registers this object as the callback for playerID on the shared native wrapper, so
		// every on* callback for that id lands here.
		mNativePlayer = PlayerNativeWrapper.GetPlayerInstance(context);
		if (mNativePlayer != null)
			mNativePlayer.updateCallBack(playerID, this);
		// Playback starts in PREPARED. An AudioRender is created up front only when the configured
		// render type is "java_audiotrack" or "default", or when the stream is Dolby and the
		// decode mode is not "mediacodec". In every other case onAudioData creates it lazily.
		mState = PlayerState.PREPARED;
		//if is dobly audio,createrener here
		if(PlayerConfig.player_audio_render_type.equals("java_audiotrack")
				|| PlayerConfig.player_audio_render_type.equals("default")
				|| (isDolby(mPlayerID) && !PlayerConfig.player_audio_decode_mode.equals("mediacodec")))
			mAudioRener = new AudioRender();
		// Looks up an optional encoding-detection helper. Any failure, such as the class being
		// absent, just leaves the method null.
		try {
			Class<?> EncodeDetect = Class
					.forName("com.tencent.qqlive.mediaplayer.encodedetect.EncodeDetect");
			mGetSystemDeafultEncodeTypeMethod = EncodeDetect.getDeclaredMethod(
					"getSystemDeafultEncodeType", (Class[]) null);
		} catch (Exception e) {
			mGetSystemDeafultEncodeTypeMethod = null;
		}

	}

	/**
	 * Returns the mapped string, or "" when the key is missing, after logging it. Callers treat ""
	 * as unsupported (createAudioDecoder) or replace it with "Unknown" (profile lookups in
	 * getString).
	 */
	protected String key2Value(SparseArray<String> map, int key) {
		if (map.indexOfKey(key) >= 0) {
			return map.get(key);
		}
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "Unknown id=" + key);
		return "";
	}

	/**
	 * Fills the fixed tables used to turn native ids into MediaCodec MIME types and profile names.
	 * Several ids share one value: 32 and 33 both map to video/rv, and 101 and 102 both map to
	 * audio/mp4a-latm.
	 */
	private void initData() {
		// codecid->codec
		mMapCodecID = new SparseArray<String>();
		mMapCodecID.put(1, "video/avc");
		mMapCodecID.put(2, "video/mp4v-es");
		mMapCodecID.put(3, "video/hevc");
		mMapCodecID.put(4, "video/mpeg2");
		mMapCodecID.put(32, "video/rv");
		mMapCodecID.put(33, "video/rv");
		mMapCodecID.put(40, "video/x-ms-wmv7");
		mMapCodecID.put(41, "video/x-ms-wmv8");
		mMapCodecID.put(42, "video/wmv3");
		mMapCodecID.put(43, "video/wvc1");
		mMapCodecID.put(103, "audio/ac3");
		mMapCodecID.put(104, "audio/eac3");
		// createAudioDecoder passes these MIME strings directly to MediaCodec.createDecoderByType,
		// so a missing or wrong entry makes hardware audio decoding fail for that codec.
		mMapCodecID.put(102, "audio/mp4a-latm");
		mMapCodecID.put(101,
				"audio/mp4a-latm");
		mMapCodecID.put(105, "audio/3gpp");
		mMapCodecID.put(106, "audio/amr-wb");

		// h264 profile id to value
		mMapH264Profile = new SparseArray<String>();
		// The negative keys cover special profile values returned by the native player. A value
		// found in neither map yields "" and then "Unknown".
		mMapH264Profile.put(-99, "Unknown");
		mMapH264Profile.put(-100, "Reserved");
		mMapH264Profile.put(512,
				"H264_CONSTRAINED");
		mMapH264Profile.put(2048,
				"H264_INTRA");
		mMapH264Profile.put(66,
				"H264_BASELINE");
		mMapH264Profile.put(578,
				"H264_CONSTRAINED_BASELINE");
		mMapH264Profile.put(77,
				"H264_MAIN");
		mMapH264Profile.put(88,
				"H264_EXTENDED");
		mMapH264Profile.put(100,
				"H264_HIGH");
		mMapH264Profile.put(110,
				"H264_HIGH_10");
		mMapH264Profile.put(2158,
				"H264_HIGH_10_INTRA");
		mMapH264Profile.put(122,
				"H264_HIGH_422");
		mMapH264Profile.put(2170,
				"H264_HIGH_422_INTRA");
		mMapH264Profile.put(144,
				"H264_HIGH_444");
		mMapH264Profile.put(
				244,
				"H264_HIGH_444_PREDICTIVE");
		mMapH264Profile.put(2292,
				"H264_HIGH_444_INTRA");
		mMapH264Profile.put(44,
				"H264_CAVLC_444");

		// aac profile id to value
		mMapAACProfile = new SparseArray<String>();
		mMapAACProfile.put(-99, "Unknown");
		mMapAACProfile.put(-100, "Reserved");
		mMapAACProfile.put(0, "AAC_MAIN");
		mMapAACProfile.put(1, "AAC_LOW");
		mMapAACProfile.put(2, "AAC_SSR");
		mMapAACProfile.put(3, "AAC_LTP");
		mMapAACProfile.put(4, "AAC_HE");
		mMapAACProfile.put(28, "AAC_HE_V2");
		mMapAACProfile.put(22, "AAC_LD");
		mMapAACProfile.put(38, "AAC_ELD");
		mMapAACProfile.put(128,
				"MPEG2_AAC_LOW");
		mMapAACProfile.put(131,
				"MPEG2_AAC_HE");

		// codec ids that need audio user data
		mCodecNeedUsrData = new ArrayList<Integer>();
		// Codec ids whose decoder needs codec-specific data (csd-0) from the native user data.
		// Without it createAudioDecoder refuses to proceed.
		mCodecNeedUsrData.add(1);
		mCodecNeedUsrData.add(102);
		mCodecNeedUsrData.add(101);
	}

	// create audio decoder.
	@TargetApi(16)
	private boolean createAudioDecoder() {
		// Builds a fresh MediaCodec audio decoder from the native stream's codec id, sample rate
		// and channel count. Any earlier decoder is stopped and released first. Every failure,
		// including unknown codec, no device codec or missing user data, is thrown inside the try,
		// logged, and turned into false. On true, mAudioDecoder is started and mAudioInputBuffers
		// holds its input buffers.
		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}

		try {
			if (mAudioDecoder != null) {
				mAudioDecoder.stop();
				mAudioDecoder.release();
				mAudioDecoder = null;
			}

			// Parameter 10 gives the audio codec id and parameter 11 the channel count. Both are
			// read fresh, so a track switch is picked up when the decoder is recreated.
			int codecId = mNativePlayer.getIntParam(mPlayerID,
					10);
			int samplerate = mNativePlayer.getAudioSampleRate(mPlayerID);
			int channelCount = mNativePlayer.getIntParam(mPlayerID,
					11);
			String codecType = key2Value(mMapCodecID, codecId);
			if (TextUtils.isEmpty(codecType)) {
				throw new Exception("Unsupported audio format: " + codecId);
			}
			// Only ids 1, 101 and 102 need user data, so for example ac3 (103) proceeds without
			// csd-0.
			boolean isUserDataNeeded = mCodecNeedUsrData.contains(codecId);

			if (!HWUtils.isCodecSupported(codecType, false, 0, 0)) {
				throw new Exception("This device has no codec=" + codecType);
			}

			// User data tag 4 holds the configuration bytes that become csd-0 below.
			byte[] userData = mNativePlayer.getUserData(mPlayerID,
					4);
			if (userData == null && isUserDataNeeded) {
				throw new Exception("No audio user data!! audioType="
						+ codecType);
			}

			QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
					"createAudioDecoder type " + codecType);
			mAudioDecoder = MediaCodec.createDecoderByType(codecType);
			MediaFormat formatAudio = MediaFormat.createAudioFormat(codecType,
					samplerate, channelCount);

			if (userData != null) {
				ByteBuffer bufferAudioConfig = ByteBuffer.wrap(userData);
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
						"set AudioSpecificConfig=" + bufferAudioConfig);
				formatAudio.setByteBuffer("csd-0", bufferAudioConfig);
			}
			// Input buffer size assumes 16-bit samples. For example, 44100 Hz with 2 channels
			// gives 44100*16*2/8 = 176400 bytes.
			formatAudio.setInteger("max-input-size", samplerate * 16
					* channelCount / 8);
			// getDuration is multiplied by 1000 to give the microseconds the durationUs key
			// expects.
			formatAudio.setLong("durationUs", getDuration() * 1000L);
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "AudioMediaFormat="
					+ formatAudio);
			// Passing no surface and no crypto configures a plain decode to byte buffers.
			mAudioDecoder.configure(formatAudio, null, null, 0);
			mAudioDecoder.start();
			// The array is indexed by the input buffer index that dequeueInputBuffer returns in
			// onAudioStreamData.
			mAudioInputBuffers = mAudioDecoder.getInputBuffers();

		} catch (Exception ex) {
			QLogUtil.e(TAG_MC, ex);
			return false;
		}

		return true;
	}

	/**
	 * Decides whether this codec id should use hardware audio decoding. AAC (101, 102) follows
	 * is_use_aac_ha. ac3/eac3 (103, 104) also requires device Dolby support. Every other id is
	 * false. The device check runs for every codec, but it only affects the result for 103/104.
	 */
	private boolean enableAudioHA(int codecID) {
		boolean isEnable=false;
		boolean isHaSupported =PlayerStrategy.isDDPlusSupported_V2(mPlayerContext);
		if(isHaSupported)
		   QLogUtil.printTag("",0, 40, TAG, "ddp ha supported");
		else
			QLogUtil.printTag("",0, 40, TAG, "ddp ha unsupported ");
		//verify dobly ha support
		switch(codecID)
		{
    		case 102:
    		case 101:
    			isEnable = PlayerConfig.is_use_aac_ha;
    			break;
    		case 104:
    		case 103:
    			isEnable = PlayerConfig.is_use_dolby_ha && isHaSupported;
    			break;
    		default:
    			isEnable = false;
    			break;	
		}
		return isEnable;
	}

	/**
	 * Returns -2 when the MediaCodec class is missing, -1 on any other lookup error, -10 when the
	 * Dolby hardware path fails, and otherwise 0. When hardware decoding applies, the native
	 * player is told to stop decoding audio before the MediaCodec decoder is created.
	 */
	@Override
	public int initDecoder() {
		try {
			Class.forName("android.media.MediaCodec");
		} catch (ClassNotFoundException ne) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC,
					"android.media.MediaCodec NOT FOUND!!");
			return -2;
		} catch (Exception ex) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC,
					"unknown exception for Class_forName()!!");
			return -1;
		}
		// Parameter 10 is the same audio codec id that createAudioDecoder maps through
		// mMapCodecID.
		int codecId = mNativePlayer.getIntParam(mPlayerID,
				10);
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "audio codecID " + codecId
				+ " is_use_dolby_ha=" + PlayerConfig.is_use_dolby_ha);
		//verify dobly ha support
		if(enableAudioHA(codecId) && !PlayerConfig.player_audio_decode_mode.equals("mediacodec") && Build.VERSION.SDK_INT >= 16)
		{
			//tell player to not want to decode audio
			mNativePlayer.setExtraParameters(mPlayerID, 12, 1, 0,0);

			if (!createAudioDecoder()) {
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC,
						"Failed to create audio decoder!!");
				// enableAudioHA is true only for ids 101–104, so this branch always sees 103 or
				// 104. It restores native audio decoding and returns -10.
				if(codecId != 102 && codecId != 101)
				{	
					mNativePlayer.setExtraParameters(mPlayerID, 12, 0, 0,0);
					if(103 == codecId ||
						   104 == codecId)
							return -10;
				}
				else
					createAudioHanlder();
				// For AAC the native player stays in "don't decode audio" mode and the error
				// handler exists. The first onAudioStreamData call then retries creation, and on a
				// second failure it posts AUDIO_DECODER_ERR, which switches back to native
				// decoding.
				return 0;
			}
			
			// The handler is needed from here on because onAudioStreamData reports every decoder
			// error to it.
			createAudioHanlder();
		}
		else
		{
		    //tell player to  want to decode audio
		    	mNativePlayer.setExtraParameters(mPlayerID, 12, 0, 0,0);
		}
		return 0;
	}

	@Override
	public
	void switchDefForURL(String url, String []bakUrl) {
		if (mNativePlayer != null) {
			mNativePlayer.switchDefDataSource(mPlayerID, url, bakUrl);
		}
	}

	@Override
	public void updateVideoView(IVideoViewBase dispView) {

	}

	/**
	 * Before codec init the request is only recorded in mIsNeedStart. After init, a PREPARED
	 * player is started natively and any other state is routed to Resume.
	 */
	@Override
	public void start() throws Exception {
		if (!mCodecInitDone)
		{
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "start, codec have not init done");
			mIsNeedStart = true;
		}
		else
		{
			if (mState == PlayerState.PREPARED) {
				// Duration is refreshed just before starting, which replaces any 0 cached earlier.
				mBaseDuration = mNativePlayer.getDuration(mPlayerID);
				// State becomes STARTED before the native start call, so native callbacks that
				// arrive during start already pass the started-state checks. On failure the state
				// is left as STARTED and an exception is thrown.
				mState = PlayerState.STARTED;
				int ret = mNativePlayer.start(mPlayerID);
				if (ret != 0) {
					throw new Exception("start failed!!");
				}
				// Optional configured delay that blocks the calling thread after a successful
				// start. An interruption is only logged.
				try {
					if(PlayerConfig.start_delay_time > 0)
					    Thread.sleep(PlayerConfig.start_delay_time);
				} catch (Exception e)
				{
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, sleep error");
				}

			} else{
				Resume();
			}
		}
	}

	/**
	 * Only STARTED or STARTED_SEEKING states pause. Any other state returns silently. Before codec
	 * init, pause just cancels a pending start.
	 */
	@Override
	public void pause() throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException {
		int ret = 0;
		PlayerState lastState = mState;
		if (!mCodecInitDone)
		{
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "pause, codec have not init done");
			mIsNeedStart = false;
		}
		else
		{
			if (mState == PlayerState.STARTED
					|| mState == PlayerState.STARTED_SEEKING) {
				try{
				   // A Throwable from the native pause is swallowed, and ret stays 0, so the state
				   // still moves to paused.
				   ret = mNativePlayer.pause(mPlayerID);
				}catch(Throwable th){
				}
				// The renderer is paused even when the native pause returned an error.
				if(mAudioRener != null){
					try{
						mAudioRener.pause();
					}catch(Throwable th){
						QLogUtil.e(TAG, th);
					}
				}
				// On a non-zero native result the earlier state is restored before throwing. The
				// seeking variant of the state is kept, so STARTED_SEEKING becomes PAUSED_SEEKING.
				if (ret != 0) {
					mState = lastState;
					throw new IllegalAccessException("Pause failed!!");
				} else {
					if (mState == PlayerState.STARTED_SEEKING) {
						mState = PlayerState.PAUSED_SEEKING;
					} else {
						mState = PlayerState.PAUSED;
					}
				}
			}
		}
	}

	/**
	 * Resumes PAUSED or PAUSED_SEEKING into the matching started state. Any other state is only
	 * logged.
	 */
	private void Resume() throws Exception {
		if (mState == PlayerState.PAUSED || mState == PlayerState.PAUSED_SEEKING) {
			int ret = mNativePlayer.resume(mPlayerID);
			if(mAudioRener != null){
				mAudioRener.resume();
			}
			// On a non-zero native result the state still moves to its started counterpart before
			// the exception is thrown, so only the exception tells the caller that resume failed.
			if (ret != 0) {
				if (mState == PlayerState.PAUSED_SEEKING)
					mState = PlayerState.STARTED_SEEKING;
				else
					mState = PlayerState.STARTED;
				throw new Exception("Resume failed!!");
			}
			if (mState == PlayerState.PAUSED_SEEKING)
				mState = PlayerState.STARTED_SEEKING;
			else
				mState = PlayerState.STARTED;

		} else {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"Resume, state error, state: " + mState);
		}
	}

	/**
	 * Fails with IllegalStateException when already STOPPED or IDLE. Otherwise it tears down in
	 * order: audio render, MediaCodec decoder, native stop, then reset. Because reset leaves the
	 * state IDLE, a second stop always throws.
	 */
	@Override
	public void stop() throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException {
		if (mState == PlayerState.STOPPED || mState == PlayerState.IDLE) {
			throw new IllegalStateException("stop, error state: " + mState);
		}else{
			// STOPPED is set first so onAudioStreamData rejects new packets and its input loop
			// exits while the audio side is being shut down.
			mState = PlayerState.STOPPED;
			//stop audio render firstly
			if(mAudioRener != null)
				mAudioRener.stopAudioRender();
			// This only stops the decoder. reset then releases it and clears the timestamp queue.
			stopAudioDecoder();
			int ret = mNativePlayer.stop(mPlayerID);
			// reset runs even when the native stop fails, so resources are freed before the
			// failure is reported.
			reset();
			if (ret != 0) {
				throw new IllegalAccessException("Stop Failed!!");
			}
		}
	}

	/**
	 * Accepted from PREPARED, STARTED, PAUSED or either seeking state. Playing states become
	 * STARTED_SEEKING and PAUSED becomes PAUSED_SEEKING, while PREPARED is left unchanged.
	 */
	@Override
	public void seekTo(int value, final int mode)
			throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException {
		PlayerState temp = mState;
		if (mState != PlayerState.STARTED && mState != PlayerState.PAUSED
				&& mState != PlayerState.STARTED_SEEKING
				&& mState != PlayerState.PAUSED_SEEKING && mState != PlayerState.PREPARED) {
			throw new IllegalStateException("error state: " + mState);
		}else{
			if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING ) {
				mState = PlayerState.STARTED_SEEKING;
			} else if (mState == PlayerState.PAUSED) {
				mState = PlayerState.PAUSED_SEEKING;
			}
			// Only a negative native result counts as failure. The previous state is then
			// restored, so 0 and positive values are both success.
			int ret = mNativePlayer.seekTo(mPlayerID, value, mode);

			if (ret < 0) {
				mState = temp;
				throw new IllegalAccessException("seek failed!!, ret: " + ret);
			} else{
				// Queued PCM from before the seek is dropped so the old audio is not played after
				// the jump.
				if(mAudioRener != null){
					mAudioRener.clearQueue();
				}
			}
		}
	}
	
	/**
	 * Uses the same state rules and rollback as seekTo, but asks the native player to jump to the
	 * next clip instead of a position.
	 */
	@Override
	public void seekToNextClip() throws IllegalStateException, IllegalArgumentException,
	IllegalAccessException {
PlayerState temp = mState;
if (mState != PlayerState.STARTED && mState != PlayerState.PAUSED
		&& mState != PlayerState.STARTED_SEEKING
		&& mState != PlayerState.PAUSED_SEEKING && mState != PlayerState.PREPARED) {
	throw new IllegalStateException("error state: " + mState);
}else{
	if (mState == PlayerState.STARTED || mState == PlayerState.STARTED_SEEKING ) {
		mState = PlayerState.STARTED_SEEKING;
	} else if (mState == PlayerState.PAUSED) {
		mState = PlayerState.PAUSED_SEEKING;
	}
	int ret = mNativePlayer.seekToNextClip(mPlayerID);

	if (ret < 0) {
		mState = temp;
		throw new IllegalAccessException("seek failed!!, ret: " + ret);
	} else{
		if(mAudioRener != null){
			mAudioRener.clearQueue();
		}
	}
}

	}
	

	/**
	 * Returns -1 when there is no native player. Otherwise the native result is passed through.
	 */
	@Override
	public int setPlaySpeedRatio(float speedRatio) {
		return mNativePlayer == null ? -1 : mNativePlayer.setPlaySpeedRatio(
				mPlayerID, speedRatio);
	}

	/**
	 * Same as reset: the state becomes IDLE and the native player and audio resources are
	 * released.
	 */
	@Override
	public void release() {
		reset();
	}

	@Override
	public long getDuration() {
		// The native duration is fetched only while the cached value is 0. If the native side also
		// returns 0, every call asks again.
		if(mNativePlayer != null && mBaseDuration == 0)
		{
			if (mNativePlayer != null) {
				mBaseDuration = mNativePlayer.getDuration(mPlayerID);
			}
		}
		return mBaseDuration;
	}

	/**
	 * While active, the value is read from the native player and cached. A negative native value
	 * keeps the previous position, which starts out as the constructor's startPos.
	 */
	@Override
	public long getCurrentPostion() {
		// outside active states the last known position is returned
		if (mNativePlayer != null
				&& mState != PlayerState.IDLE
				&& mState != PlayerState.INITIALIZED
				&& mState != PlayerState.PREPARING
				&& mState != PlayerState.STOPPED) {
			long pos = mNativePlayer.getCurrentPosition(mPlayerID);
			if (pos >= 0)
				mBasePosition = pos;
		}
		return mBasePosition;
	}

	@Override
	public String getHlsTagInfo(String tagName) {
		return mNativePlayer == null ? ""
				: mNativePlayer.getHlsTagInfo(mPlayerID, tagName);
	}

	@Override
	public long getPlayerBufferLen() {
		return mNativePlayer == null ? 0 : mNativePlayer
				.getPlayerBufferLen(mPlayerID);
	}

	@Override
	public int getPlayingSliceNO() {
		return mNativePlayer == null ? 0 : mNativePlayer
				.getPlayingSliceNO(mPlayerID);
	}

	/**
	 * Returns "" until a subtitle has been decoded by onSubtitleData.
	 */
	@Override
	public String getCurrentSubText() {
		if (mCurrentSubtitleText == null)
			return "";
		synchronized (mCurrentSubtitleText) {
			if (mCurrentSubtitleText == null)
				return "";
			else
				return mCurrentSubtitleText;
		}
	}

	@Override
	public int getLastErrNO() {
		return mNativePlayer == null ? 0 : mNativePlayer.getLastErrNO(mPlayerID);
	}
	
	@Override
	public int getVideoWidth() {
		return mWidth;
	}

	@Override
	public int getVideoHeight() {
		return mHeight;
	}

	/**
	 * True in the started states, and also when a start is pending before codec init, so callers
	 * see a player that will start as playing.
	 */
	@Override
	public boolean isPlaying() {
		return (mState == PlayerState.STARTED_SEEKING || mState == PlayerState.STARTED)
				|| (!mCodecInitDone && mIsNeedStart);
	}

	@Override
	public boolean isPauseing() {
		return (PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState);
	}

	@Override
	public int getDecType() {
		return 0;
	}
	
	/**
	 * This and the other track and subtitle methods below work only while playing or paused
	 * (including a pending start). Otherwise they return false or null without touching the native
	 * player.
	 */
	@Override
	public boolean setExternalSubtitlePath(String url, String filepath, int index)
	{
		if (!isPlaying() && !isPauseing())
		{
			return false;
		}
		return mNativePlayer.setExternalSubtitlePath(mPlayerID, url, filepath, index);
	}
	
	@Override
	public String[] getSubtitleList()
	{
		if (!isPlaying() && !isPauseing())
		{
			return null;
		}
		
		return mNativePlayer.getSubtitleList(mPlayerID);
	}
	
	@Override
	public boolean setCurrentSubtitle(int index)
	{
		if (!isPlaying() && !isPauseing())
		{
			return false;
		}
		return mNativePlayer.setCurrentSubtitle(mPlayerID, index);
	}
	
	@Override
	 public String[] getAudioTrackList()
	{
		if (!isPlaying() && !isPauseing())
		{
			return null;
		}
		
		return mNativePlayer.getAudioTrackList(mPlayerID);
	}
	
	@Override
	public boolean setCurrentAudioTrack(int index)
	{
		if (!isPlaying() && !isPauseing())
		{
			return false;
		}
		return mNativePlayer.setCurrentAudioTrack(mPlayerID, index);
	}
	
	/**
	 * Only parameter names 15, 16 and 11 are forwarded to the native player. Every other name, or
	 * a missing native player, returns -1.
	 */
	@Override
	public int getInteger(int name) {
		if (mNativePlayer == null)
			return -1;
		switch (name) {
		case 15:
		case 16:
		case 11:
			return mNativePlayer.getIntParam(mPlayerID, name);
		default:
			break;
		}
		return -1;
	}

	/**
	 * Only names 27 and 29 are forwarded. Everything else returns -1.
	 */
	@Override
	public long getLong(int name) {
		if (mNativePlayer == null)
			return -1;
		switch (name) {
		case 27:
		case 29:
			return mNativePlayer.getLongParam(mPlayerID, name);
		default:
			break;
		}
		return -1;
	}

	/**
	 * Converts selected native parameters to display strings. Codec names (9, 10) go through
	 * mMapCodecID and come back "" when unknown. The other branches fall back to "Unknown".
	 */
	@Override
	public String getString(int name) {
		String strRet = "Unknown";
		if (mNativePlayer == null)
			return strRet;

		if (9 == name) {
			int value = mNativePlayer.getIntParam(mPlayerID,
					9);
			strRet = key2Value(mMapCodecID, value);
		} else if (10 == name) {
			int value = mNativePlayer.getIntParam(mPlayerID,
					10);
			strRet = key2Value(mMapCodecID, value);
		} else if (4 == name) {
			// Channel layout to label: 4 is mono, 3 is stereo, 7 is surround, and 1551 or 63 is
			// 5.1. Any other layout stays "Unknown".
			long value = mNativePlayer.getLongParam(mPlayerID, name);
			if (4L == value)
				strRet = "单声道";
			else if (3L == value)
				strRet = "双声道";
			else if (7L == value)
				strRet = "环绕立体声";
			else if (1551L == value
					|| 63L == value)
				strRet = "5.1声道";
		} else if (28 == name) {
			// The H.264 profile is looked up only when the codec id from parameter 24 is 1. For
			// example, profile 100 gives "H264_HIGH", and 999 gives "" from key2Value, which
			// becomes "Unknown".
			int codecID = mNativePlayer.getIntParam(mPlayerID,
					24);
			int value = mNativePlayer.getIntParam(mPlayerID,
					28);

			if (1 == codecID)
				strRet = key2Value(mMapH264Profile, value);
			if (TextUtils.isEmpty(strRet))
				strRet = "Unknown";
		} else if (30 == name) {
			int codecID = mNativePlayer.getIntParam(mPlayerID,
					25);
			int value = mNativePlayer.getIntParam(mPlayerID,
					30);

			// The AAC profile table is used only for codec ids 101 or 102, read from parameter 25.
			// Otherwise the result stays "Unknown".
			if (102 == codecID
					|| 101 == codecID)
				strRet = key2Value(mMapAACProfile, value);
			if (TextUtils.isEmpty(strRet))
				strRet = "Unknown";
		}
		return strRet;
	}

	protected void reset() {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset ");
		// reset always ends in IDLE. The native player is uninitialised before the decoder and
		// renderer are released, and the error handler thread is quit.
		mState = PlayerState.IDLE;
		mNativePlayer.unInitPlayer(mPlayerID);
		realseAudioDecoder();
		realseAudioRender();
		mViewBase = null;
		if (mAudioErrHandler != null) {
			mAudioErrHandler.getLooper().quit();
			mAudioErrHandler = null;
		}
	}

	/**
	 * Any Throwable from the renderer is swallowed. If releasing throws, mAudioRener is left set.
	 */
	protected void realseAudioRender() {
		try {
			if (mAudioRener != null) {
				mAudioRener.releaseAudioRener();
				mAudioRener = null;
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Stops but keeps the decoder instance, so realseAudioDecoder can still release it. Failures
	 * are only logged.
	 */
	@TargetApi(16)
	protected void stopAudioDecoder() {
		if (Build.VERSION.SDK_INT < 16)
			return;
		try {
			if (mAudioDecoder != null)
				mAudioDecoder.stop();
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
					"Successfully stopped audio decoder!!");
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
					"Exception when stopping audio decoder!!");
			QLogUtil.e(TAG_MC, e);
		}
	}

	/**
	 * Releases and nulls the decoder, then empties the timestamp queue so stale timestamps are not
	 * paired with output from a later decoder.
	 */
	@TargetApi(16)
	protected void realseAudioDecoder() {
		if (Build.VERSION.SDK_INT < 16)
			return;
		try {
			if (mAudioDecoder != null) {
				mAudioDecoder.release();
				mAudioDecoder = null;
			}
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
					"Successfully released media codec instance!!");
			if (mAudioPtsQueue != null) {
				synchronized (mAudioPtsQueue) {
					mAudioPtsQueue.clear();
				}
			}
		} catch (Exception ex) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
					"Exception when clear MediaCodec resource!!");
			QLogUtil.e(TAG_MC, ex);
		}
	}

	/**
	 * Frames from the native decoder are passed directly to the callback. Without a callback they
	 * are dropped.
	 */
	@Override
	public void onVideoData(final byte[] videoData, int videoWidth,
			int videoHeight, int decType, int rotateDegrees, long pts) {

		if (mCallBack != null) {
			mCallBack.onVideoFrameOut(videoData, videoWidth, videoHeight,
					rotateDegrees, pts);
		}

	}

	/**
	 * Planar YUV frames are ignored by this base class.
	 */
	@Override
	public void onVideoData(final byte[] ydata, final byte[] udata,
			final byte[] vdata, int ystride, int uvstride, int width,
			int height, int ctsdata, long lpts) {

	}
	
	@Override
	public void onExtraVideoData(final byte[] ydata, final byte[] udata,
			final byte[] vdata, int ystride, int uvstride, int width,
			int height) {
	}

	/**
	 * PCM decoded by the native player. It is rendered only in the started states, and the
	 * AudioRender is created on first use if needed.
	 */
	@Override
	public void onAudioData(byte[] audioData, int size, int samplerate,
			long channelLayout) {
		if (mState == PlayerState.STARTED
				|| mState == PlayerState.STARTED_SEEKING) {
			try{
				if(mAudioRener == null)
					mAudioRener = new AudioRender();
				if(mAudioRener != null){
					// Native channel layout to Android mask: 1551 is 5.1, 4 is mono, and every
					// other layout, including 63, is stereo.
					if (1551L == channelLayout) {
						mAudioChannelCfg = AudioFormat.CHANNEL_OUT_5POINT1;
					}else if(4L == channelLayout){
						mAudioChannelCfg = AudioFormat.CHANNEL_OUT_MONO;
					}else
					{
						mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
					}
					mAudioRener.onAudioData(audioData, size, samplerate,
						mAudioChannelCfg);
				}
			}catch(Exception e){
				QLogUtil.e(TAG, e);
			}
		}
	}

	/**
	 * The first call only sets the stored text to "" and returns. Later calls decode subLength
	 * bytes of subData into the current subtitle text. Empty data leaves the previous text in
	 * place.
	 */
	@Override
	public void onSubtitleData(byte[] subData, int subLength, int type,
			byte[] attr, int attrLen) {
		if (mCurrentSubtitleText == null) {
			mCurrentSubtitleText = "";
			return;
		}
		// attr, when present, names the encoding of subData, and that name is itself read as
		// UTF-8.
		String textEncode = null;
		// attr carries the subtitle text encoding
		if (attrLen != 0) {
			try {
				textEncode = new String(attr, 0, attrLen, "UTF-8");
				QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "onSubtitleData type:"
						+ type + " attr:" + textEncode + " attrLen:" + attrLen);
			} catch (UnsupportedEncodingException e) {
				QLogUtil.e(TAG, e);
			}
		}
		// Synchronizes on this player while picking the encoding and replacing the text.
		synchronized (this) {
			if (subLength != 0) {
				if (textEncode == null) {
					// When attr gives no encoding, the reflected helper picks the system default.
					// If the helper is absent or fails, UTF-8 is used.
					if (mGetSystemDeafultEncodeTypeMethod != null) {
						try {
							textEncode = (String) mGetSystemDeafultEncodeTypeMethod
									.invoke(null, (Object[]) null);
						} catch (Exception e) {
							textEncode = "UTF-8";
						}
					} else {
						textEncode = "UTF-8";
					}
				}
				// A "windows-1252" result is decoded as UTF-16LE instead.
				if (textEncode.equals("windows-1252")) {
					textEncode = "UTF-16LE";
				}
				try {
					mCurrentSubtitleText = new String(subData, 0, subLength,
							textEncode);
				} catch (UnsupportedEncodingException e) {
					QLogUtil.e(TAG, e);
				}
			}
		}
	}

	@Override
	public void onEvent(int msgID, byte[] msgData, long msgPos, long msgType) {
	}
	
	@Override
	public void onUserData(int dataID, byte[] data, int size)
	{
		
	}

	@Override
	public int onVideoStreamDataV2(byte[] streamData, int streamOffset,
			int streamSize, long presentationTimeStamp, long decodeTimeStamp,
			int streamFlag, long reserved1) {
		return 0;
	}

	@Override
	public int createAVCDecoder(int width, int height, byte[] sps_data,
			byte[] pps_data) {
		return -1;
	}

	@Override
	public int createHEVCDecoder(int width, int height, byte[] vps_data,
			byte[] sps_data, byte[] pps_data) {
		return -1;
	}

	@Override
	public void releaseDecoder(int decoderId) {
	}

	@Override
	public void updateDecoder(int decoderId) {
	}

	@Override
	public long tryDecodeByExternalID(int decId, byte[] data, int data_length,
			long pts, int frameFlag, long cts) {
		return -1;
	}

	/**
	 * This and the next two methods forward native encrypted-stream I/O to the callback, returning
	 * -1 when no callback is set.
	 */
	@Override
	public long decryptIOOpen(String encryedUrl) {
		long ret = -1;
		if (mCallBack != null)
			ret = mCallBack.decryptIOOpen(encryedUrl);
		return ret;
	}

	@Override
	public long decryptIORead(String encryedUrl, byte[] buffer, int size,
			long pos) {
		long ret = -1;
		if (mCallBack != null)
			ret = mCallBack.decryptIORead(encryedUrl, buffer, size, pos);
		return ret;
	}

	@Override
	public long decryptIOClose(String encryedUrl) {
		long ret = -1;
		if (mCallBack != null)
			ret = mCallBack.decryptIOClose(encryedUrl);
		return ret;
	}

	/**
	 * Maps the decoder output channel count to a mask: 1 is mono, 2 is stereo, 6 is 5.1. Other
	 * counts, or a missing format, give stereo after logging.
	 */
	private int guessChannelCfg() {
		int channelCfg;

		try {
			int chCount = mAudioOutFormat.getInteger("channel-count");
			if (1 == chCount) {
				channelCfg = AudioFormat.CHANNEL_OUT_MONO;
			} else if (2 == chCount) {
				channelCfg = AudioFormat.CHANNEL_OUT_STEREO;
			} else if (6 == chCount) {
				channelCfg = AudioFormat.CHANNEL_OUT_5POINT1;
			} else {
				throw new Exception("Unexpected channel count!!");
			}
		} catch (Exception ex) {
			QLogUtil.e(TAG_MC, ex);
			channelCfg = AudioFormat.CHANNEL_OUT_STEREO;
		}

		return channelCfg;
	}

	/**
	 * Feeds one compressed audio packet into the MediaCodec decoder, then tries to drain one
	 * decoded buffer to the renderer. It returns -1 only when the decoder cannot be created or
	 * input timeouts are exhausted. Every other path, including packets that are dropped or caught
	 * exceptions, returns 0. Errors set mIsAudioOnError and post AUDIO_DECODER_ERR to the recovery
	 * handler.
	 */
	@Override
	@TargetApi(16)
	public int onAudioStreamData(byte[] data, int offset, int length,
			long pts, int streamFlag, long reserved) {
		// Packets that arrive before start or after stop are discarded, with 0 returned.
		if (mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
				|| mState == PlayerState.PREPARING
				|| mState == PlayerState.PREPARED || mState == PlayerState.STOPPED) {
			QLogUtil
					.printTag(
							FILE_NAME,
							0,
							10,
							TAG,
							"onAudioData, voice cannot render because state error : "
									+ mState);
			return 0;
		}

		if (mIsAudioOnError) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
					"Dealing with decoder errors, skip audio data...");
			return 0;
		}

		if (Build.VERSION.SDK_INT < 16)
			return 0;

		try {
			// The decoder is created lazily. This is the retry path when creation failed in
			// initDecoder for AAC.
			if (mAudioDecoder == null && !createAudioDecoder()) {
				mIsAudioOnError = true;
				Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
						58,
						2,
						null);
				return -1;
			}

			int index = -1;
			// Retries until the packet is queued, the timeout limit gives up, or the player is
			// STOPPED.
			while (true) {
				int flag = 0;
				// For re-Sync frame
				if ((streamFlag & 0x10) != 0 && !mIsFirstAudioFrame) {
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
							"[audio]Re-SyncFrame is coming!!");

					mAudioInBufferTimeoutCount = 0;
					mAudioOutBufferTimeoutCount = 0;

					if (mAudioPtsQueue != null) {
						synchronized (mAudioPtsQueue) {
							mAudioPtsQueue.clear();
						}
					}
					if (mAudioDecoder != null) {
						mAudioDecoder.flush();
					}
				}
				// If the re-sync flush above nulled nothing but the decoder is null, index stays
				// -1 and the loop counts a timeout.
				if (mAudioDecoder != null)
					index = mAudioDecoder
							.dequeueInputBuffer(mAudioInBufferTimeoutUs);

				if (index >= 0) {
					mAudioInBufferTimeoutCount = 0;
					QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC,
							"[audio][input]bufferIndex:" + index + ", size:"
									+ length + ", PTS:" + pts + ", flag:" + flag
									+ ", inputStreamFlag:" + streamFlag);
					// The buffer is cleared before the copy. A packet larger than the buffer
					// throws BufferOverflowException, which is handled below.
					ByteBuffer buffer = mAudioInputBuffers[index];
					buffer.clear();
					buffer.put(data, offset, length);
					// The input timestamp is recorded before queueing so the output side can
					// borrow it if the decoder reports 0.
					if (mAudioPtsQueue != null) {
						synchronized (mAudioPtsQueue) {
							mAudioPtsQueue.add(pts);
							Collections.sort(mAudioPtsQueue, new Comparator<Long>() {
								@Override
								public int compare(Long arg0, Long arg1)
								{
									return arg0 > arg1 ? 0 : 1;
								}
							});
						}
					}
					// flag is always 0 here. Packets are queued with no end-of-stream or
					// codec-config flag.
					mAudioDecoder.queueInputBuffer(index, 0, length, pts, flag);
					if (mIsFirstAudioFrame)
						mIsFirstAudioFrame = false;
					break;
				}

				// index<0
				QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC,
						"[audio]invalid inputBufferIndex=" + index);
				// Escalation example with a limit of 10: timeouts 1–5 wait 10 ms, 6–9 wait 200 ms,
				// and the 10th reports the error and returns -1. A successful dequeue resets the
				// count.
				mAudioInBufferTimeoutCount++;
				if (mAudioInBufferTimeoutCount <= MAX_INPUT_TIMEOUT / 2)
					mAudioInBufferTimeoutUs = 10000;
				else if (mAudioInBufferTimeoutCount >= MAX_INPUT_TIMEOUT) {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
							"[audio]Too many intput buffer timeout!! val="
									+ mAudioInBufferTimeoutCount);
					mIsAudioOnError = true;
					Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
							58,
							8,
							null);
					return -1;
				} else {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
							"[audio]To increase input buffer timeout");
					mAudioInBufferTimeoutUs = 200000;
				}
				// When STOPPED the loop exits without queuing, and control still falls through to
				// one output dequeue.
				if (PlayerState.STOPPED == mState) {
					break;
				}
			}

			// Only one output buffer is drained per call, so output can lag input by several
			// packets.
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			index = mAudioDecoder.dequeueOutputBuffer(bufferInfo,
					mAudioOutBufferTimeoutUs);
			if (index >= 0) {
				mAudioOutBufferTimeoutCount = 0;
				QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC,
						"[audio][output]bufferIndex:" + index + ", timestamp:"
								+ bufferInfo.presentationTimeUs + ", size:"
								+ bufferInfo.size + ", flag:" + bufferInfo.flags);

				// isToRender becomes true either when the timestamp fallback finds the queue
				// empty, which skips the native check, or when the native player accepts the frame
				// by returning 0.
				Boolean isToRender = false;
				pts = bufferInfo.presentationTimeUs;

				// decoder gave no timestamp: fall back to the queued input one
				if (0 == pts && !mIsFirstAudioFrame && mAudioPtsQueue != null) {
					// The oldest queued input timestamp stands in when the decoder outputs 0, but
					// not for the first frame.
					synchronized (mAudioPtsQueue) {
						if (!mAudioPtsQueue.isEmpty()) {
							pts = mAudioPtsQueue.get(0);
							QLogUtil.printTag(FILE_NAME, 0, 50, TAG_MC,
									"[audio]To use input DTS as callback PTS... val="
											+ pts);
						} else
							isToRender = true;
					}
				}

				if (!isToRender)
					isToRender = (mNativePlayer.onAudioFrameOutput(mPlayerID,
							pts, reserved) == 0);
				if (isToRender) {
					try {
						// This relies on mAudioOutFormat having been captured from
						// INFO_OUTPUT_FORMAT_CHANGED. If it is still null or holds an unexpected
						// channel count, the exception is caught below and reported as a decoder
						// error.
						mAudioSampleRate = mAudioOutFormat
								.getInteger("sample-rate");
						int chCount = mAudioOutFormat
								.getInteger("channel-count");
						mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
						if (1 == chCount) {
							mAudioChannelCfg = AudioFormat.CHANNEL_OUT_MONO;
						} else if (2 == chCount) {
							mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;
						} else if (6 == chCount) {
							mAudioChannelCfg = AudioFormat.CHANNEL_OUT_5POINT1;
						} else {
							throw new Exception("Unexpected channel count!!");
						}

						if (mAudioRener != null) {
							ByteBuffer[] outBuffers = null;
							outBuffers = mAudioDecoder.getOutputBuffers();
							ByteBuffer dataBuffer = outBuffers[index];
							// Grows the copy buffer only for larger outputs. For example, sizes
							// 4096, 8192, then 4096 allocate twice and reuse the 8192-byte array.
							if (mAudioDataSize < bufferInfo.size) {
								mAudioDataFrame = null;
								mAudioDataFrame = new byte[bufferInfo.size];
								mAudioDataSize = bufferInfo.size;
							}
							// When muted, the PCM is neither copied nor rendered, but the buffer
							// is still released below.
							if (bufferInfo.size > 0 && mAudioDataFrame != null
									&& !mIsOutputMute) {
								dataBuffer.get(mAudioDataFrame, 0,
										bufferInfo.size);
								mAudioRener.onAudioData(mAudioDataFrame,
										bufferInfo.size, mAudioSampleRate,
										mAudioChannelCfg);
							}
						}
					} catch (Throwable t) {
						// Rendering errors are reported but do not skip releasing the output
						// buffer.
						QLogUtil.e(TAG_MC, t);
						mIsAudioOnError = true;
						Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
								57,
								11,
								null);
					}

				}

				// The buffer goes back to the codec without rendering to a surface. One timestamp
				// is then removed from the queue to keep it in step with the outputs.
				mAudioDecoder.releaseOutputBuffer(index, false);
				if (mAudioPtsQueue != null) {
					synchronized (mAudioPtsQueue) {
						if (!mAudioPtsQueue.isEmpty())
							mAudioPtsQueue.remove(0);
					}
				}

			} else if (MediaCodec.INFO_TRY_AGAIN_LATER == index) {
				// Same escalation as the input side, except that hitting the limit only flags the
				// error and posts the message. It does not return -1.
				mAudioOutBufferTimeoutCount++;
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
						"[audio][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER... count="
								+ mAudioOutBufferTimeoutCount);
				if (mAudioOutBufferTimeoutCount <= MAX_OUTPUT_TIMEOUT / 2)
					mAudioOutBufferTimeoutUs = 10000;
				else if (mAudioOutBufferTimeoutCount < MAX_OUTPUT_TIMEOUT) {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
							"[audio]To increase output buffer timeout");
					mAudioOutBufferTimeoutUs = 200000;
				} else {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
							"[audio]Too many output buffer timeout!! val="
									+ mAudioOutBufferTimeoutCount);
					mIsAudioOnError = true;
					Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
							58,
							9,
							null);
				}
			} else {
				// INFO_OUTPUT_BUFFERS_CHANGED needs no action, because the output buffer array is
				// fetched again for every rendered frame.
				if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
							"[audio][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
				} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The format cached here provides the sample rate and channel count used for
					// every later rendered frame.
					mAudioOutFormat = mAudioDecoder.getOutputFormat();
					QLogUtil
							.printTag(FILE_NAME, 0, 40, TAG_MC,
									"[audio][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED"
											+ " ||newFormat:"
											+ mAudioOutFormat);
				} else {
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
							"[audio][DecoderOut] unknown msg=" + index);
				}
			}
		} catch (BufferOverflowException boe) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
					"[audio]BufferOverflowException!! audioStreamSize="
							+ length);
			QLogUtil.e(TAG_MC, boe);
			mIsAudioOnError = true;
			Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
					58,
					4,
					null);
		} catch (IllegalStateException illex) {
			QLogUtil.e(TAG_MC, illex);
			mIsAudioOnError = true;
			// If the decoder fails before any packet was queued, it is stopped and released
			// immediately, and the next call would recreate it. mIsAudioOnError blocks that next
			// call anyway.
			if (mIsFirstAudioFrame && mAudioDecoder != null) {
				QLogUtil.printTag(FILE_NAME, 0, 20, TAG_MC,
						"[audio]Try to stop&release decoder immediately! God bless me...");
				mAudioDecoder.stop();
				mAudioDecoder.release();
				mAudioDecoder = null;
			}

			Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
					57,
					5,
					null);
		} catch (UnsupportedOperationException une) {
			QLogUtil.e(TAG_MC, une);
			mIsAudioOnError = true;
			Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
					57,
					7,
					null);
		} catch (IllegalArgumentException iae) {
			QLogUtil.e(TAG_MC, iae);
			mIsAudioOnError = true;
			Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
					57,
					6, null);
		} catch (Exception ex) {
			QLogUtil.e(TAG_MC, ex);
			mIsAudioOnError = true;
			Utils.sendMessage(mAudioErrHandler, AUDIO_DECODER_ERR,
					58,
					1, null);
		}

		// Reached after any successful pass or caught exception. Errors are signalled only through
		// the handler message.
		return 0;
	}

	@Override
	public void setParam(int paramID, int param0, long param1, byte[] bytes,
			int param3) {
	}

	/**
	 * The flag is stored for the MediaCodec path, which skips copying PCM while muted, and is also
	 * forwarded to the renderer and the native player.
	 */
	@Override
	public void setOutputMute(boolean isOutputMute) {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute: "
				+ isOutputMute);
		mIsOutputMute = isOutputMute;
		if (mAudioRener != null) {
			mAudioRener.setOutputMute(isOutputMute);
		}
		if (mNativePlayer != null) {
			mNativePlayer.setAudioOutputMute(mPlayerID, isOutputMute);
		}
	}

	/**
	 * Forwards loop playback as extra parameter 17, with 1 or 0 and the start and end positions.
	 */
	@Override
	public void setLoopback(boolean isLoopback, long startPosition,
			long endPosition) {
		if (mNativePlayer != null) {
			mNativePlayer.setExtraParameters(mPlayerID,
					17,
					isLoopback ? 1 : 0, startPosition, endPosition);
		}
	}

	@Override
	public void setAudioGainRatio(float gainRatio) {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAudioGainRatio: "
				+ gainRatio);
		if (mNativePlayer != null) {
			mNativePlayer.setAudioVolumeGain(mPlayerID, gainRatio);
		}
	}

	/**
	 * Forwards any parameter name directly. Unlike getInteger, it returns 0 rather than -1 when
	 * there is no native player.
	 */
	@Override
	public int getIntParam(int name) {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getIntParam: "
				+ name);
		return (mNativePlayer != null) ? mNativePlayer.getIntParam(mPlayerID,
				name) : 0;
	}
	
}
