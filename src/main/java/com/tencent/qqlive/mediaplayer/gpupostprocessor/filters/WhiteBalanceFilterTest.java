package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * White balance from the config's temperature and tint, read on every draw: a positive
 * temperature warms the picture (red times 1 + t, blue times 1 - t), a negative one cools it, and
 * the tint scales green by 1 + tint. Both 0 leave the picture.
 */
public class WhiteBalanceFilterTest extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "WhiteBalanceFilterTest.java";

    /**
     * This shader has no "precision " line, so initShader prepends mediump for floats without a
     * qualifier.
     */
    public static final String WHITE_BALANCE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float temperature;\n"
            + "uniform lowp float tint;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 gain = vec3(1.0 + temperature, 1.0 + tint, 1.0 - temperature);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb * gain, 0.0, 1.0), color.a);\n"
            + "}";

    private int mTemperatureLocation;
    private int mTintLocation;

    public WhiteBalanceFilterTest(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInitialized() {
        mTemperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        mTintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }

    @Override
    protected void onPreDrawArray() {
        // Without a chooser nothing is written; both uniforms stay 0 and the picture is unchanged.
        if (mVRconfigChooser != null) {
            setFloat(mTemperatureLocation, mVRconfigChooser.getVRConfig().getFilterTemperature());
            setFloat(mTintLocation, mVRconfigChooser.getVRConfig().getFilterTint());
        }
    }
}
