/*
 * Composites three inputs so that a tone-curved image replaces the plain image where the mask's
 * blue channel is low, scaled overall by smoothDegree. The strength comes from a fixed constructor
 * value or, with a chooser, from the config's float parameter, read before every draw. The uniform
 * location is found in onInitialized and written in onPreDrawArray.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

public class BeautifyHighPassCompositeFilter extends ThreeInputFilter {
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "BeautifyHighPassCompositeFilter.java";
	/**
	 * For example, with mask.b = 0 and smoothDegree 1.0 the output is fully tone-curved; mask.b =
	 * 1 keeps the image; mask.b = 0 with smoothDegree 0.5 gives an even mix.
	 */
	public final static String BEAUTIFY_FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			"varying highp vec2 textureCoordinate2;\n" +
			"varying highp vec2 textureCoordinate3;\n" +
			"\n"+
			"uniform sampler2D inputImageTexture; \n" +
			"uniform sampler2D inputImageTexture2; \n" +
			"uniform sampler2D inputImageTexture3;\n" +
			"uniform highp float smoothDegree\n;" +
			"precision lowp float;\n"+
			"void main() {\n" +
						"    lowp vec4 mask= texture2D(inputImageTexture, textureCoordinate);\n"+
						"    lowp vec4 image= texture2D(inputImageTexture2, textureCoordinate2);\n"+
		            "    lowp vec4 toneCurvedImage = texture2D(inputImageTexture3, textureCoordinate3);\n"+
		            "    gl_FragColor = mix(image,mix(image,toneCurvedImage,1.0 - mask.b),smoothDegree);\n" +
						"}";
	
	private int smooth;
	private float mval;

	public BeautifyHighPassCompositeFilter(IVEConfigChooser configChooser) {
		super(configChooser, BeautifyHighPassCompositeFilter.BEAUTIFY_FRAGMENT_SHADER);
		mVRconfigChooser = configChooser;
		// This writes 1.0 into the shared config, so any filter that later reads getFloatParam
		// through the same chooser sees 1.0. A null chooser throws here.
		mVRconfigChooser.getVRConfig().setFloatParam(1.0f, 0);
		// The 180° rotation with both flags set is applied to two extra inputs, indices 0 and 1.
		setRotation(Rotation.ROTATION_180,true,true, 0);               
		setRotation(Rotation.ROTATION_180, true, true,1);
	}
	
	public BeautifyHighPassCompositeFilter(float param) {
		super(null, BeautifyHighPassCompositeFilter.BEAUTIFY_FRAGMENT_SHADER);
		mVRconfigChooser = null;
		mval = param;
		setRotation(Rotation.ROTATION_180,true,true, 0);               
		setRotation(Rotation.ROTATION_180, true, true,1);
	}

	@Override
	protected void onPreDrawArray() {
		super.onPreDrawArray();
		
		if(mVRconfigChooser != null){
			mval = mVRconfigChooser.getVRConfig().getFloatParam();
		}
		setFloat(smooth, mval);
	}

	@Override
	protected void onInitialized() {
		super.onInitialized();
		smooth = GLES20.glGetUniformLocation(getProgram(), "smoothDegree");
	}

}
