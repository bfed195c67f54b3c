package com.tencent.httpproxy.api;

/**
 * One offline download record. States: 0 waiting, 1 downloading, 2 stopped, 3 finished (the file
 * is complete in the storage folder), 4 failed.
 */
public interface IDownloadRecord {

    /**
     * One of 0 to 4 above. Only 3 means the file is complete in the storage folder.
     */
    int getState();
}
