package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Local mean/variance smoothing: over a 5x5 grid of samples two texels apart it finds the mean m
 * and variance v of each channel and draws m + v / (v + s*s) * (c - m), with s the noise level
 * given on a 0..255 scale. Flat areas (v much below s*s) take the mean, detail (v above it) stays.
 */
public class MeanVarSmoothFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "MeanVarSmoothFilter.java";

    /**
     * The 25 samples span -4..+4 texels, a 9x9 area read sparsely. Variance is the mean of squares
     * minus the square of the mean. The max with 0 keeps rounding from making it negative.
     * Variance 0 gives k = 0 and so the mean; variance equal to sigma squared gives k = 0.5.
     */
    public static final String MEAN_VAR_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float sigma;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = vec3(0.0);\n"
            + "    vec3 sumSquares = vec3(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            vec3 c = texture2D(inputImageTexture,\n"
            + "                    textureCoordinate + 2.0 * vec2(float(x), float(y)) * texelSize).rgb;\n"
            + "            sum += c;\n"
            + "            sumSquares += c * c;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 mean = sum / 25.0;\n"
            + "    vec3 variance = max(sumSquares / 25.0 - mean * mean, 0.0);\n"
            + "    vec3 k = variance / (variance + vec3(sigma * sigma));\n"
            + "    gl_FragColor = vec4(mean + k * (color.rgb - mean), color.a);\n"
            + "}";

    /**
     * Fixed at construction on a 0..1 scale. No config is read.
     */
    private final float mSigma;
    private int mTexelSizeLocation;
    private int mSigmaLocation;

    public MeanVarSmoothFilter(float sigma) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + sigma);
        // Example: 10 becomes about 0.039, so sigma squared is about 0.00154.
        mSigma = sigma / 255.0f;
        initShader(NO_FILTER_VERTEX_SHADER, MEAN_VAR_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mTexelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        mSigmaLocation = GLES20.glGetUniformLocation(getProgram(), "sigma");
    }

    @Override
    protected void onPreDrawArray() {
        setFloat(mSigmaLocation, mSigma);
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            setFloatVec2(mTexelSizeLocation, new float[] {1.0f / mScreenWidth, 1.0f / mScreenHeight});
        }
    }
}
