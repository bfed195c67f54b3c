/*
 * Blends two input textures by a single mixture weight, supplied either at construction or through
 * a config chooser. With a chooser, the weight is seeded into the config's float parameter at
 * index 0 and read back on every draw; without one, the stored field is reused. The uniform
 * location is found in onInitialized and the weight is uploaded in onPreDrawArray before each
 * draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class DissolveBlendFilter extends TwoInputFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "DissolveBlendFilter.java";
    /**
     * mix(second, first, p) is second*(1-p) + first*p, so p 0.5 gives an even blend and p 0.8
     * gives 0.2 of the second input plus 0.8 of the first.
     */
    public static final String DISSOLVE_BLEND_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    \n" +
            "    gl_FragColor = mix(textureColor2, textureColor, mixturePercent);\n" +
            "}";

    private float mMixture;
    private int mMixtureLocation;

    /**
     * The chooser must be non-null, since getVRConfig is called on it without a check.
     */
    public DissolveBlendFilter(IVEConfigChooser vrconfigChooser) {
        super(vrconfigChooser, DISSOLVE_BLEND_FRAGMENT_SHADER);
        QLogUtil.printTag(FILE_NAME,
                0,
                50,
                TAG, "View type:" + vrconfigChooser);
        mVRconfigChooser = vrconfigChooser;
        mMixture = 0.5f;
        mVRconfigChooser.getVRConfig().setFloatParam(mMixture,0);
        setRotation(Rotation.ROTATION_180, true, false);
    }

    public DissolveBlendFilter(float m) {
        super(null, DISSOLVE_BLEND_FRAGMENT_SHADER);
        QLogUtil.printTag(FILE_NAME,
                0,
                50,
                TAG, "Initialize:" + m);
        mVRconfigChooser = null;
        mMixture = m;
        setRotation(Rotation.ROTATION_180, true, false);
    }
    @Override
    public void setWidthAndHeight(int mWidth, int mHeight) {
        this.mScreenWidth=mWidth;
        this.mScreenHeight=mHeight;
    }

    @Override
    public void reset(){
        this.initied=false;
    }
    /**
     * With a chooser, the config value overrides any earlier setMixture call on each draw. With
     * the float constructor, the last value given to setMixture is kept.
     */
    @Override
    protected void onPreDrawArray() {
        super.onPreDrawArray();
        if (mVRconfigChooser != null) {
            setMixture(mVRconfigChooser.getVRConfig().getFloatParam());
        }else{
            setMixture(mMixture);
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        mMixtureLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    /**
     * Stores the weight and uploads it to the uniform location found in onInitialized.
     */
    public void setMixture(final float newValue) {
        mMixture = newValue;
        setFloat(mMixtureLocation, mMixture);
    }
}
