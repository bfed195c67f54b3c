/*
 * One-pass filter with one uniform: onInitialized looks up its location once after the program is
 * built, and onPreDrawArray refreshes its value from the config before each draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Removes (positive distance) or adds (negative distance) an even white haze: each channel becomes
 * (c - distance) / (1 - distance). The distance is the config's float parameter, read on every
 * draw; 0 leaves the picture.
 */
public class HazeFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "HazeFilter.java";

    /**
     * With distance 0.2 a channel of 0.6 becomes 0.4 / 0.8 = 0.5, and anything at or under 0.2
     * goes to 0 or below; with -0.25 the same channel becomes 0.85 / 1.25 = 0.68.
     */
    public static final String HAZE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float distance;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - vec3(distance)) / (1.0 - distance), color.a);\n"
            + "}";

    /**
     * Last distance sent; stays 0 when there is no config chooser, so the picture then passes
     * unchanged.
     */
    private float mDistance = 0.0f;
    private int mDistanceLocation;

    public HazeFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, HAZE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mDistanceLocation = GLES20.glGetUniformLocation(getProgram(), "distance");
    }

    @Override
    protected void onPreDrawArray() {
        if (mVRconfigChooser != null) {
            // Read every frame, so a config change shows on the next draw.
            mDistance = mVRconfigChooser.getVRConfig().getFloatParam();
        }
        setFloat(mDistanceLocation, mDistance);
    }
}
