/*
 * Builds a high-pass picture from the frame (first input) and its blurred copy (second input):
 * each channel is image minus blurred plus 0.5, clamped to 0..1, and alpha comes from the frame.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

/**
 * High pass: the picture minus its blurred copy (the second input), around mid grey.
 */
public class BeautifyStillImageHighPassFilter extends TwoInputFilter {

    /**
     * Example: image 0.7 over blurred 0.5 gives 0.7; a flat area where both are equal gives mid
     * grey 0.5.
     */
    public static final String HIGH_PASS_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(clamp(image.rgb - blurred.rgb + vec3(0.5), 0.0, 1.0), image.a);\n"
            + "}";

    public BeautifyStillImageHighPassFilter(IVEConfigChooser configChooser) {
        super(configChooser, HIGH_PASS_FRAGMENT_SHADER);
    }
}
