/*
 * Mixes two pictures in equal parts: mix with 0.5 is (first + second) / 2 for every channel, alpha
 * included, so 0.2 and 0.8 give 0.5.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Averages the two pictures half and half; in a plain chain the second one is the source frame.
 */
public class BlendTwoTextureFilter extends TwoInputFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "BlendTwoTextureFilter.java";

    public static final String BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 first = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 second = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = mix(first, second, 0.5);\n"
            + "}";

    public BlendTwoTextureFilter(IVEConfigChooser configChooser) {
        super(configChooser, BLEND_FRAGMENT_SHADER);
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        // Uses the same rotation arguments as AddBlendFilter, so a picture given to either blend
        // filter lines up the same way.
        setRotation(Rotation.ROTATION_180, true, false);
    }
}
