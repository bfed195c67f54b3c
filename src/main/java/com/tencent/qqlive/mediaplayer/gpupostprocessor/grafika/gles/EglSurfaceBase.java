package com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an EglCore: made current, swapped and released through it.
 */
class EglSurfaceBase {
    protected final EglCore mEglCore;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    EglSurfaceBase(EglCore eglCore, EGLSurface eglSurface) {
        mEglCore = eglCore;
        mEGLSurface = eglSurface;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public int getWidth() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
    }

    public void release() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    protected boolean swapEglBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }
}
