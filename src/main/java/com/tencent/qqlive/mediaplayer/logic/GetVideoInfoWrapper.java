/*
 * Adapts the play manager's full listener callbacks to the few that an IGetVideoVinfo takes. The
 * answer arrives either as XML text or as an object, and both forms reach the listener as a
 * VideoInfo. Errors are passed on with their arguments. Every progress, clip and loop-play
 * callback is dropped, and the getters answer zero or null.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.PlayDataInfo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/**
 * The play listener handed to a play manager by a caller that only wants the video info: the info,
 * as XML text or as a VideoInfo, reaches the IGetVideoVinfo as a VideoInfo, and the errors are
 * passed on. The play's progress and clip events do not concern it.
 */
public class GetVideoInfoWrapper implements IPlayListener {

    private static final String FILE_NAME = "GetVideoInfoWrapper.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Must not be null: every forwarding method below calls it without a check.
     */
    private final IGetVideoVinfo mListener;

    public GetVideoInfoWrapper(IGetVideoVinfo listener) {
        mListener = listener;
    }

    @Override
    public void onPlayInfoData(int playID, String videoInfoXml, PlayDataInfo playDataInfo) {
        // The XML text becomes a VideoInfo right here, on the play manager's calling thread, so
        // the listener receives one type whichever form the answer took.
        mListener.onPlayInfoData(playID, new VideoInfo(videoInfoXml));
    }

    @Override
    public void onPlayInfoData(int playID, Object videoInfo, PlayDataInfo playDataInfo) {
        // Any other object, null included, is only logged; the listener hears neither data nor an
        // error for this play.
        if (videoInfo instanceof VideoInfo) {
            mListener.onPlayInfoData(playID, (VideoInfo) videoInfo);
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPlayInfoData, not a VideoInfo: " + videoInfo);
        }
    }

    @Override
    public void onPlayInfoError(int playID, int errCode, String errMsg) {
        mListener.onPlayInfoError(playID, errCode, errMsg);
    }

    @Override
    public void onPlayInfoError(int playID, String errCodeStr, Object playInfo) {
        mListener.onPlayInfoError(playID, errCodeStr, playInfo);
    }

    @Override
    public void onPlayError(int errCode) {
        // The one-code form has no message, so the code goes first, then -1 and an empty message;
        // e.g. onPlayError(5) arrives as onPlayError(5, -1, "").
        mListener.onPlayError(errCode, -1, "");
    }

    @Override
    public void onPlayError(int appErrCode, int modelBizErrCode, String errMsg) {
        mListener.onPlayError(appErrCode, modelBizErrCode, errMsg);
    }

    @Override
    public String getPlayInfo(int key) {
        // The listener answers the play manager's queries, and its result (null included) goes
        // back unchanged.
        return mListener.getPlayInfo(key);
    }

    /**
     * Progress, request errors, URL errors and clip events play no part in getting the video info,
     * so these callbacks do nothing.
     */
    @Override
    public void onPlayProgress(long totalLength, long currentLength) {
    }

    @Override
    public void onPlayRequestError(String url, int errCode) {
    }

    @Override
    public void onPlayByUrlError(String url, String errMsg) {
    }

    /**
     * With no player behind this listener, the getters answer 0 and onPlayCallback answers null.
     */
    @Override
    public long getPlayerBufferLength() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public int getCurrentPlayClipNo() {
        return 0;
    }

    @Override
    public long getAdvRemainTime() {
        return 0;
    }

    @Override
    public Object onPlayCallback(int messageType, Object ext1, Object ext2, Object ext3) {
        return null;
    }

    @Override
    public void onCurrentPlayClipDownLoadFinish(int playingClipNo, int errCode) {
    }

    @Override
    public void onCurrentPlayClipConnectFailed(int playingClipNo) {
    }

    @Override
    public void onCurrentPlayClipConnectSuccess(int playingClipNo) {
    }

    @Override
    public void onCurrentVideoAllDownloadFinish(int playID) {
    }

    @Override
    public void onCurrentPlayCDNURLCallBack(int playID, String cdnUrl) {
    }

    @Override
    public void onLoopAdvStartPlay(String vid) {
    }

    @Override
    public void onLoopVideoStartPlay(String vid) {
    }
}
