/*
 * Callback contract that DownloadTask implements and hands to DownloadFacade to forward download
 * events; most methods identify a download by a record ID and a global ID.
 */
package com.tencent.httpproxy.middleProxy;

import com.tencent.httpproxy.api.IDownloadRecord;

public interface IDownloadListenerProxy {
    void onDownloadStateChanged(String recordId, int state, String globalId);

    void onDownloadStoped(String recordId, String globalId);

    void onDownloadRemoved(String recordId, String globalId);

    void onDownloadStarted(String recordId, String globalId);

    /**
     * Unlike the other record callbacks, progress has no global ID parameter; DownloadTask reads
     * it from the JSON in extInfo.
     */
    void onDownloadProgress(String recordId, long currentSize, int speed, long totalSize, String extInfo);

    void onDownloadFailedToStop(String recordId, int errCode, String globalId);

    void onDownloadFailedToStart(String recordId, int errCode, String globalId);

    void onDownloadFailedToRemove(String recordId, int errCode, String globalId);

    void onDownloadFinish(String recordId, String globalId);

    void onDownloadError(String recordId, int errCode, String globalId);

    void switchVideoStorageFailded(String videoStorageName, int errCode);

    void switchvideoStorageSuccess(String videoStorageName);

    void loadOfflineSuccess(String s);

    void onDownloadAdded(String recordId, String globalId);

    void onDownloadFailedToAdd(String recordId, int errCode, String globalId);

    /**
     * Takes a video ID rather than a record ID, though DownloadTask splits it the same way.
     */
    void onVerifyOfflineFailed(String videoId, int errCode, long fileLength);


    void onUpdateProcessChanged(int errCode, int process, int total, String storageId, IDownloadRecord downloadRecord);
}
