/*
 * Fetches recommendations for one video id by HTTP POST and delivers a RecommendInfo to an
 * InfoCallBack. init builds the request parameters from the map's "VID" entry, and it must run
 * before execute; otherwise the parameters are null and validation fails. execute either posts
 * straight away when there is no callback, or first checks FsCache for a result stored under the
 * id. If nothing is stored it goes to the network, or when offline to the last successful result.
 * Both HTTP listeners write to the same callback, and the success listener also writes to FsCache,
 * which links separate execute calls.
 */
package com.tencent.qqlive.mediaplayer.info.recommend;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.info.IProcessInfo;
import com.tencent.qqlive.mediaplayer.info.InfoCallBack;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.Map;

public class RecommendProcessT implements IProcessInfo {
    private static final String FILE_NAME = RecommendProcessT.class.getSimpleName() + ".java";
    private static final String TAG = "tvk_recommend";
    private static final String RECOMMEND_URL = "http://like.video.qq.com/fcgi-bin/like";
    private static final String DEFAULT_RECOMMEND_CACHE = "default_recommend_cache";

    /**
     * Sent as "msgtype": 171 when UIconfig.mUseNewsRecommand is true, otherwise 355.
     */
    private static final int DEFAULT_MSGTYPE = 171;
    private static final int DEFAULT_MSGTYPE_cid = 355;
    /**
     * Sent as fixed "tablist" and "playright" values in every query.
     */
    private static final int DEFAULT_TABLIST = 9;
    private static final int DEFAULT_PLAYRIGHT = 8;
    /**
     * Null when built with the no-argument constructor; both listeners then only log.
     */
    private InfoCallBack<RecommendInfo> mRecommendCallBack;
    private Map<String, String> mRequestParasMap;
    private RecommendRequestParas mRecommendRequestParas;

