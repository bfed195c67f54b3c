/*
 * Builds mid-roll ad requests and wraps one ad SDK view, whose callbacks go to the AdListener
 * given to the constructor rather than to this class. loadAd assembles the request from the video
 * info, the user info and global config, tags it with the given index, sends it, and records its
 * request id. The other methods forward playback events, UI strategy, key events and view
 * attachment directly to that view. release closes and drops the view, so every forwarding method
 * and loadAd must be called before release.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.HashMap;
import java.util.Map;

public class VideoMidAdCgiImpl {

    private static final String FILE_NAME = "VideoMidAdTvNewImpl.java";
    private static final String TAG = "MediaPlayerMgr";
    private Context mCtx;

    private AdView mAdView;
    /**
     * Id of the latest request, read back after loadAd sends it; null before the first load.
     */
    private String mRequestID;

    /**
     * A null context falls back to the global application context; adLis receives every SDK
     * callback for this view.
     */
    public VideoMidAdCgiImpl(Context ctx, AdListener adLis) {
        mCtx = ctx;
        if (mCtx == null) {
            mCtx = TencentVideo.getApplicationContext();
        }
        mAdView = new AdView(mCtx);
        mAdView.setAdListener(adLis);
    }

    /**
     * Sends one mid-roll request for slot index; vinfo and userinfo must not be null.
     */
    public void loadAd(int index, final TVK_PlayerVideoInfo vinfo, final String definition,
            final TVK_UserInfo userinfo) {
        String vid = vinfo.getVid();
        String cid = vinfo.getCid();
        // Same cid rule as elsewhere: when vid equals cid the request gets an empty cid.
        if (null != vid && vid.equals(cid)) {
            cid = "";
        }
        AdRequest request = new AdRequest(vid, cid, 4);
        request.setZCIndex(index);
        request.setUin(userinfo.getUin());
        // With an access token the cookie joins openid, access_token, oauth_consumer_key and pf,
        // plus any login cookie; without one only the login cookie is sent.
        if (!TextUtils.isEmpty(userinfo.getAccessToken())) {
            String cookieString = "openid=" + userinfo.getOpenId() + ";access_token="
                    + userinfo.getAccessToken() + ";oauth_consumer_key="
                    + userinfo.getOauthConsumeKey() + ";pf=" + userinfo.getPf();
            if (!TextUtils.isEmpty(userinfo.getLoginCookie())) {
                cookieString = cookieString + ";" + userinfo.getLoginCookie();
            }
            request.setLoginCookie(cookieString);
        } else {
            request.setLoginCookie(userinfo.getLoginCookie());
        }

        request.setFmt(definition);
        request.setMid(VideoAdUtils.getMid(mCtx));

        request.setSdtfrom(PlayerStrategy.getSdtfrom());
        request.setPlatform(PlayerStrategy.getPlatform());
        request.setGuid(TencentVideo.getStaGuid());

        Map<String, String> requestInfoParamMap = vinfo.getAdRequestParamMap();
        // Free-flow parameters are added only on a mobile network when the original upc and the
        // free-flow map are both set.
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc)
                && null != TencentVideo.mFreeNetFlowRequestMap
                && VcSystemInfo.isNetworkTypeMobile(mCtx)) {
            if (null == requestInfoParamMap) {
                requestInfoParamMap = new HashMap<String, String>();
            }
            requestInfoParamMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }

        request.setRequestInfoMap(requestInfoParamMap);
        request.setAppInfoMap(vinfo.getAdParamsMap());
        request.setReportInfoMap(vinfo.getAdReportInfoMap());

        // Looked up with the cid from vinfo; both use_ad and mid_ad_on must be true for NORMAL
        // mode.
        MediaPlayerConfig.AdConfig adconfig = MediaPlayerConfig.getAdConfig(vinfo.getCid());
        if (adconfig.use_ad && adconfig.mid_ad_on) {
            request.setPlayMode("NORMAL");
            // Type 1 is live; types 3 and 4 are cached and get the recorded duration under the
            // proxy; other types are cached only when the proxy has an offline record for this vid
            // and definition.
            if (1 == vinfo.getPlayType()) {
                request.setLive(1);
            } else if (3 == vinfo.getPlayType()
                    || 4 == vinfo.getPlayType()) { // 本地
                request.setCache(true);
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    request.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid,
                            definition));
                }
            } else {
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null
                        && FactoryManager.getPlayManager().isOfflineRecord(vinfo.getVid(), definition)) {
                    request.setCache(true);
                    request.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid,
                            definition));
                }

            }
        } else {
            request.setPlayMode("CONTROL"); // 关闭广告开关
        }
        // pu: 0 with neither token nor cookie, 2 for a VIP, 1 otherwise.
        if (TextUtils.isEmpty(userinfo.getAccessToken())
                && TextUtils.isEmpty(userinfo.getLoginCookie())) {
            request.setPu(0);
        } else if (userinfo.isVip()) {
            request.setPu(2);
        } else {
            request.setPu(1);
        }
        mAdView.loadAd(request);
        // Read after loadAd, so getRequestId returns the id of the request just sent.
        mRequestID = request.getRequestId();
    };

    public void informAdSkipped(AdView.SkipCause skipCause) {
        mAdView.informAdSkipped(skipCause);
    }

    /**
     * Closes the view before dropping it; any later call on this object throws
     * NullPointerException.
     */
    public void release() {
        mAdView.close();
        mAdView = null;
        mCtx = null;
    };

    /**
     * Played and total durations come straight from the view, in the units it reports.
     */
    public int getAdPlayedDuration() {
        return mAdView.getAdPlayedDuration();
    };

    public void informAdPrepared() {
        mAdView.informAdPrepared();
    };

    public int getVideoDuration() {
        return mAdView.getVideoDuration();
    }

    public boolean isWarnerVideo() {
        return mAdView.isWarnerVideo();
    }

    public void informAdFinished() {
        mAdView.informAdFinished();
    };

    public void setEnableClick(boolean enableClick) {
        mAdView.setEnableClick(enableClick);
    }

    public void triggerInstantUIStrategy(Map<String, Object> instantUIStrategyMap) {
        mAdView.triggerInstantUIStrategy(instantUIStrategyMap);
    }

    public String getRequestId() {
        return mRequestID;
    };

    public void informVideoPlayed() {
        mAdView.informVideoPlayed();
    };

    public void attachTo(ViewGroup viewGroup) {
        mAdView.attachTo(viewGroup);
    };

    public boolean onKeyEvent(KeyEvent event) {
        return mAdView.onKeyEvent(event);
    }
}
