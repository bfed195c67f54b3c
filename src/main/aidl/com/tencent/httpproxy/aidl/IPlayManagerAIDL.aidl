package com.tencent.httpproxy.aidl;

import com.tencent.httpproxy.aidl.IAdvDownloadListenerAIDL;
import com.tencent.httpproxy.aidl.IPlayListenerAIDL;
import com.tencent.httpproxy.aidl.IPrepareListenerAIDL;
import com.tencent.httpproxy.aidl.ITimecostReportAIDL;
import com.tencent.httpproxy.aidl.IUtilsAIDL;

// The play manager of the proxy's Service (service/PlayService), as its client
// (service/PlayManager) calls it.
interface IPlayManagerAIDL {
    void setUtils(IUtilsAIDL utils, String uin, in Map userData);

    void setPlayCapacity(int capacity);

    int startOnlineOrOfflinePlay(int dlType, String cid, String vid, String format, boolean isCharge,
            boolean isDrm, int useCacheFlag, IPlayListenerAIDL playListener, in Map extraParamsMap,
            in Map requestExtParamsMap);

    int getDlnaUrl(int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm,
            String upc, in Map extraParamsMap);

    String startAdvPlay(String playInfoXML);

    void stopPlay(int playId);

    void prepareMP4(int playId);

    String buildPlayURLMP4(int playId, boolean forceOnline);

    String[] buildPlayURLMP4Back(int playId);

    String buildCaptureImageURLMP4(int playId, boolean forceOnline);

    int getErrorCode(int playId);

    boolean isLocalVideo(int playId);

    boolean isPermitForceOnline(int playId);

    long getCurrentOffset(int playId);

    long getTotalOffset(int playId);

    long getCurrentDuration(int playId);

    void setAdvDownloadListener(IAdvDownloadListenerAIDL listener);

    void setPlayListener(IPlayListenerAIDL listener);

    void setPrepareListener(IPrepareListenerAIDL listener);

    ITimecostReportAIDL getTimecostReport(int playId);

    void setCookie(String cookie);

    void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf);

    int getDWType();

    int setErrorCode(int playId, int errorCode);

    String getCurrentPlayCDNURL(int playId);

    int startLivePlay(String programId, String pid, String urls, int type, String vinfoJson);

    void stopLivePlay(int playId);

    int setLiveLibraryPath(String path);

    void setMaxUseMemory(int memorySize);

    String getCurrentPlayURL();

    void pauseDownloadOn3G();

    void resumeDownloadOn3G();

    int StartPlayByUrl(int playID, int dlType, int taskType, String vid, String format, int duration,
            boolean ischarge, String guid, int startTime, int endTime, String url);

    int setNextVidByUrl(int dlType, int taskType, String vid, String format, int duration, boolean isCharge,
            String guid, String url);

    int GetDownloadSpeed(int dDataID, int type);

    void deinit();

    void setUserData(in Map data);

    void setIsVip(boolean isVip);

    void setServerConfig(String serverConfig);

    int getCkeyVer();

    String getCurrentVersion();

    String getPlayInfo(int playId, String keyStr);

    String getPlayErrorCodeStr(int playId);

    int getAppCurrentSpeed();

    int getPlayPropertyInfo(int playId, int propertyId);

    void pushEvent(int event);

    void appToBack();

    void appToFront();

    boolean isExistP2P();

    boolean isOfflineRecord(String vid, String format);

    int getRecordDuration(String vid, String format);

    void setUpc(String upc);

    void setModuleUpdateP2PVersion(String version);

    void setConfig(String serverConfig);

    int setNextVid(String vid, String def, boolean isCharge, boolean isNewFirst, boolean isHotSport,
            long startTime, long endTime, in Map requestExtParamsMap, in Map extraParamsMap);

    void clearChargeVideoInfo();

    void setRemainTime(int taskID, int remainTime);

    void exitSubProcess();

    void setPlayingState(int playId, int state);

    void setUpdateModleServerConfig(String serverConfig);
}
