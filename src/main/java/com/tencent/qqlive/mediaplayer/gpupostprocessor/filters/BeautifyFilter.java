/*
 * Smooths skin-coloured pixels by blending the original frame with a bilateral-filtered copy, then
 * applies a log brightening curve to every pixel. Skin is chosen in the shader from the original
 * colour's Cb and Cr values together with a low edge value from a canny input. The blend strength
 * uniform is located in onInitialized and refreshed before each draw from the config's float
 * parameter when a chooser exists.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

/**
 * beautify filter, smooths skin-coloured regions using bilateral, canny and original inputs
 */

@Deprecated
public class BeautifyFilter extends ThreeInputFilter {
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "BeautifyFilter.java";
	
	/**
	 * A pixel counts as skin when canny.r < 0.2, 80 <= Cb <= 120 and 133 <= Cr <= 173. There,
	 * smooth = (1 - d) * origin + d * bilateral, so d = 0.1 gives 90% original. The curve log(1 +
	 * 0.2x) / log(1.2) keeps 0 and 1 fixed and raises 0.5 to about 0.52.
	 */
	public final static String BEAUTIFY_FRAGMENT_SHADER = "" +
			"varying highp vec2 textureCoordinate;\n" +
			"varying highp vec2 textureCoordinate2;\n" +
			"varying highp vec2 textureCoordinate3;\n" +
			"varying highp vec2 textureCoordinate4;\n" +
			"\n"+
			"uniform sampler2D inputImageTexture; \n" +
			"uniform sampler2D inputImageTexture2; \n" +
			"uniform sampler2D inputImageTexture3;\n" +
			"uniform sampler2D inputImageTexture4;\n" +
			"uniform highp float smoothDegree\n;" +
			"precision lowp float;\n"+
			"void main()\n" +
			"{\n" +
			"    vec4 bilateral = texture2D(inputImageTexture, textureCoordinate);\n" +
			"    vec4 origin = texture2D(inputImageTexture2, textureCoordinate2);\n" +
			"    vec4 canny = texture2D(inputImageTexture3,textureCoordinate3);\n" +
			"    vec4 ellipse = texture2D(inputImageTexture4,textureCoordinate4);\n" +
			"    vec4 smooth;\n" +
			"    float r = origin.r;\n" +
			"    float g = origin.g; \n" +
			"    float b = origin.b;\n" +
			"    vec4 mask;\n" +
			"   float y =(0.299*r+0.587*g+0.114*b)*255.0;\n" +
			"   float cb=(-0.168935*r-0.331665*g+0.50059*b)*255.0+128.0;\n" +
			"   float cr =(0.499813*r-0.418531*g-0.081282*b)*255.0+128.0;\n" +
			"    if(canny.r < 0.2 && cb >= 80.0 && cb <= 120.0 && cr >= 133.0 && cr <= 173.0){\n" +
			"       smooth = (1.0 - smoothDegree) * (origin - bilateral) + bilateral;\n" +
			"       mask = vec4(0.0,0.0,0.0,1.0);\n" +
			"    }\n" +
			"    else {\n" +
			"        smooth = origin;\n" +
			"        mask = origin;\n" +
			"    }\n" +
			"    smooth.r = log(1.0 + 0.2 * smooth.r)/log(1.2);\n" +
			"    smooth.g = log(1.0 + 0.2 * smooth.g)/log(1.2);\n" +
			"    smooth.b = log(1.0 + 0.2 * smooth.b)/log(1.2);\n" +
			"    gl_FragColor = smooth;\n" +
			"}\n";

	/**
	 * This field holds the uniform location for smoothDegree, not a colour value.
	 */
	private int smooth;
	/**
	 * This is the blend strength; it defaults to 0.1 and is overwritten per frame when a config
	 * chooser is present.
	 */
	private float mval;

	public BeautifyFilter(IVEConfigChooser configChooser) {
		super(configChooser, BeautifyFilter.BEAUTIFY_FRAGMENT_SHADER);
		setRotation(Rotation.ROTATION_180, true, false);
		mval = 0.1f;
	}

	@Override
	protected void onPreDrawArray() {
		super.onPreDrawArray();
		
		if(mVRconfigChooser != null){
			// Reading the config each frame lets changes to the float parameter take effect on the
			// next draw without rebuilding the filter.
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
