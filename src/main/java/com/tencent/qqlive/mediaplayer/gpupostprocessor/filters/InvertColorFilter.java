/*
 * One-pass filter with no uniforms: the fragment shader subtracts each colour channel from 1.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Turns each colour channel into its complement (1 - c), keeping alpha.
 */
public class InvertColorFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "InvertColorFilter.java";

    /**
     * A red of 0.2 becomes 0.8 and black becomes white; running the filter twice gives back the
     * input, apart from rounding.
     */
    public static final String INVERT_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n"
            + "}";

    public InvertColorFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        // No hooks are overridden, since the shader has no uniforms besides the input texture.
        initShader(NO_FILTER_VERTEX_SHADER, INVERT_FRAGMENT_SHADER);
    }
}
