/*
 * Draws one direction of a separable Gaussian blur with OpenGL ES 2.0. The vertex shader spreads
 * 17 sample coordinates around each texture coordinate, stepping by the singleStepOffset uniform,
 * and the fragment shader sums them with fixed symmetric weights. The step is the texel spacing
 * multiplier divided by the frame width (direction 0) or height (any other direction). It is set
 * on resize and again before each draw. When built from a config chooser, the multiplier is
 * re-read from the VR config's float parameter on every draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class GaussianBlurFilter extends VideoFilter {

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "PixelationFilter.java";

    /**
     * Uniform location of singleStepOffset. It holds 0 until onInitialized looks it up, and
     * setTexelSize writes through it.
     */
    private int mSingleStepOffsetLocation;
    //blur step multiplier
    private float mTexelSpacingMultiplier = 1.0f;
    //选择方向，0代表横向，1代表竖向
    private int mDirection = 0;
    /**
     * Width or height in pixels that divides the multiplier. It stays 1000 until setWidthAndHeight
     * runs.
     */
    private float mSize = 1000f;

    /**
     * Sample i is offset by (i - 8) steps, so the 17 samples run from -8 to +8 steps around the
     * pixel.
     */
    public static final String GAUSSIAN_BLUR_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "const int GAUSSIAN_SAMPLES = 17;\n" +
            "uniform vec2 singleStepOffset;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_Position = position;\n" +
            "\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
            "\tint multiplier = 0;\n" +
            "\tvec2 blurStep;\n" +
            "\tfor (int i = 0; i < GAUSSIAN_SAMPLES; i++)\n" +
            "\t{\n" +
            "\t\tmultiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));\n" +
            "\t\tblurStep = float(multiplier) * singleStepOffset;\n" +
            "\t\tblurCoordinates[i] = inputTextureCoordinate.xy + blurStep;\n" +
            "\t}\n" +
            "}";

    /**
     * The weights are symmetric about sample 8 and add up to 1.0 (2 × 0.446 + 0.108), so a flat
     * region keeps its brightness.
     */
    public static final String GAUSSIAN_BLUR_FRAGMENT_SHADER = "" +
            "uniform sampler2D inputImageTexture;\n" +
            "const int GAUSSIAN_SAMPLES = 17;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 sum=vec4(0.0);\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[0])*0.013;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[1])*0.022;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[2])*0.033;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[3])*0.047;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[4])*0.062;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[5])*0.077;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[6])*0.093;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[7])*0.099;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[8])*0.108;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[9])*0.099;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[10])*0.093;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[11])*0.077;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[12])*0.062;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[13])*0.047;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[14])*0.033;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[15])*0.022;\n" +
            "     sum += texture2D(inputImageTexture, blurCoordinates[16])*0.013;\n" +
            "     gl_FragColor = sum;\n" +
            " }";

    /**
     * Fixed-scale variant. With no config chooser, onPreDrawArray keeps pScale as the multiplier.
     */
    public GaussianBlurFilter(float pScale, int dir) {
        QLogUtil.printTag(
                FILE_NAME, 0, 50, TAG,
                "Set initial param:" + pScale);

        mVRconfigChooser = null;
        mDirection = dir;
        mTexelSpacingMultiplier = pScale;
        initShader(GAUSSIAN_BLUR_VERTEX_SHADER,
                GAUSSIAN_BLUR_FRAGMENT_SHADER);
    }

    /**
     * The multiplier stays 1.0 until the first draw, when onPreDrawArray replaces it with the
     * config's float parameter.
     */
    public GaussianBlurFilter(IVEConfigChooser configChooser, int dir) {
        QLogUtil.printTag(
                FILE_NAME, 0, 50, TAG,
                "View type:" + configChooser);

        mVRconfigChooser = configChooser;
        mDirection = dir;
        initShader(GAUSSIAN_BLUR_VERTEX_SHADER,
                GAUSSIAN_BLUR_FRAGMENT_SHADER);
    }

    @Override
    public void setWidthAndHeight(int width, int height) {
        super.setWidthAndHeight(width, height);
        // Example: direction 0, multiplier 1.0 and width 1280 give a step of 1/1280, which is one
        // texel, so the kernel spans ±8 texels. A zero dimension gives an infinite step, because
        // float division does not throw.
        if (mDirection == 0) {
            setTexelSize(mTexelSpacingMultiplier / width, 0f);
            mSize = width;
        } else {
            setTexelSize(0f, mTexelSpacingMultiplier / height);
            mSize = height;
        }
    }

    @Override
    public void reset() {
        // Only clears the inherited initied flag. Direction, multiplier and size are kept.
        initied = false;
    }

    public void setTexelSize(final float w, final float h) {
        setFloatVec2(mSingleStepOffsetLocation, new float[]{w, h});
    }

    @Override
    protected void onPreDrawArray() {
        // The multiplier is refreshed before every draw, so config changes take effect without
        // rebuilding the filter. The step is then recomputed from the stored mSize.
        if (mVRconfigChooser != null) {
            mTexelSpacingMultiplier = mVRconfigChooser.getVRConfig().getFloatParam();
        }
        if (mDirection == 0) {
            setTexelSize(mTexelSpacingMultiplier / mSize, 0f);
        } else {
            setTexelSize(0f, mTexelSpacingMultiplier / mSize);
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Looked up after the base initialization. Before this runs, setTexelSize writes to
        // location 0.
        mSingleStepOffsetLocation =
                GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }
}
