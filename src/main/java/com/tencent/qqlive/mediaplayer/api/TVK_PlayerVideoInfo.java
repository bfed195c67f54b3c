package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host asks to play: the play type (1 live, 2 on-demand online, 3 and 4 offline or local
 * cache), the vid and cid, and the string maps that travel with the request: config ("playmode",
 * "file_dir", "cache_servers_type", "usecacheflag", ...), extra CGI request params, proxy extras,
 * ad params and report info. Every map starts empty, so the host fills them through the getters.
 */
public class TVK_PlayerVideoInfo {
    /**
     * 0 is none of the listed play types, so the no-arg constructor leaves the type unset.
     */
    private int mPlayType = 0;
    private String mVid = "";
    private String mCid = "";
    private boolean mIsDrm = false;
    private boolean mIsNeedCharge = false;
    /**
     * The maps are final and the getters return them live. The host fills them in place, and they
     * are never null.
     */
    private final Map<String, String> mConfigMap = new HashMap<String, String>();
    private final Map<String, String> mExtraRequestParamsMap = new HashMap<String, String>();
    private final Map<String, String> mProxyExtraMap = new HashMap<String, String>();
    private final Map<String, String> mAdParamsMap = new HashMap<String, String>();
    private final Map<String, String> mAdReportInfoMap = new HashMap<String, String>();
    private final Map<String, String> mAdRequestParamMap = new HashMap<String, String>();
    private final Map<String, String> mReportInfoMap = new HashMap<String, String>();

    public TVK_PlayerVideoInfo() {
    }

    /**
     * Only the play type, vid and cid are set here. The DRM flag stays false and every map stays
     * empty.
     */
    public TVK_PlayerVideoInfo(int playType, String vid, String cid) {
        mPlayType = playType;
        mVid = vid;
        mCid = cid;
    }

    public int getPlayType() {
        return mPlayType;
    }

    public String getVid() {
        return mVid;
    }

    public String getCid() {
        return mCid;
    }

    public boolean isDrm() {
        return mIsDrm;
    }

    public void setDrm(boolean isDrm) {
        mIsDrm = isDrm;
    }

    public boolean isNeedCharge() {
        return mIsNeedCharge;
    }

    public Map<String, String> getConfigMap() {
        return mConfigMap;
    }

    /**
     * The config value of key, or defValue when the key is not set.
     */
    public String getConfigMapValue(String key, String defValue) {
        // A key mapped to a null value also gives defValue, because get can't tell that apart from
        // a missing key.
        String value = mConfigMap.get(key);
        return value == null ? defValue : value;
    }

    public Map<String, String> getExtraRequestParamsMap() {
        return mExtraRequestParamsMap;
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    public void addProxyExtraMap(String key, String value) {
        mProxyExtraMap.put(key, value);
    }

    public Map<String, String> getProxyExtraMap() {
        return mProxyExtraMap;
    }

    public Map<String, String> getAdParamsMap() {
        return mAdParamsMap;
    }

    public Map<String, String> getAdReportInfoMap() {
        return mAdReportInfoMap;
    }

    public Map<String, String> getAdRequestParamMap() {
        return mAdRequestParamMap;
    }

    public Map<String, String> getReportInfoMap() {
        return mReportInfoMap;
    }
}
