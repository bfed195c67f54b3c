/*
 * A read-only bundle of one request's inputs, built only through VodRequestParasBuilder. The
 * builder's constructor takes the vid, and each chained call sets one more field; any field left
 * unset stays 0, false or null. build() copies the builder's fields into a new object, and
 * VodService.getQueryParams then turns each getter into a request parameter.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import java.util.Map;

/**
 * What one video-info request asks for: the vid, the stream format (dlType), the definition, pay
 * and DRM flags, the login cookie, the open API identity, extra request parameters, and the target
 * of the URL (0: this player, 1: another device through DLNA).
 */
public class VodRequestParas {

    private String mVid;
    private int mDlType;
    private String mFormat;
    private boolean mIsCharge;
    private boolean mIsDrm;
    private String mLoginCookie;
    private OpenApiParam mOpenApi;
    private Map<String, String> mExtraParamsMap;
    private int mRequestUrlTargetType;

    /**
     * Private, so build() is the only way to make one. Later builder calls don't change an object
     * already built, but the extra map and OpenApiParam are the same objects, not copies.
     */
    private VodRequestParas(VodRequestParasBuilder builder) {
        mVid = builder.mVid;
        mDlType = builder.mDlType;
        mFormat = builder.mFormat;
        mIsCharge = builder.mIsCharge;
        mIsDrm = builder.mIsDrm;
        mLoginCookie = builder.mLoginCookie;
        mOpenApi = builder.mOpenApi;
        mExtraParamsMap = builder.mExtraParamsMap;
        mRequestUrlTargetType = builder.mRequestUrlTargetType;
    }

    public String getVid() {
        return mVid;
    }

    /**
     * Sent as "dltype"; 0 unless the builder set it.
     */
    public int getDlType() {
        return mDlType;
    }

    /**
     * Sent as the "defn" parameter.
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * Sent as charge=1 or 0; isDrm below goes out the same way as drm.
     */
    public boolean isCharge() {
        return mIsCharge;
    }

    public boolean isDrm() {
        return mIsDrm;
    }

    /**
     * Goes in the Cookie header, and only when it is not empty.
     */
    public String getLoginCookie() {
        return mLoginCookie;
    }

    /**
     * When null, none of the openid, access_token, oauth_consumer_key or pf parameters are sent.
     */
    public OpenApiParam getOpenApi() {
        return mOpenApi;
    }

    /**
     * Seeds the request's parameters before the fixed keys are put in.
     */
    public Map<String, String> getExtraParamsMap() {
        return mExtraParamsMap;
    }

    /**
     * Sent as "urltype"; 0 unless set.
     */
    public int getRequestUrlTargetType() {
        return mRequestUrlTargetType;
    }

    /** The identity of a user who logged in through an open API. */
    public static class OpenApiParam {

        private String mOpenId;
        private String mAccessToken;
        private String mOauthConsumerKey;
        private String mPf;

        public OpenApiParam(String openId, String accessToken, String oauthConsumerKey, String pf) {
            mOpenId = openId;
            mAccessToken = accessToken;
            mOauthConsumerKey = oauthConsumerKey;
            mPf = pf;
        }

        public String getOpenId() {
            return mOpenId;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public String getOauthConsumerKey() {
            return mOauthConsumerKey;
        }

        public String getPf() {
            return mPf;
        }
    }

    public static class VodRequestParasBuilder {

        private String mVid;
        private int mDlType;
        private String mFormat;
        private boolean mIsCharge;
        private boolean mIsDrm;
        private String mLoginCookie;
        private OpenApiParam mOpenApi;
        private Map<String, String> mExtraParamsMap;
        private int mRequestUrlTargetType;

        /**
         * The vid is not checked here; VodService rejects a null or empty vid with -10007 without
         * sending anything.
         */
        public VodRequestParasBuilder(String vid) {
            mVid = vid;
        }

        /**
         * Each setter returns the builder for chaining; calling one again keeps the last value.
         */
        public VodRequestParasBuilder dlType(int dlType) {
            mDlType = dlType;
            return this;
        }

        public VodRequestParasBuilder format(String format) {
            mFormat = format;
            return this;
        }

        public VodRequestParasBuilder isCharge(boolean isCharge) {
            mIsCharge = isCharge;
            return this;
        }

        public VodRequestParasBuilder isDrm(boolean isDrm) {
            mIsDrm = isDrm;
            return this;
        }

        public VodRequestParasBuilder loginCookie(String loginCookie) {
            mLoginCookie = loginCookie;
            return this;
        }

        public VodRequestParasBuilder openApi(OpenApiParam openApi) {
            mOpenApi = openApi;
            return this;
        }

        public VodRequestParasBuilder extraParamsMap(Map<String, String> extraParamsMap) {
            mExtraParamsMap = extraParamsMap;
            return this;
        }

        public VodRequestParasBuilder requestUrlTargetType(int requestUrlTargetType) {
            mRequestUrlTargetType = requestUrlTargetType;
            return this;
        }

        /**
         * May be called more than once; every result shares the builder's map and OpenApiParam.
         */
        public VodRequestParas build() {
            return new VodRequestParas(this);
        }
    }
}
