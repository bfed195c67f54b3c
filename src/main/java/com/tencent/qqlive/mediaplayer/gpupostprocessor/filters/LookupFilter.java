package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Colour lookup table: the second picture (setBitmap) is a 512x512 table of 8x8 squares of
 * 64x64, one square per blue level, red across and green down each square. Each colour is
 * replaced by its entry, blending the two nearest blue squares.
 */
public class LookupFilter extends TwoInputFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "LookupFilter.java";

    public static final String LOOKUP_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "vec2 square(float index, vec3 color)\n"
            + "{\n"
            + "    vec2 cell = vec2(mod(index, 8.0), floor(index / 8.0));\n"
            + "    return (cell * 64.0 + 0.5 + color.rg * 63.0) / 512.0;\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec4 low = texture2D(inputImageTexture2, square(floor(blue), color.rgb));\n"
            + "    vec4 high = texture2D(inputImageTexture2, square(ceil(blue), color.rgb));\n"
            + "    gl_FragColor = vec4(mix(low.rgb, high.rgb, fract(blue)), color.a);\n"
            + "}";

    public LookupFilter(IVEConfigChooser configChooser) {
        super(configChooser, LOOKUP_FRAGMENT_SHADER);
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
    }
}
