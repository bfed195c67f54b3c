/*
 * Static helpers that route video playback through a local caching download proxy, obtained on
 * every call from VideoProxyFactory.createVideoProxy(), and that report how much of a video is
 * cached. Three static fields hold the proxy state that all methods share: isDownloadInit,
 * mCurrentServerType and playDataId. The proxy is set up either up front by initVideoProxy or
 * lazily inside getProxyUrl and getProxyThirdPartUrl. Those two methods then start a play session,
 * store its id in playDataId and return a local URL. getDownloadPercent, setPlayState and
 * stopProxy later act on that stored id, and removeCallBack drops the initialisation so the next
 * URL request sets the proxy up again. parseDownloadXmlDetail separately copies timing fields from
 * a proxy callback's JSON string into a ReportTime and a Properties map.
 */
package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DefinitionUtils;
import com.tencent.qqlive.mediaplayer.logic.ReportTime;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.io.File;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a single proxy setup and a single current play id exist for the whole
 * process; no method synchronizes on this shared state.
 */
public class VideoProxyUtils {

    /**
     * Set to true only after a proxy init call returned 0 and a callback listener was registered,
     * and reset to false whenever that listener is removed; most proxy calls below are skipped
     * while it is false.
     */
    public static boolean isDownloadInit = false;

    /**
     * Service type the proxy was last initialised with; the URL builders compare it with the
     * per-video cache_servers_type to decide whether the proxy must be torn down and initialised
     * again.
     */
    public static int mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;

    /**
     * Id of the most recent play session started by any method here; a new start overwrites it, so
     * only the latest session can be stopped, queried or updated. It starts at -1 and is set to 0
     * by stopProxy.
     */
    private static int playDataId = -1;

    private final static String TAG = "MediaPlayerMgr";

    private final static String FILE_NAME = "VideoProxyUtils.java";

    /**
     * Runs only when is_shouq is set: it resolves the preload cache folder, initialises the proxy
     * with the default service type, and on a return of 0 marks it initialised, records the type
     * and registers the callback. A non-zero return or a null folder leaves the state unchanged,
     * and exceptions are only logged.
     */
    public static void initVideoProxy(final Context mContext, final TVK_IDownloadMgr.ICallBackListener mDownloadCallback) {
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            try {
                final File cacheDir = FileSystem.getProperCacheDirectory(mContext, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                if (cacheDir != null) {
                    int ret = VideoProxyFactory.createVideoProxy().init(mContext, MediaPlayerConfig.PlayerConfig.cache_default_service_type, cacheDir.getAbsolutePath());
                    if (ret == 0) {
                        isDownloadInit = true;
                        mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                        VideoProxyFactory.createVideoProxy().setCallBackListener(mCurrentServerType, mDownloadCallback);
                    }
                } else {
                    QLogUtil.printTag("VideoProxyFactory.java", 0, 10, TAG, "cacheDir error ,is null");
                }
            } catch (Exception e) {
                QLogUtil.e(VideoProxyUtils.TAG, e);
            }
        }
    }

