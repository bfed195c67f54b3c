package com.tencent.qqlive.mediaplayer.plugin;

/**
 * One subtitle of a video: the address of its file. SubTitleMgr loads the first one of its list.
 */
public class SubTitle {

    /**
     * Set once in the constructor; there is no setter.
     */
    private String mUrl;

    public SubTitle(String url) {
        mUrl = url;
    }

    public String getmUrl() {
        return mUrl;
    }
}
