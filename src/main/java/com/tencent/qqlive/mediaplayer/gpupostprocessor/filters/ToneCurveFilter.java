package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Brightens the mid tones along the curve y = log(1 + 2x) / log(3), which keeps black and white;
 * the strength mixes it in (0 leaves the picture, 1 gives the full curve, so 0.5 maps 0.5 to 0.57).
 */
public class ToneCurveFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "ToneCurveFilter.java";

    /**
     * log(1) = 0 and log(3) / log(3) = 1, so black and white stay fixed. Mid grey 0.5 becomes
     * log(2) / log(3), about 0.63, at full strength.
     */
    public static final String TONE_CURVE_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 curved = log(vec3(1.0) + 2.0 * color.rgb) / log(3.0);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, curved, strength), color.a);\n"
            + "}";

    private final float mStrength;
    private int mStrengthLocation;

    public ToneCurveFilter(float strength) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + strength);
        // The strength is final, so a different strength needs a new filter.
        mStrength = strength;
        initShader(NO_FILTER_VERTEX_SHADER, TONE_CURVE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    protected void onPreDrawArray() {
        setFloat(mStrengthLocation, mStrength);
    }
}
