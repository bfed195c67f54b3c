/*
 * Sharpens each frame by amplifying the centre sample and subtracting a scaled sum of its four
 * neighbours. onInitialized looks up the two uniforms once the program is linked. onPreDrawArray
 * runs before every draw and queues two values: the sharpness, and the texel size that turns one
 * viewport pixel into a texture-coordinate step.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Unsharp mask over the four direct neighbours: c * (1 + 4s) - (left + right + top + bottom) * s
 * for sharpness s; 0 leaves the picture, negative values soften it. With a config chooser s is the
 * config's float parameter, read on every draw.
 */
public class SharpenFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "SharpenFilter.java";

    /**
     * Example with s = 0.5, a centre of 0.6 and neighbours of 0.4 each: 0.6 * 3 - 1.6 * 0.5 = 1.0.
     * Where all five samples match, the result equals the centre for any s.
     */
    public static final String SHARPEN_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float sharpness;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 around = texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n"
            + "            + texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n"
            + "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb\n"
            + "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb;\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, color.a);\n"
            + "}";

    /**
     * Set by the float constructor, or overwritten from the config on each draw when a chooser is
     * present.
     */
    private float mSharpness;
    private int mSharpnessLocation;
    private int mTexelSizeLocation;

    public SharpenFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
    }

    public SharpenFilter(float sharpness) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + sharpness);
        mSharpness = sharpness;
        initShader(NO_FILTER_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mTexelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    protected void onPreDrawArray() {
        if (mVRconfigChooser != null) {
            // Read anew on every draw, so a change to the config shows on the next frame.
            mSharpness = mVRconfigChooser.getVRConfig().getFloatParam();
        }
        setFloat(mSharpnessLocation, mSharpness);
        // Until setWidthAndHeight gives a positive size, texelSize is not written. A freshly
        // linked uniform reads as (0, 0), so each neighbour sample is the centre itself and the
        // output equals the input.
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            // Example: a 1280-pixel-wide viewport gives a horizontal step of 1/1280.
            setFloatVec2(mTexelSizeLocation, new float[] {1.0f / mScreenWidth, 1.0f / mScreenHeight});
        }
    }
}
