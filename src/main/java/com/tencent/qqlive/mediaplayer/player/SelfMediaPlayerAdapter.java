/*
 * Adapts a native player instance and a per-decoder player object to the IPlayerBase interface.
 * openPlayerByURL picks a decoder try list, gets a native player id, pushes the stored
 * configuration, sets the data source and calls prepareAsync. The native callback's prepared event
 * moves the state to PREPARED, and handlePrepared may force software decoding before it reports
 * event 2. start then walks the try list in createDecPlayer to build an ISelfMediaPlayer, waiting
 * for the view's surface if it is not ready. Events from that player are translated into outer
 * callback codes, and decoder failures go to EventHandler on a pooled HandlerThread, which reopens
 * the native player at the reported position with the decoders that remain. mState,
 * mDecoderTryList, mPlayerID and mSelfMediaPlayer are shared across these paths, and Reset returns
 * everything to IDLE and drops the thread, the view hook and the outer callback.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Before a decoder player exists, calls go to the native player by mPlayerID; once
 * mSelfMediaPlayer is set, most calls go to it instead.
 */
public class SelfMediaPlayerAdapter implements IPlayerBase
{
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "SelfMediaPlayerAdapter.java";
	/**
	 * Id returned by InitPlayer; a negative value aborts the open, and only values above 0 let
	 * setExtraParameters and setPlaySpeedRatio reach the native player.
	 */
	private int mPlayerID = 0;
	/**
	 * Obtained once in the constructor and kept for the adapter's lifetime; Reset only un-inits
	 * the current id on it.
	 */
	private PlayerNativeWrapper mNativePlayer = null;
	/**
	 * Created by createDecPlayer after preparation and dropped to null by reOpenPlayer and Reset;
	 * getters fall back to native or cached values while it is null.
	 */
	private ISelfMediaPlayer mSelfMediaPlayer = null;
	/**
	 * Reset sets this to null, so no events reach the outer side after a reset until
	 * setPlayerCallBack is called again.
	 */
	private IPlayerBaseCallBack mPlayerBaseCallback;
	private Context mContext;
	/**
	 * Raw string triple for one extra-parameter key; the strings are parsed to ints with default 0
	 * only when sent to the native player.
	 */
	private static class ExtraParameters{
		public String param1;
		public String param2;
		public String param3;
		public ExtraParameters(String Param1, String Param2, String Param3){
			param1 = Param1;
			param2 = Param2;
			param3 = Param3;
		}
	}
	/**
	 * Created lazily; holds the last value set for each key so setConfigToPlayer can replay them
	 * after every InitPlayer, including reopens.
	 */
	private SparseArray<ExtraParameters> mExtraParamMap;
	private String mUrl;
	/**
	 * Backup URLs kept with mUrl so reOpenPlayer can reuse them.
	 */
	private String[] mBakUrl;
	/**
	 * Reused by reOpenPlayer so the end skip survives a decoder switch.
	 */
	private long mSkipEndMilsec;
	/**
	 * Applied to the native player only by setHttpHeaderParam, during setConfigToPlayer.
	 */
	private Map<String,String> mCookiesHeader = null;
	/**
	 * Loop, mute and gain settings are stored here so createDecPlayer can apply them to a decoder
	 * player created later.
	 */
	private boolean mIsLoopback = false;
	private boolean mIsOutputMute = false;
	private float mAudioGainRatio = 1.0f;
	/**
	 * Read by dealDecFailed_OnPrepared to decide whether a freshly created decoder player is
	 * started.
	 */
	private boolean mIsPaused = true;
	private boolean m_isUseExternalIO;
	/**
	 * -1 means not set; createDecPlayer applies the ratio only when it is above 0.
	 */
	private float mSpeedRatio = -1;
	/**
	 * Set by reOpenPlayer and cleared only after dealDecFailed_OnPrepared creates a decoder; while
	 * set, handlePrepared forces software decoding for HEVC streams.
	 */
	private boolean mIsReOpening = false;
	private long mLoopStartPosition;
	private long mLoopEndPosition;
	private IVideoViewBase mViewBase;
	/**
	 * Cached duration; 0 means unknown, and callers that see 0 query again.
	 */
	private long mBaseDuration = 0;
	/**
	 * Last accepted position, also the start position passed to open and reopen; -1 until set.
	 */
	private long mBasePosition = -1;
	/**
	 * Width and height come from the prepared event or a size-change event and drive the decoder
	 * size checks.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Set once a decoder failure triggered a reopen; it routes the next prepared event to
	 * dealDecFailed_OnPrepared and turns native open failures into 2041 instead of 2012.
	 */
	private boolean mIsDecFailedSwitchPlayer = false;

	/**
	 * Ensures event 29 is sent for the first event 12 only.
	 */
	private boolean mIsSetTCPConnectTime = false;
	/**
	 * The three deferral flags are consumed by onSurfaceCreated, which handles start first, then
	 * reopen, then view update.
	 */
	private boolean mIsNeedStartWhenSurfaceCreated = false;
	private boolean mIsNeedReopenWhenSurfaceCreated = false;
	private boolean mIsNeedUpdateViewSurfaceCreated = false;
	private boolean mIsVideoExternalOutput = false;
	/**
	 * Borrowed from HandlerThreadPool on the first open and returned in Reset together with
	 * mEventHandler.
	 */
	private HandlerThread mHandlerThread = null;
	private EventHandler mEventHandler;

	/**
	 * State machine for this adapter; the native and decoder callbacks check it to ignore events
	 * that arrive in the wrong phase.
	 */
	private PlayerState mState;
	/**
	 * Consumed by createDecPlayer, which removes each entry as it tries it, so a reopen after a
	 * failure tries only what is left.
	 */
	private ArrayList<Integer> mDecoderTryList;
	/**
	 * Decoder type names used only in log text via key2Value.
	 */
	private SparseArray<String> mMapDecoderMode = new SparseArray<String>();
	//do report trace
	private int mFirstTryDecoderMode = 0;
	/**
	 * The last and first decoder types, the strategy code and the player error code below are
	 * exposed through the report getters near the end of the class.
	 */
	private int mLastTryDecoderMode = 0;
	/**
	 * In this class only the forced-software path assigns it, with value 6.
	 */
	private int mHaStrategyCode = 0;
	private int mHaPlayerError = 0;
	/**
	 * Counts event 57 occurrences and is compared with
	 * MediaPlayerConfig.PlayerConfig.mediacodec_retry_times.
	 */
	private int mMediaCodecErrCount = 0;
	/**
	 * Read by getDecoderTryList at the next open; handlePrepared can also set it.
	 */
	private boolean mIsForcedToSoftware = false;
	/**
	 * Set in handlePrepared when native int param 9 equals 3, and cleared by Reset.
	 */
	private boolean mIsHevc = false;

	/**
	 * Delay for message 62 on TV builds; setExtraParameters with key 46 can replace it.
	 */
	private int mOnPreparedTimeout = MediaPlayerConfig.PlayerConfig.selfplayer_onprepared_timeout_1080p;

	/**
	 * Throws NullPointerException for a null callback and a plain Exception when no native
	 * instance is available; the adapter starts IDLE and not paused.
	 */
	public SelfMediaPlayerAdapter(Context context, IPlayerBaseCallBack cb, IVideoViewBase view) throws Exception{

		if(cb == null)
		{
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "SelfDevelopedMediaPlayer cb is null");
			throw new NullPointerException("cb is null");
		}

