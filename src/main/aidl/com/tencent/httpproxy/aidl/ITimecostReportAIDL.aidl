package com.tencent.httpproxy.aidl;

// Times (ms) and codes of the steps of one play, read by the client from the service.
interface ITimecostReportAIDL {
    int syncTime();

    int getvinfo();

    int getM3U8();

    int getkey();

    int getTS(int index);

    int getErrorCode(int index);

    int getDNSTime(int index);

    int getConnectTime(int index);

    int getDataRecvTime(int index);

    String getPlayURL();

    String getCDNID();
}
