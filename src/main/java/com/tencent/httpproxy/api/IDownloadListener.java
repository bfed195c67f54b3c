package com.tencent.httpproxy.api;

/**
 * The host's listener of offline downloads. Operations (onDownloadOperateFinish): 1 start, 2 stop,
 * 3 remove, 4 finish, 5 add; errCode 0 is success. States as in IDownloadRecord.
 */
public interface IDownloadListener {

    /**
     * operate is one of 1 to 5 above. Any errCode other than 0 means that operation failed.
     */
    void onDownloadOperateFinish(String vid, String format, int operate, int errCode, String globalId);

    void onDownloadProgress(String vid, String format, long currentSize, int speed, int accelerateSpeed,
            long totalSize, String globalId, int canPlayDuration);

    /**
     * state is 0 to 4 as in IDownloadRecord. errCode goes with it, 0 being no error.
     */
    void onDownloadStatusChange(String vid, String format, int state, int errCode, String globalId);

    void onLoadOfflineSuccess(String videoStorageName);

    void onSwitchVideoStorage(String videoStorageName, int errCode);

    /**
     * process counts up towards total while the records of storageId are updated.
     */
    void onUpdateProcessChanged(int errCode, int process, int total, String storageId, IDownloadRecord downloadRecord);

    void onVerifyOfflineFailed(String vid, String format, int errCode, long fileLength);
}
