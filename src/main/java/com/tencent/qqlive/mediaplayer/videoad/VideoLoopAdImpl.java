/*
 * Requests a loop ad for a video through an ad SDK view and hands the resulting play URLs and
 * total ad duration to a VideoLoopAdListener. loadAd builds an AdRequest from the video info, the
 * user info and global player config, sets the state to CGIING and starts the load. The SDK then
 * calls back onReceiveAd or onFailed, because this object registers itself as the view's listener.
 * A received batch is packed into play URLs, reported to the listener and confirmed to the view.
 * Reset then marks the state DONE, so later callbacks are dropped. release detaches the listener
 * and drops the view, and a later loadAd builds a new one.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loop 广告实现类 */
public class VideoLoopAdImpl implements IVideoLoopAdBase, AdListener {

    /**
     * Source name passed to every QLogUtil.printTag call in this class.
     */
    private static final String FILE_NAME = "VideoPreAdImpl.java";
    private static final String TAG = "MediaPlayerMgr";
    /** 广告请求的状态 */
    public enum AdState {
        /** 广告请求初始状态 */
        AD_STATE_NONE,
        /** 已请求广告中 */
        AD_STATE_CGIING,
        /** 选单已接收 */
        AD_STATE_ADSELECT_RECEIVED,
        /** 选单计算中 */
        AD_STATE_ADSELECTING,
        /** 广告地址已接收 */
        AD_STATE_RECEIVED_ADURL,
        /** 准备中 */
        AD_STATE_PREPARING,
        /** 准备完成 */
        AD_STATE_PREPARED,
        /** 播放中 */
        AD_STATE_PLAYING,
        /** 播放完成 */
        AD_STATE_DONE,
    };

    /**
     * Created in the constructor and rebuilt by loadAd if release has cleared it.
     */
    private AdView mAdView;
    private Context mContext;
    private IVideoLoopAdBase.VideoLoopAdListener mVideoAdListener;
    /**
     * URLs packed from the most recent received batch; Reset does not clear them.
     */
    private List<AdPlayUrlInfo> mPlayUrlList;

    /**
     * Set false by loadAd and read only by reportPlayPosition.
     */
    private boolean mIsNeedContinuePlay = false;

    /**
     * Sum of getDuration over the last received items, returned by getAdDuration and zeroed by
     * release.
     */
    private long mAllDuration = 0; // 广告总时长
    private AdState mAdState = AdState.AD_STATE_NONE;
    /**
     * Used to find the host Activity for the AdView; Reset clears it, so an AdView rebuilt after
     * that uses the application context.
     */
    private IVideoViewBase mDispView;
    private TVK_UserInfo mUserInfo;

    /**
     * Keeps only the application context, but builds the AdView on the Activity that holds the
     * display view, or on the global application context when there is none.
     */
    public VideoLoopAdImpl(Context ctx, IVideoViewBase view) {
        mContext = ctx.getApplicationContext();
        mDispView = view;
        Context activity = null;
        if (mDispView != null) {
            activity = Utils.getActivity((View) mDispView);
        }
        if (activity == null) {
            activity = TencentVideo.getApplicationContext();
        }
        mAdView = new AdView(activity);
        // Registering this object routes onReceiveAd, onFailed and the other SDK callbacks here.
        mAdView.setAdListener(this);
    }

    /**
     * Builds and sends one loop-ad request; userinfo must not be null because it is dereferenced
     * while logging and building the request.
     */
    public void loadAd(final TVK_PlayerVideoInfo vinfo, final String definition,
            final TVK_UserInfo userinfo) {
        mUserInfo = userinfo;
        mIsNeedContinuePlay = false;
        String vid = vinfo.getVid();
        String cid = vinfo.getCid();
        // When vid equals cid the request gets an empty cid, e.g. vid "a1" and cid "a1" send cid
        // "".
        if (null != vid && vid.equals(cid)) {
            cid = "";
        }
        // Config is looked up with the cid from vinfo, not the blanked one.
        MediaPlayerConfig.AdConfig adconfig = MediaPlayerConfig.getAdConfig(vinfo.getCid());
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
        		"loadLoopeAd, vid: " + vid + " cid: " + cid
        		+ ", uin: " + mUserInfo.getUin()
        		+ ", isVip: " + mUserInfo.isVip()
                + ", def: " + definition);
        // Set before the request so that onReceiveAd accepts the answer.
        mAdState = AdState.AD_STATE_CGIING;

        VideoAdUtils.setAdConfig(vinfo);

