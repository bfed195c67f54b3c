package com.tencent.qqlive.mediaplayer.api;

/**
 * The host's logged-in user: login cookie, QQ uin, WeChat open id, the open-API credentials
 * (openid, access token, oauth consumer key, pf), the login type and the VIP flag. Strings are ""
 * until known, and the login type is OTHERS, so a fresh object stands for no login.
 */
public class TVK_UserInfo {

    /**
     * How the user logged in: by QQ, by WeChat, or some other account.
     */
    public enum LOGINTYPE {
        LOGIN_QQ,
        LOGIN_WX,
        OTHERS
    }

    /**
     * The setters store whatever they are given. Passing null replaces the "" default, and the
     * getter then returns null.
     */
    private String mLoginCookie = "";
    private String mUin = "";
    private String mWx_openID = "";
    private String mOpenId = "";
    private String mAccessToken = "";
    private String mOauthConsumeKey = "";
    private String mPf = "";
    /**
     * A host that sets only the uin or cookie still reports OTHERS until setLogintype is called.
     */
    private LOGINTYPE mLogintype = LOGINTYPE.OTHERS;
    private boolean mIsVip = false;

    public String getLoginCookie() {
        return mLoginCookie;
    }

    public String getUin() {
        return mUin;
    }

    public String getWx_openID() {
        return mWx_openID;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOauthConsumeKey() {
        return mOauthConsumeKey;
    }

    public String getPf() {
        return mPf;
    }

    public LOGINTYPE getLogintype() {
        return mLogintype;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public void setLoginCookie(String loginCookie) {
        mLoginCookie = loginCookie;
    }

    public void setUin(String uin) {
        mUin = uin;
    }

    public void setWx_openID(String wx_openID) {
        mWx_openID = wx_openID;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setOauthConsumeKey(String oauthConsumeKey) {
        mOauthConsumeKey = oauthConsumeKey;
    }

    public void setPf(String pf) {
        mPf = pf;
    }

    public void setLogintype(LOGINTYPE logintype) {
        mLogintype = logintype;
    }
}