    /**
     * Every parsed response, success or failure, is stored under the request id. Only results with
     * code 0 overwrite the default entry, so the offline fallback always holds the last success.
     * Without a callback the id entry stays in place, so a later execute with a callback for the
     * same id finds it at the cache lookup and delivers it without a network call.
     */
    private Response.Listener<String> mHttpResponseHandler = new Response.Listener<String>() {
        @Override
        public void onResponse(String stringReturn) {
            QLogUtil.printTag(FILE_NAME, 679, 40, TAG, "[recommend]return = " + stringReturn);
            RecommendInfo recommendInfo = new RecommendInfo(stringReturn);
            recommendInfo.setRequestVid(mRecommendRequestParas.getId());
            FsCache.getInstance().put(mRecommendRequestParas.getId(), recommendInfo);

            if(recommendInfo.getCgiCode()==0){
            	FsCache.getInstance().put(DEFAULT_RECOMMEND_CACHE, recommendInfo);
            }
            if (mRecommendCallBack == null){
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "recommend callback is null");
            }else{
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "recommend callback canceled: " + mRecommendCallBack.isCancelled());
                if (!mRecommendCallBack.isCancelled()){
                    if(recommendInfo.getCgiCode() == 0)
                        mRecommendCallBack.onSuccess(recommendInfo);
                    else
                        mRecommendCallBack.onFailure(recommendInfo);
                }
                // The id entry is removed once a callback exists, even if it was cancelled, so the
                // next execute for this id goes to the network again.
                FsCache.getInstance().remove(mRecommendRequestParas.getId());
            }
        }
    };
    
    /**
     * Network errors are not cached. A failure RecommendInfo is built from ErrorCodeUtil's code
     * and the error text, and a null error gives an empty message.
     */
    private Response.ErrorListener mHttpErrorResponseHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mRecommendCallBack == null){
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "recommend callback is null");
            }else{
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] callback canceled: " + mRecommendCallBack.isCancelled());
                if (!mRecommendCallBack.isCancelled()){
                    String strThr = "";
                    if (null != error){
                        strThr = error.toString();
                    }
                    QLogUtil.printTag(FILE_NAME, 679, 20, TAG, "[recommend] return = throwable: " + strThr);
                    int nErrCode = ErrorCodeUtil.getErrCodeByThrowable(error);
                    RecommendInfo info = new RecommendInfo();
                    info.setCgiCode(nErrCode);
                    info.setErrMsg(strThr);
                    mRecommendCallBack.onFailure(info);
                }
            }
        }
    };

    public RecommendProcessT() {
    }

    public RecommendProcessT(InfoCallBack<RecommendInfo> cb) {
        mRecommendCallBack = cb;
    }

    /**
     * Only the id (from "VID") and a size of 25 are set. uin, defn and the extra parameter map
     * stay null, and a missing "VID" gives a null id that execute then rejects.
     */
    @Override
    public void init(Map<String, String> requestParasMap){
        mRequestParasMap = requestParasMap;
        // 获取RecommendRequestParas
        mRecommendRequestParas = new RecommendRequestParas.RecommendRequestParasBuilder(requestParasMap.get("VID")).size(25).build();
    }

    @Override
    public void execute() {
        // 校验RecommendRequestParas
        if (!isValidate(mRecommendRequestParas)) {
            // Without a callback an invalid request is dropped silently.
            if (mRecommendCallBack != null) {
                RecommendInfo recommendInfo = new RecommendInfo();
                recommendInfo.setCgiCode(-10007);
                recommendInfo.setErrMsg("recommendRequestParas is illegal");
                mRecommendCallBack.onFailure(recommendInfo);
            }
            return;
        }

        // With no callback the cache and the network state are both skipped; the result reaches
        // only FsCache through the response listener.
        if (mRecommendCallBack == null) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getRequestUrl = " + getRequestUrl());
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getQueryParams = " + getQueryParams());
            HttpUtils.post(getRequestUrl(), getQueryParams(), mHttpResponseHandler, mHttpErrorResponseHandler);
        } else {
            RecommendInfo cachedRecommendInfo = null;
            try {
                // Any cache error, including a cast failure, is swallowed and handled like a cache
                // miss.
                cachedRecommendInfo = (RecommendInfo) FsCache.getInstance().getDataObj(mRecommendRequestParas.getId());
            } catch (Exception e) {
                // do nothing
            }

            if (null == cachedRecommendInfo) {
                // The network state is checked only on a cache miss.
                if (VcSystemInfo.isNetworkAvailable(TencentVideo.getApplicationContext())) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getRequestUrl = " + getRequestUrl());
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[recommend] getQueryParams = " + getQueryParams());
                    HttpUtils.post(getRequestUrl(), getQueryParams(), mHttpResponseHandler, mHttpErrorResponseHandler);
                } else {
                	// Offline, the last successful result is delivered as success even if it was
                	// fetched for a different video id.
                	RecommendInfo cacheInfo = (RecommendInfo) FsCache.getInstance().getDataObj(DEFAULT_RECOMMEND_CACHE);
                	if(cacheInfo != null){
                		mRecommendCallBack.onSuccess(cacheInfo);
                	} else{
                		RecommendInfo recommendInfo = new RecommendInfo();
                		recommendInfo.setCgiCode(-10011);
                		recommendInfo.setErrMsg("network is uncavailable");
                		mRecommendCallBack.onFailure(recommendInfo);
                	}
                }
            } else {
                // Entries stored under the id can be failures, so the code chooses between
                // onSuccess and onFailure.
                if (cachedRecommendInfo.getCgiCode() == 0)
                    mRecommendCallBack.onSuccess(cachedRecommendInfo);
                else
                    mRecommendCallBack.onFailure(cachedRecommendInfo);

                FsCache.getInstance().remove(mRecommendRequestParas.getId());
            }

        }
    }

    /**
     * Rejects null parameters or an empty or null id; each case logs its own message.
     */
    private boolean isValidate(final RecommendRequestParas recommendRequestParas) {
        boolean valid = true;

        if (null == recommendRequestParas) { // 第一层校验
            valid = false;
            QLogUtil.printTag(FILE_NAME, 522, 10, TAG, "[recommend] RecommendRequestParas is null");
        } else if (TextUtils.isEmpty(recommendRequestParas.getId())) { // 第二层校验
            valid = false;
            QLogUtil.printTag(FILE_NAME, 522, 10, TAG, "[recommend] RecommendRequestParas's id is empty");
        }
        return valid;

    }


    private String getRequestUrl() {
        return RECOMMEND_URL;
    }


    
    /**
     * Begins from the builder's extra parameter map and then adds the fixed and device keys. The
     * player channel id is sent twice, as "srcid" and as "playerchannelid".
     */
    private RequestParams getQueryParams() {
        RequestParams params = new RequestParams(mRecommendRequestParas.getExtraParamsMap());
        params.put("id", mRecommendRequestParas.getId());
        if (UIconfig.mUseNewsRecommand) {
        	params.put("msgtype", DEFAULT_MSGTYPE);
        } else {
        	params.put("msgtype", DEFAULT_MSGTYPE_cid);
        }
        params.put("tablist", DEFAULT_TABLIST);
        params.put("playright", DEFAULT_PLAYRIGHT);
        params.put("uin", mRecommendRequestParas.getUin());
        params.put("size", mRecommendRequestParas.getSize());
        params.put("otype", "json");
        params.put("mta", VcSystemInfo.getDeviceID(TencentVideo.getApplicationContext()));
        params.put("defn", mRecommendRequestParas.getDefn());
        params.put("srcid", PlayerStrategy.getPlayerChannelId());
        params.put("guid", TencentVideo.getStaGuid());
        params.put("playerver", PlayerStrategy.getPlayerVersion());
        params.put("playerchannelid", PlayerStrategy.getPlayerChannelId());
        params.put("thirdappver", VcSystemInfo.getAppVersionCode(TencentVideo.getApplicationContext(), TencentVideo.getApplicationContext().getPackageName()));
        // A new random value is drawn on each call. Because execute calls this method once for
        // logging and again for the post, the logged query differs from the sent one in this
        // field.
        params.put("random", Math.random());

        params.put("configid", PlayerStrategy.getAdChId());

        return params;
    }
}
