/*
 * Base class for 3x3 neighbourhood filters. The vertex shader adds one-texel offsets to each
 * vertex's texture coordinate, and since the offsets are constant the interpolated neighbours stay
 * exactly one texel from the centre. Texel size comes from mScreenWidth and mScreenHeight and is
 * pushed as two uniforms before each draw, after onInitialized has looked up their locations.
 * Subclasses pass their own fragment shader through the protected constructor and declare the nine
 * varyings with THREE_X_THREE_VARYINGS.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Samples each pixel's 3x3 neighbourhood: the vertex shader hands the fragment shader the
 * coordinates of the eight neighbours (one texel apart). On its own it draws their average, a 3x3
 * box blur; subclasses give their own fragment shader.
 */
public class Image3x3TextureSamplingFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "Image3x3TextureSamplingFilter.java";

    /**
     * texelWidth and texelHeight are one pixel in texture units: on a 1280x720 picture dx is
     * 1/1280 = 0.00078125 and dy is 1/720. The top names subtract dy, so they lie at smaller t.
     */
    public static final String THREE_X_THREE_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform highp float texelWidth;\n"
            + "uniform highp float texelHeight;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 topLeftTextureCoordinate;\n"
            + "varying vec2 topRightTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying vec2 bottomLeftTextureCoordinate;\n"
            + "varying vec2 bottomRightTextureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    vec2 dx = vec2(texelWidth, 0.0);\n"
            + "    vec2 dy = vec2(0.0, texelHeight);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    leftTextureCoordinate = textureCoordinate - dx;\n"
            + "    rightTextureCoordinate = textureCoordinate + dx;\n"
            + "    topTextureCoordinate = textureCoordinate - dy;\n"
            + "    topLeftTextureCoordinate = textureCoordinate - dx - dy;\n"
            + "    topRightTextureCoordinate = textureCoordinate + dx - dy;\n"
            + "    bottomTextureCoordinate = textureCoordinate + dy;\n"
            + "    bottomLeftTextureCoordinate = textureCoordinate - dx + dy;\n"
            + "    bottomRightTextureCoordinate = textureCoordinate + dx + dy;\n"
            + "}";

    /** Declarations of the nine coordinates, for the fragment shaders. */
    protected static final String THREE_X_THREE_VARYINGS = ""
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 topLeftTextureCoordinate;\n"
            + "varying vec2 topRightTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying vec2 bottomLeftTextureCoordinate;\n"
            + "varying vec2 bottomRightTextureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n";

    /**
     * All four channels are summed, so alpha is averaged too; at the picture's border the outer
     * samples fall outside 0..1 and take whatever the texture's wrap mode returns.
     */
    public static final String BOX_FRAGMENT_SHADER = "precision highp float;\n"
            + THREE_X_THREE_VARYINGS
            + "void main()\n"
            + "{\n"
            + "    vec4 sum = texture2D(inputImageTexture, textureCoordinate)\n"
            + "            + texture2D(inputImageTexture, leftTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, rightTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, topTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, topLeftTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, topRightTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, bottomTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, bottomLeftTextureCoordinate)\n"
            + "            + texture2D(inputImageTexture, bottomRightTextureCoordinate);\n"
            + "    gl_FragColor = sum / 9.0;\n"
            + "}";

    private int mTexelWidthLocation;
    private int mTexelHeightLocation;

    /**
     * The public constructor gives the plain box blur.
     */
    public Image3x3TextureSamplingFilter(IVEConfigChooser configChooser) {
        this(configChooser, BOX_FRAGMENT_SHADER);
    }

    /**
     * Any varying the fragment shader declares must match one written by the vertex shader in name
     * and type, or the program fails to link.
     */
    protected Image3x3TextureSamplingFilter(IVEConfigChooser configChooser, String fragmentShader) {
        // getSimpleName logs the subclass, such as MedianBlurFilter, rather than this class.
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, getClass().getSimpleName() + " view type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(THREE_X_THREE_VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onInitialized() {
        // Both locations are looked up once after the program is built; both uniforms are read by
        // the vertex shader.
        mTexelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mTexelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    protected void onPreDrawArray() {
        // Skipped until a size is known, which avoids dividing by zero; the uniforms then keep
        // their previous values, or 0 if never set, which puts all nine samples on the centre.
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            setFloat(mTexelWidthLocation, 1.0f / mScreenWidth);
            setFloat(mTexelHeightLocation, 1.0f / mScreenHeight);
        }
    }
}