		// Fills the decoder name table before anything can log a decoder type.
		initData();
		mNativePlayer = PlayerNativeWrapper.GetPlayerInstance(context);
		if(mNativePlayer == null){
			throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
		}
		mPlayerBaseCallback = cb;
		mViewBase = view;
		mContext = context;
		mDecoderTryList = new ArrayList<Integer>();
		mState = PlayerState.IDLE;
		// Overrides the field default of true, so a decoder created after a failure starts unless
		// pause is called first.
		mIsPaused = false;
	}

	/**
	 * Key 46 is parsed locally and never stored or sent to native; a non-numeric value is ignored
	 * and keeps the previous timeout, and other keys go through the four-argument form with null
	 * extras.
	 */
	@Override
	public void setExtraParameters(int key, String optionvalue) {
		// key 46 carries the onPrepared timeout
		if( 46 == key ){
			try {
				mOnPreparedTimeout = Integer.parseInt(optionvalue);
			} catch (Exception e) {
			}
		}else {
			setExtraParameters(key, optionvalue, null, null);
		}
	}

	/**
	 * Always stores the value; it is sent to native at once only when a player id above 0 exists,
	 * and otherwise at the next setConfigToPlayer, with a later call for the same key replacing
	 * the earlier one.
	 */
	@Override
	public void setExtraParameters(int key, String param1, String param2, String param3){

		if(mExtraParamMap == null)
		{
			mExtraParamMap = new SparseArray<ExtraParameters>();
		}
		ExtraParameters param = new ExtraParameters(param1, param2, param3);
		mExtraParamMap.put(key, param);
		if( mNativePlayer != null && mPlayerID > 0 ){
			mNativePlayer.setExtraParameters(mPlayerID, key, Utils.optInt(param1, 0), Utils.optInt(param2, 0), Utils.optInt(param3, 0));
		}	
	}

	/**
	 * Only setConfigToPlayer reads this, so a change takes effect at the next open or reopen.
	 */
	@Override
	public void setExternalOutput(boolean bExternalOutput){
		mIsVideoExternalOutput = bExternalOutput;
	}
	
	/**
	 * Same as the five-argument form with external IO switched off.
	 */
	@Override
	public void openPlayerByURL(String url, String[] urls, long startPos,
			long skipEndMilsec) throws Exception {
		openPlayerByURL(url, urls, startPos, skipEndMilsec, false);
	}
	
	/**
	 * Accepted only in IDLE or STOPPED with a non-empty URL; every failure path calls Reset first,
	 * which also drops the outer callback.
	 */
	@Override
	public void openPlayerByURL(String url, String[] urls, long startPos, long skipEndMilsec, boolean isExternalIO) throws Exception {

		if(mState != PlayerState.IDLE && mState != PlayerState.STOPPED)
		{
			Reset();
			throw new Exception("player error state: " + mState);
		}

		if(TextUtils.isEmpty(url))
		{
			Reset();
			throw new Exception("url is null");
		}
		// The handler thread is obtained once and reused across opens until Reset recycles it.
		if(mHandlerThread == null){
			try{
				mHandlerThread = HandlerThreadPool.getInstance().obtain("TVK_SelfMediaPlayerAdapter");
				mEventHandler = new EventHandler(mHandlerThread.getLooper());
			}catch(Throwable e){
				Reset();
				throw new Exception("thread start failed");
			}
		}

		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL enter");

		// Parameters are saved before preparing because reOpenPlayer reads them back after a
		// decoder failure.
		mState = PlayerState.INITIALIZED;
		m_isUseExternalIO = isExternalIO;
		mUrl = url;
		mBakUrl = urls;
		mSkipEndMilsec = skipEndMilsec;
		mBasePosition = startPos;
		// When hardware is forced off the list is just [1]; otherwise PlayerStrategy decides.
		mDecoderTryList = getDecoderTryList();
		// An empty list is reported as event 2005 and the call returns quietly; it throws only
		// when no outer callback is registered to receive that event.
		if (null == mDecoderTryList || mDecoderTryList.isEmpty())
		{
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "OpenPlayerByURL mDecoderTryList is null");
			sendMsg2Callback(2005, 0, 0, null);

			if(mPlayerBaseCallback == null){
				throw new Exception("decoder list empty!!");
			}

			Reset();
			return;
		}

		// The init mode is 2 when the URL text starts with "<?xml", 4 when extra key 3 parses to
		// 5, and 1 otherwise; reOpenPlayer uses the same selection.
		if(mUrl.startsWith("<?xml")){
			mPlayerID =  mNativePlayer.InitPlayer(mNativeCallback, 2);
		}else if (getExtraIntParam(3, 0) == 5){
			mPlayerID =  mNativePlayer.InitPlayer(mNativeCallback, 4);
		}else{
			mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 1);
		}
		// Only a negative id is treated as failure here.
		if(mPlayerID < 0){
			Reset();
			throw new Exception("apply player id failed, may be so error !!");
		}
		// Configuration needs the new mPlayerID, so it is sent after InitPlayer and before the
		// data source and prepare.
		setConfigToPlayer();

		mNativePlayer.setDataSource(mPlayerID, url, urls, m_isUseExternalIO);
		// Start and end positions are sent only when either one is positive.
		if(startPos > 0 || skipEndMilsec > 0)
			mNativePlayer.setStartAndEndPosition(mPlayerID, startPos, skipEndMilsec);
		// PREPARING must be set before prepareAsync because the native prepared handler ignores
		// the event in any other state.
		mState = PlayerState.PREPARING;
		// On TV the onPrepared timeout is re-armed; if message 62 fires before the prepared event
		// cancels it, the handler stops playback, reports 2061 and resets.
		if( PlayerStrategy.IS_TV ){
			if( mEventHandler != null )
				mEventHandler.removeMessages(62);
			Utils.sendMessageDelay(mEventHandler, 62, 0, 0, null, mOnPreparedTimeout );
		}
		if( mNativePlayer.prepareAsync(mPlayerID) != 0 ){
			Reset();
			throw new Exception("prepareAsync failed!!");
		}
		// The list is non-empty at this point, so the first entry is recorded for reporting.
		if (mDecoderTryList != null && !mDecoderTryList.isEmpty() ) {
			mFirstTryDecoderMode = mDecoderTryList.get(0);
		}

		// Hardware codec support data is loaded ahead of time when type 4 or 5 may be tried, so
		// createDecPlayer can query HWUtils later.
		if( isContainHwCodec(mDecoderTryList) ){
			HWUtils.initHWCodecSurportListAsync();
		}
	}

	/**
	 * Stores the new URLs so a later reopen uses them, then forwards to the decoder player if one
	 * exists, or else to the native player; there is no state check.
	 */
	@Override
	public void switchDefForURL(String dtsURL, String[] dtsBakUrls){
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "switchDefForURL, state: " + mState);
		mUrl = dtsURL;
		mBakUrl = dtsBakUrls;
		if( mSelfMediaPlayer != null )
			mSelfMediaPlayer.switchDefForURL(dtsURL, dtsBakUrls);
		else if( mNativePlayer != null )
			mNativePlayer.switchDefDataSource(mPlayerID, dtsURL, dtsBakUrls);
	}

	/**
	 * For example [4, 1] gives true and [1] gives false.
	 */
	private boolean isContainHwCodec(ArrayList<Integer> isCodecList){
		if (isCodecList != null && !isCodecList.isEmpty() &&
				(isCodecList.contains(4) || isCodecList.contains(5))) {
			return true;
		}
		return false;
	}

	/**
	 * Detaches the view callback from the old view; with no decoder player yet the view is only
	 * stored for the next creation, and with one the update waits for onSurfaceCreated if the
	 * surface is not ready.
	 */
	@Override
	public void updateVideoView(IVideoViewBase dispView)
	{
		if(mViewBase != null){
			mViewBase.removeViewCallBack(mViewCallBack);
		}
		mViewBase = dispView;
		if(mSelfMediaPlayer != null){
			if( mViewBase != null ){
				if( !mViewBase.isSurfaceReady() ){
					mIsNeedUpdateViewSurfaceCreated = true;
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "updateVideoView, surface not ready, so wait, : " + mState);
					mViewBase.addViewCallBack(mViewCallBack);
				}
				else
					mSelfMediaPlayer.updateVideoView(mViewBase);
			}
			else
				mSelfMediaPlayer.updateVideoView(mViewBase);
		}
	}
	
	/**
	 * Sends the stored extra parameters in ascending key order, since SparseArray keeps its keys
	 * sorted, and then the fixed keys 32, 18, 64, 63, 57 and 67 and the HTTP headers.
	 */
	private void setConfigToPlayer(){

		if(mExtraParamMap!= null && mExtraParamMap.size()>0)
		{
			for( int i = 0; i < mExtraParamMap.size(); i++ ){
				int key = mExtraParamMap.keyAt(i);
				ExtraParameters param = mExtraParamMap.get(key);
				if( param != null )
					mNativePlayer.setExtraParameters(mPlayerID, key, Utils.optInt(param.param1, 0), Utils.optInt(param.param2, 0), Utils.optInt(param.param3, 0));
			}
		}
		// video output type: 3 = external output, 2 = internal output
		if(mIsVideoExternalOutput) {
			mNativePlayer.setExtraParameters(mPlayerID, 32, 3, 0, 0);
		} else {
			mNativePlayer.setExtraParameters(mPlayerID, 32, 2, 0, 0);
		}

		// Key 18 receives the device core count when multi-thread decoding is enabled.
		if( MediaPlayerConfig.PlayerConfig.enable_multi_decode_thread ){
			mNativePlayer.setExtraParameters(mPlayerID, 18, VcSystemInfo.getNumCores(), 0, 0);
		}

		// Both values must be positive; the interval is multiplied by 1000, so a configured 2 is
		// sent as 2000.
		if(MediaPlayerConfig.PlayerConfig.skip_max_frame > 0 && MediaPlayerConfig.PlayerConfig.skip_internal_time > 0){
			mNativePlayer.setExtraParameters(mPlayerID, 64, 0, MediaPlayerConfig.PlayerConfig.skip_internal_time*1000, 0);
			mNativePlayer.setExtraParameters(mPlayerID, 63, MediaPlayerConfig.PlayerConfig.skip_max_frame, 0, 0);
		}

		// audio render type
		mNativePlayer.setExtraParameters(mPlayerID, 57, getAudioRenderType(), 0, 0);
		// Key 67 is sent either way, with flag 1 or 0 and the configured maximum size.
		if( MediaPlayerConfig.PlayerConfig.enable_ffmpeg_cache ){
			mNativePlayer.setExtraParameters(mPlayerID, 67, 1, MediaPlayerConfig.PlayerConfig.max_cache_size_byte, 0);
		}
		else{
			mNativePlayer.setExtraParameters(mPlayerID, 67, 0, MediaPlayerConfig.PlayerConfig.max_cache_size_byte, 0);
		}
		setHttpHeaderParam();
	}

	/**
	 * Maps the configured name to 3, 1 or 2; any other name gives 0.
	 */
	private int getAudioRenderType(){
		String value = MediaPlayerConfig.PlayerConfig.player_audio_render_type;
		int type = 0;
		switch (value){
			case "native_audiotrack":
				type = 3;
				break;
			case "java_audiotrack":
				type = 1;
				break;
			case "opensl":
				type = 2;
				break;
		}
		return type;
	}

	/**
	 * Builds a new native player id from the stored URL, backup URLs, end skip and IO mode and
	 * prepares it again; the old decoder player reference is dropped here without being released.
	 */
	public void reOpenPlayer(long startPos)throws Exception{
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "reOpenPlayer , position: " + startPos);
		mIsReOpening = true;
		// Clearing the reference makes start, updateVideoView and the getters use native or cached
		// values until dealDecFailed_OnPrepared creates a new decoder.
		mSelfMediaPlayer = null;
		if(mUrl.startsWith("<?xml")){
			mPlayerID =  mNativePlayer.InitPlayer(mNativeCallback, 2);
		}else if (getExtraIntParam(3, 0) == 5){
			mPlayerID =  mNativePlayer.InitPlayer(mNativeCallback, 4);
		}else{
			mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 1);
		}
		// Unlike openPlayerByURL, a failed id throws without Reset; the EventHandler callers catch
		// the exception and decide.
		if(mPlayerID < 0){
			throw new Exception("reOpenPlayer, apply player id failed, may be so error !!");
		}

		setConfigToPlayer();
		mNativePlayer.setDataSource(mPlayerID, mUrl,mBakUrl, m_isUseExternalIO);
		if(startPos > 0 || mSkipEndMilsec > 0)
			mNativePlayer.setStartAndEndPosition(mPlayerID, startPos, mSkipEndMilsec);
		// Position queries return the resume point while the player is re-preparing.
		mBasePosition = startPos;
		mState = PlayerState.PREPARING;
		int ret = mNativePlayer.prepareAsync(mPlayerID);
		if(ret != 0){
			Reset();
			throw new Exception("prepareAsync failed!!");
		}
	}
	/**
	 * A no-op; the output view comes from the constructor or updateVideoView.
	 */
	@Override
	public void setDisplay(Object holder){
	}

	/**
	 * Any state declared after PREPARING in PlayerState passes the ordinal check; if the surface
	 * is not ready and no decoder player exists, start is deferred to onSurfaceCreated.
	 */
	@Override
	public void start() throws Exception{

		if(mState.ordinal() <= PlayerState.PREPARING.ordinal())
		{
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Start failed, state error: " + mState);
			throw new Exception("Start failed, state error: " + mState);
		}
		if(mViewBase != null && !mViewBase.isSurfaceReady() && mSelfMediaPlayer == null){
			mIsNeedStartWhenSurfaceCreated = true;
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, surface not ready, so wait, : " + mState);
			mViewBase.addViewCallBack(mViewCallBack);
		}
		else{
			start_inner();
		}
	}
	
	/**
	 * Shares the object lock with dealDecFailed_OnPrepared, so only one of them runs
	 * createDecPlayer at a time; if creation fails it stops the native player and reports 2005
	 * with the current position.
	 */
	private synchronized void start_inner() throws Exception
	{
		if (mSelfMediaPlayer == null  &&
			(false == createDecPlayer()))
		{
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "choosePlayerDec failed");
			
			int nPlayPosition = (int)mNativePlayer.getCurrentPosition(mPlayerID);
			mNativePlayer.stop(mPlayerID);
			
			sendMsg2Callback(2005, nPlayPosition, 0, null);
		}
		else if( mSelfMediaPlayer != null ) {
			mSelfMediaPlayer.start();
			mState = PlayerState.STARTED;
			mIsPaused = false;
		}

	}
	
	/**
	 * getDecoderTryList 
	 * 	return decoder you can try, 
	 * */
	private ArrayList<Integer> getDecoderTryList()
	{
		ArrayList<Integer> decoderTryList = new ArrayList<Integer>();
		// The forced path sets strategy code 6; otherwise mHaStrategyCode is left as it was.
		if(mIsForcedToSoftware)
		{
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Forced to init decoder as DecoderType_Software");
			decoderTryList.add(1);
			mHaStrategyCode = 6;
		}else{
			decoderTryList = PlayerStrategy.getHarewareAccelerationStrategy(mContext);
		}
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Strategy code is:"+mHaStrategyCode);
		return decoderTryList;
	}
	
	/**
	 * Reads native int param 10 and returns true for 103 or 104; returns false when there is no
	 * native player.
	 */
	private boolean isDolby(int playid){
		int aCodecType = 0;
		if( mNativePlayer != null ){
			aCodecType = mNativePlayer.getIntParam(playid, 10);
			if( aCodecType == 103 || aCodecType == 104){
				return true;
			}
		}
		return false;
	}
	/**
	 * Tries each remaining decoder type in order and keeps the first one whose initDecoder does
	 * not fail; on success the stored loop, mute, gain and speed settings are applied and the
	 * hardware error count is saved, and any Exception makes it return false.
	 */
	private boolean createDecPlayer()
	{
		boolean isSuccFinally = false;
		try
		{
			// walk the decoder try list, dropping each entry as it is tried
			if( mDecoderTryList != null )
			{
				// Persistent counter that this method raises on hardware failures and lowers on
				// hardware success before writing it back.
				int nHATotalErrCount = PlayerStrategy.getHATotalErrCount(this.mContext);
				
				for (Iterator<Integer> it = mDecoderTryList.iterator(); it.hasNext(); )
				{
					int  dectype = it.next();
					// The entry is removed before any check, so a skipped or failed type is never
					// tried again by later reopens.
					it.remove();		// Remove current

					// Codec id -1 means the stream reports no video, and then every type except
					// software (1) is skipped.
					int codecId = mNativePlayer.getIntParam(mPlayerID, 9);
					if(-1 == codecId  && dectype != 1){
						QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "createDecPlayer skip "+key2Value(mMapDecoderMode, dectype)+" for no video!!!");
						continue;
					}
					
					// Updated before the size and support checks, so a type skipped below still
					// counts as the last one tried.
					mLastTryDecoderMode = dectype;
					// Type 5 is skipped above 942080 pixels; 1280x720 is 921600 and passes, while
					// 1920x1080 is 2073600 and is skipped.
					if( dectype == 5  && (mWidth*mHeight > 942080 )){
						QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "createDecPlayer disard DECODER_TYPE_MEDIACODEC_GLRENDER_DEC decoder!!!");
						continue;   		
					}
					
					// check that the hardware decoder supports this codec and size
		    		if(dectype == 4 || dectype == 5)
		    		{
						String value = null;
		    			// Only codec ids 1 and 3 map to a MIME type; any other id leaves value
		    			// null, and the support check is skipped.
		    			switch (codecId) {
		    			case 1: value = "video/avc"; break;
		    			case 3: value = "video/hevc"; break;
		    			}
		    			
		    			if( !TextUtils.isEmpty(value) && HWUtils.isCodecSupported(value, true, mWidth, mHeight) == false ){
		    				QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "This device is not support " + value + " "  + mWidth + "x" + mHeight + " !");
		    				continue;
		    			}
		    		}

					// Type 6 is skipped when isDolby reports true for the current player id.
					if(dectype == 6 && isDolby(mPlayerID)){
		    			continue;
		    		}
					
					mSelfMediaPlayer = SelfMediaPlayerBase.createSelfMediaPlayer(mContext, dectype, mPlayerID, mViewBase, mselfMediaPlayerCallback, mWidth, mHeight, mBasePosition);
					if (null == mSelfMediaPlayer)
					{
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "createDecPlayer failed continue");
						continue;
					}
					
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createDecPlayer, Try to init decoder as val="+key2Value(mMapDecoderMode, dectype));
					int retMode = mSelfMediaPlayer.initDecoder();
					
					// -10 counts as success and the created player is kept, but message 59 is
					// posted, which stops playback, reports 21 and 2007 and resets.
					if(-10 == retMode){
						QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Failed init Dolby_HW_Decoder, use AAC streaming...");
						if( mEventHandler != null )
							Utils.sendMessage(mEventHandler, 59, (int)getCurrentPostion(), 0, null);
						isSuccFinally = true;
						break;
					}
					else if (retMode < 0)
					{
						QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Failed to init decoder as val="+key2Value(mMapDecoderMode, dectype)+", ret: " + retMode);

						// -2 records player error 10 and any other failure records 2.
						if(-2 == retMode){
							mHaPlayerError = 10;
						}
						else{
							mHaPlayerError = 2;
						}

						// Hardware failures raise the counter except for codes -7 and -9; for
						// example, a stored count of 2 and a type 4 failure with -3 gives 3, and a
						// later software success keeps 3 because software never lowers it.
						if(dectype != 1 && -7 != retMode && -9 != retMode)
							nHATotalErrCount++;

						// Each failed player is released before the next type is tried.
						mSelfMediaPlayer.release();
						continue;
					}
					
					// Event 24 carries the initDecoder result as arg1.
					sendMsg2Callback( 24, retMode, 0, null);
					isSuccFinally = true;
					if(dectype != 1 && nHATotalErrCount > 0)
						nHATotalErrCount--;
					break;
				}

				// These settings may have been made before any decoder existed, so they are pushed
				// to the new player here.
				if( mIsLoopback && mSelfMediaPlayer != null ){
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createDecPlayer, isLoopback: " + mIsLoopback + ", loopStartPosition: " + mLoopStartPosition + ", loopEndPosition: " + mLoopEndPosition);
					mSelfMediaPlayer.setLoopback(mIsLoopback, mLoopStartPosition, mLoopEndPosition);
				}

				if( mIsOutputMute && mSelfMediaPlayer != null )
					mSelfMediaPlayer.setOutputMute(mIsOutputMute);

				if( mAudioGainRatio != 1.0f && mSelfMediaPlayer != null )
					mSelfMediaPlayer.setAudioGainRatio(mAudioGainRatio);

				if( mSpeedRatio > 0 && mSelfMediaPlayer != null )
					mSelfMediaPlayer.setPlaySpeedRatio(mSpeedRatio);

				// Written back whether or not a decoder was found.
				PlayerStrategy.setHATotalErrCount(this.mContext, nHATotalErrCount);
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isSuccFinally == " + isSuccFinally);
			}
			else
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mDecoderTryList == null");
			}
		}
		catch (Exception e)
		{
			QLogUtil.e(TAG, e);
		}
		return(isSuccFinally);
	}

	/**
	 * With a decoder player, IllegalAccessException schedules one retry after one second and still
	 * marks the adapter PAUSED, while IllegalState and IllegalArgument exceptions are rethrown
	 * with the state unchanged.
	 */
	@Override
	public void pause() throws Exception{
		if(mSelfMediaPlayer != null)
		{
			try {
				mSelfMediaPlayer.pause();
			}
			catch (final IllegalAccessException e){
				QLogUtil.e(TAG, e);
				mEventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mSelfMediaPlayer != null) {
							try {
								mSelfMediaPlayer.pause();
							}catch (IllegalStateException e1) {
								QLogUtil.e(TAG, e1);
							}catch (IllegalArgumentException e1) {
								QLogUtil.e(TAG, e1);
							}catch (IllegalAccessException e1) {
								QLogUtil.e(TAG, e1);
							}catch (NullPointerException e1){
								QLogUtil.e(TAG, e1);
							}catch (Exception e1){
								QLogUtil.e(TAG, e1);
							}
						}
					}
				},1*1000);
			}
			catch (IllegalStateException e) {
				throw e;
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
			
			mState = PlayerState.PAUSED;
			mIsPaused = true;
			// Pausing cancels the TV buffering timeout so a paused stall cannot trigger event
			// 2060.
			if( mEventHandler != null && PlayerStrategy.IS_TV )
				mEventHandler.removeMessages(61);
		}
		else{
			// Marking paused first makes a pending decoder switch create its player without
			// starting it.
			mIsPaused = true;
			if(mIsDecFailedSwitchPlayer){
				// During a decoder switch, event 22 with the last position is sent before the
				// exception, the same code the decoder callback sends when buffering ends.
				sendMsg2Callback(22, (int)mBasePosition, 0, null);
			}
			throw new IllegalStateException("player have not start or have been release");
		}
	}

	/**
	 * Runs teardown on the caller's thread; stopAsync runs it on the handler thread and does
	 * nothing when no handler exists.
	 */
	@Override
	public void stop() throws Exception{
		handleStop();
	}

	@Override
	public void stopAsync() throws Exception{
		if( mEventHandler != null ){
			mEventHandler.post( new Runnable() {
				
				@Override
				public void run() {
					handleStop();
				}
			});
		}
	}
	
	/**
	 * Stops the decoder player if there is one, otherwise the native player, then resets in either
	 * case; a decoder stop failure is only logged.
	 */
	private void handleStop(){
		if(mSelfMediaPlayer != null)
		{
			try {
				mSelfMediaPlayer.stop();
			} catch (Exception e) {
				QLogUtil.e(TAG, e);
			}
		}else if( mNativePlayer != null ){
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Stop, native stop");
			mNativePlayer.stop(mPlayerID);
		}
		Reset();
	}

	/**
	 * Fills the duration cache on first seek; an IllegalAccessException from the decoder player
	 * schedules one retry after one second, and a negative native result schedules one native
	 * retry that runs only if a decoder player exists by then.
	 */
	@Override
	public void seekTo(final int msec, final int method) throws Exception{

		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "In selfplayer SeekTo, value= " + msec + " mode= " + method + ", mState = " + mState);
		
		if(mSelfMediaPlayer != null)
		{
			boolean isNeedSeek = true;
			if(mBaseDuration == 0){
				mBaseDuration = mSelfMediaPlayer.getDuration();
			}
			
			if( isNeedSeek ){
				try
				{
					mSelfMediaPlayer.seekTo(msec, method);
				}
				catch (final IllegalAccessException e)
				{
					QLogUtil.e(TAG, e);
					mEventHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mSelfMediaPlayer != null){
								try {
									mSelfMediaPlayer.seekTo(msec, method);
								}catch (IllegalStateException e1) {
									QLogUtil.e(TAG, e1);
								}catch (IllegalArgumentException e1) {
									QLogUtil.e(TAG, e1);
								}catch (IllegalAccessException e1) {
									QLogUtil.e(TAG, e1);
								}
							}
						}
					},1*1000);
				}
			}
		}else if( mNativePlayer != null ){
			int ret = mNativePlayer.seekTo(mPlayerID, msec, method);
			if(ret < 0){
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekTo, fail, ret= " + ret);
				mEventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mSelfMediaPlayer != null){
							try {
								mNativePlayer.seekTo(mPlayerID, msec, method);
							} catch (Exception e1) {
								QLogUtil.e(TAG, e1);
							}
						}
					}
				},1*1000);			
			}
		}
	}

	/**
	 * Follows the same pattern as seekTo: the decoder player is preferred, with one delayed retry
	 * on IllegalAccessException or a negative native result.
	 */
	@Override
	public void seekToNextClip() throws Exception {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "In selfplayer seekToNextClip, mState = " + mState);

		if(mSelfMediaPlayer != null){
			if(mBaseDuration == 0){
				mBaseDuration = mSelfMediaPlayer.getDuration();
			}
			try
			{
				mSelfMediaPlayer.seekToNextClip();
			}
			catch (final IllegalAccessException e)
			{
				QLogUtil.e(TAG, e);
				mEventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mSelfMediaPlayer != null){
							try {
								mSelfMediaPlayer.seekToNextClip();
							} catch (IllegalStateException e1) {
								QLogUtil.e(TAG, e1);
							} catch (IllegalArgumentException e1) {
								QLogUtil.e(TAG, e1);
							} catch (IllegalAccessException e1) {
								QLogUtil.e(TAG, e1);
							}
						}
					}
				},1*1000);
			}
		}else if( mNativePlayer != null ){
			int ret = mNativePlayer.seekToNextClip(mPlayerID);
			if(ret < 0){
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekToNextClip, fail, ret= " + ret);
				mEventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mSelfMediaPlayer != null){
							try {
								mNativePlayer.seekToNextClip(mPlayerID);
							} catch (Exception e1) {
								QLogUtil.e(TAG, e1);
							}
						}
					}
				},1*1000);			
			}			
		}
	}
	
	/**
	 * The ratio is stored for decoder players created later; the result is the decoder's, the
	 * native player's when an id above 0 exists, or -1.
	 */
	@Override
	public int setPlaySpeedRatio(float speedRatio){
		mSpeedRatio = speedRatio;
		if( mSelfMediaPlayer != null ){
			return	mSelfMediaPlayer.setPlaySpeedRatio(speedRatio);
		}
		else if( mNativePlayer != null && mPlayerID > 0 ){
			return mNativePlayer.setPlaySpeedRatio(mPlayerID, speedRatio);
		}else
			return -1;
	}

	/**
	 * Returns the cache when positive; otherwise it asks the decoder player, uses 0 before
	 * preparation or after stop, or asks the native player, and any non-positive result is queried
	 * again on the next call.
	 */
	@Override
	public long getDuration()
	{
		if(mBaseDuration > 0)
			return mBaseDuration;
		else{
			if(mSelfMediaPlayer != null)
				mBaseDuration = mSelfMediaPlayer.getDuration();
			else if(mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED || mState == PlayerState.PREPARING || mState == PlayerState.STOPPED)
				mBaseDuration = 0;
			else if( mNativePlayer != null )
				mBaseDuration = mNativePlayer.getDuration(mPlayerID);
			return mBaseDuration;
		}
	}
	
	/**
	 * Chooses the source by state, ignores any Throwable, and always returns mBasePosition; a
	 * reading above a known duration or below 0 leaves the previous value, so 70000 with duration
	 * 60000 returns the last accepted position.
	 */
	@Override
	public long getCurrentPostion()
	{
		long postion = -1;
		try
		{
			if( mState == PlayerState.STOPPED ){
				postion = mBasePosition;
			}
			else if(mSelfMediaPlayer != null && mState != PlayerState.IDLE){
				postion = mSelfMediaPlayer.getCurrentPostion();
			}
			else if( mState == PlayerState.INITIALIZED || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED){
				postion = mBasePosition;
			}
			else	if( mNativePlayer != null )
				postion = mNativePlayer.getCurrentPosition(mPlayerID);
		}
		catch( final Throwable e  ){
		}
		if(postion > mBaseDuration && mBaseDuration > 0){
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getCurrentPostion, postion Error="+postion+", use lastpostion: "+mBasePosition+", duration: "+mBaseDuration);
			postion = mBasePosition;
		}
		else if(postion >= 0)
		{
				mBasePosition = postion;
		}
		return mBasePosition;
	}
	
	/**
	 * Empty string when neither player exists.
	 */
	@Override
	public String getHlsTagInfo(String tagKey){
		String str = "";
		if(mSelfMediaPlayer != null)
			str =  mSelfMediaPlayer.getHlsTagInfo(tagKey);
		else if( mNativePlayer != null )
			str = mNativePlayer.getHlsTagInfo(mPlayerID, tagKey);
		return str;
	}

	/**
	 * Always 0 in this adapter.
	 */
	@Override
	public int getPlayedTime()
	{
		return 0;
	}

	/**
	 * Only the decoder player reports buffer length; otherwise 0.
	 */
	@Override
	public  long getPlayerBufferLen(){
		long bufferLen = 0;
		if(mSelfMediaPlayer != null){
			 bufferLen = mSelfMediaPlayer.getPlayerBufferLen();
		}
		return bufferLen;
	}

	@Override
	public int getPlayingSliceNO()
	{
		int playingSliceNO = 0;
		if(mSelfMediaPlayer != null){
			playingSliceNO = mSelfMediaPlayer.getPlayingSliceNO();
		}
		return playingSliceNO;
	}

	@Override
	public String getCurrentSubText(){
		String str = null;
		if(mSelfMediaPlayer != null)
			str =  mSelfMediaPlayer.getCurrentSubText();
		return str;
	}
	
	@Override
	public int getLastErrNO()
	{
		int errorNO = 0;
		if(mSelfMediaPlayer != null)
			errorNO =  mSelfMediaPlayer.getLastErrNO();
		return errorNO;
	}

	/**
	 * Falls back to the size cached from the prepared or size-change event when there is no
	 * decoder player.
	 */
	@Override
	public int getVideoWidth(){
		int width = 0;
		if(mSelfMediaPlayer != null)
		{
			width = mSelfMediaPlayer.getVideoWidth();
		}
		else{
			width = mWidth;
		}
		return width;
	}
	
	@Override
	public int getVideoHeight(){
		int height = 0;
		if(mSelfMediaPlayer != null){
			height = mSelfMediaPlayer.getVideoHeight();
		}
		else{
			height = mHeight;
		}
		return height;
	}

	/**
	 * Exceptions from the decoder player are swallowed and read as false.
	 */
	@Override
	public boolean isPlaying()
	{
		boolean isplaying = false;
		if(mSelfMediaPlayer != null)
		{
			try {
				isplaying = mSelfMediaPlayer.isPlaying();
			}catch ( Exception e ){
			}
		}
		return isplaying;
	}
	
	@Override
	public boolean isPauseing(){
		boolean isPauseing = false;
		if(mSelfMediaPlayer != null)
		{
			try {
				isPauseing = mSelfMediaPlayer.isPauseing();
			}catch (  Exception e ){
			}
		}
		return isPauseing;
	}

	/**
	 * 3 when the last tried decoder was software (1), otherwise 2.
	 */
	@Override
	public int getPlayerDescriptionId() {
		return (mLastTryDecoderMode  == 1 ? 3 : 2);
	}




	@Override
	public void setPlayerCallBack(IPlayerBaseCallBack cd) {
		mPlayerBaseCallback = cd;
	}
	
	/**
	 * Returns to IDLE, un-inits the native id, drops the decoder player without stopping it,
	 * clears the outer callback and the start and reopen deferral flags, returns the handler
	 * thread, drops pending messages and posted retries, and detaches and forgets the view.
	 */
	private void Reset(){
		// remove all event stashed.
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset ");

		mState = IPlayerBase.PlayerState.IDLE;
		mIsPaused = false;
		mIsHevc = false;
		if( mNativePlayer != null )
			mNativePlayer.unInitPlayer(mPlayerID);
		mSelfMediaPlayer = null;

		// Every terminal path sends its event before calling Reset, because after this line
		// sendMsg2Callback sends nothing.
		mPlayerBaseCallback = null;
		mIsNeedStartWhenSurfaceCreated = false;
		mIsNeedReopenWhenSurfaceCreated = false;
		try {
			// The thread goes back to the pool first, then the handler's queue is cleared so
			// timeouts and retries queued earlier do not run.
			if( mHandlerThread != null ){
				HandlerThreadPool.getInstance().recycle(mHandlerThread, mEventHandler);
				mHandlerThread = null;
			}
			if( mEventHandler != null ){
				mEventHandler.removeCallbacksAndMessages(null);
				mEventHandler = null;
			}
			// Because the view is forgotten here, a later open has no view unless updateVideoView
			// supplies one.
			if( mViewBase != null ){
				mViewBase.removeViewCallBack(mViewCallBack);
				mViewBase = null;
			}
		}catch (Throwable e){}


	}
	
	/**
	 * Registered by start, updateVideoView and dealDecFailed_OnPrepared; only onSurfaceCreated
	 * acts, and it handles one pending action per call, leaving any other flag set for the next
	 * surface creation.
	 */
	private IVideoViewBase.IVideoViewCallBack mViewCallBack = new IVideoViewBase.IVideoViewCallBack() {
		
		@Override
		public void onVideoViewSize(int width, int height, int surfaceWidth,
				int surfaceHeight) {
		}
		
		@Override
		public void onSurfaceDestory(Object holder) {
		}
		
		@Override
		public void onSurfaceCreated(Object holder) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSurfaceCreated, mIsNeedStart: "+mIsNeedStartWhenSurfaceCreated + ", misNeedReopen: "+mIsNeedReopenWhenSurfaceCreated + ", isNeedUpdateView: " + mIsNeedUpdateViewSurfaceCreated);
			// Each flag is cleared before its action runs, so an exception or a repeated callback
			// does not repeat the action.
			if(mIsNeedStartWhenSurfaceCreated)
			{
				mIsNeedStartWhenSurfaceCreated = false;
				try {
					start_inner();
				} catch (Exception e) {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG, e.toString());
				}
			}
			else if(mIsNeedReopenWhenSurfaceCreated){
				mIsNeedReopenWhenSurfaceCreated = false;
				dealDecFailed_OnPrepared();
			}
			else if( mIsNeedUpdateViewSurfaceCreated ){
				mIsNeedUpdateViewSurfaceCreated = false;
				if(mSelfMediaPlayer != null )
					mSelfMediaPlayer.updateVideoView(mViewBase);
			}
		}
		
		@Override
		public void onSurfaceChanged(Object holder) {
		}
	};

	/**
	 * Forwards frames and decrypt IO to the outer callback, returning -1 when none is set, and
	 * translates decoder player event ids into outer event codes.
	 */
	ISelfMediaPlayer.ISelfMediaPlayerCallBack mselfMediaPlayerCallback = new ISelfMediaPlayer.ISelfMediaPlayerCallBack() {

		@Override
		public void onVideoFrameOut(byte[] datas, int width, int height, int rotation, long pts) {
			if( mPlayerBaseCallback != null ){
				mPlayerBaseCallback.onVideoFrameOut(datas, width, height, rotation, pts);
			}
		}
		
		@Override
		public long decryptIOOpen(String url) {
			long value = -1;
			{
				if(mPlayerBaseCallback != null)
					value = mPlayerBaseCallback.decryptIOOpen(url);
				
			}
			return value;
		}

		@Override
		public long decryptIORead(String key, byte[] data, int size,long offset) {
			long value = -1;
			
			{
				if(mPlayerBaseCallback != null)
					value = mPlayerBaseCallback.decryptIORead(key, data, size, offset);
			}
			return value;
		}

		@Override
		public long decryptIOClose(String key) {
			long value = -1;
			{
				if(mPlayerBaseCallback != null)
					value = mPlayerBaseCallback.decryptIOClose(key);
			}
			
			return value;
		}

		@Override
		public void onEvent(int id, final byte[] data, long param1, long param2) {
			
			// Events 12 and 9 are not logged here; all others are.
			if( id != 12 && id != 9 )
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mselfMediaPlayerCallback, id: "+id + ", param1: " + param1 + ", param2: " + param2);
			// handle the message from mediaplayer.
			switch (id) {
			// The prepared event is expected only from the native callback, so here it is only
			// logged.
			case 0:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED error");
				break;
			}
			// Forwards 21 and, on TV with a positive buffer timeout, re-arms message 61; when it
			// fires, the handler stops playback, reports 2060 and resets.
			case 6:{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
				sendMsg2Callback(21, (int)param1, (int)param2, null);
				if( mEventHandler != null && MediaPlayerConfig.PlayerConfig.buffer_timeout_1080 > 0 && PlayerStrategy.IS_TV){
					mEventHandler.removeMessages(61);
					Utils.sendMessageDelay(mEventHandler, 61, 0, 0, System.currentTimeMillis(), MediaPlayerConfig.PlayerConfig.buffer_timeout_1080 );
				}
				break;
			}
			// Forwards 22 and cancels the pending buffering timeout.
			case 7:{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
				sendMsg2Callback(22, (int)param1, (int)param2, null);
				if( mEventHandler != null && MediaPlayerConfig.PlayerConfig.buffer_timeout_1080 > 0 && PlayerStrategy.IS_TV) {
					mEventHandler.removeMessages(61);
				}
				break;
			}
			case 2:{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");
				
				sendMsg2Callback(1, (int)param1, (int)param2, null);
				break;
			}
			// The cached size is refreshed through the getters, which read the decoder player, and
			// reported as event 3.
			case 3:{
				mWidth = getVideoWidth();
				mHeight =getVideoHeight();
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: "+mWidth+", height: "+ mHeight);
				sendMsg2Callback(3, mWidth, mHeight, null);
				// The view size is fixed only after playback has moved past preparation and before
				// stop.
				if( mViewBase != null && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED 
						&& mState != PlayerState.PREPARING && mState != PlayerState.PREPARED && mState != PlayerState.STOPPED)
					mViewBase.setFixedSize(mWidth, mHeight);
				break;
			}
			// The STOPPED guard ignores a duplicate completion; the state changes before the
			// callback so reentrant calls see STOPPED, and Reset runs last.
			case 1:{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");

				if (IPlayerBase.PlayerState.STOPPED != mState) {
					mState = IPlayerBase.PlayerState.STOPPED;
					try {
						sendMsg2Callback(0, (int)param1, (int)param2, null);
					}catch (Exception e) {
					}
					Reset();
				}
				break;
			}
			// Same guarded pattern as completion, but reports event 4.
			case 10:{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");

				if (IPlayerBase.PlayerState.STOPPED != mState) {
					mState = IPlayerBase.PlayerState.STOPPED;
					sendMsg2Callback(4, (int)param1, (int)param2, null);
					Reset();
				}
				break;
			}
			// Cases 13 to 21 and 8 pass params through as ints: 13 to 5, 14 to 6, 15 to 7, 16 to
			// 8, 17 to 9, 8 to 26, 18 to 30, 19 to 31, 20 to 32, 21 to 34.
			case 13: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_FINISH param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(5, (int) param1, (int) param2, null);
				break;
			}
			case 14: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_ERROR param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(6, (int) param1, (int) param2, null);
				break;
			}
			case 15: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SKIP_LOTS_OF_FRAMES param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(7, (int) param1, (int) param2, null);
				break;
			}
			case 16: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_READY_SWITCH_DEF param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(8, (int) param1, (int) param2, null);
				break;
			}
			case 17: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_CHANGED_SWITCH_DEF param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(9, (int) param1, (int) param2, null);
				break;
			}
			case 8: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
				sendMsg2Callback(26, (int) param1, (int) param2, null);
				break;
			}
			case 18: {
				sendMsg2Callback(30, (int) param1, (int) param2, null);
				break;
			}
			case 19: {
				sendMsg2Callback(31, (int) param1, (int) param2, null);
				break;
			}
			case 20: {
				sendMsg2Callback(32, (int) param1, (int) param2, null);
				break;
			}
			case 21: {
				sendMsg2Callback(34, (int) param1, (int) param2, null);
				break;
			}
			// Events 30 and 31 send param2 as arg1 and drop param1.
			case 30: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_VIDEO_DEC_MODE_CHANGE param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(35, (int) param2, 0, null);
				break;
			}
			case 31: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SkipTooManyFramesInTime param1:" + param1
						+ ",param2:" + param2);
				sendMsg2Callback(36, (int) param2, 0, null);
				break;
			}
			// The payload is decoded as UTF-8 and passed as the object of event 37.
			case 32: {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle PLAYER_BASE_INFO_HLS_M3U8_TAG param1:" + param1
						+ ",param2:" + param2);
				try {
					String tag_data = new String(data, "UTF-8");
					sendMsg2Callback(37, (int) param1, (int) param2, tag_data);
				} catch (UnsupportedEncodingException e) {
					QLogUtil.e("MediaPlayerMgr", e);
				}
				break;
			}
			// Event 27 is forwarded only when a payload is present.
			case 9:
			{
				if( data != null)
				{
					try {
						sendMsg2Callback(27, (int)param1, (int)param2, new String(data, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						QLogUtil.e(TAG, e);
					}
				}
				break;
			}
			case 11:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SWITCH_URL ");
				sendMsg2Callback(28, (int)param1, (int)param2, null);
				break;
			}
			// Only the first occurrence is forwarded as 29.
			case 12:
			{
				if( !mIsSetTCPConnectTime ){
					mIsSetTCPConnectTime = true;
					sendMsg2Callback(29, (int)param1, (int)param2, null);
				}
				break;
			}

			// Errors 50, 52, 56 and 54 stop playback at any state and report 2000, 2041, 2001 and
			// 2042 before Reset.
			case 50:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");
				mState = IPlayerBase.PlayerState.STOPPED;

				sendMsg2Callback(2000, (int)param1, (int)param2, null);

				Reset();
				break;
			}
			case 52:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
				mState = IPlayerBase.PlayerState.STOPPED;

				sendMsg2Callback(2041, (int)param1, (int)param2, null);

				Reset();
				break;
			}
			case 56:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
				mState = IPlayerBase.PlayerState.STOPPED;
				sendMsg2Callback(2001, (int)param1, (int)param2, null);

				Reset();
				break;
			}
			// Events 53 and 51 count only while PREPARING; later they are logged and ignored.
			case 53:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");

				if (IPlayerBase.PlayerState.PREPARING != mState) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : " + String.valueOf(mState));
					return;
				}
				mState = IPlayerBase.PlayerState.STOPPED;
				sendMsg2Callback(2012, (int)param1, (int)param2, null);
				Reset();
				break;
			}
			case 54:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
				mState = IPlayerBase.PlayerState.STOPPED;

				sendMsg2Callback(2042, (int)param1, (int)param2, null);

				Reset();
				break;
			}
			case 51:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");

				if (IPlayerBase.PlayerState.PREPARING != mState) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : " + String.valueOf(mState));
					return;
				}
				mState = IPlayerBase.PlayerState.STOPPED;
				sendMsg2Callback(2011, (int)param1, (int)param2, null);

				Reset();
				break;
			}
			
			case 55:  // hardware decode failed, handled on the event thread
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
				if( mEventHandler != null )
					Utils.sendMessage(mEventHandler, 55, (int)param1, (int)param2, null);
				break;
			}
			// Events 57, 58, 59 and 60 are moved to the handler thread with their params and
			// dropped when no handler exists.
			case 57:{
				if( mEventHandler != null )
					Utils.sendMessage(mEventHandler, 57, (int)param1, (int)param2, null);
				break;
			}
			case 58:{
				if( mEventHandler != null )
					Utils.sendMessage(mEventHandler, 58, (int)param1, (int)param2, null);
				break;
			}

			case 59:{
				if( mEventHandler != null )
					Utils.sendMessage(mEventHandler, 59, (int)param1, (int)param2, null);
			    break;
            }
			case 60:{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_DECODER_FAIL_OPEN ");
				if( mEventHandler != null )
					Utils.sendMessage(mEventHandler, 60, (int)param1, (int)param2, null);
				break;
			}
			// Event 101 is forwarded as 23.
			case 101:{
				sendMsg2Callback(23,(int)param1,(int)param2,null);
				break;
			}

			default:
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle unknow msg: " + id);
				break;
			}
		}
	};
	
	/**
	 * Handles native player events while no decoder player exists, mainly preparation and open
	 * errors; frame, audio and stream hooks do nothing, and decoder-creation hooks return -1.
	 */
	IPlayerNativeCallBack mNativeCallback = new IPlayerNativeCallBack() {

		@Override
		public void onEvent(int id, final byte[] data, final long param1, long param2) {

			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mNativeCallback, id: "+id + ", param1: " + param1 + ", param2: " + param2);
			// handle the message from mediaplayer.
			switch (id) {
			// Accepted only while PREPARING; param1 and param2 carry width and height, for example
			// 1920 and 1080.
			case 0:
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mNativeCallback handle EV_PLAYER_PREPARED, width: "+param1+", height: "+ param2);
				if (IPlayerBase.PlayerState.PREPARING != mState) {
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mNativeCallback handle EV_PLAYER_PREPARED state error : " + String.valueOf(mState));
					return;
				}
				mState = IPlayerBase.PlayerState.PREPARED;
				mWidth = (int)param1;
				mHeight = (int)param2;
				// Called for its side effect: with state now PREPARED it caches the native
				// duration.
				getDuration();
				if( mEventHandler != null && PlayerStrategy.IS_TV ){   // cancel the onPrepared timeout
					mEventHandler.removeMessages(62);
				}
				handlePrepared();
				break;
			}
			// Playback events come through the decoder player callback instead and are only logged
			// here.
			case 6:
			case 7:
			case 2:
			case 1:
			case 3:
			case 8:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback should not be here, handle msg: " +id);
				break;
			}
			case 9:
			{

				QLogUtil.printTag(FILE_NAME, 0, 40, TAG,  "handle EV_PLAYER_REDIRECT_ADDR ");
				if( data != null)
				{
					try {
						sendMsg2Callback(27, (int)param1, (int)param2, new String(data, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						QLogUtil.e(TAG, e);
					}
				}
				break;
			}
			case 11:
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG,  "handle EV_PLAYER_SWITCH_URL ");
				sendMsg2Callback(28, (int)param1, (int)param2, null);
				break;
			}
			case 12:
			{
				if( !mIsSetTCPConnectTime ){
					mIsSetTCPConnectTime = true;
					sendMsg2Callback(29, (int)param1, (int)param2, null);
				}
				break;
			}
			// Open failures count only while PREPARING and report 2012, or 2041 once a decoder
			// switch is under way.
			case 10:
			case 52:
			case 53:
			case 54:
			case 56:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_OPEN_FAILED ");

				if (IPlayerBase.PlayerState.PREPARING != mState) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : " + String.valueOf(mState));
					return;
				}
				mState = IPlayerBase.PlayerState.STOPPED;

				int ev = 2012;
				if( mIsDecFailedSwitchPlayer ){
					ev = 2041;
				}

				sendMsg2Callback(ev, (int)param1, (int)param2, null);
				Reset();
				break;
			}
			
			// Unknown errors stop playback at any state.
			case 50:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
				mState = IPlayerBase.PlayerState.STOPPED;
				sendMsg2Callback(2000, (int)param1, (int)param2, null);
				Reset();
				break;
			}
			case 51:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_URL_ERROR ");

				if (IPlayerBase.PlayerState.PREPARING != mState) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_URL_ERROR state error : " + String.valueOf(mState));
					return;
				}
				mState = IPlayerBase.PlayerState.STOPPED;
				sendMsg2Callback(2011, (int)param1, (int)param2, null);

				Reset();
				break;
			}
			
			case 55:
			{
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
				Utils.sendMessage(mEventHandler, 55, (int)param1, (int)param2, null);
				break;
			}
			case 18: {
				sendMsg2Callback(30, (int) param1, (int) param2, null);
				break;
			}
			case 19: {
				sendMsg2Callback(31, (int) param1, (int) param2, null);
				break;
			}
			case 20: {
				sendMsg2Callback(32, (int) param1, (int) param2, null);
				break;
			}
			case 21: {
				sendMsg2Callback(34, (int) param1, (int) param2, null);
				break;
			}

			default:
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle unknow msg: " + id);
				break;
			}
		}

		// Decrypt IO hooks behave like those of the decoder player callback, returning -1 when no
		// outer callback is set.
		@Override
		public long decryptIOOpen(String url) {
			long value = -1;
			{
				if(mPlayerBaseCallback != null)
					value = mPlayerBaseCallback.decryptIOOpen(url);

			}
			return value;
		}

		@Override
		public long decryptIORead(String key, byte[] data, int size,long offset) {
			long value = -1;

			{
				if(mPlayerBaseCallback != null)
					value = mPlayerBaseCallback.decryptIORead(key, data, size, offset);
			}
			return value;
		}

		@Override
		public long decryptIOClose(String key) {
			long value = -1;
			{
				if(mPlayerBaseCallback != null)
					value = mPlayerBaseCallback.decryptIOClose(key);
			}

			return value;
		}

		@Override
		public void onVideoData(byte[] buffer, int width, int height, int type, int rotation, long position) {

		}

		@Override
		public void setParam(int msgType, int type, long error, byte[] data, int weight) {

		}

		@Override
		public void onVideoData(byte[] buffer, byte[] buffer1, byte[] buffer2, int width, int height, int dstWidth, int dstHeight, int rotation, long position) {

		}

		@Override
		public void onAudioData(byte[] buffer, int size, int BytePerSample, long ChannelLayout) {

		}

		@Override
		public void onExtraVideoData(byte[] buffer, byte[] buffer1, byte[] buffer2, int width, int height, int dstWidth, int dstHeight) {

		}



		// Decoder creation hooks report failure with -1.
		@Override
		public int createAVCDecoder(int width, int height, byte[] sps,
				byte[] pps) {
			return -1;
		}

		@Override
		public int createHEVCDecoder(int width, int height, byte[] vps,
				byte[] sps, byte[] pps) {
			return -1;
		}

		@Override
		public void releaseDecoder(int decoderID) {
		}

		@Override
		public void updateDecoder(int decoderID) {
		}

		@Override
		public long tryDecodeByExternalID(int decoderID, byte[] streamData, int streamLength,
				long pts, int streamFlag, long context) {
			return -1;
		}

		@Override
		public int onAudioStreamData(byte[] buffer, int weight,
				int BytePerSample, long ChannelLayout, int streamFlag, long context) {
			return 0;
		}

		@Override
		public int onVideoStreamDataV2(byte[] buffer, int weight,
				int BytePerSample, long ChannelLayout, long decodingTimestamp, int streamFlag, long context) {
			return 0;
		}

		@Override
		public void onSubtitleData(byte[] subData, int subLength, int type, byte[] attr, int attrLen) {
		}

		@Override
		public void onUserData(int typeID, byte[] userData, int size) {
		}

	};
	
	/**
	 * Parses param1 of the key; a missing map or key, empty text or a non-number gives the
	 * default, for example key 3 stored as "5" gives 5.
	 */
	private int getExtraIntParam(int key, int defaultValue)
	{
		int value = defaultValue;
		if(mExtraParamMap == null)
			return value;
		ExtraParameters param = mExtraParamMap.get(key);
		if(param != null)
		{
			String valuetmp = param.param1;
			if(!TextUtils.isEmpty(valuetmp))
			{
				try {
					value = Integer.valueOf(valuetmp);
				} catch (Exception e) {
					QLogUtil.e(TAG, e);
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns param1 of the key when it is non-null, else the default.
	 */
	private String getExtraStringParam(int key, String defaultValue)
	{
		String value = defaultValue;
		ExtraParameters param = mExtraParamMap.get(key);
		if(param != null)
		{
			String valuetmp = param.param1;
			if(valuetmp != null)
			{
				value = valuetmp;
			}
		}
		return value;
	}

	/**
	 * Names for decoder types 1 to 6, used only in log text.
	 */
	private void initData() {
		
		mMapDecoderMode.put(1, "DecoderType_Software");
		mMapDecoderMode.put(2, "DecoderType_OMX");
		mMapDecoderMode.put(3, "DecoderType_StageFright");
		mMapDecoderMode.put(4, "DecoderType_MediaCodec");
		mMapDecoderMode.put(5, "DecoderType_MediaCodec_GLRender");
		mMapDecoderMode.put(6, "DecoderType_MediaCodec_Native");
	}
	
	/**
	 * For a key without a name, such as 7, returns "Unknown(id=7)".
	 */
	private String key2Value(SparseArray<String> map, int key)
	{
		return map.indexOfKey(key) >= 0 ? map.get(key) : "Unknown(id="+key+")";
	}
	@Override
	public int getFirstTryDecoderMode() {
		return  mFirstTryDecoderMode;
	}
	@Override
	public int getLastTryDecoderMode() {
		return mLastTryDecoderMode;
	}

	/**
	 * Returns 0 unless the forced-software path set 6.
	 */
	@Override
	public int getStrategyReturnCode() {		
		return mHaStrategyCode ;
	}

	@Override
	public int getPlayerErrorCode() {
		return mHaPlayerError;
	}

	/**
	 * Takes effect at the next open, when getDecoderTryList reads it.
	 */
	@Override
	public void isForcedToShutdownHardwareAcceleration(boolean val) {
		this.mIsForcedToSoftware = val;		
	}

	/**
	 * Returns the buffered end as a share of duration, not clamped; for example buffer 5000,
	 * position 10000 and duration 60000 give 15000*100/60000 = 25, and a duration of 0 gives 0.
	 */
	@Override
	public int getBufferPercent() {
        int percent = 0;
        long bufferlen = getPlayerBufferLen();
        long currPool = getCurrentPostion();
        long total = bufferlen+currPool;
        long duration = getDuration();
        if( duration != 0 )
			percent = (int)((double)(total*100)/duration);
        return percent;
	}

	/**
	 * Stored for decoder players created later; decoder errors are logged and the result is always
	 * true.
	 */
	@Override
	public boolean setOutputMute(boolean isMute) {
		mIsOutputMute = isMute;
		try{
			if( mSelfMediaPlayer != null ){
				mSelfMediaPlayer.setOutputMute(isMute);
			}
		}
		catch( Exception e ){
			QLogUtil.e(TAG, e);
		}
		return true;
	}
	
	/**
	 * Stored for decoder players created later; a gain of 1.0 is not pushed by createDecPlayer.
	 */
	@Override
	public void setAudioGainRatio(float ratio){
		mAudioGainRatio = ratio;
		try{
			if( mSelfMediaPlayer != null ){
				mSelfMediaPlayer.setAudioGainRatio(mAudioGainRatio);
			}
		}
		catch( Exception e ){
			QLogUtil.e(TAG, e);
		}
	}
	
	/**
	 * Stored even without a decoder player so createDecPlayer can apply it later.
	 */
	@Override
	public void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition){
		mIsLoopback = isLoopback;
		mLoopStartPosition = loopStartPosition;
		mLoopEndPosition = loopEndPosition;
		try{
			if( mSelfMediaPlayer != null ){
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setLoopback, isLoopback: " + isLoopback + ", loopStartPosition: " + mLoopStartPosition + ", loopEndPosition: " + mLoopEndPosition);
				mSelfMediaPlayer.setLoopback(isLoopback, mLoopStartPosition, mLoopEndPosition);
			}
			else{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setLoopback, player null, isLoopback: " + isLoopback + ", loopStartPosition: " + mLoopStartPosition + ", loopEndPosition: " + mLoopEndPosition);
			}
		}
		catch( Exception e ){
			QLogUtil.e(TAG, e);
		}
	}

	/**
	 * The subtitle and audio-track calls delegate to the decoder player and return false or null
	 * without one.
	 */
	@Override
	public boolean setExternalSubtitlePath(String str, String str1,int type) {
		boolean ret = false;
		if( mSelfMediaPlayer != null ){
			ret = mSelfMediaPlayer.setExternalSubtitlePath(str, str1, type);
		}
		return ret;
	}
	
	@Override
	public String[] getSubtitleList() {
		String[] ret = null;
		if( mSelfMediaPlayer != null ){
			ret = mSelfMediaPlayer.getSubtitleList();
		}
		return ret;
	}
	
	@Override
	public boolean setCurrentSubtitle(int mode) {
		boolean ret = false;
		if( mSelfMediaPlayer != null ){
			ret = mSelfMediaPlayer.setCurrentSubtitle(mode);
		}
		return ret;
	}

	/**
	 * 获取多音轨列表
	 */
	@Override
	public String[] getAudioTrackList(){
		String[] ret = null;
		if( mSelfMediaPlayer != null ){
			ret = mSelfMediaPlayer.getAudioTrackList();
		}
		return ret;
	}

	@Override
	public boolean setCurrentAudioTrack(int mode){
		boolean ret = false;
		if( mSelfMediaPlayer != null ){
			ret = mSelfMediaPlayer.setCurrentAudioTrack(mode);
		}
		return ret;
	}

	@Override
	public boolean isOutputMute(){
		return mIsOutputMute;
	}
	
	@Override
	public String getStreamDumpInfo(){
		String ret = null;
		if( mNativePlayer != null ){
			try {
				byte buff[] = mNativePlayer.getStreamDumpInfo(mPlayerID);
				if( buff != null ){
					// The native buffer is decoded as UTF-8 and trimmed; null when there is no
					// buffer or the call throws.
					ret = new String(buff, "UTF-8").trim();
					if(!TextUtils.isEmpty(ret)){
						QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getStreamDumpInfo()="+ret);
					}
				}
			}catch( final Throwable e ){
				QLogUtil.e(TAG, e);
			}
		}
		return ret;
	}

	@Override
	public void setCgiDuration(long duration) {
	}

	/**
	 * Sent only at the next setConfigToPlayer, so headers must be set before open or reopen.
	 */
	@Override
	public void setHttpHeader(Map<String,String> header){
		mCookiesHeader = header;
	}

	/**
	 * Each header is sent as string param 33 with its key and value and two empty trailing values.
	 */
	private void setHttpHeaderParam(){
		if( mNativePlayer != null && mCookiesHeader != null && mCookiesHeader.size() > 0 ){

			Iterator iter = mCookiesHeader.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "header : key =="+entry.getKey().toString());
				mNativePlayer.setExtraStringParam(mPlayerID, 33, entry.getKey().toString(), entry.getValue().toString(), "", "");
			}
		}
	}

	/**
	 * Joins entries as key=value with ^ between them and a null value as empty text; for example
	 * {a=1, b=null} becomes a=1^b= in map iteration order.
	 */
	public String transMapToString(Map map){
		java.util.Map.Entry entry;
		StringBuffer sb = new StringBuffer();
		for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			entry = (java.util.Map.Entry)iterator.next();
			sb.append(entry.getKey().toString()).append( "=" ).append(null==entry.getValue()?"":
					entry.getValue().toString()).append(iterator.hasNext() ? "^" : "");
		}
		return sb.toString();
	}

	/**
	 * Native long param 65 when positive; 0 otherwise or on any Throwable.
	 */
	@Override
	public long getOpenFileTime(){
		try {
			long value = mNativePlayer.getLongParam(mPlayerID, 65);
			if( value > 0 ){
				return value;
			}
		}
		catch( final Throwable e ){
		}
		return 0;
	}

	/**
	 * Drops the event when no callback is set, and logs any Throwable from the callback so the
	 * caller's switch and the Reset calls after it still run.
	 */
	private void sendMsg2Callback(  int what,
									int arg1,
									int arg2,
									Object obj){
		try {
			if( mPlayerBaseCallback != null )
				mPlayerBaseCallback.onEvent(what, arg1, arg2, obj);
		}
		catch (final Throwable e) {
			QLogUtil.e(TAG, e);
		}
	}
	/**
	 * After a decoder failure the prepared event goes straight to decoder recreation, and event 2
	 * is not sent again.
	 */
	private void handlePrepared(){
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handlePrepared");
		if( mIsDecFailedSwitchPlayer ){
			// a previous decoder failed, switch to the next one
			dealDecFailed_OnPrepared();
		}
		else{
			// When is_shouq is configured and native int param 39 is above 0, only software
			// decoding is tried.
			if (MediaPlayerConfig.PlayerConfig.is_shouq) {
				try {
					int orientation = mNativePlayer.getIntParam( mPlayerID, 39);
					if (orientation > 0) {
						mIsForcedToSoftware = true;
						mDecoderTryList.clear();
						mDecoderTryList.add(1);

					}
				} catch (Throwable e) {
					QLogUtil.e(TAG, e);
				}
			}
			// On non-TV builds codec id 3 marks the stream as HEVC, which drives the software
			// fallback checks below.
			if( !PlayerStrategy.IS_TV ) {
				try {
					int codecId = mNativePlayer.getIntParam(mPlayerID, 9);
					if (codecId == 3) {
						mIsHevc = true;
					} else
						mIsHevc = false;
				} catch (Throwable e) {
					QLogUtil.e(TAG, e);
				}

				// If the HEVC resolution level is above the hardware level and the first choice is
				// not type 6, software is forced when the player's HEVC level covers it; otherwise
				// 2008 is reported and the adapter is reset.
				if (mIsHevc && mDecoderTryList.get(0) != 6
						&& VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight) > HWUtils.getHevcHWDecLevel()) {
					if (VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight) <= VcSystemInfo.getPlayerHevcLevel()) {
						mIsForcedToSoftware = true;
						mDecoderTryList.clear();
						mDecoderTryList.add(1);
					} else {
						sendMsg2Callback(2008, (int) mBasePosition, 0, null);
						Reset();
					}

				}
				// && binds tighter than ||, so software is forced either for HEVC the device
				// cannot decode in hardware when type 6 is not first, or for any HEVC stream
				// during a reopen.
				if(mIsHevc && mDecoderTryList.get(0) != 6
						&& !HWUtils.isCodecSupported("video/hevc", true, mWidth, mHeight)
						|| mIsHevc && mIsReOpening
						){
					mIsForcedToSoftware = true;
					mDecoderTryList.clear();
					mDecoderTryList.add(1);
				}
			}
			// Event 2 is sent last, after any change to the try list, so start sees the final
			// list.
			sendMsg2Callback(2, 0, 0, null);
		}
	}
	/**
	 * Shares the object lock with start_inner; it either waits for the surface or creates the next
	 * decoder, sending 2005 on failure and, on success, 22 and a start unless paused.
	 */
	private synchronized void dealDecFailed_OnPrepared(){

		try {

			if(mViewBase != null && !mViewBase.isSurfaceReady()) {
				// wait for the surface before creating the decoder
				mIsNeedReopenWhenSurfaceCreated = true;
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "dealDecFailed_OnPrepared, surface not ready, so wait, : " + mState);
				mViewBase.addViewCallBack(mViewCallBack);
			}
			else {
				// The position is read before createDecPlayer runs so the events below report
				// where playback was when the switch began.
				int  nPlayPosition = (int)mNativePlayer.getCurrentPosition(mPlayerID);
				if(!createDecPlayer())
				{
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "create player failed");
					mNativePlayer.stop(mPlayerID);
					sendMsg2Callback(2005, nPlayPosition, 0, null);
				}
				else
				{
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "dealDecFailed_OnPrepared, isPaused: " + mIsPaused);
					try{
						// Pairs with the 21 that the handler sent before reopening, closing the
						// buffering phase on the outer side.
						sendMsg2Callback(22, nPlayPosition, 0, null);
						if( !mIsPaused ){
							mSelfMediaPlayer.start();
							mIsPaused = false;
						}
					}catch( Exception e ){
						QLogUtil.e(TAG, e);
						sendMsg2Callback(2041, nPlayPosition, 0, null);
					}
					// Cleared only on the success path, so a failed creation leaves the
					// HEVC-during-reopen rule active.
					mIsReOpening = false;
				}
			}
		} catch (Throwable e) {
			QLogUtil.e(TAG, e);
		}
	}

	/**
	 * Runs on the pooled handler thread; it handles decoder failure recovery and TV timeouts.
	 */
	@SuppressLint("HandlerLeak")
	private  class EventHandler extends Handler {

		public EventHandler( Looper looper) {
			super(looper);		
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after Reset or completion, when the state is IDLE or STOPPED,
			// are only logged.
			if( mState != IPlayerBase.PlayerState.IDLE && mState != IPlayerBase.PlayerState.STOPPED ){

				switch (msg.what) {
					// With no decoders left it reports 2006 and resets; otherwise it records the
					// error, sends 21, and reopens at position arg1 unless the HEVC resolution
					// level exceeds what the player supports, which reports 2008.
					case 55:
					{
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_HW_DEC_FAIL, switch player, position: " + msg.arg1);
						if( mDecoderTryList.isEmpty() ){
							sendMsg2Callback(2006, msg.arg1, 0, null);
							Reset();
							break;
						}
						mHaPlayerError = msg.arg2;
						mIsDecFailedSwitchPlayer = true;
						try {
							sendMsg2Callback(21, msg.arg1, 0, null);
							if( mIsHevc && VcSystemInfo.getPlayerHevcLevel() < VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight) ){
								sendMsg2Callback(2008, msg.arg1, 0, null);
								Reset();
								break;
							}
							reOpenPlayer(msg.arg1);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
							sendMsg2Callback(2006, msg.arg1, 0, null);
							Reset();
						}
						break;
					}
					// Within the retry limit type 4 is put back at the front of the list; for
					// example, with a limit of 2 the first two events re-add it and the third
					// leaves the list as it is, recording type 1 as the last mode.
					case 57:
					{
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!, position: " + msg.arg1);
						mMediaCodecErrCount++;
						if( mMediaCodecErrCount > MediaPlayerConfig.PlayerConfig.mediacodec_retry_times ){
							QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Has reach max retry count! switch to software player!!");
							mLastTryDecoderMode = 1;
						}
						else{
							mLastTryDecoderMode = 4;
							mDecoderTryList.add(0, 4);
						}
						if( mDecoderTryList.isEmpty() ){
							sendMsg2Callback(2006, msg.arg1, 0, null);
							Reset();
							break;
						}
						mHaPlayerError = msg.arg2;
						mIsDecFailedSwitchPlayer = true;
						try {
							sendMsg2Callback(21, msg.arg1, 0, null);
							// HEVC above 942080 pixels, for example 1920x1080 = 2073600, or a
							// player level below 21 ends with 2008 instead of a reopen.
							if( mIsHevc && (mWidth*mHeight > 942080 || VcSystemInfo.getPlayerLevel() < 21) ){
								sendMsg2Callback(2008, msg.arg1, 0, null);
								Reset();
								break;
							}
							reOpenPlayer(msg.arg1);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
							sendMsg2Callback(2041, msg.arg1, 0, null);
							Reset();
						}
						break;
					}
					// Like event 57 but nothing is re-added to the list; a failed reopen reports
					// 2041.
					case 58:
					{
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!, position: " + msg.arg1);
						if( mDecoderTryList.isEmpty() ){
							sendMsg2Callback(2006, msg.arg1, 0, null);
							Reset();
							break;
						}
						mHaPlayerError = msg.arg2;
						mIsDecFailedSwitchPlayer = true;
						try {
							sendMsg2Callback(21, msg.arg1, 0, null);
							if( mIsHevc && (mWidth*mHeight > 942080 || VcSystemInfo.getPlayerLevel() < 21) ){
								sendMsg2Callback(2008, msg.arg1, 0, null);
								Reset();
								break;
							}
							reOpenPlayer(msg.arg1);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
							sendMsg2Callback(2041, msg.arg1, 0, null);
						}
						break;
					}
					// Stops the decoder player, then reports 21 and 2007 and resets whatever
					// happens.
					case 59:
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_AUDIO_HW_FATAL, position: " + msg.arg1);
						try {
							if (mSelfMediaPlayer != null)
								mSelfMediaPlayer.stop();
							sendMsg2Callback(21, msg.arg1, 0, null);
							sendMsg2Callback(2007, msg.arg1, 0, null);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
						}
						Reset();
						break;
					// Same flow as event 55, but mHaPlayerError is not changed.
					case 60:
					{
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_DECODER_FAIL_OPEN, switch player, position: " + msg.arg1);
						if( mDecoderTryList.isEmpty() ){
							sendMsg2Callback(2006, msg.arg1, 0, null);
							Reset();
							break;
						}
						mIsDecFailedSwitchPlayer = true;
						try {
							sendMsg2Callback(21, msg.arg1, 0, null);
							if( mIsHevc && (mWidth*mHeight > 942080 || VcSystemInfo.getPlayerLevel() < 21) ){
								sendMsg2Callback(2008, msg.arg1, 0, null);
								Reset();
								break;
							}
							reOpenPlayer(msg.arg1);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
							sendMsg2Callback(2006, msg.arg1, 0, null);
							Reset();
						}
						break;
					}
					// Buffering timeout armed by event 6 on TV: stop, report 2060 and reset.
					case 61:
						QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler buffering timeout.");
						try {
							if (mSelfMediaPlayer != null)
								mSelfMediaPlayer.stop();
							sendMsg2Callback(2060, 0, 0, null);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
						}
						Reset();
						break;
					// Prepared timeout armed in openPlayerByURL on TV: stop, report 2061 and
					// reset.
					case 62:
						QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler onprepared timeout.");
						try {
							if (mSelfMediaPlayer != null)
								mSelfMediaPlayer.stop();
							sendMsg2Callback(2061, 0, 0, null);
						} catch (Exception e) {
							QLogUtil.e(TAG, e);
						}
						Reset();
						break;
					default:
						QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
						break;
				}
			}
			else {
				QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "eventHandler, state error, msg: "+ msg.what);
			}
		}
	}
}
