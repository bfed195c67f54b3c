package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/**
 * What a caller that only wants a vid's video info hears from the play manager (through
 * GetVideoInfoWrapper): the info as a VideoInfo, or the errors.
 */
public interface IGetVideoVinfo {

    /**
     * playID is the id the play manager gave the play; a caller compares it to drop answers of an
     * earlier play.
     */
    void onPlayInfoData(int playID, VideoInfo videoInfo);

    void onPlayInfoError(int playID, int errCode, String errMsg);

    void onPlayInfoError(int playID, String errCodeStr, Object playInfo);

    void onPlayError(int playID, int errCode, String errMsg);

    /**
     * Called by the play manager while it builds the request.
     */
    String getPlayInfo(int key);
}
