package com.tencent.qqlive.mediaplayer.api;

/**
 * The local caching (preload) proxy as the host sees it: the player hands the host's listener to
 * the proxy, which tells it how each download went.
 */
public interface TVK_IDownloadMgr {

    /**
     * The host implements this. The proxy calls it at the end of each download, whether the
     * download succeeded or failed.
     */
    interface ICallBackListener {
        /**
         * A download of the proxy ended (complete or failed): a JSON object with the measured
         * "httpConnectCostMs", "httpFirstRecvCostMs", "speedKBS" and "errorCode" (0 when it
         * succeeded), as VideoProxyUtils.parseDownloadXmlDetail reads it.
         */
        void downloadCallBack(String detail);
    }
}
