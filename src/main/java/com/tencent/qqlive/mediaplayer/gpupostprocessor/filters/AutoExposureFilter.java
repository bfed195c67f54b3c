/*
 * Brightens or darkens each frame with a shader that scales RGB by 2.5 raised to an exposure value
 * and leaves alpha untouched. The exposure comes either from a fixed constructor level or, when a
 * config chooser is given, from the shared config, read again before each draw. onInitialized
 * looks up the uniform location, and onPreDrawArray then writes the current exposure into it, so
 * the program must be initialized before drawing.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class AutoExposureFilter extends VideoFilter{

	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "ExposureFilter.java";
	
	private float mExposure;
	private int mExposureLocation;
	
	
	/**
	 * For example, exposure 1.0 multiplies colours by 2.5, 0.0 leaves them unchanged, and -1.0
	 * multiplies them by 0.4.
	 */
	private static final String EXPOSURE_FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform highp float exposure;\n" +
			" void main()\n" +
			" {\n" +
			"     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
			"     \n" +
			"     gl_FragColor = vec4(textureColor.rgb * pow(2.5, exposure), textureColor.w);\n" +
			" }";

	private static final String VERTEX_SHADER = "" +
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

	public AutoExposureFilter(IVEConfigChooser configChooser) {
		super();
		
		QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
		
		mVRconfigChooser = configChooser;

		// When a chooser is set, this starting value is replaced from the config on the first
		// draw.
		mExposure = 1.0f;
		
		initShader(VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
	}
	
	public AutoExposureFilter(float level) {
		super();
		
		QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "Initiate param:" + level);
		
		mVRconfigChooser = null;

		mExposure = level;
		
		initShader(VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
	}
	
	
	@Override
	public void setWidthAndHeight(int w, int h) {
		mScreenWidth = w;
		mScreenHeight = h;
	}

	@Override
	public void reset() {
		initied = false;
	}
	
	@Override
	protected void onPreDrawArray() {
		super.onPreDrawArray();

		// A non-zero light parameter wins; otherwise the float parameter is used, so light 0.0
		// with float 0.5 gives exposure 0.5.
		if(mVRconfigChooser != null) {
			if(mVRconfigChooser.getVRConfig().getLightParam() != 0.0f)
				mExposure = mVRconfigChooser.getVRConfig().getLightParam();
			else
				mExposure = mVRconfigChooser.getVRConfig().getFloatParam();
		}
		
		setExposure(mExposure);
	}
	
	@Override
	protected void onInitialized() {
		super.onInitialized();
		// The location must be looked up after the program is linked; setExposure uses it on every
		// draw.
		mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
	}

	private void setExposure(float saturation){
        this.mExposure = saturation;
        setFloat(mExposureLocation, mExposure);
    }
	
}