        AdRequest request = new AdRequest(vid, cid, 1);
        request.setUin(mUserInfo.getUin());
        // With an access token the cookie is openid, access_token, oauth_consumer_key and pf
        // joined by ";", plus the login cookie appended after ";" if one exists; without a token
        // only the login cookie is sent.
        if (!TextUtils.isEmpty(mUserInfo.getAccessToken())) {
            String cookieString = "openid=" + mUserInfo.getOpenId() + ";access_token="
                    + mUserInfo.getAccessToken() + ";oauth_consumer_key="
                    + mUserInfo.getOauthConsumeKey() + ";pf=" + mUserInfo.getPf();
            if (!TextUtils.isEmpty(mUserInfo.getLoginCookie())) {
                cookieString = cookieString + ";" + mUserInfo.getLoginCookie();
            }
            request.setLoginCookie(cookieString);
        } else {
            request.setLoginCookie(mUserInfo.getLoginCookie());
        }
        request.setFmt(definition);
        request.setMid(VideoAdUtils.getMid(mContext));
        request.setSdtfrom(PlayerStrategy.getSdtfrom());
        request.setPlatform(PlayerStrategy.getPlatform());
        request.setGuid(TencentVideo.getStaGuid());
        Map<String, String> requestInfoParamMap = vinfo.getAdRequestParamMap();
        // Free-flow parameters are merged only on a mobile network and only when the original upc
        // and the free-flow map are both set; if vinfo gave no map, a new one holds them.
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc)
                && null != TencentVideo.mFreeNetFlowRequestMap
                && VcSystemInfo.isNetworkTypeMobile(mContext)) {
            if (null == requestInfoParamMap) {
                requestInfoParamMap = new HashMap<String, String>();
            }
            requestInfoParamMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }

        request.setRequestInfoMap(requestInfoParamMap);
        request.setAppInfoMap(vinfo.getAdParamsMap());
        request.setReportInfoMap(vinfo.getAdReportInfoMap());
        // Both loop_ad_on and use_ad must be true for NORMAL mode; otherwise the request goes out
        // in CONTROL mode.
        if (adconfig.loop_ad_on && adconfig.use_ad) {
            request.setPlayMode("NORMAL");
            // Play type 1 marks a live request; types 3 and 4 always mark cache and add the
            // recorded duration when the proxy is in use; any other type is marked cache only if
            // the proxy reports an offline record for this vid and definition.
            if (1 == vinfo.getPlayType()) {         //直播
                request.setLive(1);
            } else if (3 == vinfo.getPlayType()
                    || 4 == vinfo.getPlayType()) { //本地，拖拽
                request.setCache(true);
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    request.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid,
                            definition));
                }
            } else {
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null
                        &&FactoryManager.getPlayManager().isOfflineRecord(vinfo.getVid(), definition)) {
                    request.setCache(true);
                    request.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
                }
            }
        } else {
            request.setPlayMode("CONTROL");
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "loadpreAd, config closed");
        }

        // pu is 0 with neither token nor login cookie, 2 for a logged-in VIP, and 1 for any other
        // logged-in user.
        if (TextUtils.isEmpty(mUserInfo.getAccessToken()) && TextUtils.isEmpty(mUserInfo.getLoginCookie())) {
            request.setPu(0);
        } else if (mUserInfo.isVip()) {
            request.setPu(2);
        } else {
            request.setPu(1);
        }
        // Rebuilds the view after release, with the same Activity lookup as the constructor.
        if (mAdView == null) {
            Context activity = null;
            if (mDispView != null) {
                activity = Utils.getActivity((View) mDispView);
            }
            if (activity == null) {
                activity = TencentVideo.getApplicationContext();
            }
            mAdView = new AdView(activity);
            mAdView.setAdListener(this);
        }
        // Set again on every load so that callbacks for this request reach this instance.
        mAdView.setAdListener(this);
        mAdView.loadAd(request);
    }

    public void setVideoAdListener(IVideoLoopAdBase.VideoLoopAdListener lis) {
        mVideoAdListener = lis;
    }

    /**
     * Synchronized on this object so that a result is handled at most once before Reset moves the
     * state to DONE; callbacks that arrive before loadAd, after a result was handled, or after
     * release are logged and dropped.
     */
    public void onReceiveAd(AdVideoItem[] arrayVideoItem, int type) {
        synchronized (this) {
            try {
                if (mAdView == null || mAdState == AdState.AD_STATE_DONE
                        || mAdState == AdState.AD_STATE_NONE) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                            "onReceiveAd state error, state: " + mAdState);
                    return;
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
						  "onReceiveAd, type: " + type
						  + ", itmes: " + (null == arrayVideoItem ? 0 : arrayVideoItem.length)
						  + ", isWarner: " + mAdView.isWarnerVideo());

                mAdState = AdState.AD_STATE_RECEIVED_ADURL;
                dealReceivedAdItem(arrayVideoItem);
            } catch (Exception e) {
                // Any exception thrown while handling the result is only logged, and the listener
                // is not notified.
                QLogUtil.e(TAG, e);
            }
        }
    }

    public void onSeekAd(int time) {
    }

    public long getAdDuration() {
        return mAllDuration;
    }

    /**
     * A null array closes the view, reports the ad as skipped, resets and sends error 999 to the
     * listener. Otherwise it sums the durations, packs the URLs and delivers them. If packing
     * throws, the ad is reported as skipped with PLAY_FAILED and error 999 is sent instead. An
     * empty array is delivered as an empty batch with duration 0.
     */
    private void dealReceivedAdItem(AdVideoItem[] arrayVideoItem) throws Exception {
        if (null == arrayVideoItem) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                    "dealReceivedAdItem, array is null");
            if (mAdView != null) {
                mAdView.close();
                mAdView.informAdSkipped(AdView.SkipCause.OTHER_REASON);
            }
            Reset();
            if (null != mVideoAdListener) {
                mVideoAdListener.onGetAdError(999, false);
            }
        } else {
            boolean isWarnerVideo = false;
            if (null != mAdView) {
                isWarnerVideo = mAdView.isWarnerVideo();
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
            		"dealReceivedAdItem, itmes: " + arrayVideoItem.length + ", isWarner: " + isWarnerVideo);
            // Zeroed first so a previous batch does not add to the total; items of 15 and 30 give
            // 45.
            mAllDuration = 0;
            for (int i = 0; i < arrayVideoItem.length; i++) {
                mAllDuration += arrayVideoItem[i].getDuration();
            }
            try {
                mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(arrayVideoItem);
                if (null != mVideoAdListener) {
                    mVideoAdListener.onReceivedAd(mPlayUrlList, mAllDuration);
                }
                if (null != mAdView) {
                    mAdView.informAdFinished();
                }
                // Marks the request finished once the listener has the URLs, so later onReceiveAd
                // calls are dropped.
                Reset();
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
						  "dealReceivedAdItem, pack Exception");
                if (null != mAdView) {
                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }
                if (null != mVideoAdListener) {
                    mVideoAdListener.onGetAdError(999, false);
                }
                Reset();
            }
        }
    }

    /**
     * Resets first, then forwards the SDK error code; the second argument is true only for code
     * 200.
     */
    public void onFailed(ErrorCode errorCode) {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
				  "onFailed, errcode: " + errorCode.getCode()
				  + " msg: " + errorCode.getMsg());
        Reset();
        int errcode = errorCode.getCode();
        if (null != mVideoAdListener) {
            mVideoAdListener.onGetAdError(errcode, errcode == 200 ? true : false);
        }
    }

    public void onLandingViewClosed() {
    }

    public void onLandingViewPresented() {
    }

    public void onLandingViewWillPresent() {
    }

    public void onReceiveAdSelector(int adSelector) {
    }

    public void onResumeApplied() {
    }

    public void onReturnClicked() {
    }

    public void onFullScreenClicked() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onFullScreenClicked");
    }

    public void onWarnerTipClick() {
    }

    public void onPauseApplied() {
    }

    public void onGetTickerInfoList(List<AdTickerInfo> tickerList) {
    }

    public void onSkipAdClicked() {
    }

    public void onIvbDestoryed() {
    }

    /**
     * Custom commands from the SDK are answered by the listener, or with null when none is set.
     */
    public Object onCustomCommand(String command, Object param) {

        if (mVideoAdListener != null) {
            return mVideoAdListener.onCustomCommand(command, param);
        }
        return null;
    }

    /**
     * Returns 0 in every state.
     */
    public int reportPlayPosition() {
        if (mAdState != AdState.AD_STATE_DONE) {
            if (mIsNeedContinuePlay) {
            }
        }
        return 0;
    }

    /**
     * Clears the proxy's ad download listener, sets DONE so late SDK callbacks are ignored, and
     * drops the display view; the URL list and duration stay.
     */
    private void Reset() {
        if (FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setAdvDownloadListener(null);
        }
        mAdState = AdState.AD_STATE_DONE;
        mDispView = null;
    }

    public void onVolumnChange(float f) {

    }

    public void onForceSkipAd(boolean skipped) {
    }

    public int getDevice() {
        // Device level is the player level from VcSystemInfo.
        return VcSystemInfo.getPlayerLevel();
    }

    /**
     * The listener is detached before the view is dropped so that the SDK stops calling this
     * object; mUserInfo and mPlayUrlList are kept.
     */
    public void release() {
        if (mAdView != null) {
            mAdView.setAdListener(null);
            mAdView = null;
        }
        mAllDuration = 0;
        mVideoAdListener = null;
        mContext = null;
    }

    public void setRealTimeStrategy(Map<String, Object> strategy) {
        // Ignored after release, since there is no view to apply the strategy to.
        if (mAdView != null)
            mAdView.triggerInstantUIStrategy(strategy);
    }

    /**
     * Takes effect on the next loadAd; a request already sent is unchanged. userInfo must not be
     * null.
     */
    public void updateUserInfo(TVK_UserInfo userInfo) {
        mUserInfo = userInfo;
    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
				  "updateUserInfo, uin: " + userInfo.getUin()
				  + ", vip: " + userInfo.isVip());
    }
}
