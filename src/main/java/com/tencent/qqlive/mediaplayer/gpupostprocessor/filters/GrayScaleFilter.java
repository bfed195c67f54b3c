/*
 * One-pass filter that writes each pixel's weighted sum of red, green and blue to all three
 * channels and keeps alpha.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Replaces the colour by its luminance.
 */
public class GrayScaleFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "GrayScaleFilter.java";

    /**
     * The weights add up to exactly 1, so white stays white and black stays black; pure green
     * (0,1,0) becomes 0.7154 and pure blue only 0.0721.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(vec3(dot(color.rgb, W)), color.a);\n"
            + "}";

    public GrayScaleFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        // Only the input texture is sampled, so no uniform hooks are overridden.
        initShader(NO_FILTER_VERTEX_SHADER, GRAYSCALE_FRAGMENT_SHADER);
    }
}
