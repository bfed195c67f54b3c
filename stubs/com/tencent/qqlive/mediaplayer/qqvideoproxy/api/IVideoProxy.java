/*
 * Stand-in for the interface of the local caching (preload) proxy engine, an outside library that
 * VideoProxyFactory hands out: the members VideoProxyUtils calls. LocalVideoProxy implements it.
 */
package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;

public interface IVideoProxy {

    /** Starts the service of this type, caching into cacheDir (the app's cache folder if empty); 0 when ready. */
    int init(Context context, int serviceType, String cacheDir);

    void setCallBackListener(int serviceType, TVK_IDownloadMgr.ICallBackListener listener);

    void removeCallBackListener(int serviceType);

    /** A play of fileKey whose clips setClipInfo gives later; the play id, or -1. */
    int startPlay(int serviceType, int playType, String fileKey, boolean isOnline, int startClip);

    /** A play of fileKey's clip 1, from the cache or else from url; the play id, or -1. */
    int startPlay(int serviceType, String url, int playType, String fileKey, int startClip, int flags);

    /** A play of one clip from urls (';' between them) cached in savePath; the play id, or -1. */
    int startPlayWithSavePath(int serviceType, String urls, String fileKey, long fileSize, int duration,
            String savePath, int playType);

    void stopPlay(int serviceType, int playId);

    /**
     * Where clip clipNo (from 1) of the play comes from; it starts loading into the cache. The
     * stand-in takes the clip's length from the server, not from fileSize.
     */
    void setClipInfo(int playId, int clipNo, String urls, long fileSize, int duration);

    String buildPlayURLMp4(int playId);

    String buildClipPlayURL(int playId, int clipNo);

    /** Bytes of the play in the cache. */
    int getCurrentOffset(int playId);

    /** Bytes of the whole play, 0 while unknown. */
    int getTotalOffset(int playId);

    boolean isClipCompleteOnDisk(int serviceType, String fileKey, int clipNo);

    long getClipFileSizeOnDisk(int serviceType, String fileKey, int clipNo);

    void setPlayerState(int serviceType, int playId, int state);

    void setNetWorkState(int state);
}
