package com.tencent.qqlive.mediaplayer.vr.tools;

import android.opengl.Matrix;

/**
 * The matrices shared by the renderer and the spheres, all on the GL thread: the final
 * model-view-projection matrix of the view being drawn (MD360Director.updateViewport writes it) and
 * the decoder SurfaceTexture's transform (the renderer writes it after each updateTexImage). Both
 * start as the identity.
 */
public class MatrixTools {

    /**
     * These are shared and mutable, and returned without copying. Callers write into them in
     * place, so only the GL thread may touch them.
     */
    private static final float[] sFinalMatrix = new float[16];
    private static final float[] sSTMatrix = new float[16];

    static {
        Matrix.setIdentityM(sFinalMatrix, 0);
        Matrix.setIdentityM(sSTMatrix, 0);
    }

    public static float[] getFinalMatrix() {
        return sFinalMatrix;
    }

    public static float[] getSTMatrix() {
        return sSTMatrix;
    }
}
