package com.tencent.qqlive.mediaplayer.screenshot;

/**
 * Image capture by the native engine. Only the listener type is named so far
 * (PlayerNativeWrapper.InitImageCapture takes one).
 */
public interface IPlayerImageCapture {

    /**
     * Has no methods, so any object can be passed as this listener.
     */
    public interface CaptureMediaImageListener {
    }
}
