/*
 * Runs an in-video interactive ad for the host player by driving the ad SDK's AdView. loadAd
 * builds an AdRequest from the video, user, config and network state, installs a player factory
 * and starts the load. The shared mAdListener then attaches the AdView to the display ViewGroup
 * and relays SDK callbacks to the registered VideoSuperIvbAdListener, while onEvent turns host
 * player state codes into AdView status codes. For ad video, the factory builds an
 * AdSoftDecVideoPlayer, which creates its real player only once its view's surface exists and
 * delivers that player's events on a dedicated HandlerThread through EventHandler to the
 * MediaPlayer-style listeners the SDK registered.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdVideoPlayer;
import com.tencent.ads.view.AdVideoPlayerFactory;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.videoad.superivb.AdTVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频超级互动广告实现类：请求并展示广告，可关闭当前广告。
 */
public class VideoSuperIvbAdImpl implements PluginBase, ISuperIvbAdBase {
	
	private static final String TAG					   = "MediaPlayerMgr";
	private static final String FILE_NAME              = "VideoSuperIvbAdImpl.java";
	
	private Context mContext;
	private Object  mDispView;									// 显示控件,包括ViewGroup和View
	/**
	 * Break key sent with the ad request; it is used only when it is a non-empty String, and any
	 * other type or value is left out of the request.
	 */
	private Object  mAdBreakkey							= "";	// 拉取广告断点标识
	private TVK_PlayerVideoInfo mVideoInfo;						// 视频播放信息
							
	private AdView mAdView;								        // 广告播放器
	
	private ISuperIvbAdBase.VideoSuperIvbAdListener mIvbAdListener;	// 广告播放回调
																	
	
	
	/**
	 * The AdView is built with the Activity of the display view when one is found, otherwise with
	 * the application context; a non-null dispView that is not a View fails the cast below with
	 * ClassCastException.
	 */
	public VideoSuperIvbAdImpl(Context context, Object dispView,Object adBreak) {
		
		// The application context is kept for the mid lookup, the mobile-network check and for
		// building the ad video view and player, so those never hold the Activity.
		this.mContext	= context.getApplicationContext();
		this.mDispView	= dispView;
		this.mAdBreakkey = adBreak;
		
		Context ctx     = null;
		if(null != mDispView)
		{
			ctx     	= Utils.getActivity((View)mDispView);
		}
		if(null == ctx){
		    ctx						= TencentVideo.getApplicationContext ();
		}
		
		this.mAdView	= new AdView(ctx);					// 实例化广告展示SDK
		
		// mAdListener is a field initializer, and Java runs those before the constructor body, so
		// it is already non-null here.
		this.mAdView.setAdListener(mAdListener);			// 设置回调
		
	}
	
	
	@Override
	public void setVideoIvbAdLisntener(ISuperIvbAdBase.VideoSuperIvbAdListener listener) {
		this.mIvbAdListener = listener;

	}
	
	@Override
	public void loadAd(TVK_PlayerVideoInfo videoInfo, String fmt, TVK_UserInfo userInfo) {
		
		// Stored for createPlayer, which reads the ad config by this video's cid, so the factory's
		// players depend on loadAd having run first.
		this.mVideoInfo				= videoInfo;
		
		String vid 					= videoInfo.getVid();
		String cid					= videoInfo.getCid();
		String uin					= userInfo.getUin();
		boolean isVip				= userInfo.isVip();
		
		// When vid equals cid the request gets an empty cid instead; the ad config above is still
		// looked up with the unchanged cid.
		if (vid != null && vid.equals(cid)){
			cid 					= "";	
		}
			
		// 从本地获取广告配置数据
		MediaPlayerConfig.AdConfig adCfg                 = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + uin + ", isVip: " + isVip);
		
