/*
 * Corrects the colors of the second input using a per-pixel value taken from the red channel of
 * the first input. Each color channel is pushed away from the airlight uniform by dividing its
 * offset by that value, which is floored at 0.1. airlight defaults to 0.85 and is replaced by the
 * config's float parameter on every draw when a chooser exists.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

public class DCPDeHazeFilter extends TwoInputFilter {


    /**
     * Example with airlight 0.85, color 0.5 and red value 0.5: (0.5-0.85)/0.5+0.85 = 0.15. A red
     * value of 0.05 is raised to 0.1, giving |(-0.35)/0.1+0.85| = 2.65. Alpha is written as 0.0.
     */
    public final static String LOOKUP_FRAGMENT_SHADER = " precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2; // TODO: This is not used\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2; // origin image\n" +
            " uniform highp float airlight;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     highp vec2 invertCoord = vec2(textureCoordinate2[0],textureCoordinate2[1]);" +
            "     highp vec4 imgColor = texture2D(inputImageTexture2, invertCoord);\n" +
            "     float tran = textureColor.r;\n" +
            "     float tmin = 0.1;\n" +
            "     float tmax = max(tran,tmin);\n" +
            "     float red = abs((imgColor.r - airlight)/tmax + airlight);" +
            "     float green = abs((imgColor.g - airlight)/tmax + airlight);" +
            "     float blue = abs((imgColor.b - airlight)/tmax + airlight);" +
            "     gl_FragColor = vec4(red,green,blue,0.0);\n" +
            " }";

    /**
     * Value sent to airlight; it stays 0.85 unless a chooser supplies one at draw time.
     */
    private float mAL;
    private int mALLocation;
    public DCPDeHazeFilter( IVEConfigChooser vrconfigChooser) {
        super(vrconfigChooser, LOOKUP_FRAGMENT_SHADER);
        setRotation(Rotation.ROTATION_180, true, false);
        mAL=0.85f;

    }

    @Override
    protected void onPreDrawArray() {
        super.onPreDrawArray();
        if (mVRconfigChooser != null) {
            mAL = mVRconfigChooser.getVRConfig().getFloatParam();
        }
        setFloat(mALLocation,mAL);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Looked up after super.onInitialized so the location comes from the program getProgram
        // returns at that point.
        mALLocation = GLES20.glGetUniformLocation(getProgram(), "airlight");
    }
}
