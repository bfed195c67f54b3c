/*
 * Runs one pass of a separable bilateral blur, so two filters, one per direction, make a full
 * blur. The factor and direction are fixed at construction; the uniform locations are fetched once
 * the program exists, and both uniforms are set before every draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * One direction of a separable bilateral blur (0 across, 1 down): nine samples one texel apart,
 * each weighted by a Gaussian of its distance and by 1 - min(colour difference from the centre
 * times the normalization factor, 1), so edges with a large colour step are kept. A larger factor
 * keeps more edges.
 */
public class BilateralFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "BilateralFilter.java";

    public static final String BILATERAL_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 singleStepOffset;\n"
            + "uniform float distanceNormalizationFactor;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    float weightSum = 0.0;\n"
            + "    for (int i = -4; i <= 4; i++) {\n"
            + "        vec4 near = texture2D(inputImageTexture, textureCoordinate + float(i) * singleStepOffset);\n"
            + "        float w = exp(-float(i * i) / 8.0)\n"
            + "                * (1.0 - min(distance(center, near) * distanceNormalizationFactor, 1.0));\n"
            + "        sum += near * w;\n"
            + "        weightSum += w;\n"
            + "    }\n"
            + "    gl_FragColor = sum / weightSum;\n"
            + "}";

    /**
     * Scales colour distance in the weight: with 4, a neighbour 0.1 away keeps 1 - 0.4 = 0.6 of
     * its weight, and one 0.25 or more away gets 0.
     */
    private final float mDistanceNormalizationFactor;
    /**
     * 0 steps across; any other value steps down.
     */
    private final int mDirection;
    private int mSingleStepOffsetLocation;
    private int mFactorLocation;

    public BilateralFilter(float distanceNormalizationFactor, int direction) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + distanceNormalizationFactor + ", dir:" + direction);
        mDistanceNormalizationFactor = distanceNormalizationFactor;
        mDirection = direction;
        initShader(NO_FILTER_VERTEX_SHADER, BILATERAL_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mSingleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        mFactorLocation = GLES20.glGetUniformLocation(getProgram(), "distanceNormalizationFactor");
    }

    @Override
    protected void onPreDrawArray() {
        setFloat(mFactorLocation, mDistanceNormalizationFactor);
        // With no size yet the step would divide by zero, so it is not set and the uniform keeps
        // its last value.
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            // Example: a width of 1280 gives a step of 1/1280, so the nine taps cover four pixels
            // each side; the tap at i = 2 has a distance weight of exp(-4/8), about 0.61.
            setFloatVec2(mSingleStepOffsetLocation, mDirection == 0
                    ? new float[] {1.0f / mScreenWidth, 0f} : new float[] {0f, 1.0f / mScreenHeight});
        }
    }
}