		VideoAdUtils.setAdConfig(videoInfo);
		AdRequest adRequest   = new AdRequest(vid, cid, 9);
		// Only a non-empty String break key is set; an empty string, null or non-String object
		// leaves the request without a key.
		if(null != mAdBreakkey )
		{
			if((mAdBreakkey instanceof String) && !TextUtils.isEmpty((String)mAdBreakkey))
			{
				adRequest.setKey((String)mAdBreakkey);
			}
		}
		adRequest.setUin(userInfo.getUin());
		// With an access token the cookie is built from the OAuth fields, and any login cookie is
		// appended after a ';'. Example: openid "a", token "t", consumer key "k", pf "p", login
		// cookie "c" gives "openid=a;access_token=t;oauth_consumer_key=k;pf=p;c". Without a token
		// the login cookie is passed on as it is, even when null or empty.
		String loginCookie         = "";
		if(!TextUtils.isEmpty(userInfo.getAccessToken()))
		{
			loginCookie        =  "openid=" + userInfo.getOpenId() + ";" + "access_token=" + userInfo.getAccessToken() +
											"" + ";" + "oauth_consumer_key=" + userInfo.getOauthConsumeKey() + ";" + "pf=" + userInfo.getPf();
			if(!TextUtils.isEmpty(userInfo.getLoginCookie()))
			{
				loginCookie = loginCookie + ";" + userInfo.getLoginCookie();
			}
			adRequest.setLoginCookie(loginCookie);
		}
		else{
			loginCookie    = userInfo.getLoginCookie();
			adRequest.setLoginCookie(loginCookie);
		}
		adRequest.setFmt(fmt);
		adRequest.setMid(VideoAdUtils.getMid(this.mContext));
		adRequest.setSdtfrom(PlayerStrategy.getSdtfrom ());
		adRequest.setPlatform(PlayerStrategy.getPlatform ());
		adRequest.setGuid(TencentVideo.getStaGuid());
		
		Map<String, String>adMap    = videoInfo.getAdRequestParamMap();
		
