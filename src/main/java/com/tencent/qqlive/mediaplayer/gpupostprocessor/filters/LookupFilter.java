package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Colour lookup table: the second picture (setBitmap) is a 512x512 table of 8x8 squares of
 * 64x64, one square per blue level, red across and green down each square. Each colour is
 * replaced by its entry, blending the two nearest blue squares. Until a table is given (the
 * asset may be missing) the colours pass unchanged.
 */
public class LookupFilter extends TwoInputFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "LookupFilter.java";

    /**
     * Blue 0.5 gives 31.5, so squares 31 and 32 are mixed half and half. Square 31 is cell (7, 3).
     * The + 0.5 hits texel centres, and the * 63 makes red or green of 1 land on a square's last
     * texel. An intensity of 0 returns the input colour.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float intensity;\n"
            + "vec2 square(float index, vec3 color)\n"
            + "{\n"
            + "    vec2 cell = vec2(mod(index, 8.0), floor(index / 8.0));\n"
            + "    return (cell * 64.0 + 0.5 + color.rg * 63.0) / 512.0;\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec4 low = texture2D(inputImageTexture2, square(floor(blue), color.rgb));\n"
            + "    vec4 high = texture2D(inputImageTexture2, square(ceil(blue), color.rgb));\n"
            + "    gl_FragColor = vec4(mix(color.rgb, mix(low.rgb, high.rgb, fract(blue)), intensity), color.a);\n"
            + "}";

    /**
     * Starts at 0, so the output equals the input until a table arrives.
     */
    private float mIntensity = 0f;
    private int mIntensityLocation;

    public LookupFilter(IVEConfigChooser configChooser) {
        super(configChooser, LOOKUP_FRAGMENT_SHADER);
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap leaves mIntensity as it was, which is 0 if no table was ever given.
        super.setBitmap(bitmap);
        if (bitmap == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "no lookup table");
        } else {
            mIntensity = 1f;
        }
    }

    @Override
    protected void onInitialized() {
        // TwoInputFilter's own setup for the second picture must run too.
        super.onInitialized();
        mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected void onPreDrawArray() {
        // The second texture is bound by the superclass before intensity is set.
        super.onPreDrawArray();
        setFloat(mIntensityLocation, mIntensity);
    }
}
