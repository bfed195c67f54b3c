/*
 * Declares what the player calls to start plays, get their URLs and state, register listeners,
 * pass user and server settings and ask about offline records. FactoryManager.getPlayManager hands
 * out the Service client only after bindPlayService has connected. Before that, and after a
 * disconnect, it falls back to the in-process PlayManagerImpl, so callers may get different
 * implementations between calls. The int a start call returns names the play in later per-play
 * calls such as stopPlay or buildPlayURLMP4. Texts are Strings here, where IDownloadFacade returns
 * bytes.
 */
package com.tencent.httpproxy.apiinner;

import android.content.Context;
import android.os.RemoteException;

import java.util.Map;

/**
 * The play manager the player asks for play URLs: the P2P proxy (in process or through its
 * Service) or, with the proxy off, the CGI-only DownloadFacadeOnlyGetUrl. A play is a task with an
 * id that startOnlineOrOfflinePlay (or setNextVid, getDlnaUrl, StartPlayByUrl) returns.
 */
public interface IPlayManager {

    // ---- plays ----

    int startOnlineOrOfflinePlay(Context context, int dlType, String cid, String vid, String format,
            boolean isCharge, boolean isDrm, int useCacheFlag, IPlayListener listener,
            Map<String, String> extraMap, Map<String, String> reqExtMap) throws RemoteException, Throwable;

    int setNextVid(Context context, String vid, String def, boolean isCharge, boolean isNewFirst,
            boolean isHotSpot, long startPos, long endPos, Map<String, String> requestExtParamsMap,
            Map<String, String> extraMap);

    int getDlnaUrl(Context context, IPlayListener listener, int dlType, String cid, String vid, String format,
            boolean isCharge, boolean isDrm, String upc, Map<String, String> extraMap);

    /**
     * Unlike setNextVidByUrl, the caller supplies the play id and a start and end position.
     */
    int StartPlayByUrl(int playID, int dlType, int taskType, String vid, String format, int duration,
            boolean isCharge, String guid, int startPos, int endPos, String url);

    int setNextVidByUrl(int dlType, int taskType, String vid, String format, int duration, boolean isCharge,
            String guid, String url);

    /**
     * RemoteException is what Android Binder calls raise on failures such as a dead Service
     * process, and Exception is declared besides. Callers must handle both even with the
     * in-process manager.
     */
    String startAdvPlay(String playInfo) throws RemoteException, Exception;

    void stopPlay(int playID);

    void stopAllPlay();

    void prepareMP4(int playID);

    int startLivePlay(String url, String headers, String auth, int dlType, String vid);

    void stopLivePlay(int liveID);

    int setLiveLibraryPath(String path);

    // ---- URLs and state of a play ----

    String buildPlayURLMP4(int playID, boolean forceHttp);

    /**
     * Returns several URLs for the play, where buildPlayURLMP4 returns one.
     */
    String[] buildPlayURLMP4Back(int playID);

    String buildCaptureImageURLMP4(int playID, boolean forceHttp);

    String getCurrentPlayURL();

    String getCurrentPlayCDNURL(int playID);

    boolean isLocalVideo(int playID);

    boolean isPermitForceOnline(int playID);

    long getCurrentDuration(int playID);

    long getCurrentOffset(int playID);

    long getTotalOffset(int playID);

    int getErrorCode(int playID);

    int setErrorCode(int playID, int errCode);

    String getPlayErrorCodeStr(int playID);

    ITimecostReport getTimecostReport(int playID);

    void setPlayingState(int playID, int state);

    void setRemainTime(int playID, int remainTime);

    void setPlayInfo(int playID, String key, String value);

    String getPlayInfo(int playID, String key);

    int getPlayPropertyInfo(int playID, int type);

    int GetDownloadSpeed(int dataID, int speedType);

    int getAppCurrentSpeed();

    // ---- listeners ----

    void setPlayListener(IPlayListener listener);

    void setPrepareListener(IPrepareListener listener);

    void setAdvDownloadListener(IAdvDownloadListener listener);

    // ---- user, configuration and events ----

    void setCookie(String cookie);

    void setOpenApi(String openid, String accessToken, String oauthConsumeKey, String pf);

    void setIsVip(boolean isVip);

    void setUpc(String upc);

    /**
     * TencentDownloadProxy.init calls this on the in-process manager with the caller's non-null
     * entries plus the uin under "QQ" when the uin is non-null. For {"a": 1, "b": null} and uin
     * "7", the map is {"a": 1, "QQ": "7"}.
     */
    void setUserData(Map<String, Object> map);

    void setPlayCapacity(int capacity);

    void setMaxUseMemory(int memorySize);

    void setServerConfig(String serverConfig);

    void setConfig(String config);

    void setUpdateModleServerConfig(String serverConfig);

    void setModuleUpdateP2PVersion(String version);

    int getCkeyVer();

    String getCurrentVersion();

    int getDWType();

    void pushEvent(int eventID);

    void appToBack();

    void appToFront();

    void pauseDownloadOn3G();

    void resumeDownloadOn3G();

    void clearChargeVideoInfo();

    void deinit();

    void exitSubProcess();

    // ---- offline records ----

    boolean isExistP2P();

    boolean isOfflineRecord(String vid, String format);

    int getRecordDuration(String vid, String format);

    boolean isCanDonwloadAndPlay(String vid, String format);
}
