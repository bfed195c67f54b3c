/*
 * Blends three input textures on the GPU into one softened image, weighted by a single strength
 * value. The fragment shader first mixes the first input toward the second wherever the third is
 * bright, then mixes that result with the second input by smoothDegree. When a chooser is present,
 * the constructor seeds the strength into the config's float parameter and onPreDrawArray reads it
 * back and uploads it before each draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

public class CompBeautifyFilter extends ThreeInputFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "CompBeautifyFilter.java";

    /**
     * mix(a, b, t) is a*(1-t)+b*t. With smoothDegree 0.8 and a mask of 0, the output is 0.2*origin
     * + 0.8*bilateral, and with smoothDegree 0 it is origin alone.
     */
    public final static String BEAUTIFY_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture; \n" +
            "uniform sampler2D inputImageTexture2; \n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform highp float smoothDegree\n" +
            ";precision highp float;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 bilateral = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec4 origin = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    highp vec4 mask = texture2D(inputImageTexture3,textureCoordinate3);\n" +
            "    gl_FragColor = mix(origin,mix(bilateral,origin,mask),smoothDegree);\n" +
            "}\n";
    /**
     * Location of smoothDegree in the linked program, looked up in onInitialized, so draws must
     * come after initialization.
     */
    private int smooth;
    private float mval;

    public CompBeautifyFilter(IVEConfigChooser VEConfigChooser) {
        super(VEConfigChooser, BEAUTIFY_FRAGMENT_SHADER);
        setRotation(Rotation.ROTATION_180, true, false, 0);
        setRotation(Rotation.ROTATION_180, true, false, 1);
        mval=0.8f;
        if (mVRconfigChooser != null) {
            mVRconfigChooser.getVRConfig().setFloatParam(mval, 0);
        }

    }

    public CompBeautifyFilter(float val) {
        super(null, BEAUTIFY_FRAGMENT_SHADER);
        setRotation(Rotation.ROTATION_180, true, false, 0);
        setRotation(Rotation.ROTATION_180, true, false, 1);
        mval=val;
        if (mVRconfigChooser != null) {
            mVRconfigChooser.getVRConfig().setFloatParam(mval, 0);
        }
    }

    @Override
    protected void onPreDrawArray() {
        super.onPreDrawArray();
        if (mVRconfigChooser != null) {
            // Because the config is read on every draw, a later change to its float parameter
            // takes effect on the next frame without rebuilding the filter.
            mval = mVRconfigChooser.getVRConfig().getFloatParam();

        }
        setFloat(smooth,mval);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        smooth = GLES20.glGetUniformLocation(getProgram(), "smoothDegree");
    }
}
