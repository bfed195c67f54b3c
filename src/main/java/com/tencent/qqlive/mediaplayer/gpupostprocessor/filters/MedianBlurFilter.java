/*
 * Builds its fragment shader text on each construction from the sorting network, then runs as a
 * normal 3x3 sampling filter; the texel-size uniforms come from the base class.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

/**
 * 3x3 median, per channel: the middle of the nine values, found with a 19-step min/max sorting
 * network. Removes speckles while keeping edges.
 */
public class MedianBlurFilter extends Image3x3TextureSamplingFilter {

    /** Pairs of sample indices put in order by each step; after them sample 4 is the median. */
    private static final String NETWORK = "12 45 78 01 34 67 12 45 78 03 58 47 36 14 25 47 42 64 42";

    public MedianBlurFilter(IVEConfigChooser configChooser) {
        super(configChooser, medianShader());
    }

    /**
     * Each two-digit token ab becomes a compare-exchange, so 12 emits t = p1; p1 = min(t, p2); p2
     * = max(t, p2); the first index always ends with the smaller value.
     */
    private static String medianShader() {
        StringBuilder steps = new StringBuilder();
        // Tokens must be exactly two digits from 0 to 8 separated by single spaces; an extra space
        // gives an empty token and charAt throws.
        for (String pair : NETWORK.split(" ")) {
            char a = pair.charAt(0);
            char b = pair.charAt(1);
            steps.append("    t = p").append(a).append("; p").append(a).append(" = min(t, p").append(b)
                    .append("); p").append(b).append(" = max(t, p").append(b).append(");\n");
        }
        // min and max work per component on vec3, so each channel is sorted on its own and the
        // output may mix channels from different neighbours; alpha is the centre's.
        return "precision highp float;\n"
                + THREE_X_THREE_VARYINGS
                + "void main()\n"
                + "{\n"
                + "    vec3 p0 = texture2D(inputImageTexture, topLeftTextureCoordinate).rgb;\n"
                + "    vec3 p1 = texture2D(inputImageTexture, topTextureCoordinate).rgb;\n"
                + "    vec3 p2 = texture2D(inputImageTexture, topRightTextureCoordinate).rgb;\n"
                + "    vec3 p3 = texture2D(inputImageTexture, leftTextureCoordinate).rgb;\n"
                + "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 p4 = center.rgb;\n"
                + "    vec3 p5 = texture2D(inputImageTexture, rightTextureCoordinate).rgb;\n"
                + "    vec3 p6 = texture2D(inputImageTexture, bottomLeftTextureCoordinate).rgb;\n"
                + "    vec3 p7 = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n"
                + "    vec3 p8 = texture2D(inputImageTexture, bottomRightTextureCoordinate).rgb;\n"
                + "    vec3 t;\n"
                + steps
                + "    gl_FragColor = vec4(p4, center.a);\n"
                + "}";
    }
}
