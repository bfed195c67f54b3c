/*
 * One-pass filter with one uniform, looked up once in onInitialized and refreshed from the config
 * before each draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Moves each pixel away from (above 1) or toward (below 1, 0 gives grey) its luminance. The
 * saturation is 1 plus the config's float parameter, read on every draw.
 */
public class SaturationFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "SaturationFilter.java";

    /**
     * mix(grey, color, s) is grey + s * (color - grey): a red of 0.8 over grey 0.5 with s = 1.5
     * becomes 0.5 + 1.5 * 0.3 = 0.95, and s = 0 gives plain grey.
     */
    public static final String SATURATION_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float saturation;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 grey = vec3(dot(color.rgb, luminanceWeighting));\n"
            + "    gl_FragColor = vec4(mix(grey, color.rgb, saturation), color.a);\n"
            + "}";

    /**
     * Starts at 1, which returns the input; kept unchanged when there is no config chooser.
     */
    private float mSaturation = 1.0f;
    private int mSaturationLocation;

    public SaturationFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    protected void onPreDrawArray() {
        if (mVRconfigChooser != null) {
            // A parameter of 0.5 gives saturation 1.5; -1 gives 0, a grey picture.
            mSaturation = 1.0f + mVRconfigChooser.getVRConfig().getFloatParam();
        }
        // Sent on every draw, even when unchanged.
        setFloat(mSaturationLocation, mSaturation);
    }
}
