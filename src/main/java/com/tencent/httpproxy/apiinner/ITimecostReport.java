package com.tencent.httpproxy.apiinner;

/**
 * Times (ms) and codes of the steps of one play, for the quality reports; an index picks a clip
 * or a retry.
 */
public interface ITimecostReport {

    int syncTime();

    int getvinfo();

    int getM3U8();

    int getkey();

    /**
     * These take an index that picks a clip or a retry. The getters without one give a single
     * value per play.
     */
    int getTS(int index);

    int getErrorCode(int index);

    int getDNSTime(int index);

    int getConnectTime(int index);

    int getDataRecvTime(int index);

    String getPlayURL();

    String getCDNID();
}
