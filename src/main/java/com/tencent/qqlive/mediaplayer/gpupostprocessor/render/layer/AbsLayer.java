package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A layer of the picture with its own GL objects, driven by the render core on the GL thread:
 * created once the GL context exists, told each surface size, reset when the context is lost
 * (its GL objects are gone) and destroyed at the end.
 */
public abstract class AbsLayer {

    public abstract void onLayerCreated(GL10 gl, EGLConfig config);

    public abstract void onLayerChanged(GL10 gl, int width, int height);

    public abstract void reset();

    public abstract void destory();
}
