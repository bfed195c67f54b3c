package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Skin mask: 0 (black) where the pixel's Cb is in 80..120 and Cr in 133..173 on a 0..255 scale,
 * 1 (white) elsewhere, so that a later mix keeps the original where the mask is white.
 */
public class SkinMaskFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "SkinMaskFilter.java";

    public static final String SKIN_MASK_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    float cb = (-0.168935 * c.r - 0.331665 * c.g + 0.50059 * c.b) * 255.0 + 128.0;\n"
            + "    float cr = (0.499813 * c.r - 0.418531 * c.g - 0.081282 * c.b) * 255.0 + 128.0;\n"
            + "    float skin = step(80.0, cb) * step(cb, 120.0) * step(133.0, cr) * step(cr, 173.0);\n"
            + "    gl_FragColor = vec4(vec3(1.0 - skin), 1.0);\n"
            + "}";

    public SkinMaskFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, SKIN_MASK_FRAGMENT_SHADER);
    }
}
