package com.tencent.httpproxy.apiinner;

/**
 * Result of IPlayManager.prepareMP4 for a play task.
 */
public interface IPrepareListener {

    /**
     * playID is the one given to prepareMP4.
     */
    void onPrepareOK(int playID);

    void onPrepareError(int playID);
}
