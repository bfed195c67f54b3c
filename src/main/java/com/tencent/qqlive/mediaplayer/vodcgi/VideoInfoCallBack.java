package com.tencent.qqlive.mediaplayer.vodcgi;

/**
 * The result of one VodService.getVideoInfo request. Once cancelled, neither method is called.
 */
public abstract class VideoInfoCallBack {

    private volatile boolean mIsCancelled = false;

    public abstract void onSuccess(int playID, VideoInfo vinfo);

    /** errcode is vinfo's cgi code. */
    public abstract void onFailure(int playID, int errcode, VideoInfo vinfo);

    public void cancell() {
        mIsCancelled = true;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }
}
