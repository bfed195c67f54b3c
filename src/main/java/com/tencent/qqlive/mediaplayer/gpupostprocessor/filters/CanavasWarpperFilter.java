package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Wraps the picture in a black canvas: the picture is shrunk about the centre by the margin, the
 * config's float parameter read on every draw (0.2 leaves 80% of the width and height for the
 * picture; 0 or less leaves the whole picture, at most 0.9).
 */
public class CanavasWarpperFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "CanavasWarpperFilter.java";

    /**
     * Example: with margin 0.2, coordinate 0.1 maps to (0.1 - 0.5) / 0.8 + 0.5 = 0.0, so the
     * picture fills 0.1 to 0.9. Outside that the pixel is opaque black.
     */
    public static final String CANVAS_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float margin;\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 pos = (textureCoordinate - 0.5) / (1.0 - margin) + 0.5;\n"
            + "    if (pos.x < 0.0 || pos.x > 1.0 || pos.y < 0.0 || pos.y > 1.0) {\n"
            + "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "    } else {\n"
            + "        gl_FragColor = texture2D(inputImageTexture, pos);\n"
            + "    }\n"
            + "}";

    private int mMarginLocation;

    public CanavasWarpperFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, CANVAS_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mMarginLocation = GLES20.glGetUniformLocation(getProgram(), "margin");
    }

    @Override
    protected void onPreDrawArray() {
        // Without a chooser the margin is 0 and the picture passes through unchanged.
        float margin = mVRconfigChooser == null ? 0f : mVRconfigChooser.getVRConfig().getFloatParam();
        // The 0.9 cap keeps 1 - margin at 0.1 or more, so the shader never divides by zero. The
        // floor of 0 stops a negative margin from cropping the picture.
        setFloat(mMarginLocation, Math.max(0f, Math.min(margin, 0.9f)));
    }
}
