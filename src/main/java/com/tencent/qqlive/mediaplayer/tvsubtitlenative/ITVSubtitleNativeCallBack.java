package com.tencent.qqlive.mediaplayer.tvsubtitlenative;

/**
 * Callbacks from the native parser, routed per handle through TVSubtitleNative.
 */
public interface ITVSubtitleNativeCallBack {

    /**
     * 底层C++字幕解析库，回调字幕加载成功接口
     * 
     * @param fileName 传入c++解析的bdfile file path
     */
    public void onSuccLoaded(String fileName);

    /**
     * 底层C++字幕解析库，回调字幕加载失败接口
     * 
     * @param fileName 传入c++解析的bdfile file path
     */
    public void onFailedLoaded(String fileName);

}
