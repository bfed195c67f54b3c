package com.tencent.httpproxy.aidl;

// Events of one play from the service to the client; the video info travels as its XML and the
// play data as its JSON text.
interface IPlayListenerAIDL {
    void onPlayProgress(long current, long total);

    void onPlayInfoData(int playId, String vinfoXml, String playDataInfo);

    void onPlayInfoError(int playId, int errorCode, String vinfoXml);

    void onPlayError(int playId, int errorGlobalCode, String errorCodeStr);

    long getPlayerBufferLength();

    long getCurrentPosition();

    int getCurrentPlayClipNo();

    long getAdvRemainTime();

    void onCurrentPlayClipDownLoadFinish(int currentPlayClipNo, int velocity);

    void onCurrentPlayClipConnectFailed(int currentPlayClipNo);

    void onCurrentPlayClipConnectSuccess(int currentPlayClipNo);

    void onCurrentVideoAllDownloadFinish(int playId);

    void onLoopVideoStartPlay(String vid);

    void onLoopAdvStartPlay(String vid);

    void onPlayByUrlError(String vid, String url);

    void onPlayRequestError(String vid, int errorType);

    void onPlayCallback(int messageType, in List ext);

    String getPlayInfo(int type);

    void onCurrentPlayCDNURLCallBack(int playId, String url);
}
