/*
 * Declares the calls Java makes into the native P2P proxy for plays, offline downloads, and user
 * data, configuration and events. An int play id names a play in every per-play setter and getter.
 * Most texts come back as byte arrays, which callers turn into strings with
 * Utils.byteArrayToString; it gives "" for null. Downloads are named by record ids, and
 * Utils.makeRecordID returns "" whenever vid or format is empty or contains ".", so all such pairs
 * share one id. DownloadProxy.initDowload hands the saved configuration to setServerConfig before
 * it marks the proxy started.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.apiinner.IAdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.httpproxy.middleProxy.IDownloadListenerProxy;
import com.tencent.httpproxy.model.DownloadRecord;

import java.util.Map;

/**
 * The native P2P download/play proxy as Java sees it (com.tencent.p2pproxy.DownloadFacade). Texts
 * come back as UTF-8 bytes (Utils.byteArrayToString). Plays are tasks with a play id; downloads are
 * records with a record id (Utils.makeRecordID of vid and format).
 */
public interface IDownloadFacade {

    // ---- plays ----

    int genPlayId(int taskType);

    int startPlayByVid(int playId, int dlType, String vid, String format, boolean isCharge, long startTime,
            long endTime, int taskType, int useCacheFlag);

    int startPlayEx_V5(int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm,
            int useCacheFlag, Map<String, String> extraMap);

    int setNextVid(int dlType, String vid, String format, boolean isCharge, boolean isNewFirst);

    int StartPlayByUrl(int playId, int dlType, int taskType, String vid, String format, int duration, String url);

    byte[] startPlayMutliPlay(String playInfo);

    void stopPlay(int playId);

    void prepareMP4(int playId);

    int startLivePlay(String url, String headers, String auth, int dlType, String vid);

    void stopLivePlay(int liveId);

    int setLiveLibraryPath(String path);

    void SetIsCharge(int playId, boolean isCharge);

    void SetGuid(int playId, String guid);

    void SetPlayTime(int playId, int startPos, int endPos);

    void setPlaySequenceId(int playId, String sequenceId);

    void setRemainTime(int playId, int remainTime);

    void setCurAdvRemainTime();

    void setPlayDataError(int playId, int errCode);

    void setPlayCapacity(int capacity);

    // ---- URLs and state of a play ----

    byte[] buildPlayURLMP4(int playId, boolean forceHttp);

    byte[] getCurrentPlayCDNURL();

    byte[] getCurrentPlayCDNURLEx(int playId);

    boolean isLocalVideo(int playId);

    boolean isPermitForceOnline(int playId);

    long getCurrentDuration(int playId);

    long getCurrentOffset(int playId);

    long getTotalOffset(int playId);

    int getErrorCode(int playId);

    byte[] getPlayErrorCodeStr(int playId);

    byte[] getPlayInfo(int playId, String key);

    int getPlayPropertyInfo(int playId, int type);

    int GetDownloadSpeed(int dataId, int speedType);

    int getAppCurrentSpeed();

    int getDWType();

    // ---- listeners ----

    void setPlayListener(IPlayListener listener);

    /**
     * This overload is keyed by playId, unlike the one-argument form, and removePlayListener takes
     * the same id.
     */
    void setPlayListener(int playId, IPlayListener listener);

    void removePlayListener(int playId);

    void setPrepareListener(IPrepareListener listener);

    void setAdvDownloadListener(IAdvDownloadListener listener);

    void setDownloadListener(IDownloadListenerProxy listener);

    // ---- offline downloads ----

    void setVideoStorage(String storage, String name);

    void setVideoStorageState(String storage, int state);

    void switchVideoStorage(String name);

    void removeVideoStorage(String name);

    /**
     * recordId is the value Utils.makeRecordID(vid, format) gives: for vid "a" and format "b" that
     * is "a.b", and an empty or dotted vid or format gives "".
     */
    boolean startDownload(String globalId, String vid, String format, boolean isCharge, boolean isDrm,
            int downloadType, String recordId, int recordType);

    boolean stopDownload(String recordId);

    boolean resumeDownload(String recordId, String globalId);

    boolean removeDownloadRecord(String recordId);

    IDownloadRecord getRecord(String recordId);

    /**
     * Each returned DownloadRecord carries its record id. Utils.getVidAndFormat splits "a.b" back
     * into {"a", "b"}, and it gives null for an id without exactly one dot or with an empty side.
     */
    DownloadRecord[] getAllUnFinishRecordsEx(int skip, int count);

    void startUpdateRecordByIndex(int index);

    boolean updateDownloadPosition(String recordId, int position);

    void setTryAccelerate(boolean isAccelerate);

    // ---- user, configuration and events ----

    void setUserData(Map<String, Object> userData);

    void setCookie(String cookie);

    void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf);

    /**
     * At start, DownloadProxy passes the config saved in preferences here only when that config is
     * non-empty. DownloadProxy.saveServerConfig calls this only once the proxy is started, so a
     * config saved earlier arrives at the next start.
     */
    void setServerConfig(String config);

    String getVersion();

    void pushEvent(int event);

    void clearChargeVideoInfo();

    void clearCache();

    void deinit();
}
