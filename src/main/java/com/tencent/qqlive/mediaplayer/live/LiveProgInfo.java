package com.tencent.qqlive.mediaplayer.live;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;

import java.util.ArrayList;

/**
 * What the live-info answer says about one live program: its play URL and backup URLs, the
 * server's play time, whether the program is paid and whether the user paid, the definition being
 * played and the logos to draw over it. The live report and the logo plugin read it; the host
 * gets it as the live play's net video info.
 */
public class LiveProgInfo extends TVK_NetVideoInfo {

    /**
     * The super type is serialized, so this info must stay serializable too: every field has to be
     * a serializable type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor. The array and the list are kept as given, not copied, so a
     * later change by their owner shows here.
     */
    private final String mOriginalPlayUrl;
    private final String[] mBackPlayUrl;
    private final long mPlayTime;
    private final int mNeedPay;
    private final int mIsPay;
    private final TVK_NetVideoInfo.DefnInfo mCurDefinition;
    private final ArrayList<Logo> mLogoInfo;

    /**
     * Takes each value as given and checks none; null URLs, definition or logos pass through to
     * the readers.
     */
    public LiveProgInfo(String originalPlayUrl, String[] backPlayUrl, long playTime, int needPay, int isPay,
            TVK_NetVideoInfo.DefnInfo curDefinition, ArrayList<Logo> logoInfo) {
        mOriginalPlayUrl = originalPlayUrl;
        mBackPlayUrl = backPlayUrl;
        mPlayTime = playTime;
        mNeedPay = needPay;
        mIsPay = isPay;
        mCurDefinition = curDefinition;
        mLogoInfo = logoInfo;
    }

    public String getOriginalPlayUrl() {
        return mOriginalPlayUrl;
    }

    /** Null when the program has no backup URL. */
    public String[] getBackPlayUrl() {
        // The array itself; a caller changing it changes this info.
        return mBackPlayUrl;
    }

    public long getPlayTime() {
        return mPlayTime;
    }

    /** 1 when the program is paid. */
    public int getNeedPay() {
        return mNeedPay;
    }

    /** 1 when the user has paid for it. */
    public int getIsPay() {
        return mIsPay;
    }

    public TVK_NetVideoInfo.DefnInfo getCurDefinition() {
        return mCurDefinition;
    }

    public ArrayList<Logo> getLogoInfo() {
        // The list itself, as the constructor was given it; it may be null.
        return mLogoInfo;
    }
}
