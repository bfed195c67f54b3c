/*
 * Computes the Sobel gradient magnitude of the luminance over each pixel's 3x3 neighbourhood,
 * using the eight neighbour coordinates declared by THREE_X_THREE_VARYINGS. The constructor only
 * hands the shader to the Image3x3TextureSamplingFilter base.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

/**
 * Sobel edge detection on the luminance: white where the brightness changes sharply, black on flat
 * areas.
 */
public class SobelEdgeDetectionFilter extends Image3x3TextureSamplingFilter {

    /**
     * W's weights sum to 1, so white has luminance 1. h is the bottom row minus the top row and v
     * is the right column minus the left, each with its middle sample doubled. For a step from
     * black above to white below, h = 4 and v = 0, and the written 4 clamps to white.
     */
    public static final String SOBEL_FRAGMENT_SHADER = "precision highp float;\n"
            + THREE_X_THREE_VARYINGS
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "float lum(vec2 pos)\n"
            + "{\n"
            + "    return dot(texture2D(inputImageTexture, pos).rgb, W);\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    float tl = lum(topLeftTextureCoordinate);\n"
            + "    float t = lum(topTextureCoordinate);\n"
            + "    float tr = lum(topRightTextureCoordinate);\n"
            + "    float l = lum(leftTextureCoordinate);\n"
            + "    float r = lum(rightTextureCoordinate);\n"
            + "    float bl = lum(bottomLeftTextureCoordinate);\n"
            + "    float b = lum(bottomTextureCoordinate);\n"
            + "    float br = lum(bottomRightTextureCoordinate);\n"
            + "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n"
            + "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n"
            + "    gl_FragColor = vec4(vec3(length(vec2(h, v))), 1.0);\n"
            + "}";

    public SobelEdgeDetectionFilter(IVEConfigChooser configChooser) {
        super(configChooser, SOBEL_FRAGMENT_SHADER);
    }
}
