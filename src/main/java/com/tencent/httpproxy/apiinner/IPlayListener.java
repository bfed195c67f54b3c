package com.tencent.httpproxy.apiinner;

/**
 * Events of one play from the play manager to the player. onPlayInfoData and onPlayInfoError each
 * come in two forms: the video info as its XML text (String) or as an object (Object), and the
 * error as codes or as a composed code string.
 */
public interface IPlayListener {

    void onPlayProgress(long totalLength, long currentLength);

    /**
     * The two onPlayInfoData forms carry the same event, as XML text or as an object.
     */
    void onPlayInfoData(int playID, String videoInfoXml, PlayDataInfo playDataInfo);

    void onPlayInfoData(int playID, Object videoInfo, PlayDataInfo playDataInfo);

    /**
     * The two onPlayInfoError forms carry it as code and message, or as a composed code string
     * with the play info.
     */
    void onPlayInfoError(int playID, int errCode, String errMsg);

    void onPlayInfoError(int playID, String errCodeStr, Object playInfo);

    void onPlayError(int errCode);

    void onPlayError(int appErrCode, int modelBizErrCode, String errMsg);

    void onPlayRequestError(String url, int errCode);

    void onPlayByUrlError(String url, String errMsg);

    /**
     * The get methods are questions asked of the player, not events told to it.
     */
    long getPlayerBufferLength();

    long getCurrentPosition();

    int getCurrentPlayClipNo();

    long getAdvRemainTime();

    String getPlayInfo(int key);

    /**
     * The meaning of ext1 to ext3 and of the returned object depends on messageType.
     */
    Object onPlayCallback(int messageType, Object ext1, Object ext2, Object ext3);

    /**
     * playingClipNo is the number of the clip being played, as getCurrentPlayClipNo answers.
     */
    void onCurrentPlayClipDownLoadFinish(int playingClipNo, int errCode);

    void onCurrentPlayClipConnectFailed(int playingClipNo);

    void onCurrentPlayClipConnectSuccess(int playingClipNo);

    void onCurrentVideoAllDownloadFinish(int playID);

    void onCurrentPlayCDNURLCallBack(int playID, String cdnUrl);

    void onLoopAdvStartPlay(String vid);

    void onLoopVideoStartPlay(String vid);
}
