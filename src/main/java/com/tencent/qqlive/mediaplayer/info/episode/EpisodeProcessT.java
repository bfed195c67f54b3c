/*
 * Fetches episode data for one vid from a fixed CGI and reports it through an InfoCallBack. init
 * must run before execute: it copies VID and DATA_SELECTOR from the map into the request params.
 * execute checks those params, posts the query with HttpUtils and lets the two listeners turn the
 * reply or the error into an EpisodeInfo. Results reach the caller only while the callback exists
 * and is not cancelled. A parsed reply is also stored in FsCache under the vid and dropped again
 * once it has been delivered.
 */
package com.tencent.qqlive.mediaplayer.info.episode;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.info.IProcessInfo;
import com.tencent.qqlive.mediaplayer.info.InfoCallBack;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.Map;

/**
 * <p>Get vid's episode info, such as dataSelector.</p>
 */
public class EpisodeProcessT implements IProcessInfo {

	private static final String FILE_NAME = "EpisodeProcessT.java";
	private static final String TAG = "Episode";
	
	private static final String EPISODE_URL = "http://sdkinfo.video.example/getfullscreen";
	
	private EpisodeRequestParas mEpisodeRequestParas;
	private InfoCallBack<EpisodeInfo> mEpisodeCallBack;
	// request params
	private Map<String, String> mRequestParasMap;
	// http response
	private Response.Listener<String> mHttpResponseHandler = new Response.Listener<String>() {

		@Override
		public void onResponse(String responseBody) {
			// The requested vid is set before parseJson so the parser can find it in the list and
			// fill in the current position.
			EpisodeInfo episodeInfo = new EpisodeInfo();
			episodeInfo.setRequestVid(mEpisodeRequestParas.getVid());
			episodeInfo.parseJson(responseBody);
            // Cached before the callback checks, so if the callback is null or cancelled the entry
            // stays in FsCache; it is removed below only after delivery.
            FsCache.getInstance().put(mEpisodeRequestParas.getVid(), episodeInfo); //存储FullscreenCache
			
			// call method onSuccess
			if (mEpisodeCallBack == null) {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "episode callback is null");
			} else {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "episode callback is canceled: " + mEpisodeCallBack.isCancelled());
				if (!mEpisodeCallBack.isCancelled()) {
					// The parsed CGI code alone decides the outcome: 0 goes to onSuccess, and any
					// other code, including parse errors, goes to onFailure.
					if (episodeInfo.getCgiCode() == 0) {
						mEpisodeCallBack.onSuccess(episodeInfo);
					} else {
						mEpisodeCallBack.onFailure(episodeInfo);
					}
					// remove FullscreenCache info
		            FsCache.getInstance().remove(mEpisodeRequestParas.getVid());
				}
			}
		}
		
	}; 
	
	// http error response
	private Response.ErrorListener mHttpErrorResponseHandler = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mEpisodeCallBack == null) {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "episode callback is null");
			} else {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[episode] callback canceled: " + mEpisodeCallBack.isCancelled());
				if (!mEpisodeCallBack.isCancelled()) {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "[episode] return = " + error.toString());
					// A transport error becomes an EpisodeInfo with a code from ErrorCodeUtil and
					// the error text, and it carries no items.
					int cgiCode = ErrorCodeUtil.getErrCodeByThrowable(error);
					String msg = "";
					if (error != null) {
						msg = error.toString();
					}
					EpisodeInfo episodeInfo = new EpisodeInfo();
					episodeInfo.setCgiCode(cgiCode);
					episodeInfo.setErrMsg(msg);
					mEpisodeCallBack.onFailure(episodeInfo);
				}
			}
		}
	};
	
	public EpisodeProcessT(final InfoCallBack<EpisodeInfo> callBack) {
		mEpisodeCallBack = callBack;
	}
	
	/**
	 * Valid only when the params object exists and its vid is non-empty; a missing DATA_SELECTOR
	 * does not fail the check.
	 */
	private boolean isValidate(final EpisodeRequestParas episodeRequestParas) {
		boolean validate = false;
		
		if (episodeRequestParas == null) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "[episode] EpisodeRequestParas is null");
		} else {
			String vid = episodeRequestParas.getVid();
			if(TextUtils.isEmpty(vid)) {
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "[episode] EpisodeRequestParas's vid is empty");
			} else {
				validate = true;
			}
		}
		
		return validate;
	}

	@Override
	public void init(final Map<String, String> paraMap) {
		// The map must not be null, since get is called on it; when this call comes from
		// InfoFactory, the resulting exception is caught there and only logged.
		mRequestParasMap = paraMap;
		// init episode params
		mEpisodeRequestParas = new EpisodeRequestParas();
		mEpisodeRequestParas.setVid(mRequestParasMap.get("VID"));
		mEpisodeRequestParas.setDataSelectorStr(mRequestParasMap.get("DATA_SELECTOR"));
	}
	
	@Override
	public void execute() {
		// check validate and determine error condition
		if (!isValidate(mEpisodeRequestParas)) {
			if (mEpisodeCallBack != null) {
				EpisodeInfo episodeInfo = new EpisodeInfo();
				episodeInfo.setCgiCode(-10007);
				episodeInfo.setErrMsg("episodeRequestParas is illegal");
				mEpisodeCallBack.onFailure(episodeInfo);
			}
		} else {
			// get episode info by call url
			if (mEpisodeCallBack == null) {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[episode] mEpisodeCallBack is null ");
			} else {
				// The network state is checked first; when it is unavailable the callback gets
				// -10011 and no request is sent.
				if (VcSystemInfo.isNetworkAvailable(TencentVideo.getApplicationContext())) {
					HttpUtils.post(getRequestUrl(), getQueryParams(), mHttpResponseHandler, mHttpErrorResponseHandler);
				} else {
					EpisodeInfo epiInfo = new EpisodeInfo();
					epiInfo.setCgiCode(-10011);
					epiInfo.setErrMsg("network is uncavailable");
					mEpisodeCallBack.onFailure(epiInfo);
				}
			}
		}
	}

	public static String getRequestUrl() {
		return EPISODE_URL;
	}
	
	/**
	 * init here sets only the vid and the data selector; cid, lid and pid are read from the params
	 * object as they stand.
	 */
	private RequestParams getQueryParams() {
		RequestParams urlQuery = new RequestParams();
		
		urlQuery.put("vid", mEpisodeRequestParas.getVid());
		urlQuery.put("dataSelector", mEpisodeRequestParas.getDataSelectorInString());
		urlQuery.put("cid", mEpisodeRequestParas.getCid());
		urlQuery.put("lid", mEpisodeRequestParas.getLid());
		urlQuery.put("pid", mEpisodeRequestParas.getPid());
		
		return urlQuery;
	}
	
}
