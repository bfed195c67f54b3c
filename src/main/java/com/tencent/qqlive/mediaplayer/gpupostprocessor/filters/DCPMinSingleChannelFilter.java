/*
 * Turns each pixel into a gray value equal to the smallest of its red, green and blue components,
 * keeping its alpha. It uses one input texture and a pass-through vertex shader. The shader takes
 * no uniforms, so nothing is set before a draw.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class DCPMinSingleChannelFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "GrayScaleFilter.java";

    /**
     * Example: a pixel (0.6, 0.3, 0.9, 1.0) becomes (0.3, 0.3, 0.3, 1.0).
     */
    public final static String DCPMAX_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  float minColor = min(textureColor.r,textureColor.g);\n" +
            "  minColor = min(minColor,textureColor.b);\n" +
            "\n" +
            "  gl_FragColor = vec4(minColor,minColor,minColor, textureColor.a);\n" +
            "}";

    /**
     * Passes the position through unchanged and forwards the xy of the texture coordinate
     * attribute to the fragment shader.
     */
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

    public DCPMinSingleChannelFilter( IVEConfigChooser vrconfigChooser) {
        QLogUtil.printTag(FILE_NAME,
                0,
                50,
                TAG, "View type:" + vrconfigChooser);
        initShader( NO_FILTER_VERTEX_SHADER, DCPMAX_FRAGMENT_SHADER);

    }

    /**
     * Empty and without a super call, so the base class's pre-draw step is skipped for this
     * filter.
     */
    @Override
    protected void onPreDrawArray() {

    }

    @Override
    public void setWidthAndHeight(int mScreenWidth, int mScreenHeight) {
        this.mScreenWidth=mScreenWidth;
        this.mScreenHeight=mScreenHeight;
    }

    @Override
    public void reset(){
        this.initied=false;
    }
    /**
     * Empty override, so no work runs after the draw.
     */
    @Override
    protected void runAfterDraw() {

    }
}
