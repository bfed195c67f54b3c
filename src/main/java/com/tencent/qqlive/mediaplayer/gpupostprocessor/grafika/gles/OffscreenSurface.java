package com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles;

/**
 * An EGL pbuffer surface of a fixed size, for drawing with no window.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore, eglCore.createOffscreenSurface(width, height));
    }
}
