/*
 * Checks the projection MD360Director builds, read back through MatrixTools.getFinalMatrix after
 * updateViewport and setViewMatrix.
 */
package com.tencent.qqlive.mediaplayer.vr.vrlib;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import com.tencent.qqlive.mediaplayer.vr.tools.MatrixTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD360DirectorTest {

    /** The point in normalized device coordinates. */
    private static float[] project(float x, float y, float z) {
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, MatrixTools.getFinalMatrix(), 0, new float[]{x, y, z, 1}, 0);
        // Dividing by w gives normalized device coordinates.
        return new float[]{clip[0] / clip[3], clip[1] / clip[3]};
    }

    @Test
    public void finalMatrixFitsTheViewportAndFollowsTheView() {
        MD360Director director = new MD360Director();
        director.updateViewport(200, 100);
        // Half the height seen at depth 10 with a 70 degree vertical field, about 7.0. A 200x100
        // viewport has aspect 2, so x reaches 1 at twice that.
        float edge = 10 * (float) Math.tan(Math.toRadians(35));
        assertArrayEquals(new float[]{0, 0}, project(0, 0, -10), 1e-5f);
        // 70 degrees high, twice as wide as high
        assertArrayEquals(new float[]{1, 1}, project(2 * edge, edge, -10), 1e-4f);

        // a camera turned 90 degrees left sees -x in the middle
        float[] view = new float[16];
        Matrix.setRotateM(view, 0, -90, 0, 1, 0);
        director.setViewMatrix(view);
        // The viewport is now square, so x reaches 1 at edge rather than at 2*edge.
        director.updateViewport(100, 100);
        assertArrayEquals(new float[]{0, 0}, project(-10, 0, 0), 1e-5f);
        assertArrayEquals(new float[]{1, 0}, project(-10, 0, -edge), 1e-4f);
    }
}
