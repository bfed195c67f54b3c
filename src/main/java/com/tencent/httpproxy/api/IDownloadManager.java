package com.tencent.httpproxy.api;

import java.util.List;
import java.util.Map;

/**
 * Offline downloads for the host (FactoryManager.getDownloadManager()): a storage folder, downloads
 * of a vid in a format, their records and the listener of their events. A record is named by its
 * vid and format.
 */
public interface IDownloadManager {

    // ---- storage ----

    void setVideoStorage(String storage, String name);

    void switchVideoStorage(String name);

    void removeVideoStorage(String name);

    // ---- downloads and records ----

    void setDownloadListener(IDownloadListener listener);

    /**
     * start and resume take a DownloadParam. stop, remove and query name the record by vid and
     * format.
     */
    boolean startDownload(DownloadParam param);

    boolean stopDownload(String vid, String format);

    boolean resumeDownload(DownloadParam param);

    /**
     * Removing differs from stopping: a stopped record can still be resumed and queried.
     */
    boolean removeDownload(String vid, String format);

    /**
     * These act on all records at once, not on one vid and format.
     */
    boolean restartDownloads();

    void switchOnAllDownload();

    void switchOffAllDownload();

    IDownloadRecord queryDownload(String vid, String format);

    /**
     * isLocalRecord, like queryDownload, names the record by the vid and format it was started
     * with.
     */
    boolean isLocalRecord(String vid, String format);

    List<IDownloadRecord> getUnFinishedRecords();

    void startUpdateRecordByIndex(int index);

    boolean updateDownloadPosition(String vid, String format, int position);

    // ---- user, configuration and events ----

    void setUserData(Map<String, Object> userdata);

    void setCookie(String cookie);

    void setIsVip(boolean isVip);

    void setUpc(String upc);

    void setOfflineDownloadMultCount(int count);

    void setCanDownloadAndPlay(boolean downloadAndPlay);

    void setTryAccelerate(boolean isAccelerate);

    void setServerConfig(String serverConfig);

    /**
     * This is the ckey version the proxy uses for its requests.
     */
    int getCkeyVer();

    String getCurrentVersion();

    /**
     * Before calling, check whether the P2P proxy is present in this process.
     */
    boolean isExistP2P();

    void pushEvent(int event);

    /**
     * appToBack and appToFront report the app leaving and coming back to the front.
     */
    void appToBack();

    void appToFront();

    void clearCache();

    void deinit();
}
