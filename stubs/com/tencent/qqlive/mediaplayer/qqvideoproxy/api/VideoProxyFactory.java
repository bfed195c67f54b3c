/*
 * Stand-in for the factory of the local caching (preload) proxy engine, an outside library: it
 * hands out the one LocalVideoProxy of the process.
 */
package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

public class VideoProxyFactory {

    private static IVideoProxy mProxy = null;

    public static synchronized IVideoProxy createVideoProxy() {
        if (mProxy == null) {
            mProxy = new LocalVideoProxy();
        }
        return mProxy;
    }
}
