package com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles;

import android.view.Surface;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * An EGL window surface on an android Surface (the screen's, or a video encoder's input). With
 * releaseSurface the Surface itself is released with it.
 */
public class WindowSurface extends EglSurfaceBase {
    private static final String FILE_NAME = "WindowSurface.java";
    private static final String TAG = "MediaPlayerMgr";

    private Surface mSurface;
    private final boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore, eglCore.createWindowSurface(surface));
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, Surface surface) {
        this(eglCore, surface, false);
    }

    /** Shows what was drawn; false when the surface is gone. */
    public boolean swapBuffers() {
        boolean swapped = swapEglBuffers();
        if (!swapped) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "swapBuffers failed");
        }
        return swapped;
    }

    @Override
    public void release() {
        super.release();
        if (mSurface != null && mReleaseSurface) {
            mSurface.release();
        }
        mSurface = null;
    }
}