		// Free-flow request parameters are merged only when an original UPC is set, the map exists
		// and the device is on a mobile network; a null request map is replaced by a new one so
		// putAll has a target, and merged entries overwrite equal keys.
		if (!TextUtils.isEmpty (TencentVideo.mOriginalUpc) && 
				TencentVideo.mFreeNetFlowRequestMap != null && VcSystemInfo.isNetworkTypeMobile (mContext	)) {
            
			if(null == adMap)
			{
				adMap = new HashMap<String, String>();
			}
			adMap.putAll (TencentVideo.mFreeNetFlowRequestMap);
		}
		adRequest.setRequestInfoMap(adMap);
		adRequest.setAppInfoMap(videoInfo.getAdParamsMap());
		adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap ());
		
		// Both the global and the interactive-ad switch must be on for NORMAL mode; otherwise the
		// request goes out in CONTROL mode with none of the live or cache settings.
		if(adCfg.use_ad && adCfg.super_ivb_use_ad){   
			adRequest.setPlayMode("NORMAL");		// NORMAL播放模式

			// Play type 1 marks the request as live; types 3 and 4 always mark it cached and add
			// the recorded duration when the proxy is usable; any other type is cached only if the
			// proxy reports an offline record for this vid and format.
			if(1 == videoInfo.getPlayType())		// 直播
			{
				 adRequest.setLive(1);
			}
			else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) {
				adRequest.setCache(true);
				if(MediaPlayerConfig.PlayerConfig.use_proxy
						&& FactoryManager.getPlayManager() != null){
					adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid,fmt));
				}
			}
			else if(MediaPlayerConfig.PlayerConfig.use_proxy 
					&& FactoryManager.getPlayManager() != null 
					&& FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), fmt)) {
				adRequest.setCache(true);
				adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, fmt));
			}
		}
		else{
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "load ivb Ad, config closed");
			adRequest.setPlayMode("CONTROL");		// CONTROL播放模式
		}

		// The pu value follows login state: 0 when there is neither an access token nor a login
		// cookie, 2 for a logged-in VIP, 1 for a logged-in non-VIP.
		if(TextUtils.isEmpty(userInfo.getAccessToken()) && TextUtils.isEmpty(userInfo.getLoginCookie()))
		{
			adRequest.setPu(0);
		}
		else 
		{
			if(userInfo.isVip()){
				adRequest.setPu(2);
			}
			else{
				adRequest.setPu(1);
			}
		}

		// release() clears mAdView, so a later loadAd rebuilds it with the same context choice as
		// the constructor.
		if(null == this.mAdView)
		{
			Context ctx     		= null;
			if(null != mDispView)
			{
				ctx     = Utils.getActivity((View)mDispView);
			}
			if(null == ctx)
			{
				ctx					= TencentVideo.getApplicationContext ();
			}
			this.mAdView				= new AdView(ctx);
		}
        this.mAdView.setAdListener(this.mAdListener);			// 设置回调
        // Each created player gets its own HandlerThread; if the thread cannot be created or
        // started, the factory returns null and the SDK receives no player.
        this.mAdView.setAdVideoPlayerFactory(new AdVideoPlayerFactory() {
			
			@Override
			public AdVideoPlayer createAdVideoPlayer() {
				
				HandlerThread mHandlerThread     = null;
				try{
					
					mHandlerThread               = new HandlerThread("VideoSuperIvbAdImpl");
					mHandlerThread.start();
				}
				catch(Throwable ex){
					return null;
				}

				AdSoftDecVideoPlayer mAdVideoPlayer	= new AdSoftDecVideoPlayer(mHandlerThread);
				
				IVideoViewBase mAdVideoView      = null;
				mAdVideoView                     = new AdTVK_PlayerVideoView(mContext,true, false, false, false);
				mAdVideoPlayer.setVideoView(mAdVideoView);
				
				return mAdVideoPlayer;
			}
		});
		// The load is started last, after the listener and factory are installed, so callbacks and
		// player creation during the load find them.
		this.mAdView.loadAd(adRequest);
	}
	
	@Override
	public void closeAd() {
		
		QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "closeAd");
		if (this.mAdView != null) {
			this.mAdView.close();
		}
	}

	/* 释放广告View及回调 */
	@Override
	public void release() {
		
		// Clearing the listener stops SDK callbacks from reaching mIvbAdListener; mAdView and
		// mContext being null afterwards makes the other methods fall into their null branches.
		if (this.mAdView != null) {
			this.mAdView.setAdListener(null);
			this.mAdView = null;
		}
		this.mContext    = null;
	}

	@Override
	public void setRealTimeStrategy(Map<String, Object> adInstantUIStrategy) {

		// The strategy map is dropped when there is no AdView.
		if(null != this.mAdView)
		{
			this.mAdView.triggerInstantUIStrategy(adInstantUIStrategy);
		}
	}

	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {

		// Without an AdView the touch is reported as not consumed.
		if(null != this.mAdView)
		{
			return this.mAdView.onTouchEvent(view, event);
		}
		return false;
	}

	@Override
	public boolean isAdMidPagePresent() {

		boolean isAdMidPagePresent   = false;
		// The mid page is the AdView's landing view; with no AdView the answer is false and the
		// case is logged.
		if(null == this.mAdView)
		{
			QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "Ad IsAdMidPagePresent adview is null");
		}
		else              
		{
			isAdMidPagePresent       = this.mAdView.hasLandingView();
		}
		return isAdMidPagePresent;
	}

	@Override
	public void removeAdMidPage() {

		if(null == this.mAdView)
		{
			QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "Ad RemoveAdMidPage adview is null");
		}
		else
		{
			// Closing is attempted only when a landing view is present, so calling this with none
			// open does nothing.
			boolean isAdMidPagePresent       = this.mAdView.hasLandingView();
			if(isAdMidPagePresent)
			{
				this.mAdView.closeLandingView();
			}
		}		
	}

	@Override
	public void updatePlayerView(IVideoViewBase view){
		
		// A null view is ignored; the new view is used at the next onReceiveAd attach and whenever
		// loadAd has to rebuild the AdView.
		if(view != null)
		{
			mDispView				 = view;
		}
		
	}


	@Override
	public void onEvent(int idetify, int arg1, int arg2, String extraInfo,Object data) {
		// Mapping of host event to AdView status: 103→2, 104→3, 105/110/112→4, 107/108/113→5,
		// 109→6, 111→1, 5303→8, 5304→9; any other code is ignored.
		if (this.mAdView == null) {
			QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "onPlayerStateChange, adview is null");
		} 
		else 
		{
			// 将播放器状态转发给广告SDK
			switch (idetify) 
			{
				case 103:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onPlayerStateChange, state: PLAYER_State_Start_Play");
					this.mAdView.informPlayerStatus(2);
					break;
				case 104:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onPlayerStateChange, state: PLAYER_State_Pause");
					this.mAdView.informPlayerStatus(3);
					break;
				case 105:
				case 110:
				case 112:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onPlayerStateChange, resume, state: " + idetify);
					this.mAdView.informPlayerStatus(4);
					break;
				case 107:
				case 108:
				case 113:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onPlayerStateChange, stop, state: " + idetify);
					this.mAdView.informPlayerStatus(5);
					// The three stop codes also close the ad, so the ad ends together with the
					// content it sits on.
					closeAd();
					break;
				case 109:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onPlayerStateChange, state: PLAYER_State_Start_Seek");
					this.mAdView.informPlayerStatus(6);
					break;
				case 111:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onPlayerStateChange, state: PLAYER_State_StartBuffering");
					this.mAdView.informPlayerStatus(1);
					break;
				case 5303:
					this.mAdView.informPlayerStatus(8);
					break;
				case 5304:
					this.mAdView.informPlayerStatus(9);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Single listener shared by the constructor and every loadAd; it reads mAdView, mDispView and
	 * mIvbAdListener at callback time, so later changes to those fields take effect immediately.
	 */
	private AdListener mAdListener = new AdListener() {

		public void onReceiveAd(AdVideoItem[] itemList, int adFlag) {
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onReceiveAd, ivb ad: " + adFlag);
			
			// Nothing happens once release() has cleared mAdView, not even the host notification.
			if (null != mAdView) {
				// Only a ViewGroup can host the AdView; a failed attach is swallowed so the host
				// is still told the ad arrived.
				if(mDispView instanceof ViewGroup)
				{
					try
					{
						mAdView.attachTo((ViewGroup)mDispView);
					}
					catch(Exception e)
					{
					}
				}
				if (null != mIvbAdListener) {
					mIvbAdListener.onReceivedAd();
				}
			}
		}

		public void onFailed(ErrorCode errCode) {
			QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "onFailed, errcode: "+ errCode.getCode() + " msg: " + errCode.getMsg());

			if (mIvbAdListener != null) {
				// Only error code 200 is flagged for reporting; every other code reaches the host
				// with false.
				boolean isNeedreport = errCode.getCode() == 200 ? true : false;
				mIvbAdListener.onGetAdError(errCode.getCode(), isNeedreport);
			}
		}

		public void onSeekAd(int timems) {

		}

		// Destruction of the interactive ad is reported to the host as ad completion.
		public void onIvbDestoryed() {
			
			if (mIvbAdListener != null) 
			{
				mIvbAdListener.onAdCompletion();
			}
		}

		public void onForceSkipAd(boolean skipAll) {

			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onForceSkipAd: skipAll: " + skipAll);
			
			// The view is closed before the forced-skip cause is reported; the host is told of
			// completion even when there is no AdView.
			if (mAdView != null) 
			{
				// 关闭广告View
				mAdView.close();
				
				// 上报跳过广告原因
				mAdView.informAdSkipped(AdView.SkipCause.FORCE_SKIP);
			}
			
			if(mIvbAdListener != null)
			{	mIvbAdListener.onAdCompletion();
				
			}
		}

		public void onVolumnChange(float volumn) {
			
			
		}

		public void onReceiveAdSelector(int polid) {
			
		}

		public void onPauseApplied() {
			
			if(null != mIvbAdListener)
			{
				mIvbAdListener.onPauseAdApplied();
			}
		}

		public void onResumeApplied() {
			
			if(null != mIvbAdListener)
			{
				mIvbAdListener.onResumeAdApplied();
			}
		}

		public void onLandingViewWillPresent() {
			
			if(null != mIvbAdListener)
			{
				mIvbAdListener.onLandingViewWillPresent();
			}
		}

		public void onLandingViewPresented() {

			
		}

		public void onLandingViewClosed() {

			if(null != mIvbAdListener)
			{
				mIvbAdListener.onLandingViewClosed();
			}
		}

		public int reportPlayPosition() {

			// The host's position is cast to int; 0 is returned when no listener is set or the
			// host call throws.
			int playTime   = 0;
			try
			{
				if (null != mIvbAdListener) 
				{
					playTime = (int)mIvbAdListener.onReportPlayPosition();
				}
			}
			catch(Exception ex)
			{
				QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "reportPlayPosition ex:" + ex.toString());
			}
			
			return playTime;
		}

		public void onFullScreenClicked() {

			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "onFullScreenClicked");
		}

		public void onReturnClicked() {

		}

		public void onSkipAdClicked() {

			
		}

		public void onWarnerTipClick() {

			
		}

		public void onGetTickerInfoList(List<AdTickerInfo> tickerinfolist) {
			
		}

		public Object onCustomCommand(String type, Object param) {

			// Returns null when no host listener is registered, otherwise whatever the host
			// returns for the command.
			Object ret   = null;
			if(mIvbAdListener != null)
			{
				ret      = mIvbAdListener.onCustomCommand(type, param);
			}
			return ret;
		}

		public int getDevice() {

			// Device level reported to the SDK comes straight from VcSystemInfo's player level.
			return VcSystemInfo.getPlayerLevel();
		}
		
	};

	
	/**
	 * 广告专用handler线程
	 */
	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler{
		/**
		 * Runs on the ad player's HandlerThread and turns player event codes into the
		 * MediaPlayer-style listener calls the SDK registered, always passing null as the
		 * MediaPlayer argument.
		 */
		private AdSoftDecVideoPlayer adVideoPlayer  = null;
		
		public EventHandler(Looper loop, AdSoftDecVideoPlayer player){
			super(loop);
			adVideoPlayer   = player;
		}
		
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what)
			{
				case 0:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad PLAYER_COMPLETE arrives: " + msg.what);
					if(null != adVideoPlayer.getOnCompletionListener())
					{
						adVideoPlayer.getOnCompletionListener().onCompletion(null);
					}
					break;
					
				case 1:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad PLAYER_SEEK_COMPLETED arrives: " + msg.what);
					if(null != adVideoPlayer.getOnSeekCompleteListener())
					{
						adVideoPlayer.getOnSeekCompleteListener().onSeekComplete(null);
					}
					break;
					
				case 2:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad PLAYER_PREPARED arrives: " + msg.what);
					if(null != adVideoPlayer.getOnPreparedListener())
					{
						adVideoPlayer.getOnPreparedListener().onPrepared(null);
					}
					break;

				case 3:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad PLAYER_SIZE_CHANGE arrives: " + msg.what);
					if(null != adVideoPlayer.getOnVideoSizeChangedListener())
					{
						// No size is known here, so -1 is passed for both width and height.
						adVideoPlayer.getOnVideoSizeChangedListener().onVideoSizeChanged(null, -1, -1);
					}
					break;
					
				case 4:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad PLAYER_BASE_PERMISSION_TIMEOUT arrives: " + msg.what);
					break;

				case 26:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad PLAYER_INFO_NOMORE_DATA arrive, ");
					break;
				case 20:
				case 21:
				case 22:
				case 23:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad Info arrives: " + msg.what);
					break;
				// 播放错误
				case 1000:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
				case 1009:
				case 1010:
				case 1011:
				case 1012:
				case 1013:
				case 1014:
				case 1016:
				case 2000:
				case 2001:
				case 2005:
				case 2006:
				case 2007:
				case 2011:
				case 2012:
				case 2013:
				case 2041:
				case 2042:
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "Ad Err arrives: " + msg.what);
					// 以下错误按卡顿上报，其余按播放失败上报
					if(2042 == msg.what || 
						2041 == msg.what ||
						1011 == msg.what ||
						1010 == msg.what ||
						1009 == msg.what ||
						1016 == msg.what)
					{
						if(null != adVideoPlayer.getOnErrorListener())
						{
							adVideoPlayer.getOnErrorListener().onError(null, AdView.SkipCause.PLAY_STUCK.ordinal(), msg.what);
						}
					}
					else
					{
						if(null != adVideoPlayer.getOnErrorListener())
						{
							adVideoPlayer.getOnErrorListener().onError(null, AdView.SkipCause.PLAY_FAILED.ordinal(), msg.what);
						}
					}
					
					// Any listed error quits this handler's thread and clears mEventHandler, so
					// later player events are dropped by the player callback's null check.
					adVideoPlayer.reset();
					break;
					
				default:
					QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "Ad other msg arrives: " + msg.what);
					break;
			}
		}
	}
	
	
	/**
	 * Adapter giving the SDK a MediaPlayer-like player. mMediaPlayer exists only between surface
	 * creation and destruction, so each control call returns false or does nothing while it is
	 * null; the URL and start position are kept so createPlayer can open them when the surface
	 * appears.
	 */
	private class AdSoftDecVideoPlayer implements AdVideoPlayer, IVideoViewBase.IVideoViewCallBack {
		
		String videoUrl   			= "";
		long   startPostionMilsec 	= 0;
		
		IPlayerBase mMediaPlayer 	= null;
		
		IVideoViewBase videoView	    	     = null;
		
		MediaPlayer.OnPreparedListener onPreparedListener       	     = null;
		MediaPlayer.OnCompletionListener onCompletionListener       	 = null;
		MediaPlayer.OnSeekCompleteListener onSeekCompleteListener	     = null;
		MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener= null;
		MediaPlayer.OnErrorListener onErrorListener                      = null;
		
		HandlerThread mHandlerThread                         = null;
		EventHandler mEventHandler;
		
		/**
		 * HandlerThread.getLooper blocks until the looper is ready and returns null for a thread
		 * that was never started, so the factory starts the thread before calling this.
		 */
		AdSoftDecVideoPlayer(HandlerThread handlerThread){
			mHandlerThread     = handlerThread;
			this.mEventHandler = new EventHandler(handlerThread.getLooper(), this);
		}
		
		public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
			
			this.onPreparedListener     = onPreparedListener;
			
		}

		public MediaPlayer.OnPreparedListener getOnPreparedListener() {
			return onPreparedListener;
		}

		public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
			
			this.onSeekCompleteListener   = onSeekCompleteListener;
		}

		public MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener() {
			return onSeekCompleteListener;
		}

		public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
			this.onCompletionListener     = onCompletionListener;
			
		}

		public MediaPlayer.OnCompletionListener getOnCompletionListener() {
			return this.onCompletionListener;
		}

		public void setOnVideoSizeChangedListener(
				MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
			
			this.onVideoSizeChangedListener  = onVideoSizeChangedListener;
		}

		public MediaPlayer.OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
			return this.onVideoSizeChangedListener;
		}

		public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
			
			this.onErrorListener           = onErrorListener;
		}

		public MediaPlayer.OnErrorListener getOnErrorListener() 
		{
			return this.onErrorListener;
		}
		
		public void setVideoView(IVideoViewBase videoView) {
			this.videoView                   = videoView;
			// Registering this object as the view's callback is what makes surface events create
			// and stop the real player; a null view fails here.
			this.videoView.addViewCallBack(this);
			
		}

		public View getView() {
			// The view is cast to View, so the view set above must be one.
			return (View)this.videoView;
		}

		public boolean setOutputMute(boolean bMute) {
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "setOutputMute:" + bMute);
			if(mMediaPlayer != null)
			{
				return mMediaPlayer.setOutputMute(true);
			}else{
				return false;
			}
		}

		public void setLoopback(boolean isLoopback, long startMs, long endMs) {
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "setLoopback:" + isLoopback + "," + startMs + "," + endMs);
			// This only applies when a player exists, which happens only after the surface is
			// created.
			if(mMediaPlayer != null)
			{
				mMediaPlayer.setLoopback(isLoopback, startMs, endMs);
			}
		}

		public boolean isPlaying() {
			
			if(mMediaPlayer != null)
			{
				return mMediaPlayer.isPlaying();
			}else{
				return false;
			}
		}

		public boolean openPlayerByURL(String url, long startMs) {
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "setVideoSource:" + url);
			
			boolean isSuccess = false;
			// URL and start are stored before the player check, so a call made before the surface
			// exists returns false yet is opened later by createPlayer.
			videoUrl		  = url;
			startPostionMilsec= startMs;
			
			if(mMediaPlayer != null)
			{
				try
				{
					mMediaPlayer.openPlayerByURL(videoUrl, null, startPostionMilsec, 0);
					isSuccess    = true;
				}
				catch(Exception ex)
				{
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "setVideoSource, error:" + ex.toString());
				}
			}
			return isSuccess;
		}

		public boolean start() {
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "start");
			boolean isSuccess      = false;
			if(mMediaPlayer != null)
			{
				try{
					
					mMediaPlayer.start();
					isSuccess      = true;
					
				}
				catch(Exception ex)
				{
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "start, error:" + ex.toString());
				}
			}
			return isSuccess;
		}

		public boolean pause() {

			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "pause");
			boolean isSuccess      = false;
			if(mMediaPlayer != null)
			{
				try{
					
					mMediaPlayer.pause();
					isSuccess      = true;
					
				}
				catch(Exception ex)
				{
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "pause, error:" + ex.toString());
				}
			}
			return isSuccess;
		}

		public boolean stop() {

			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "stop");
			boolean isSuccess      = false;
			if(mMediaPlayer != null)
			{
				try{
					
					mMediaPlayer.stop();
					isSuccess      = true;
					
				}
				catch(Exception ex)
				{
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "stop, error:" + ex.toString());
				}
			}
			return isSuccess;
		}

		public boolean seekTo(int ms) 
		{
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "seekTo:" + ms);
			boolean isSuccess      = false;
			if(mMediaPlayer != null)
			{
				try{
					
					// The second argument is passed through to the player unchanged; the call
					// returns true unless the player is missing or throws.
					mMediaPlayer.seekTo(ms, 18);
					isSuccess      = true;
					
				}
				catch(Exception ex)
				{
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "seek, error:" + ex.toString());
				}
			}
			return isSuccess;
		}
		
		private void reset(){
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "AdSoftDecVideoPlayer reset");
			
			// Quitting the looper drops pending messages; clearing mEventHandler makes the player
			// callback discard further events, and the view reference is dropped.
			if(null != mHandlerThread)
			{
				mHandlerThread.quit();
				mHandlerThread     = null;
			}
			mEventHandler   	   = null;
			videoView              = null;
		}

		@Override
		public void onSurfaceCreated(Object view) {
			
			dealOnSurfaceCreate();
		}

		@Override
		public void onSurfaceDestory(Object view) {
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "OnSurfaceDestory");
			try {
				// The player is stopped and dropped; the next onSurfaceCreated builds a new one
				// and reopens the stored URL at the stored start position.
				if(mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer = null;
				}
			} catch (Exception e) {
				QLogUtil.e(TAG, e);
			}
		}
		
		@Override
		public void onSurfaceChanged(Object view){
			
			QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "dealOnSurfaceChanged");
		}

		@Override
		public void onVideoViewSize(int w, int h, int oldW, int oldh)
		{
		}
		
		private void dealOnSurfaceCreate(){
			
			// Any exception from createPlayer is logged and swallowed, so the SDK is not told that
			// creation failed.
			try
			{
				QLogUtil.printTag( FILE_NAME, 0, 40, TAG, "dealOnSurfaceCreate");
				
				createPlayer();
			}
			catch(Exception ex)
			{
				QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "dealOnSurfaceCreate, error: " + ex.toString());
			}
		}
		
		private void createPlayer() throws Exception
		{
			
			// Every player event is forwarded with its what, arg1, arg2 and obj to mEventHandler,
			// moving handling onto the ad thread; frame output is ignored and the decrypt IO hooks
			// all return -1.
			mMediaPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(
					mContext, new IPlayerBase.IPlayerBaseCallBack() {
						
						@Override
						public void onEvent(int what, int arg1, int arg2, Object obj) {
							
							if(null != mEventHandler)
							{
								Utils.sendMessage(mEventHandler, what, arg1, arg2, obj);
							}
						}

						@Override
						public void onVideoFrameOut(byte[] outdata, int width, int height, int rotation, long pts)
						{
							
						}
						
						@Override
						public long decryptIOOpen(String url) {
							
							return -1;
						}
						@Override
						public long decryptIORead(String url, byte[] buffer, int size, long offset) {
							
							return -1;
						}

						@Override
						public long decryptIOClose(String url) {
							
							return -1;
						}
		            }, videoView);
			
			mMediaPlayer.isForcedToShutdownHardwareAcceleration(true);
			// The ad config comes from the cid loadAd stored; the play timeout is multiplied by
			// 1000, so a timeout of 5 is sent as "5000".
			MediaPlayerConfig.AdConfig adCfg                 = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
			
			// 设置播放器参数
			mMediaPlayer.setExtraParameters(14, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_pool_ad));
			
			mMediaPlayer.setExtraParameters(45, String.valueOf(adCfg.max_adplay_timeout*1000),
					String.valueOf(adCfg.max_adretry_times),null);
			mMediaPlayer.setExtraParameters(44, String.valueOf(adCfg.max_adplay_timeout*1000));
			mMediaPlayer.setExtraParameters(3, "99");
			mMediaPlayer.setExtraParameters(1, String.valueOf(MediaPlayerConfig.PlayerConfig.min_buffering_time));
			mMediaPlayer.setExtraParameters(2, String.valueOf(MediaPlayerConfig.PlayerConfig.max_buffering_time));
			mMediaPlayer.setExtraParameters(6, String.valueOf(MediaPlayerConfig.PlayerConfig.ad_primary_url_retry_times));
			mMediaPlayer.setExtraParameters(7, String.valueOf(MediaPlayerConfig.PlayerConfig.ad_bak_url_retry_times));
			mMediaPlayer.setExtraParameters(8, String.valueOf(MediaPlayerConfig.PlayerConfig.ad_max_retry_times_once));
			
			// These three parameters are set only when their config switch is on or, for the seek
			// buffer size, when it is above zero.
			if (MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0)
				mMediaPlayer.setExtraParameters(21, String.valueOf(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking));
			if (MediaPlayerConfig.PlayerConfig.hls_keep_alive){
				mMediaPlayer.setExtraParameters(31, String.valueOf(1));
			}
			if(MediaPlayerConfig.PlayerConfig.is_calculate_sample_diff)
			{
				mMediaPlayer.setExtraParameters(40, String.valueOf(1));
			}
			
		    if(!MediaPlayerConfig.PlayerConfig.is_mid_ad_use_ha) {
				mMediaPlayer.isForcedToShutdownHardwareAcceleration(true);
			}
			
			// Opens whatever URL and start position openPlayerByURL stored most recently; an open
			// failure is logged and leaves the player created but not playing.
			if(mMediaPlayer != null)
			{
				try
				{
					mMediaPlayer.openPlayerByURL(videoUrl, null, startPostionMilsec, 0);
				}
				catch(Exception ex)
				{
					QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "openPlayerByURL, error: " + ex.toString());
				}
			}
		}
	}

}
