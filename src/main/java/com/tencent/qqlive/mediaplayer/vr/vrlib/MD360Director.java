package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.qqlive.mediaplayer.vr.tools.MatrixTools;

/**
 * The camera at the centre of the sphere: a perspective projection fitted to the view being drawn
 * and the view matrix the renderer sets from the sensor and doRotate. updateViewport puts their
 * product in MatrixTools.getFinalMatrix(), which the YUV spheres read and shot uploads. All calls on
 * the GL thread.
 */
public class MD360Director {

    /** Vertical field of view, in degrees. */
    private static final float FOV_Y = 70f;
    /**
     * Anything closer than this is clipped; the sphere's surface lies far beyond it.
     */
    private static final float NEAR = 0.1f;
    /** Beyond the spheres' radius (18). */
    private static final float FAR = 100f;

    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    public MD360Director() {
        Matrix.setIdentityM(mViewMatrix, 0);
    }

    /** Copies the 16 floats (column-major) of the view matrix used by the next updateViewport. */
    public void setViewMatrix(float[] viewMatrix) {
        // The array needs at least 16 floats. The caller may reuse it afterwards, since its values
        // are copied.
        System.arraycopy(viewMatrix, 0, mViewMatrix, 0, 16);
    }

    /**
     * Fits the projection to a view of width x height and computes the final matrix.
     */
    public void updateViewport(int width, int height) {
        // A height of 0 would divide by zero, so the ratio falls back to 1. For example, 1920 x
        // 1080 gives 1.78.
        float ratio = height > 0 ? (float) width / height : 1f;
        Matrix.perspectiveM(mProjectionMatrix, 0, FOV_Y, ratio, NEAR, FAR);
        // Projection times view. Call again after setViewMatrix, or the final matrix keeps the old
        // view.
        Matrix.multiplyMM(MatrixTools.getFinalMatrix(), 0, mProjectionMatrix, 0, mViewMatrix, 0);
    }

    /**
     * Uploads the final matrix and the SurfaceTexture transform to the program in use.
     */
    public void shot(MD360Program program) {
        // false is passed because android.opengl.Matrix already keeps its matrices column-major.
        GLES20.glUniformMatrix4fv(program.mMVPMatrixHandle, 1, false, MatrixTools.getFinalMatrix(), 0);
        GLES20.glUniformMatrix4fv(program.mSTMatrixHandle, 1, false, MatrixTools.getSTMatrix(), 0);
    }
}
