package com.tencent.httpproxy.aidl;

// Result of prepareMP4 for a play task, called back in the client.
interface IPrepareListenerAIDL {
    void onPrepareOK(int copyID);

    void onPrepareError(int copyID);
}
