package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Boosts a high-pass picture (detail around mid grey) into a mask: the blue channel goes three
 * times through a hard-light curve, which pushes detail toward 0 or 1 and keeps flat areas at 0.5.
 */
public class BeautifyHighPassMaskBoostFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "BeautifyHighPassMaskBoostFilter.java";

    /**
     * Example: v = 0.4 becomes 0.32, then 0.2048, then about 0.084. v = 0.5 stays 0.5 on both
     * branches. Only blue is read; the output is grey with the source alpha.
     */
    public static final String MASK_BOOST_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float v = color.b;\n"
            + "    for (int i = 0; i < 3; i++) {\n"
            + "        v = v < 0.5 ? v * v * 2.0 : 1.0 - (1.0 - v) * (1.0 - v) * 2.0;\n"
            + "    }\n"
            + "    gl_FragColor = vec4(v, v, v, color.a);\n"
            + "}";

    public BeautifyHighPassMaskBoostFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, MASK_BOOST_FRAGMENT_SHADER);
    }
}
