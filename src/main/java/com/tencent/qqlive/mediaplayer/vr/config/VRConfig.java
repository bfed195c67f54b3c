package com.tencent.qqlive.mediaplayer.vr.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The VR renderer's settings: the vision type (1 one full-screen view, 2 two side-by-side views for
 * a headset, any other value drawn like 1), whether the gyroscope turns the view, anti-distortion,
 * eye control, and the host's map (its "FILE_NAME" names a 360 picture to show instead of the
 * video). Set from the host's thread, read by the render thread.
 */
public class VRConfig {

    private volatile int mVrVisonType = 1;
    private volatile boolean mEnableGypsenor = true;
    private volatile boolean mAntiDis = false;
    private volatile boolean mEyeControl = false;
    private volatile Map<String, Object> mVRConfigMap = new HashMap<String, Object>();

    public Map<String, Object> getVRConfigMap() {
        return mVRConfigMap;
    }

    /**
     * Replaces the whole map with a copy of the given one; null leaves it empty.
     */
    public void setVRConfigMap(Map<String, String> map) {
        Map<String, Object> copy = new HashMap<String, Object>();
        if (map != null) {
            copy.putAll(map);
        }
        mVRConfigMap = copy;
    }

    public int getVrVisonType() {
        return mVrVisonType;
    }

    public void setVrVisonType(int type) {
        mVrVisonType = type;
    }

    public boolean isEnalbeGypsenor() {
        return mEnableGypsenor;
    }

    public void setGypsenor(boolean enable) {
        mEnableGypsenor = enable;
    }

    public void setAntiDis(boolean enable) {
        mAntiDis = enable;
    }

    public void setEyeControl(boolean enable) {
        mEyeControl = enable;
    }
}
