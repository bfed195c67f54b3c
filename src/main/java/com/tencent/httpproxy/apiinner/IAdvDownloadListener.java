package com.tencent.httpproxy.apiinner;

/**
 * Told when every ad video of a play has been downloaded.
 */
public interface IAdvDownloadListener {

    /**
     * No play id is given. The listener is set for the whole manager through
     * setAdvDownloadListener.
     */
    void onAllAdvDownloadFinish();
}
