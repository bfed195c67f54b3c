/*
 * Changes contrast about mid grey: each channel becomes (c - 0.5) * contrast + 0.5, with alpha
 * left as it is. The contrast is either a fixed number or, with a config chooser, taken again
 * before every draw, so changes to the config show on the next frame.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Stretches each channel about mid grey by the contrast: 1 leaves the picture, 1.2 adds 20%. With
 * a config chooser the contrast is 1 plus the config's float parameter, read on every draw.
 */
public class ContrastFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "ContrastFilter.java";

    public static final String CONTRAST_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float contrast;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n"
            + "}";

    /**
     * Holds either the fixed contrast or the value last derived from the config.
     */
    private float mContrast;
    private int mContrastLocation;

    public ContrastFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        // Starts at 1 so that a null chooser leaves the picture as it is.
        mContrast = 1.0f;
        initShader(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
    }

    public ContrastFilter(float contrast) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + contrast);
        mContrast = contrast;
        initShader(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void onPreDrawArray() {
        if (mVRconfigChooser != null) {
            // Example: a parameter of 0.2 gives 1.2, so a channel of 0.7 becomes 0.5 + 0.2 * 1.2 =
            // 0.74; a parameter of -1 gives 0, a flat grey.
            mContrast = 1.0f + mVRconfigChooser.getVRConfig().getFloatParam();
        }
        setFloat(mContrastLocation, mContrast);
    }
}
