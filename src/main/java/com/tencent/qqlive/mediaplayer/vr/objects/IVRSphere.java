package com.tencent.qqlive.mediaplayer.vr.objects;

import com.tencent.qqlive.mediaplayer.vr.vrlib.MD360Director;

/**
 * A sphere the renderer draws through the director's camera; all calls on the GL thread.
 */
public interface IVRSphere {

    /**
     * Draws one view of width x height (the viewport already set); index 0 is the left or only
     * eye, 1 the right eye.
     */
    public void render(MD360Director director, int width, int height, int index);

    /** Forgets the GL objects, so that the next initShader builds them again. */
    public void reset();

    public void setWidthAndHeight(int width, int height);
}
