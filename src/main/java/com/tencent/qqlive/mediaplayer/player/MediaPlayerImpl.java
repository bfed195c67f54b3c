/*
 * Subclasses Android's MediaPlayer so that exceptions thrown from finalize, setDisplay and the two
 * video size getters are logged under the MediaPlayerMgr tag instead of propagating.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class MediaPlayerImpl extends MediaPlayer {

    /*
     * 继承在MediaPlayer的finalize中可能会抛出异常
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Exception ex) {
            QLogUtil.e("MediaPlayerMgr", ex);
        }
    }
    
    /*
     * 继承setDisplay中，底层可能会出现异常
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A failing setDisplay returns normally; the exception only reaches the log.
        try {
            super.setDisplay(sh);
        } catch (Exception ex) {
            QLogUtil.e("MediaPlayerMgr", ex);
        }
    }
    
    @Override
    public int getVideoWidth() {
        int nWidth = 0;
        // The width starts at 0, so a failed call reports 0; getVideoHeight does the same for the
        // height.
        try {
            nWidth = super.getVideoWidth();
        } catch (Exception ex) {
            QLogUtil.e("MediaPlayerMgr", ex);
        }
        return nWidth;
    }
    
    @Override
    public int getVideoHeight() {
        int nHeight = 0;
        try {
            nHeight = super.getVideoHeight();
        } catch (Exception ex) {
            QLogUtil.e("MediaPlayerMgr", ex);
        }
        return nHeight;
    }

}
