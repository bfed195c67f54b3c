/*
 * Stand-in for the ad SDK's ad request (an outside SDK, not part of this project): what the player
 * asks for, by vid, cid and ad type. The AdView that loads it gives it its request id.
 */
package com.tencent.ads.view;

import java.util.Map;

public class AdRequest {

    private final String mVid;
    private final String mCid;
    private final int mAdType;
    private String mRequestId;
    private String mUin;
    private String mLoginCookie;
    private String mFmt;
    private String mMid;
    private String mSdtfrom;
    private String mPlatform;
    private String mGuid;
    private String mPlayMode;
    private String mKey;
    private int mLive;
    private boolean mIsCache;
    private int mVideoDura;
    private int mPu;
    private int mZCIndex;
    private Map<String, String> mRequestInfoMap;
    private Map<String, String> mAppInfoMap;
    private Map<String, String> mReportInfoMap;

    public AdRequest(String vid, String cid, int adType) {
        mVid = vid;
        mCid = cid;
        mAdType = adType;
    }

    int getAdType() {
        return mAdType;
    }

    String getPlayMode() {
        return mPlayMode;
    }

    boolean isCache() {
        return mIsCache;
    }

    int getVideoDura() {
        return mVideoDura;
    }

    void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setUin(String uin) {
        mUin = uin;
    }

    public void setLoginCookie(String loginCookie) {
        mLoginCookie = loginCookie;
    }

    public void setFmt(String fmt) {
        mFmt = fmt;
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public void setSdtfrom(String sdtfrom) {
        mSdtfrom = sdtfrom;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public void setPlayMode(String playMode) {
        mPlayMode = playMode;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setLive(int live) {
        mLive = live;
    }

    public void setCache(boolean isCache) {
        mIsCache = isCache;
    }

    /** The duration of the video played after the ad, in seconds. */
    public void setVideoDura(int videoDura) {
        mVideoDura = videoDura;
    }

    public void setPu(int pu) {
        mPu = pu;
    }

    public void setZCIndex(int index) {
        mZCIndex = index;
    }

    public void setRequestInfoMap(Map<String, String> map) {
        mRequestInfoMap = map;
    }

    public void setAppInfoMap(Map<String, String> map) {
        mAppInfoMap = map;
    }

    public void setReportInfoMap(Map<String, String> map) {
        mReportInfoMap = map;
    }

    @Override
    public String toString() {
        return "type " + mAdType + ", vid " + mVid + ", cid " + mCid + ", mode " + mPlayMode + ", fmt " + mFmt
                + ", live " + mLive + ", cache " + mIsCache + ", dura " + mVideoDura + ", pu " + mPu
                + ", zc " + mZCIndex + ", key " + mKey + ", uin " + mUin + ", guid " + mGuid
                + ", platform " + mPlatform + ", sdtfrom " + mSdtfrom;
    }
}
