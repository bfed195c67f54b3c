package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Colour-blindness correction in RGB: the picture as the given type (PROTANOPIA, DEUTERANOPIA or
 * TRITANOPIA) sees it is simulated with a 3x3 matrix, and the lost difference is shifted into the
 * channels that type still tells apart. Any other type throws a RuntimeException.
 */
public class ColorBlindnessFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "ColorBlindnessFilter.java";

    public ColorBlindnessFilter(String type) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + type);
        // The rows of the simulation matrix, and the correction added for the error.
        String[] rows;
        String shift;
        // The constant is on the left of equals, so a null type reaches the exception instead of a
        // NullPointerException.
        if ("PROTANOPIA".equals(type)) {
            // Every row sums to 1, so a grey pixel (r = g = b) is seen unchanged, its error is 0,
            // and it passes through as is.
            rows = new String[] {"0.567, 0.433, 0.0", "0.558, 0.442, 0.0", "0.0, 0.242, 0.758"};
            // The channel this type loses gets nothing added; 70% of its error is added to the
            // other two.
            shift = "vec3(0.0, error.g + 0.7 * error.r, error.b + 0.7 * error.r)";
        } else if ("DEUTERANOPIA".equals(type)) {
            rows = new String[] {"0.625, 0.375, 0.0", "0.7, 0.3, 0.0", "0.0, 0.3, 0.7"};
            shift = "vec3(error.r + 0.7 * error.g, 0.0, error.b + 0.7 * error.g)";
        } else if ("TRITANOPIA".equals(type)) {
            rows = new String[] {"0.95, 0.05, 0.0", "0.0, 0.433, 0.567", "0.0, 0.475, 0.525"};
            shift = "vec3(error.r + 0.7 * error.b, error.g + 0.7 * error.b, 0.0)";
        } else {
            throw new RuntimeException("Color filter not implemented for " + type);
        }
        // The row strings are pasted into the GLSL source, so each must stay three comma-separated
        // float literals.
        initShader(NO_FILTER_VERTEX_SHADER, ""
                + "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 seen = vec3(dot(color.rgb, vec3(" + rows[0] + ")), dot(color.rgb, vec3(" + rows[1]
                + ")), dot(color.rgb, vec3(" + rows[2] + ")));\n"
                + "    vec3 error = color.rgb - seen;\n"
                + "    gl_FragColor = vec4(clamp(color.rgb + " + shift + ", 0.0, 1.0), color.a);\n"
                + "}");
    }
}
