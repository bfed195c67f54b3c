/*
 * Fetches video play information and URLs for on-demand videos through VodService without
 * downloading anything, and reports results to an IPlayListener. Three entry points start
 * requests: startOnlineOrOfflinePlay, getDlnaUrl and setNextVid. Each takes a new play ID from a
 * static counter, stores the returned VideoInfo in mVideoInfoMap under that ID, and passes it to
 * the listener as an object or as XML. The URL and error getters later read that map. Cookie, VIP
 * flag and open-API credentials are shared fields, so they must be set before a request is
 * started. LocalCache can hold a VideoInfo per video, definition, cookie and IP, which lets a
 * request skip the network call.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.tencent.httpproxy.apiinner.IAdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.httpproxy.apiinner.ITimecostReport;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloadFacadeOnlyGetUrl implements IPlayManager {

    private static final String TAG = "MediaPlayerMgr";

    private static final String FILE_NAME = "DownloadFacadeOnlyGetUrl.java";

    private static final int INTERNAL_MSG_FAIL = 1;

    private static final int INTERRAL_MSG_SUCCEED = 2;



    // 播放任务ID起始值
    private static int mPlayerIDBase  = 20000;

    private IPlayListener mPlayListener;    // 播放器事件回调监听器

    private Context mContext;

    private int mCurrentPlayId = 0; // 当前播放任务ID

    private String mVid;

    private String mDef;

    private boolean mIsVip = false; // 是否是vip

    private int mErrCode;

    private int mModel; // 错误码 model

    private String mCurrentUrl = ""; // 当前播放地址

    private String mFirstClipUrl = "";// 第一段播放地址

    private String mOpenId = "";

    private String mPf = "";

    private String mAccessToken = "";

    private String mOauthConsumerKey = "";

    private String mHevc = "";

    private String mCookie = "";

    /**
     * Cleared when the extra-info map has a "previd" key. If a call passes no extra-info map, the
     * value from the previous call is kept.
     */
    private boolean mIsUseCache = true;

    private SparseIntArray mErrorCodeMap = new SparseIntArray(); // 存放错误码列表
    /**
     * Filled by cache hits and by the success and failure callbacks. No code in this class removes
     * entries.
     */
    private SparseArray<VideoInfo> mVideoInfoMap = new SparseArray<VideoInfo>();

    private DownloadFacadeOnlyGetUrl mInstance;


    /**
     * Builds a new object on each call, keeps it in this object's mInstance field and returns it,
     * so callers never get this object back.
     */
    public synchronized DownloadFacadeOnlyGetUrl instance() {
        mInstance = new DownloadFacadeOnlyGetUrl();
        return mInstance;
    }

    /**
     * Holds only the callback of the newest startOnlineOrOfflinePlay request. The callbacks
     * compare themselves with it to learn whether they are still the newest, and stopPlay cancels
     * it.
     */
    private VideoInfoCallBack videoInfoCallBack;

    @Override
	public void setAdvDownloadListener(IAdvDownloadListener listener) {

	}

	@Override
	public String buildPlayURLMP4(int playerID, boolean copyProtection) {
		// Falls back to the last URL handed out when the ID has no VideoInfo. On a hit it updates
		// mCurrentUrl, and sets mFirstClipUrl only when the clip array is non-empty; otherwise
		// mFirstClipUrl keeps its earlier value. copyProtection is not used.
		String url = mCurrentUrl;
        VideoInfo videoInfo = mVideoInfoMap.get(playerID);
        if( videoInfo != null )
    	{
            mCurrentUrl = videoInfo.getPlayUrl();    
    		url = mCurrentUrl;
    		try {
    	        if( videoInfo.getClipUrl() != null && videoInfo.getClipUrl().length > 0 )
                {
    	            mFirstClipUrl = videoInfo.getClipUrl()[0];
                }
    		} catch (Exception e) {
    			
    		}
        }
		return url;
	}

	@Override
	public String[] buildPlayURLMP4Back(int playerID) {
        // Returns the stored backup URL array itself, or null when no VideoInfo exists for the ID.
        VideoInfo vinfo = mVideoInfoMap.get(playerID);
        if(vinfo != null)
    	{
            String backUrls[] = vinfo.getBackPlayUrl();
    		return backUrls;			
    	}
		return null;
	}

	@Override
	public String buildCaptureImageURLMP4(int playerID, boolean copyProtection) {
		
		return null;
	}
	
	@Override
	public void prepareMP4(int playerID) {
		
	}
	
	@Override
	public boolean isLocalVideo(int playerID) {
		return false;
	}
	
	@Override
	public boolean isPermitForceOnline(int playerID) {
		return false;
	}
	
	@Override
	public String startAdvPlay(String ccs) {
		return null;
	}
	
	@Override
	public long getCurrentDuration(int playerID) {
		return 0;
	}
	
	@Override
	public long getCurrentOffset(int playerID) {
		return 0;
	}
	
	@Override
	public long getTotalOffset(int playerID) {
		return 0;
	}

	@Override
	public int getErrorCode(int playerID) {
		// SparseIntArray.get yields 0 for an ID with no recorded failure.
		return mErrorCodeMap.get(playerID);
	}
	
	@Override
	public void setPrepareListener(IPrepareListener playListener) {
		
	}

	@Override
	public void setPlayListener(IPlayListener playListener) {
		this.mPlayListener = playListener;
	}

	@Override
	public ITimecostReport getTimecostReport(int playID) {
	    VideoInfo vinfo = mVideoInfoMap.get(playID);
		if (vinfo != null)
		{
			return new TimecostReport(vinfo);
		}
		return null;
	}

	@Override
	public void setCookie(String cookie) {
	    mCookie = cookie;
	}

	/**
	 * The MD5 of the cookie is part of the key only when a cookie is set and the VIP flag is on.
	 * The local IP is always part of it, so the same video on another network misses the cache.
	 * For example, vid "v1", def "hd", no cookie and codec "" give "Vod_v1_hd_<ip>_", which is
	 * then hashed with MD5.
	 */
	private String getCacheKey(String vid, String def, String codec)
	{
		String key;
		if (!TextUtils.isEmpty(mCookie) && mIsVip)
		{
			key = "Vod_" + vid + "_" + def + "_" + Utils.getMd5(mCookie) + "_" + VcSystemInfo.getIP(mContext) + "_" + codec;
		}
		else
		{
			key = "Vod_" + vid + "_" + def + "_" + VcSystemInfo.getIP(mContext) + "_" + codec;
		}
		return Utils.getMd5(key);
	}
	
	@Override
	public int startOnlineOrOfflinePlay(final Context playerContext, int dlType, final String cid,
            final String vid, final String format, boolean is_paid, boolean IsDRMOL, final int userCache,
            final IPlayListener playListener, Map<String, String> dataMap, Map<String,String> mapExtraInfo) {

		// Returns -1 instead of a play ID, without touching any state.
		if ( TencentVideo.getApplicationContext() == null ) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, " TencentVideo getapplication is null return! ");
			return -1;
		}

		// Post-increment: the first request gets 20000 and the next gets 20001. The counter is
		// static, so IDs are shared by all instances.
		mCurrentPlayId = mPlayerIDBase++;
        Context context = (playerContext == null ? TencentVideo.getApplicationContext() : playerContext);

		mPlayListener = playListener;

		mContext = context;
		mVid = vid;
		mDef = format;

		// When mapExtraInfo is null, both mHevc and mIsUseCache keep the values set by the
		// previous call.
		if (mapExtraInfo != null) {
			if (mapExtraInfo.containsKey("hevclv")) {
				mHevc = "hevclv";
			} else {
				mHevc = "";
            }
			if (mapExtraInfo.containsKey("previd")) {
				mIsUseCache = false;
            } else {
				mIsUseCache = true;
			}
		}

		// 如果开启了缓存使用，则首先取缓存
		if (MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod && mIsUseCache)
		{
			LocalCache cache = LocalCache.get(mContext);
			try {
				// A stored object of another type throws ClassCastException, which the catch below
				// logs, and then the request goes to the network.
				VideoInfo cachedVideoInfo = (VideoInfo) cache.getAsObject(getCacheKey(vid, format, mHevc));
				if (cachedVideoInfo != null)
				{
					// 缓存的地址类型须与当前播放器匹配：xml 格式仅在自有播放器可用时使用
					if((!(cachedVideoInfo.getPlayUrl().contains("<?xml")) || PlayerStrategy.isSelfPlayerAvailable(mContext)) &&
							(cachedVideoInfo.getPlayUrl().contains("<?xml") || !PlayerStrategy.isSelfPlayerAvailable(mContext)))
					{
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "startOnlineOrOfflinePlay, have local cache, return ");
					mVideoInfoMap.put(mCurrentPlayId, cachedVideoInfo);
					// The listener is notified on a scheduler thread 10 ms later, after this
					// method has returned the ID. run() reads mCurrentPlayId when it fires, not
					// the value returned here.
					ThreadUtil.getScheduledExecutorServiceInstance().schedule(new Runnable()
						{
							@Override
							public void run()
							{
								if (mPlayListener != null)
								{
								    mPlayListener.onPlayInfoData(mCurrentPlayId, mVideoInfoMap.get(mCurrentPlayId), null);
								}
							}
						}, 10, TimeUnit.MILLISECONDS);
					return mCurrentPlayId;
					}
					else
					{
						// The stale entry is left in the cache and a fresh network request is made
						// below.
						QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "startOnlineOrOfflinePlay, have local cache, but cannot use");
					}
				}
			}
			catch(Throwable throwable) {
				QLogUtil.e(TAG, throwable);
			}
		}

		// mHevc may be overwritten by a later call before the callback fires; the anonymous class
		// captures this local copy instead.
		final String hevc = mHevc;
		// Stored in the field so that stopPlay can cancel it and so that each callback can check
		// whether a newer request has replaced it.
		videoInfoCallBack = new VideoInfoCallBack(){
			@Override
			public void onSuccess(int playID, VideoInfo vinfo) {
			    mVideoInfoMap.put(playID, vinfo);
				// The cache key uses the vid, definition and codec of this request, taken when the
				// request was made.
				if (MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod && mIsUseCache)
				{
					try {
						LocalCache cache = LocalCache.get(mContext);
						cache.put(getCacheKey(vid, format, hevc), vinfo, MediaPlayerConfig.PlayerConfig.cgi_cache_save_time_for_vod );
					}
					catch(Throwable throwable) {
						QLogUtil.e(TAG, throwable);
					}
				}
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSuccess, save cache: " + mVid + ",def: " + mDef + ", playID: " + playID);
				// With a network-utils listener and JCE enabled, the listener gets the VideoInfo
				// object; otherwise it gets the XML string from vinfo.
				if ( (TencentVideo.getNetworkUtilsListener() != null) && MediaPlayerConfig.PlayerConfig.is_use_jce)
				{
				    if (mPlayListener != null)
				    {
				        mPlayListener.onPlayInfoData(playID, vinfo, null);
				    }
				}
				else
				{
                    if (mPlayListener != null)
                    {
                        mPlayListener.onPlayInfoData(playID, vinfo.getXml(), null);
                    }
				}
                // stopPlay cancels the stored callback and resets mIsVip to false after a success
                // or failure of the newest request. The VIP flag must be set again before the next request, or
                // the cookie-based cache key is not used.
                if (DownloadFacadeOnlyGetUrl.this.videoInfoCallBack == this)
                {
                    stopPlay(playID);
                }
			}
			@Override
			public void onFailure(int playID, int errcode, VideoInfo vinfo) {
                // vinfo can be null on failure. Then nothing is stored, so getErrorCode returns 0
                // and getPlayErrorCodeStr returns "" for this ID.
                if(vinfo != null){
                    mVideoInfoMap.put(playID, vinfo);
                    mErrorCodeMap.put(playID, vinfo.getCgiCode());
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getUrlCallBack, onFailure: " + vinfo.getErrMsg());
                }
                if ( (TencentVideo.getNetworkUtilsListener() != null) && MediaPlayerConfig.PlayerConfig.is_use_jce)
                {
                    if (mPlayListener != null)
                    {
                        // Builds "111;1403000.<errcode>"; for example, errcode 5 gives
                        // "111;1403000.5".
                        mPlayListener.onPlayInfoError(playID, String.valueOf("111") + ";" + String.valueOf(1403000) + "." + String.valueOf(errcode), null);
                    }
                }
                else
                {
                    if (mPlayListener != null)
                    {
                        // Passes the raw int code, with the XML of vinfo when there is one and
                        // null otherwise.
                        mPlayListener.onPlayInfoError(playID, errcode, (vinfo != null)?vinfo.getXml():null);
                    }
                }
                if (DownloadFacadeOnlyGetUrl.this.videoInfoCallBack == this)
                {
                    stopPlay(playID);
                }
			}
		};


        VodRequestParas requestPara;
        // Open-API credentials go into the request only when an access token has been set through
        // setOpenApi. This path uses target type 0, while getDlnaUrl uses 1.
        if(!TextUtils.isEmpty(mAccessToken))
        {
            VodRequestParas.OpenApiParam openApiParam = new VodRequestParas.OpenApiParam(mOpenId, mAccessToken, mOauthConsumerKey, mPf);
            requestPara = new VodRequestParas.VodRequestParasBuilder(vid).dlType(dlType).format(format).isCharge(is_paid).loginCookie(mCookie)
                    .isDrm(IsDRMOL).openApi(openApiParam).extraParamsMap(mapExtraInfo).requestUrlTargetType(0).build();
        }
        else
        {
        requestPara = new VodRequestParas.VodRequestParasBuilder(vid).dlType(dlType).format(format).isCharge(is_paid).loginCookie(mCookie)
                    .isDrm(IsDRMOL).extraParamsMap(mapExtraInfo).requestUrlTargetType(0).build();
        }
        // The ID is returned to the caller at once. Results reach the listener through the
        // callback, tagged with this same ID.
        VodService. getInstance().getVideoInfo(mCurrentPlayId, requestPara, videoInfoCallBack);
	    return  mCurrentPlayId;
	}

	/**
	 * Read by all three request builders, so it must be called before a request starts to take
	 * effect.
	 */
	@Override
    public void setOpenApi(String openid, String accessToken, String oauthConsumeKey, String pf) {
        mOpenId = openid;
        mAccessToken = accessToken;
        mOauthConsumerKey = oauthConsumeKey;
        mPf = pf;
	}


	@Override
	public int getDWType() {
		return 3;
	}


	/**
	 * Never reads or writes LocalCache, and does not update mContext, mVid or mDef. Its callback
	 * is a local that hides the field, so stopPlay cannot cancel it.
	 */
	@Override
	public int getDlnaUrl(Context playerContext, final IPlayListener playListener,
	                      int dlType, final String cid, final String vid, String format,
	                      boolean isPay, boolean IsDRMOL, String upc, Map<String, String> mapExtraInfo) {

		if ( TencentVideo.getApplicationContext() == null ) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, " TencentVideo getapplication is null return! ");
			return -1;
		}

		mCurrentPlayId = mPlayerIDBase++;

		mPlayListener = playListener;

		VideoInfoCallBack videoInfoCallBack = new VideoInfoCallBack(){
			@Override
			public void onSuccess(int playID, VideoInfo vinfo) {
			    // This callback always delivers XML, whatever the JCE setting.
			    mVideoInfoMap.put(playID, vinfo);
				if (mPlayListener != null)
				{
				    mPlayListener.onPlayInfoData(playID, vinfo.getXml(), null);
				}
                // Passes this request's ID, but stopPlay ignores it. The call cancels the stored
                // callback of any pending startOnlineOrOfflinePlay request and clears mIsVip.
                stopPlay(playID);
			}
			@Override
			public void onFailure(int playID, int errcode, VideoInfo vinfo) {
                if(vinfo != null){
                    mVideoInfoMap.put(playID, vinfo);
                    mErrorCodeMap.put(playID, vinfo.getCgiCode());
                }
				if (mPlayListener != null)
				{
				    // Reports an empty detail string instead of the XML of vinfo.
				    mPlayListener.onPlayInfoError(playID, errcode, "");
				}
                stopPlay(playID);
			}
		};

        VodRequestParas requestPara;
        if(!TextUtils.isEmpty(mAccessToken)) {
            VodRequestParas.OpenApiParam openApiParam = new VodRequestParas.OpenApiParam(mOpenId, mAccessToken, mOauthConsumerKey, mPf);
            requestPara = new VodRequestParas.VodRequestParasBuilder(vid).dlType(dlType).format(format).isCharge(isPay).loginCookie(mCookie)
                    .isDrm(IsDRMOL).openApi(openApiParam).extraParamsMap(mapExtraInfo).requestUrlTargetType(1).build();
        } else {
            requestPara = new VodRequestParas.VodRequestParasBuilder(vid).dlType(dlType).format(format).isCharge(isPay).loginCookie(mCookie)
                    .isDrm(IsDRMOL).extraParamsMap(mapExtraInfo).requestUrlTargetType(1).build();
        }
        VodService. getInstance().getVideoInfo(mCurrentPlayId, requestPara, videoInfoCallBack);
	    return  mCurrentPlayId;
	}
	
	/**
	 * Preloads the next video. On a usable cache hit it returns a new ID without any request and
	 * without notifying the listener.
	 */
	@Override
	public int setNextVid(Context playerContext, String vid, String format, boolean isCharge,
	                      boolean isNewFirst, boolean isHotSpot, long playedDuration, long duration,
            Map<String, String> dataMap, Map<String,String> mapExtraInfo) {
		if ( TencentVideo.getApplicationContext() == null ) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, " TencentVideo getapplication is null return! ");
			return -1;
		}
		mCurrentPlayId = mPlayerIDBase++;
		Context context = playerContext;
		mContext = context;
		mVid = vid;
		mDef = format;
		
		TVK_PlayerVideoInfo tvkPlayerVideoInfo =
		    new TVK_PlayerVideoInfo(2, vid, "");
		// The format and definition sent in the request come from PlayerStrategy, not directly
		// from the format argument. The cache key uses that derived def, while the cache write uses
		// the format argument.
		int dltype = PlayerStrategy.getFirstTryFormatForVOD(playerContext, tvkPlayerVideoInfo, format);
		String def = PlayerStrategy.getPlayerDef(playerContext, tvkPlayerVideoInfo, format);
		// 如果开启了缓存使用，则首先取缓存
		if (MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod)
		{
		 	LocalCache cache = LocalCache .get(mContext);
		 	try {
				VideoInfo cachedVideoInfo=null;
				// These keys are plain strings with no codec and no MD5 of the whole key. They
				// never match keys made by getCacheKey, so this path and startOnlineOrOfflinePlay
				// do not share cache entries.
				if( !TextUtils.isEmpty(mCookie) && mIsVip)
				{

					cachedVideoInfo = (VideoInfo) cache.getAsObject("Vod_" + vid + "_" + def + "_" + Utils.getMd5(mCookie)+"_"+VcSystemInfo.getIP(mContext));

				}
				else
				{
					cachedVideoInfo = (VideoInfo) cache.getAsObject("Vod_" + vid + "_" + def+"_"+VcSystemInfo.getIP(mContext));
				}
								
				if (cachedVideoInfo != null)
				{
				    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setNextVid, have local cache, need not preload");
				    // The same player check as in startOnlineOrOfflinePlay: XML URLs are used only
				    // when the self player is available, and plain URLs only when it is not.
				    // Otherwise the request below is made.
				    if((!(cachedVideoInfo.getPlayUrl().contains("<?xml")) || PlayerStrategy.isSelfPlayerAvailable(mContext)) &&
                            (cachedVideoInfo.getPlayUrl().contains("<?xml") || !PlayerStrategy.isSelfPlayerAvailable(mContext)))
				    {
				        return mCurrentPlayId;
				    }
				}
			} catch(Throwable throwable) {
				QLogUtil.e(TAG, throwable);
			}
		}

		// Kept only in a local, so stopPlay does not cancel it. It does not call stopPlay either,
		// which leaves mIsVip set after a preload.
		VideoInfoCallBack videoInfoCallBack = new VideoInfoCallBack() {                
        	
			@Override
            public void onSuccess(int playID, VideoInfo vinfo) {

				// A null result is only logged: nothing is cached, stored in the map or sent to
				// the listener.
				if (vinfo == null) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "preload onSuccess, videoInfo is null: " + mVid + ",def: " + mDef + ", playID: " + playID);
					return;
				}
				if (MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod)
				{
					try {
						LocalCache cache = LocalCache.get(mContext);
						if (!TextUtils.isEmpty(mCookie) && mIsVip)
						{
							cache.put("Vod_" + vid + "_" + format + "_" + Utils.getMd5(mCookie)+"_"+VcSystemInfo.getIP(mContext), vinfo, MediaPlayerConfig.PlayerConfig.cgi_cache_save_time_for_vod );
						}
						else
						{
							cache.put("Vod_" + vid + "_" + format+"_"+VcSystemInfo.getIP(mContext), vinfo, MediaPlayerConfig.PlayerConfig.cgi_cache_save_time_for_vod );
						}
					}
					catch(Throwable throwable) {
						QLogUtil.e(TAG, throwable);
					}
				}
                // Unlike the other success paths, the result is not put into mVideoInfoMap, so the
                // URL getters find nothing for a preload ID.
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "preload onSuccess, save cache: " + mVid + ",def: " + mDef + ", playID: " + playID);
                if ( (TencentVideo.getNetworkUtilsListener() != null) && MediaPlayerConfig.PlayerConfig.is_use_jce)
                {
					if (mPlayListener != null) {
						mPlayListener.onPlayInfoData(playID, vinfo, null);
					}
                }
                else
                {
					if (mPlayListener != null) {
						mPlayListener.onPlayInfoData(playID, vinfo.getXml(), null);
					}
                }
            }

            @Override
            public void onFailure(int playID, int errcode, VideoInfo vinfo) {
            	QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "preload getUrlCallBack, onFailure: " + playID);
                // When a JCE response is present, the failure is delivered through onPlayInfoData
                // with that response instead of onPlayInfoError.
                if ( (TencentVideo.getNetworkUtilsListener() != null) && MediaPlayerConfig.PlayerConfig.is_use_jce && vinfo != null && (vinfo.getJceresponse() != null))
                {
					if (mPlayListener != null) {
						mPlayListener.onPlayInfoData(playID, vinfo.getJceresponse(), null);
					}
                }
                else
                {
					if (mPlayListener != null) {
						mPlayListener.onPlayInfoError(playID, errcode, "");
					}
                }
            }
		};
		VodRequestParas requestPara;
		if(!TextUtils.isEmpty(mAccessToken))
		{
		    VodRequestParas.OpenApiParam openApiParam = new VodRequestParas.OpenApiParam(mOpenId, mAccessToken, mOauthConsumerKey, mPf);
		    // DRM is always off here, and the extra parameters come from dataMap rather than
		    // mapExtraInfo.
		    requestPara = new VodRequestParas.VodRequestParasBuilder(vid).dlType(dltype).format(def).isCharge(isCharge).loginCookie(mCookie)
                            .isDrm(false).openApi(openApiParam).extraParamsMap(dataMap).requestUrlTargetType(0).build();
		}
		else
		{
		    requestPara = new VodRequestParas.VodRequestParasBuilder(vid).dlType(dltype).format(def).isCharge(isCharge).loginCookie(mCookie)
                            .isDrm(false).extraParamsMap(dataMap).requestUrlTargetType(0).build();
		}
		VodService. getInstance().getVideoInfo(mCurrentPlayId, requestPara, videoInfoCallBack);
	    return  mCurrentPlayId;
	}
	
	/**
	 * Both arguments are ignored. Error codes are recorded only by the request callbacks.
	 */
	@Override
	public int setErrorCode(int playID, int errcode) {
		return 0;
	}

	@Override
	public int startLivePlay(String serverInfo, String cid, String url, int dlType, String userInfos) {
		return 0;
	}

	@Override
	public void stopLivePlay(int playID) {
		
	}

	@Override
	public int setLiveLibraryPath(String nativeLibraryPath) {
		return 0;
	}

	@Override
	public void setMaxUseMemory(int memSize) {
		
	}

	@Override
	public void pauseDownloadOn3G() {
		
	}

	@Override
	public void resumeDownloadOn3G() {
		
	}

	@Override
	public int StartPlayByUrl(int playID, int dlType, int taskType, String vid, String format,
			int duration, boolean ischarge, String guid, int startTime, int endTime, String url) {
		return 0;
	}

	@Override
	public int setNextVidByUrl(int dlType, int taskType, String vid, String format, int duration, boolean isCharge, String guid, String url) {
		return 0;
	}

	/**
	 * Prefers the remembered first-clip URL. Otherwise it takes the first clip of the current ID's
	 * VideoInfo and remembers it, and it falls back to mCurrentUrl. No method here resets
	 * mFirstClipUrl to empty, so once it is set it is returned for later play IDs as well.
	 */
	@Override
	public String getCurrentPlayURL() {
		String url;
		if (!TextUtils.isEmpty(mFirstClipUrl))
		{
		    url = mFirstClipUrl;
		}
		else
		{
	        url = mCurrentUrl;
	        VideoInfo videoInfo = mVideoInfoMap.get(mCurrentPlayId);
	        if( videoInfo != null )
	    	{
	    		try {
    		        if( videoInfo.getClipUrl() != null && videoInfo.getClipUrl().length > 0 )
                    {
	    		        mFirstClipUrl = videoInfo.getClipUrl()[0];
                    }
	    		} catch (Exception e) {
	    			
	    		}
	    		if (!TextUtils.isEmpty(mFirstClipUrl))
	    		{
	    			url = mFirstClipUrl;
	    		}
			}
		}
		return url;
	}

	/**
	 * The playID argument is ignored; the lookup uses mCurrentPlayId, with the same order of
	 * preference as getCurrentPlayURL.
	 */
	@Override
	public String getCurrentPlayCDNURL(int playID) {
		String url = mFirstClipUrl;
		if (!TextUtils.isEmpty(mFirstClipUrl))
		{
		    url = mFirstClipUrl;
		}
		else
		{
	        url = mCurrentUrl;
	        VideoInfo videoInfo = mVideoInfoMap.get(mCurrentPlayId);
	        if( videoInfo != null )
	        {
	            try {
	                if( videoInfo.getClipUrl() != null && videoInfo.getClipUrl().length > 0 )
	                {
	                    mFirstClipUrl = videoInfo.getClipUrl()[0];
	                }
	            } catch (Exception e) {
                    
	            }
                if (!TextUtils.isEmpty(mFirstClipUrl))
                {
                    url = mFirstClipUrl;
                }
	        }
		}
		return url;
	}

	/**
	 * The playID argument is ignored. Only the stored callback is cancelled, and any exception
	 * from cancelling is swallowed. The VIP flag is cleared on every call.
	 */
	@Override
	public void stopPlay(int playID) {
        if(videoInfoCallBack != null)
        {
            try
			{
                videoInfoCallBack.cancell();
                videoInfoCallBack = null;
			}
			catch (Exception e)
			{
			}
        }
        mIsVip = false;
	}

	@Override
	public int GetDownloadSpeed(int dDataID, int type) {
		return 0;
	}

	@Override
	public void stopAllPlay() {
		
	}

	@Override
	public void deinit() {
		
	}

	@Override
	public void setUserData(Map<String, Object> mapParam) {

	}

	/**
	 * Affects the cache key only until the next stopPlay, which clears it.
	 */
	@Override
	public void setIsVip(boolean isVip) {
		mIsVip = isVip;
	}

	@Override
	public void setServerConfig(String url) {

	}

	@Override
	public int getCkeyVer() {
		return 0;
	}

	@Override
	public String getCurrentVersion() {
		return null;
	}

	@Override
	public void pushEvent(int eventID) {
		
	}

	@Override
	public void appToBack() {
		
	}

	@Override
	public void appToFront() {
		
	}

	@Override
	public boolean isOfflineRecord(String vid, String def) {
		return false;
	}

	@Override
	public void setPlayInfo(int playid, String key, String value) {

	}

	@Override
	public String getPlayInfo(int playid, String key) {
		return null;
	}

	@Override
	public boolean isExistP2P() {
		return false;
	}

	@Override
    public void setUpc(String upc) {

    }

	@Override
    public void setModuleUpdateP2PVersion(String version) {

    }

	@Override
	public void setRemainTime(int taskID, int remainTime) {

	}

	@Override
	public void exitSubProcess() {

	}

	@Override
	public void setPlayCapacity(int skey) {

	}

	@Override
    public boolean isCanDonwloadAndPlay(String vid, String definition) {
        return false;
    }

    @Override
    public int getRecordDuration(String vid, String definition) {
        return 0;
    }

    @Override
    public void setConfig(String serverConfig) {

    }

    @Override
    public void setPlayingState(int playId, int state) {

    }

    @Override
    public void setUpdateModleServerConfig(String serverConfig) {

	}

	/**
	 * Checks run in a fixed order: three specific CGI codes first, then module code 30001, then
	 * any positive CGI code. For example, model code 2 and CGI code 5 give "2;1300005". An ID with
	 * no VideoInfo, or a non-positive CGI code that matches none of the checks, gives "".
	 */
	@Override
	public String getPlayErrorCodeStr(int playID) {
		String errString = "";

		VideoInfo videoInfo = mVideoInfoMap.get(playID);
		if (videoInfo != null)
		{
		    int modelCode = videoInfo.getModelCode(); // 错误model
		    int cgic = videoInfo.getCgiCode(); // cgi返回的错误码
		    int modulecode = videoInfo.getModuleCode();
		    if ( cgic == -10007 )
		    {
		        return String.valueOf(modelCode) + ";" + String.valueOf(1401007);
		    }
		    else if ( cgic == -11102 )
		    {
		        return String.valueOf(modelCode) + ";" + String.valueOf(1200009);
		    }
		    else if ( cgic == -11100 )
		    {
		        return String.valueOf(modelCode) + ";" + String.valueOf(1401001);
		    }
		    else if ( modulecode == 30001)
		    {
		        // The model code appears twice: before the semicolon and again after the dot.
		        return String.valueOf(modelCode) + ";" + String.valueOf(1300401) + "." + String.valueOf(videoInfo.getModelCode());
		    }
		    else if (cgic > 0) {
		        return  String.valueOf(modelCode) + ";" + String.valueOf(1300000 + cgic );
		    }
		}
		return errString;
	}

	@Override
	public int getAppCurrentSpeed() {
		return 0;
	}

	@Override
	public int getPlayPropertyInfo(int arg0, int arg1) {
		return 0;
	}

	/**
	 * Does nothing, so VideoInfo entries already written to LocalCache and mVideoInfoMap remain.
	 */
	@Override
	public void clearChargeVideoInfo() {
		
	}	

}
