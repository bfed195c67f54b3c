/*
 * One-pass filter: the fragment shader reads a pixel, blends its green with its blue by the
 * overlay rule and writes that one value to red, green and blue, keeping alpha.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Overlay blend of the blue channel onto the green one, written to all three channels: the grey
 * picture whose detail the high-pass skin smoothing measures.
 */
public class GBChannelOverlayFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "GBChannelOverlayFilter.java";

    /**
     * Green picks the branch: green 0.25 with blue 0.6 gives 2*0.25*0.6 = 0.3 (multiply), while
     * green 0.75 with blue 0.6 gives 1 - 2*0.25*0.4 = 0.8 (screen).
     */
    public static final String OVERLAY_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float base = color.g;\n"
            + "    float blend = color.b;\n"
            + "    float v = base < 0.5 ? 2.0 * base * blend : 1.0 - 2.0 * (1.0 - base) * (1.0 - blend);\n"
            + "    gl_FragColor = vec4(v, v, v, color.a);\n"
            + "}";

    public GBChannelOverlayFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        // The shader has no uniforms besides the input texture, so no onInitialized or
        // onPreDrawArray hook is overridden.
        initShader(NO_FILTER_VERTEX_SHADER, OVERLAY_FRAGMENT_SHADER);
    }
}
