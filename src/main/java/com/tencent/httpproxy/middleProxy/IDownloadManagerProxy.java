/*
 * Starts, stops or removes a download by record ID, each returning a boolean result.
 */
package com.tencent.httpproxy.middleProxy;

public interface IDownloadManagerProxy {

    boolean startDownload(String recordId, String globalId, boolean isAutoRetry);

    boolean stopDownload(String recordId);

    boolean removeDownload(String recordId);

}
