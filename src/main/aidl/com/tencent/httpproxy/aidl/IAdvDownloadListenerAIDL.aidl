package com.tencent.httpproxy.aidl;

// Told in the client when every ad video of a play has been downloaded.
interface IAdvDownloadListenerAIDL {
    void onAllAdvDownloadFinish();
}