    /**
     * Returns 0 when nothing is cached, 1 when only part of the file is on disk and 2 when it is
     * complete. The cache key is "<vid>.<defn>", then "<vid>.msd", then the MD5 of url, in that
     * order of preference; for example vid "abc" with defn "shd" gives "abc.shd". While the proxy
     * is not initialised the result is always 0.
     */
    public static int isVideoCached(Context mContext, String url, TVK_UserInfo mUserInfo, TVK_PlayerVideoInfo mVideoInfo, String mDefn) {
        int bCaching = 0;
        QLogUtil.printTag("VideoProxyFactory.java", 0, 40, TAG, "isVideoCached ");
        try {
            if (isDownloadInit) {
                String mFiled = "";
                if (mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.getVid())) {
                    if (!TextUtils.isEmpty(mDefn)) {
                        mFiled = mVideoInfo.getVid() + "."
                                + mDefn;
                    } else {
                        mFiled = mVideoInfo.getVid() + ".msd";
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    mFiled = com.tencent.qqlive.mediaplayer.utils.Utils.getMd5(url);
                } else {
                    // With neither a vid nor a url there is no key to look up, so the method
                    // reports the video as not cached.
                    return bCaching;
                }

                // The service type here starts at 0, not at the configured default, and it only
                // changes when the video's config map carries a non-empty cache_servers_type. In
                // that case the config default is the fallback passed to Utils.optInt.
                int mCurParamServicesType = 0;
                if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("cache_servers_type"))) {
                    mCurParamServicesType = Utils.optInt(mVideoInfo.getConfigMap().get("cache_servers_type"),
                            MediaPlayerConfig.PlayerConfig.cache_default_service_type);
                }

                // Completeness is checked first; the size on disk is asked for only when the clip
                // is incomplete, and it is used only to tell a partial file from no file.
                boolean isComplete = VideoProxyFactory.createVideoProxy().isClipCompleteOnDisk(mCurParamServicesType, mFiled, 1);
                if (isComplete) {
                    bCaching = 2;
                } else {
                    long size = VideoProxyFactory.createVideoProxy().getClipFileSizeOnDisk(mCurParamServicesType, mFiled, 1);
                    // Only a positive size counts as a partial cache; a size of 0 or below leaves
                    // the result at 0.
                    if (size > 0) {
                        bCaching = 1;
                    }
                }
            }
        } catch (Exception ex) {
            QLogUtil.printTag("VideoProxyFactory.java", 0, 10, TAG, ex.toString());
        }
        return bCaching;
    }

    /**
     * Looks up a cached CGI result under the key "Vod_<vid>_<defn>" in LocalCache, for example
     * "Vod_abc_shd", and only when is_use_cgi_cache_for_vod is set. A null mVideoInfo throws
     * inside the try block, so the method logs it and returns false.
     */
    public static boolean isCgiCached(Context mContext, TVK_UserInfo mUserInfo, TVK_PlayerVideoInfo mVideoInfo, String mDefn) {
        if (MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod) {
            try {
                LocalCache localCache = LocalCache.get(mContext);
                VideoInfo infoFromLocalCache = (VideoInfo) localCache.getAsObject("Vod_" + mVideoInfo.getVid() + "_" + mDefn);
                if (infoFromLocalCache != null) {
                    QLogUtil.printTag("VideoProxyFactory.java", 0, 40, TAG, "isCgiCached, have local cache ");
                    return true;
                }
            } catch (Exception ex) {
                QLogUtil.printTag("VideoProxyFactory.java", 0, 40, TAG, "isCgiCached, local cache : " + ex.toString());
            }
        }
        return false;
    }

    private String getProxyUrl(String videoPath, VideoInfo mVinfo) {
        return null;
    }

    /**
     * Builds a local play URL straight from disk for the three proxy playmodes. It does not check
     * isDownloadInit and always uses cache_default_service_type, not mCurrentServerType. If the
     * requested definition is fully cached it starts a play and returns the local MP4 URL;
     * otherwise it returns an empty string unless the offline fallback below finds another
     * definition.
     */
    public static String getPrePlayUrl(Context mContext, TVK_PlayerVideoInfo videoInfo, String mDefn) {
        if (MediaPlayerConfig.PlayerConfig.is_shouq && videoInfo != null &&
                (videoInfo.getConfigMapValue("playmode", "").equals("extern_video_output")
                        || videoInfo.getConfigMapValue("playmode", "").equals("cache_video")
                        || videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video"))) {
            try {
                String path = null;

                String mFiled = "";
                if (!TextUtils.isEmpty(mDefn)) {
                    mFiled = videoInfo.getVid() + "." + mDefn;
                } else {
                    mFiled = videoInfo.getVid() + ".msd";
                }
                boolean isComplete = VideoProxyFactory.createVideoProxy().isClipCompleteOnDisk(
                        MediaPlayerConfig.PlayerConfig.cache_default_service_type, mFiled, 1);
                // startPlay replaces playDataId, so stopProxy and getDownloadPercent afterwards
                // act on this session.
                if (isComplete) {
                    playDataId = VideoProxyFactory.createVideoProxy().startPlay(
                            MediaPlayerConfig.PlayerConfig.cache_default_service_type,
                            MediaPlayerConfig.PlayerConfig.preload_default_url, 1, mFiled, 0, 0);
                    path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                    return path;
                } else if (!VcSystemInfo.isNetworkAvailable(mContext)) {
                    if (DefinitionUtils.getDefaultDefList() != null && DefinitionUtils.getDefaultDefList().size() > 0) {
                        // The order of the default definition list decides which definition wins:
                        // with ["sd", "hd"] and vid "abc" it checks "abc.sd" and then "abc.hd",
                        // and the first complete file is played.
                        for (int index = 0; index < DefinitionUtils.getDefaultDefList().size(); index++) {
                            mFiled = videoInfo.getVid() + "." + DefinitionUtils.getDefaultDefList().get(index);
                            isComplete = VideoProxyFactory.createVideoProxy()
                                    .isClipCompleteOnDisk(MediaPlayerConfig.PlayerConfig.cache_default_service_type, mFiled, 1);
                            if (isComplete) {
                                playDataId = VideoProxyFactory.createVideoProxy().startPlay(
                                        MediaPlayerConfig.PlayerConfig.cache_default_service_type,
                                        MediaPlayerConfig.PlayerConfig.preload_default_url, 1, mFiled, 0, 0);
                                path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                                return path;
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                QLogUtil.e(VideoProxyUtils.TAG, ex);
            }
        }
        return "";
    }

    /**
     * Returns current * 100 / total for the current play session, computed in long, so the product
     * cannot overflow int. For example 30,000,000 of 120,000,000 bytes gives 25. It answers 0 for
     * the wrong playmode, an uninitialised proxy, a total of 0 or below, an out-of-range result or
     * any exception, including a null videoInfo.
     */
    public static int getDownloadPercent(Context context, TVK_PlayerVideoInfo videoInfo) {
        int mCachePercent = 0;
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            try {
                if (("cache_extend_video".equalsIgnoreCase(videoInfo.getConfigMapValue("playmode", ""))
                        || ("extern_video_output".equalsIgnoreCase(videoInfo.getConfigMapValue("playmode", "")) &&
                        videoInfo.getPlayType() == 4))
                        && isDownloadInit) {

                    long current = (long) VideoProxyFactory.createVideoProxy().getCurrentOffset(playDataId);
                    long total = (long) VideoProxyFactory.createVideoProxy().getTotalOffset(playDataId);
                    if (total <= 0) {
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getBufferPercent, proxy error, current: " + current + " total:" + total);
                        return 0;
                    }
                    // Integer division truncates: 1 of 3 bytes gives 33, not 33.3.
                    mCachePercent = (int) (current * 100 / total);

                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getBufferPercent, mCachePercent:" + mCachePercent + " current: " + current + " total:" + total);

                    // A result outside 0 to 100 is replaced by 0, not clamped; for example a
                    // current offset past the total that gives 105 is reported as 0.
                    if (mCachePercent < 0 || mCachePercent > 100) {
                        mCachePercent = 0;
                    }
                }
            } catch (Exception ex) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, ex.toString());
                mCachePercent = 0;
            }
        }
        return mCachePercent;
    }
    public static String getProxyThirdPartUrl(Context context, TVK_PlayerVideoInfo videoInfo, String videoPath, String[] vinfo, TVK_IDownloadMgr.ICallBackListener callBack){
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            boolean directPlayUrl = false;
            try {
                if(videoInfo != null && videoInfo.getConfigMapValue("playmode", "").equals("yunbo")){
                    directPlayUrl = true;
                }
                // A path on the loopback address is treated as directly playable, so no proxy
                // session is started for it.
                if(!TextUtils.isEmpty(videoPath) && videoPath.contains("127.0.0.1")){
                    directPlayUrl = true;
                }

                String path = null;
                if (videoInfo == null) {
                    // A null videoInfo is replaced by an empty instance so the getters below do
                    // not throw; the defaults of that instance then decide the play type check and
                    // the cache keys.
                    videoInfo = new TVK_PlayerVideoInfo();
                }
                if (videoInfo != null && videoInfo.getPlayType() != 4 && videoInfo.getPlayType() != 1 && !directPlayUrl) {
                    int mCurParamServicesType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                    String mCurParamCacheFile = "";
                    long mCurParamFilesize = 0;
                    int mCurParamDuration = 0;

                    // The custom cache folder and service type are taken only when both file_dir
                    // and cache_servers_type are present; otherwise the default type and an empty
                    // folder are used.
                    if (videoInfo != null && videoInfo.getConfigMap() != null &&
                            !TextUtils.isEmpty(videoInfo.getConfigMap().get("file_dir")) &&
                            !TextUtils.isEmpty(videoInfo.getConfigMap().get("cache_servers_type"))) {
                        mCurParamCacheFile = videoInfo.getConfigMap().get("file_dir");
                        mCurParamServicesType =
                                Utils.optInt(
                                        videoInfo.getConfigMap().get("cache_servers_type"),
                                        MediaPlayerConfig.PlayerConfig.cache_default_service_type);
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenMediaPlayerByUrl:serversType = "
                            + mCurParamServicesType + ";cachefile==" + mCurParamCacheFile + ";current=" + mCurrentServerType);
                    //服务类型改了，要反初始化
                    if (mCurrentServerType != mCurParamServicesType && !TextUtils.isEmpty(mCurParamCacheFile)) {
                        if (isDownloadInit) {
                            VideoProxyFactory.createVideoProxy().removeCallBackListener(mCurrentServerType);
                            isDownloadInit = false;
                        }
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenMediaPlayerByUrl:serversType = "
                                + mCurParamServicesType + ";cachefile==" + mCurParamCacheFile);
                        int ret = VideoProxyFactory.createVideoProxy().init(context, mCurParamServicesType, "");
                        if (ret == 0) {
                            isDownloadInit = true;
                            mCurrentServerType = mCurParamServicesType;
                            VideoProxyFactory.createVideoProxy().setCallBackListener(mCurrentServerType, callBack);
                        }
                    } else { //如果服务类型没变，但是没初始化，要初始化下
                        // Covers an unchanged type and a video without file_dir. A video without
                        // file_dir therefore keeps whatever type is already initialised, and only
                        // a proxy that is not yet initialised is set up with the default type and
                        // folder.
                        if (!isDownloadInit) {
                            final File cacheDir = FileSystem.getProperCacheDirectory(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                            if (cacheDir != null) {
                                int ret = VideoProxyFactory.createVideoProxy().init(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, cacheDir.getAbsolutePath());
                                if (ret == 0) {
                                    isDownloadInit = true;
                                    mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                                    VideoProxyFactory.createVideoProxy().setCallBackListener(mCurrentServerType, callBack);
                                }
                            }
                        }
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenMediaPlayerByUrl vid = " + videoInfo.getVid() + "isDownloadInit" + isDownloadInit);
                    //指定了缓存文件目录
                    if (isDownloadInit && !TextUtils.isEmpty(mCurParamCacheFile) &&
                            videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video")
                            && !TextUtils.isEmpty(videoInfo.getVid())) {
                        String mFiled = videoInfo.getVid();

                        // The source list is videoPath followed by vinfo[1] onward, joined with
                        // ";"; vinfo[0] is skipped. For example, path "u0" with vinfo ["x", "u1",
                        // "u2"] gives "u0;u1;u2".
                        String cdnString = videoPath;
                        if (vinfo != null) {
                            for (int i = 1; i < vinfo.length; i++) {
                                cdnString = cdnString + ";" + vinfo[i];
                            }
                        }
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenMediaPlayerByUrl:cdnString = " + cdnString + ";vid==" + mFiled);
                        // File size and duration come from the config map and stay 0 when absent;
                        // Utils.optLong and Utils.optInt are given 0 as the fallback.
                        if (videoInfo.getConfigMap() != null && !TextUtils.isEmpty(videoInfo.getConfigMap().get("filesize"))) {
                            mCurParamFilesize = Utils.optLong(videoInfo.getConfigMap().get("filesize"), 0);
                        }
                        if (videoInfo.getConfigMap() != null && !TextUtils.isEmpty(videoInfo.getConfigMap().get("duration"))) {
                            mCurParamDuration = Utils.optInt(videoInfo.getConfigMap().get("duration"), 0);
                        }
                        playDataId = VideoProxyFactory.createVideoProxy().startPlayWithSavePath(
                                mCurrentServerType, cdnString,
                                mFiled, mCurParamFilesize, mCurParamDuration, mCurParamCacheFile, 1);
                        // As in the other proxy branches, the player state is set right after the
                        // session starts and before the URL is built.
                        VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);
                        path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                        return path;
                    }
                    else if (isDownloadInit) {
                        String mFiled = "";
                        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVid())) {
                            mFiled = videoInfo.getVid() + ".msd";
                        } else {
                            mFiled = com.tencent.qqlive.mediaplayer.utils.Utils.getMd5(videoPath);
                        }

                        playDataId = VideoProxyFactory.createVideoProxy().startPlay(mCurrentServerType, 1, mFiled, true, 0);
                        VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);
                        String cdnString = videoPath;
                        if (vinfo != null) {
                            for (int index = 1; index < vinfo.length; index++) {
                                cdnString = cdnString + ";" + vinfo[index];
                            }
                        }
                        if (videoInfo.getConfigMap() != null && !TextUtils.isEmpty(videoInfo.getConfigMap().get("filesize"))) {
                            mCurParamFilesize = Utils.optLong(videoInfo.getConfigMap().get("filesize"), 0);
                        }
                        if (videoInfo.getConfigMap() != null && !TextUtils.isEmpty(videoInfo.getConfigMap().get("duration"))) {
                            mCurParamDuration = Utils.optInt(videoInfo.getConfigMap().get("duration"), 0);
                        }
                        // The whole source list is registered as clip 1, so the proxy serves it as
                        // a single clip.
                        VideoProxyFactory.createVideoProxy().setClipInfo(playDataId, 1, cdnString, mCurParamFilesize, mCurParamDuration);
                        path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                        return path;
                    } else {//其他情况,返回空串
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenMediaPlayerByUrl: by original url == " + videoPath);
                    }
                }
            }catch (Exception e){}
        }

        return "";
    }

    /**
     * Stops the current session only for the extern_video_output and cache_video playmodes, so
     * cache_extend_video sessions are not stopped here. playDataId is set to 0 afterwards so the
     * stopped id is not reused.
     */
    public static void stopProxy(TVK_PlayerVideoInfo videoInfo) {
        if (MediaPlayerConfig.PlayerConfig.is_shouq && isDownloadInit && videoInfo != null &&
                (videoInfo.getConfigMapValue("playmode", "").equals("extern_video_output")
                        || videoInfo.getConfigMapValue("playmode", "").equals("cache_video"))) {
            try {
                VideoProxyFactory.createVideoProxy().stopPlay(mCurrentServerType, playDataId);
                playDataId = 0;
            } catch (Throwable ex) {
                QLogUtil.e(VideoProxyUtils.TAG, ex);
            }
        }
    }

    /**
     * Forwards pstate to the proxy for the current session, under the same playmode and init
     * conditions as getDownloadPercent; exceptions are ignored.
     */
    public static void setPlayState(TVK_PlayerVideoInfo videoInfo, int pstate) {
        if (MediaPlayerConfig.PlayerConfig.is_shouq && videoInfo != null) {
            try {
                if ((videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video")
                        || (videoInfo.getConfigMapValue("playmode", "").equals("extern_video_output") && videoInfo.getPlayType() == 4))
                        && isDownloadInit) {
                    VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, pstate);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unregisters the listener and clears isDownloadInit, so the next getProxyUrl or
     * getProxyThirdPartUrl call initialises again. mCurrentServerType keeps its value.
     */
    public static void removeCallBack() {
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            try {
                if (isDownloadInit) {
                    VideoProxyFactory.createVideoProxy().removeCallBackListener(mCurrentServerType);
                    isDownloadInit = false;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns videoPath unchanged when no session is built or an error occurs, unlike
     * getProxyThirdPartUrl, which returns an empty string. Otherwise it returns a local MP4 URL
     * or, for multi-section videos, an XML clip manifest.
     */
    public static String getProxyUrl(Context context, TVK_PlayerVideoInfo videoInfo, VideoInfo vinfo, String videoPath, TVK_IDownloadMgr.ICallBackListener callBack) {
        String path = "";
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            path = videoPath;
            try {
                int mCurParamServicesType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                String mCurParamCacheFile = "";
                if (videoInfo != null && videoInfo.getConfigMap() != null &&
                        !TextUtils.isEmpty(videoInfo.getConfigMap().get("file_dir")) &&
                        !TextUtils.isEmpty(videoInfo.getConfigMap().get("cache_servers_type"))) {
                    mCurParamCacheFile = videoInfo.getConfigMap().get("file_dir");
                    mCurParamServicesType =
                            Utils.optInt(
                                    videoInfo.getConfigMap().get("cache_servers_type"),
                                    MediaPlayerConfig.PlayerConfig.cache_default_service_type);
                }
                // A differing type triggers re-initialisation even without file_dir. A video with
                // no config after a custom type therefore switches back to the default type with
                // an empty path.
                if(mCurrentServerType != mCurParamServicesType) {
                    if (isDownloadInit) {
                        VideoProxyFactory.createVideoProxy().removeCallBackListener(mCurrentServerType);
                        isDownloadInit = false;
                    }
                    int ret = VideoProxyFactory.createVideoProxy().init(context, mCurParamServicesType, mCurParamCacheFile);
                    if (ret == 0) {
                        isDownloadInit = true;
                        mCurrentServerType = mCurParamServicesType;
                        VideoProxyFactory.createVideoProxy().setCallBackListener(mCurrentServerType, callBack);
                    }
                }else {
                    if (!isDownloadInit) {
                        final File cacheDir = FileSystem.getProperCacheDirectory(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                        if (cacheDir != null) {
                            int ret = VideoProxyFactory.createVideoProxy().init(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, cacheDir.getAbsolutePath());
                            if (ret == 0) {
                                isDownloadInit = true;
                                mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                                VideoProxyFactory.createVideoProxy().setCallBackListener(mCurrentServerType, callBack);
                            }
                        }
                    }
                }
                if (isDownloadInit) {
                    long filesize = 0;
                    int duration = 0;
                    String mFiled = "";
                    String curDef = "";
                    // Definition, size and duration come from the CGI VideoInfo. The key is
                    // "<vid>.<defn>" or "<vid>.msd", and it stays empty when videoInfo is null.
                    if (vinfo != null) {
                        if (vinfo.getCurDefinition() != null && !TextUtils.isEmpty(vinfo.getCurDefinition().getmDefn())) {
                            curDef = vinfo.getCurDefinition().getmDefn();
                        }
                        filesize = vinfo.getFileSize();
                        duration = vinfo.getDuration();
                    }
                    if (videoInfo != null) {
                        if (!TextUtils.isEmpty(curDef)) {
                            mFiled = videoInfo.getVid() + "." + curDef;
                        } else {
                            mFiled = videoInfo.getVid() + ".msd";
                        }
                    }

                    // The three proxy playmodes get a single-clip session for videoPath, unless
                    // the path is already an XML manifest.
                    if (videoInfo != null &&
                            (videoInfo.getConfigMapValue("playmode", "").equals("extern_video_output")
                                    || videoInfo.getConfigMapValue("playmode", "").equals("cache_video")
                                    || videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video"))
                            && !TextUtils.isEmpty(videoPath) && !videoPath.contains("<?xml")
                            ) {
                        if (videoInfo != null && videoInfo.getConfigMapValue("keep_last_frame", "").equalsIgnoreCase("true")) {
                            playDataId = VideoProxyFactory.createVideoProxy().startPlay(mCurrentServerType, 1, mFiled, true, 0);
                            VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);
                            VideoProxyFactory.createVideoProxy().setClipInfo(playDataId, 1, videoPath, filesize, duration);
                            path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                        } else {
                            playDataId = VideoProxyFactory.createVideoProxy().startPlay(mCurrentServerType, 1, mFiled, true, 0);
                            VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);
                            VideoProxyFactory.createVideoProxy().setClipInfo(playDataId, 1, videoPath, filesize, duration);
                            path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                        }
                    } else if (vinfo != null && vinfo.getSectionList() != null && vinfo.getSectionList().size() > 0) {
                        playDataId = VideoProxyFactory.createVideoProxy().startPlay(mCurrentServerType, 1, mFiled, true, 0);
                        VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);

                        for (int i = 0; i < vinfo.getClipUrl().length; i++) {
                            VideoProxyFactory.createVideoProxy().setClipInfo(playDataId, i + 1,
                                    vinfo.getClipUrl()[i], vinfo.getSectionList().get(i).getSize(),
                                    (int) vinfo.getSectionList().get(i).getDuration());
                        }
                        // The manifest lists each clip's duration, byte size and proxy URL, so the
                        // player fetches every section through the local proxy.
                        StringBuffer urlString = new StringBuffer();
                        urlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                        urlString.append("<CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");
                        for (int i = 0; i < vinfo.getClipUrl().length; i++) {
                            urlString.append("<CLIPINFO>");
                            urlString.append("<DURATION>"); //秒转换成微秒
                            // Seconds are converted to microseconds and truncated: a 2.5 s section
                            // gives 2500000.
                            urlString.append(String.valueOf((long) (vinfo.getSectionList().get(i).getDuration() * 1000.0 * 1000.0)));
                            urlString.append("</DURATION>");
                            urlString.append("<CLIPSIZE>");
                            urlString.append(String.valueOf(vinfo.getSectionList().get(i).getSize()));
                            urlString.append("</CLIPSIZE>");
                            urlString.append("<URL>");
                            // Each URL is wrapped in CDATA so characters such as "&" do not break
                            // the XML.
                            urlString.append("<![CDATA[" + VideoProxyFactory.createVideoProxy().buildClipPlayURL(playDataId, (i + 1)) + "]]>");
                            urlString.append("</URL>");
                            urlString.append("</CLIPINFO>");
                        }
                        urlString.append("</CLIPSINFO></CLIPMP4>");
                        path = urlString.toString();
                    } else if (!TextUtils.isEmpty(videoPath) && videoPath.contains("<?xml")) {
                        return videoPath;
                    } else {
                        playDataId = VideoProxyFactory.createVideoProxy().startPlay(mCurrentServerType, 1, mFiled, true, 0);
                        VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);
                        VideoProxyFactory.createVideoProxy().setClipInfo(playDataId, 1, videoPath, filesize, duration);
                        path = VideoProxyFactory.createVideoProxy().buildPlayURLMp4(playDataId);
                    }
                }
            } catch (Throwable ex) {
                QLogUtil.e(VideoProxyUtils.TAG, ex);
            }
        }
        return path;
    }

    /**
     * Parses the callback string as a JSON object and copies only the keys present into
     * mReportTime; malformed JSON is logged, and fields set before the error stay set. mReportTime
     * must not be null. The seven time values are then read back from mReportTime into string
     * properties, including ones this method never sets.
     */
    public static Properties parseDownloadXmlDetail(ReportTime mReportTime, String mDownloadCallbackStr) {
        Properties mTimeProperties = new Properties();
        try {
            if (!TextUtils.isEmpty(mDownloadCallbackStr)) {
                JSONObject jsonDownload = new JSONObject(mDownloadCallbackStr);
                if (jsonDownload.has("httpRedirectCostMs")) {
                    mReportTime.setmHttpRedirectTimeMs(jsonDownload.optLong("httpRedirectCostMs"));
                }
                if (jsonDownload.has("httpDNSCostMs")) {
                    mReportTime.setmHttpDNSTimeMs(jsonDownload.optLong("httpDNSCostMs"));
                }
                if (jsonDownload.has("httpFirstRecvCostMs")) {
                    mReportTime.setmHttpFirstRecvTimeMs(jsonDownload.optLong("httpFirstRecvCostMs"));
                }
                if (jsonDownload.has("errorCode")) {
                    mReportTime.setmErrorCode(jsonDownload.optInt("errorCode"));
                }
                if (jsonDownload.has("httpConnectCostMs")) {
                    mReportTime.setmConnectTimeMs(jsonDownload.optLong("httpConnectCostMs"));
                }
                if (jsonDownload.has("speedKBS")) {
                    mReportTime.setmDownloadSpeed(jsonDownload.optInt("speedKBS"));
                }
            }
        } catch (JSONException e) {
            QLogUtil.e(TAG, e);
        }
        // errorCode and speedKBS are stored on mReportTime but not put into the returned
        // properties.
        mTimeProperties.put("vidtourlMS", String.valueOf(mReportTime.getmVidtoUrlTime()));
        mTimeProperties.put("getmp4headerMS", String.valueOf(mReportTime.getmGetMp4HeaderTime()));
        mTimeProperties.put("cacheframeMS", String.valueOf(mReportTime.getmPrePareFrameTime()));
        mTimeProperties.put("httpredirectMS", String.valueOf(mReportTime.getmHttpRedirectTimeMs()));
        mTimeProperties.put("httpfirstrecvMS", String.valueOf(mReportTime.getmHttpFirstRecvTimeMs()));
        mTimeProperties.put("httpconnectMS", String.valueOf(mReportTime.getmConnectTimeMs()));
        mTimeProperties.put("httpdnsMS", String.valueOf(mReportTime.getmHttpDNSTimeMs()));
        return mTimeProperties;
    }

    /**
     * Passes the network state to the proxy only while it is initialised; exceptions are ignored.
     */
    public static void setNetState(int state) {
        if (isDownloadInit) {
            try {
                VideoProxyFactory.createVideoProxy().setNetWorkState(state);
            } catch (Exception ex) {
            }
        }
    }
}
