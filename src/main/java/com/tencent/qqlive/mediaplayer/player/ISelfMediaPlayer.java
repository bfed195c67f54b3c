/*
 * Defines the contract for a player backend: decoder setup, playback control, seeking, position
 * and size queries, audio and subtitle track selection, and int-keyed parameter lookups. A nested
 * callback lets the backend report events and decoded video frames to its owner and ask it for
 * decrypting I/O. The constant groups cover initialisation results, decoder kinds,
 * hardware-acceleration errors and strategy codes.
 */
package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface ISelfMediaPlayer {

	/**
	 * Initialisation failure codes, all negative, from -1 to -10.
	 */
	public static final int INIT_CODE_UNKNOWN = -1;
	public static final int INIT_CODE_CLASS_NOT_FOUND = -2;
	public static final int INIT_CODE_SELECT_VIEW_FAILED = -3;
	public static final int INIT_CODE_UNSUPPORT_FORMAT = -4;
	public static final int INIT_CODE_FAILED_CREATE_VIDEO = -5;
	public static final int INIT_CODE_FAILED_CREATE_AUDIO = -6;
	public static final int INIT_CODE_VIEW_INVALID = -7;
	public static final int INIT_CODE_NOT_HD = -8;
	public static final int INIT_CODE_POLICY_PROTECT = -9;
	public static final int INIT_CODE_FAILED_CREATE_DOLBY = -10;

	/**
	 * Decoder kinds numbered 0 to 6, with 0 meaning unknown.
	 */
	public static final int DECODER_TYPE_UNKNOWN = 0;
	public static final int DECODER_TYPE_SOFTWARE_DEC = 1;
	public static final int DECODER_TYPE_OMX_HW_DEC = 2;
	public static final int DECODER_TYPE_STAGEFRIGHT_HW_DEC = 3;
	public static final int DECODER_TYPE_MEDIACODEC_HW_DEC = 4;
	public static final int DECODER_TYPE_MEDIACODEC_GLRENDER_DEC = 5;
	public static final int DECODER_TYPE_MEDIACODEC_NATIVE_DEC = 6;

	public static final int EV_PLAYER_START_RENDER = 101;

	public static final int HA_ERROR_NULL = 0; // no error
	public static final int HA_ERROR_UNKNOWN = 1; // unknown error
	public static final int HA_ERROR_FAILED_INIT = 2; // failed to init decoder
	public static final int HA_ERROR_DECODER_GENERAL = 3; // normal decoder error
	public static final int HA_ERROR_MEMORY = 4; // malloc error
	public static final int HA_ERROR_ILLEGAL_STATE = 5; // illegal state
	public static final int HA_ERROR_ILLEGAL_ARGUMENT = 6; // illegal argument
	public static final int HA_ERROR_UNSUPPORTED_OPERATION = 7; // unsupported operation
	public static final int HA_ERROR_INPUT_BUFFER_TIMEOUT = 8; // timeout to dequeIutputBuffer
	public static final int HA_ERROR_OUTPUT_BUFFER_TIMEOUT = 9; // timeout to dequalOutputBuffer
	public static final int HA_ERROR_UNSUPPORTED_OS = 10; // unsupported android version

	public static final int HA_ERROR_STAGEFRIGHT_BASE = 10000; // StageFright error = HA_ERROR_STAGEFRIGHT_BASE + source error

	/**
	 * Continues the small error sequence at 11, well below HA_ERROR_STAGEFRIGHT_BASE.
	 */
	public static final int HA_ERROR_AUDIO_RENDERING = 11;

	/**
	 * Strategy codes 0 to 9, with 0 meaning no strategy.
	 */
	public static final int HA_STRATEGY_NULL = 0; // no strategy
	public static final int HA_STRATEGY_GENERAL = 1; // normal strategy
	public static final int HA_STRATEGY_AD_FORBIDDEN = 2;
	public static final int HA_STRATEGY_CONFIG_CLOSE = 3;
	public static final int HA_STRATEGY_USER_CLOSE = 4;
	public static final int HA_STRATEGY_UNSUPPORTED_OS = 5; // unsupported android version
	public static final int HA_STRATEGY_ACCE_GET_THUMB = 6;
	public static final int HA_STRATEGY_LIVE_STREAMING = 7;
	public static final int HA_STRATEGY_REACH_MAX_ERR = 8;
	public static final int HA_STRATEGY_OS_VER_MISMATCH = 9;

	public int initDecoder();

	public void start() throws Exception;

	public void updateVideoView(IVideoViewBase videoViewBase);

	/**
	 * IllegalAccessException is checked, so callers of pause, seekToNextClip, stop and seekTo must
	 * handle it; start declares Exception.
	 */
	public void pause() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	public void seekToNextClip() throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException;

	public void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	/**
	 * Takes the target in milliseconds together with an int flag.
	 */
	public void seekTo(final int timeMs, final int seekFlag) throws IllegalStateException,
			IllegalArgumentException, IllegalAccessException;

	public boolean isPlaying();

	public long getCurrentPostion();

	public long getDuration();

	public int getVideoWidth();

	public int getVideoHeight();

	public void setOutputMute(boolean mute);

	public void setAudioGainRatio(float ratio);

	public int setPlaySpeedRatio(float ratio);

	/**
	 * startPos and endPos bound the looped range when isLoop is true.
	 */
	public void setLoopback(boolean isLoop, long startPos, long endPos);

	public void switchDefForURL(String proxyUrl, String[] backupUrls);

	public void release();

	public int getLastErrNO();

	public int getDecType();

	public long getPlayerBufferLen();

	public boolean isPauseing();

	/**
	 * Three typed getters, each keyed by an int id.
	 */
	public int getInteger(int KEYID);

	public String getString(int KEYID);

	public long getLong(int KEYID);

	/**
	 * Implemented by the player's owner. onEvent carries an event id, a byte body and two long
	 * arguments. decryptIOOpen, decryptIORead and decryptIOClose form an open, read, close
	 * sequence, in which read receives a name, a buffer, its size and a long position.
	 */
	public interface ISelfMediaPlayerCallBack {

		public void onEvent(int nEventID, byte[] body, long arg1, long arg2);

		public void onVideoFrameOut(byte[] data, int width, int height, int format, long extra);

		public long decryptIOOpen(String url);

		public long decryptIORead(String name, byte[] buff, int buf_size, long pos);

		public long decryptIOClose(String url);

	}

	public String getCurrentSubText();

	public String[] getSubtitleList();

	public boolean setExternalSubtitlePath(String specFilePath, String specLanguage,
			int specPlayMode);

	public boolean setCurrentSubtitle(int nIndex);

	public String[] getAudioTrackList();

	public boolean setCurrentAudioTrack(int nIndex);

	public int getPlayingSliceNO();

	public String getHlsTagInfo(String HLSTag);

	public int getIntParam(int param);

}
