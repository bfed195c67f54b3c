/*
 * Raises or lowers colour vibrance on the GPU: the fragment shader measures how far each pixel's
 * strongest channel sits above its channel average and blends the colour away from or toward that
 * maximum. The strength is either fixed at construction or, when a config chooser is supplied,
 * re-read from it before every draw in onPreDrawArray and uploaded to the uniform whose location
 * onInitialized looked up.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class VibranceFilter extends VideoFilter 
{
    private static final String FILE_NAME = "VibranceFilter.java";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * amt = (max - average) * (-vibrance * 3). For (0.6, 0.3, 0.3) with vibrance 1: average 0.4,
     * mx 0.6, amt -0.6, so mix pushes green and blue down to 0.12 while red stays 0.6. Positive
     * vibrance spreads the channels apart, and grey pixels (mx equals average) are left untouched.
     */
    public static final String SATURATION_FRAGMENT_SHADER = 
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float vibrance;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float average = (color.r + color.g + color.b) / 3.0;\n" +
            "    float mx = max(color.r, max(color.g, color.b));\n" +
            "    float amt = (mx - average) * (-vibrance * 3.0);\n" +
            "    color.rgb = mix(color.rgb, vec3(mx), amt);\n" +
            "    gl_FragColor = color;\n" +
            "}";
    private static final String VERTEX_SHADER = 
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
    private float mSaturation;
    private int mSaturationLocation;
    
	public VibranceFilter(IVEConfigChooser config) 
	{
	    QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + config);
	    mVRconfigChooser = config;
		// Only a starting value; onPreDrawArray overwrites it from the config on every frame.
		mSaturation = 1.0f;
		initShader(VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
	}
	
	public VibranceFilter(float saturation) 
    {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "param:" + saturation);
        mVRconfigChooser = null;
        mSaturation = saturation;
        initShader(VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
    }
	
	@Override
    public void setWidthAndHeight(int width, int height) 
    {
        mScreenWidth = width;
        mScreenHeight = height;
    }
	
	@Override
	public void reset()
	{
	    // Clears the inherited initied flag; the uniform location is fetched again in
	    // onInitialized.
	    initied = false;
	}
	
	@Override
    protected void onPreDrawArray() 
    {
	    if(mVRconfigChooser != null)
	    {
	        // Read per frame, so a config change takes effect on the next draw without rebuilding
	        // the filter.
	        mSaturation = mVRconfigChooser.getVRConfig().getFloatParam();
	    }
	    setSaturation(mSaturation);
    }

	@Override
	protected void onInitialized() 
	{
		// Needs the linked program, so it runs in onInitialized rather than in the constructor.
		mSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "vibrance");
	}
	
	public void setSaturation(final float saturation) 
	{
		setFloat(mSaturationLocation, saturation);
	}
}
