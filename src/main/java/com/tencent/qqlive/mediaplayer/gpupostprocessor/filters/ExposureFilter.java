/*
 * Brightens or darkens the frame by a fixed exposure: each colour channel is multiplied by 2 to
 * the power of the exposure, and alpha is kept.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Scales the colour by 2 to the power of the exposure: 0 leaves it, -1 halves it, 1 doubles it.
 */
public class ExposureFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "ExposureFilter.java";

    public static final String EXPOSURE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float exposure;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb * pow(2.0, exposure), color.a);\n"
            + "}";

    /**
     * Fixed at construction; a different exposure needs a new filter.
     */
    private final float mExposure;
    private int mExposureLocation;

    public ExposureFilter(float exposure) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + exposure);
        mExposure = exposure;
        initShader(NO_FILTER_VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    protected void onPreDrawArray() {
        // Sent before every draw. Example: an exposure of 0.5 gives a factor of about 1.414, so a
        // channel of 0.4 becomes about 0.57.
        setFloat(mExposureLocation, mExposure);
    }
}
