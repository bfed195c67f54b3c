package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Additive blend: adds the second picture (weighted by its alpha) to the first, clamped to white.
 * The second picture is the bitmap given with setBitmap or, in a plain chain, the source frame.
 */
public class AddBlendFilter extends TwoInputFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "AddBlendFilter.java";

    /**
     * Example: base 0.6 with overlay 0.8 at alpha 0.5 gives 0.6 + 0.4 = 1.0. At overlay alpha 1
     * the sum is 1.4, clamped to 1.0. The result keeps the base alpha.
     */
    public static final String ADD_BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(min(base.rgb + overlay.rgb * overlay.a, vec3(1.0)), base.a);\n"
            + "}";

    public AddBlendFilter(IVEConfigChooser configChooser) {
        super(configChooser, ADD_BLEND_FRAGMENT_SHADER);
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        // Frame textures are sampled unturned; setBitmap turns the coordinates for a bitmap.
        setRotation(Rotation.ROTATION_180, true, false);
    }
}
