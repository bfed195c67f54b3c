package com.tencent.httpproxy.api;

/**
 * Changes of the host that the download proxy is told of: the network type and the app going to
 * the background or the front.
 */
public interface IDownloadEventChangeListener {

    /**
     * Both are network types of the host, the one before the change and the one after it.
     */
    void onNetworkChange(int baseNetworkType, int targetNetworkType);

    void onSwitchBackground();

    void onSwitchFront();
}
