/*
 * Implements GLSurfaceView's config chooser. On the first call, chooseConfig runs
 * chooseConfigManually; on later calls it returns the cached config, and it throws when nothing
 * fits, so the view gets no surface config. chooseConfigManually asks EGL twice, first for how
 * many configs meet the requested minimums and then for that many configs. It keeps the first
 * whose red, green, blue and alpha sizes equal the settings exactly and whose depth is at least
 * the requested depth. The choice stays in mMyConfig for later calls and for getMyConfig.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.opengl.GLSurfaceView;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 EGL config whose colour sizes are exactly the ones AppSettings asks for
 * and whose depth is at least its depth size.
 */
public class AndroidConfigChooserV2 implements GLSurfaceView.EGLConfigChooser {

    private static final String FILE_NAME = "AndroidConfigChooserV2.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final AppSettings mSettings;
    private EGLConfig mMyConfig = null;

    public AndroidConfigChooserV2(AppSettings settings) {
        mSettings = settings;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // mMyConfig is set only on a successful match, so a failed lookup leaves it null and the
        // exception follows.
        if (mMyConfig == null && !chooseConfigManually(egl, display)) {
            throw new IllegalArgumentException("no EGL config matches the settings");
        }
        return mMyConfig;
    }

    /** Looks the config up; false when the display has none that matches. */
    public boolean chooseConfigManually(EGL10 egl, EGLDisplay display) {
        int[] attribs = {
                EGL10.EGL_RED_SIZE, mSettings.mRedSize,
                EGL10.EGL_GREEN_SIZE, mSettings.mGreenSize,
                EGL10.EGL_BLUE_SIZE, mSettings.mBlueSize,
                EGL10.EGL_ALPHA_SIZE, mSettings.mAlphaSize,
                EGL10.EGL_DEPTH_SIZE, mSettings.mDepthSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        int[] count = new int[1];
        // This call passes a null array only to learn the count. EGL treats the sizes as minimums,
        // so a 5/6/5 request can also return 8/8/8 configs, which the loop below filters out.
        if (egl == null || display == null || !egl.eglChooseConfig(display, attribs, null, 0, count) || count[0] <= 0) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "chooseConfigManually, no config");
            return false;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, attribs, configs, count[0], count);
        for (EGLConfig config : configs) {
            // attrib gives -1 for an attribute it cannot read. -1 never equals a size from
            // AppSettings and fails the depth test even for depth 0, so that config is skipped.
            if (attrib(egl, display, config, EGL10.EGL_RED_SIZE) == mSettings.mRedSize
                    && attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mSettings.mGreenSize
                    && attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mSettings.mBlueSize
                    && attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mSettings.mAlphaSize
                    && attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mSettings.mDepthSize) {
                mMyConfig = config;
                return true;
            }
        }
        return false;
    }

    public EGLConfig getMyConfig() {
        return mMyConfig;
    }

    private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int name) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : -1;
    }
}
