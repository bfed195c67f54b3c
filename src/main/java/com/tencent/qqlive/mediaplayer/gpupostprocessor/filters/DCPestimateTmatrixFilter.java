/*
 * Computes one gray value per pixel from the red channel of its input, scaled by the airlight
 * uniform, using a pass-through vertex shader. The value is 1 minus 0.75 times red over airlight,
 * clamped below at zero. onInitialized looks up the airlight location, and onPreDrawArray uploads
 * the current value before every draw, so the location must exist before the first draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class DCPestimateTmatrixFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "GrayScaleFilter.java";

    /**
     * Example with airlight 0.85: red 0.425 gives 1 - 0.75*0.5 = 0.625. With airlight 0.5, red 1.0
     * gives 1 - 1.5 = -0.5, which is clamped to 0.
     */
    public final static String DCPT_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            " uniform highp float airlight;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  float minColor =textureColor.r;\n" +
            "  float w = 0.75;\n" +
            "  float tcolor = (1.0 - w * minColor/airlight);\n" +
            "  tcolor = max(0.0,tcolor);\n" +
            "\n" +
            "  gl_FragColor = vec4(tcolor,tcolor,tcolor, textureColor.a);\n" +
            "}";

    public final static String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * Value sent to airlight. Without a chooser it keeps 0.85; otherwise the config's float
     * parameter overwrites it on each draw.
     */
    private float mAL;
    /**
     * Uniform location, valid only after onInitialized has run.
     */
    private int mALLocation;
    /**
     * The chooser is logged and stored in mVRconfigChooser; mAL starts at 0.85 and is taken from
     * the chooser's config when one is given.
     */
    public DCPestimateTmatrixFilter( IVEConfigChooser vrconfigChooser) {
        QLogUtil.printTag(FILE_NAME,
                0,
                50,
                TAG, "View type:" + vrconfigChooser);
        initShader( NO_FILTER_VERTEX_SHADER, DCPT_FRAGMENT_SHADER);
        mVRconfigChooser = vrconfigChooser;
        mAL=0.85f;
    }
    @Override
    public void setWidthAndHeight(int mScreenWidth, int mScreenHeight) {
        this.mScreenWidth=mScreenWidth;
        this.mScreenHeight=mScreenHeight;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        mALLocation = GLES20.glGetUniformLocation(getProgram(), "airlight");
    }
    @Override
    public void reset(){
        this.initied=false;
    }
    @Override
    protected void onPreDrawArray() {
        super.onPreDrawArray();
        // Reading the chooser here rather than in the constructor means changes to the config's
        // float parameter show up on the next draw.
        if (mVRconfigChooser != null) {
            mAL = mVRconfigChooser.getVRConfig().getFloatParam();

        }
        setFloat(mALLocation,mAL);
    }

    /**
     * Empty override, so nothing runs after the draw.
     */
    @Override
    protected void runAfterDraw() {

    }
}
