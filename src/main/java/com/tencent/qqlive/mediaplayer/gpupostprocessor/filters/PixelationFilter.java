package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Mosaic: each square block takes the colour at its centre. The block width is the config's float
 * parameter as a fraction of the picture width (0.05 gives 20 blocks across), read on every draw;
 * 0 or less means one-pixel blocks, which leaves the picture.
 */
public class PixelationFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "PixelationFilter.java";

    /**
     * mod snaps the position to the block's lower corner, and half a block moves it to the centre.
     * With a block of 0.05, 0.12 becomes 0.125.
     */
    public static final String PIXELATION_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 blockSize;\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 samplePos = textureCoordinate - mod(textureCoordinate, blockSize) + 0.5 * blockSize;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, samplePos);\n"
            + "}";

    private int mBlockSizeLocation;

    public PixelationFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, PIXELATION_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mBlockSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blockSize");
    }

    @Override
    protected void onPreDrawArray() {
        // With no size the uniform is not set, so the previous block size stays.
        if (mScreenWidth <= 0 || mScreenHeight <= 0) {
            return;
        }
        float fraction = mVRconfigChooser == null ? 0f : mVRconfigChooser.getVRConfig().getFloatParam();
        if (fraction <= 0f) {
            // A block one pixel wide samples each pixel's own position.
            fraction = 1.0f / mScreenWidth;
        }
        // The height is scaled by the aspect ratio, so blocks are square in pixels. At 1280x720
        // with 0.05, the width is 64 px, and 0.0889 of 720 is also 64 px.
        setFloatVec2(mBlockSizeLocation, new float[] {fraction, fraction * mScreenWidth / mScreenHeight});
    }
}
