/*
 * Renders YUV video frames with OpenGL ES 2.0: each plane goes up as a luminance texture, a
 * fragment shader converts it to RGB, and one quad made of two triangles is drawn. GL calls need a
 * current context, so construction must happen on the GL thread; it builds the index buffer,
 * compiles two programs and leaves the colour-plus-alpha program in use. Each draw method compares
 * its size, offset, scale and mode arguments with the values cached from the previous frame. On a
 * change it calls updateRenderParam to rebuild the vertex and texture-coordinate buffers, and
 * applyRotation or applyRotationUV to load the rotation uniform. Each draw deletes the textures it
 * made for the previous frame before uploading new ones. switchShader chooses the current program,
 * which fixes the slots draw or draw_uv must use, and its value also alters how updateRenderParam
 * crops.
 */
package com.tencent.qqlive.mediaplayer.videoad.superivb;

import android.opengl.GLES20;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.opengl.ShaderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class AdTCGLDisplayV2 {

	private static final String FILE_NAME = "AdTCGLDisplayV2.java";
	private static final String TAG = "AdTCGLDisplayV2";
	
 	/**
 	 * Plane tags passed to the texture helpers; subtracting Y_DATA gives slot 0, 1 or 2 in
 	 * textureBuffer and m_YUVBuffer.
 	 */
 	private final static int Y_DATA = 1;
	private final static int U_DATA = 2;
	private final static int V_DATA = 3;
	
	/**
	 * Multiplies the position as a row vector by transformMatrix, so the uploaded matrix acts
	 * transposed compared with the usual matrix-times-vector form; it is compiled with fragment_uv
	 * for the NV12 program.
	 */
	private static final String vertex=
	"attribute vec4 position;\n"+
	"attribute mediump vec2 textureCoordinate;\n"+
	"varying mediump vec2 coordinate;\n"+
 	"uniform mat4 transformMatrix;\n"+
	"void main()\n"+
	"{\n"+
	"   gl_Position = position * transformMatrix; \n"+
	"   coordinate = textureCoordinate; \n"+
	"}\n";
	
	/**
	 * A GLSL mat3 is filled column by column, so this product gives R = Y + 1.402V, G = Y -
	 * 0.34414U - 0.71414V and B = Y + 1.772U, with chroma centred by subtracting 0.5.
	 */
	private static final String fragment =
	"precision highp float;\n"+
		"uniform sampler2D SamplerY;\n"+
		"uniform sampler2D SamplerU;\n"+
		"uniform sampler2D SamplerV;\n"+
		"varying highp vec2 coordinate;\n"+
		"void main()\n"+
		"{\n"+
		"    highp vec3 yuv;\n"+
		"    highp vec3 rgb;    \n"+
		"    yuv.x = texture2D(SamplerY, coordinate).r;    \n"+
		"    yuv.y = texture2D(SamplerU, coordinate).r-0.5;    \n"+
		"    yuv.z = texture2D(SamplerV, coordinate).r-0.5 ;    \n"+
		"    rgb = mat3(      1,       1,      1,\n"+
		"               \t\t0, \t\t-.34414, 1.772,\n"+
		"               \t\t1.402, \t-.71414, 0) * yuv;    \n"+
		"    gl_FragColor = vec4(rgb, 1);\n"+
		"}\n";

	/**
	 * Passes on two texture coordinates: the given one and the same point shifted half the texture
	 * width to the right. updateRenderParam halves every x coordinate, so the first lands in the
	 * left half of the frame and the second on the matching pixel of the right half.
	 */
	private static final String vertex_ad=
	"attribute vec4 position;\n"+
	"attribute mediump vec2 textureCoordinate;\n"+
	"varying vec2 textureCoordinateRGB;\n"+
	"varying vec2 textureCoordinateAlpha;\n"+
	"uniform mat4 transformMatrix;\n"+
	"void main()\n"+
	"{\n"+
	"   gl_Position = position * transformMatrix; \n"+
	"    textureCoordinateRGB = textureCoordinate; \n"+
	"    textureCoordinateAlpha = vec2(textureCoordinate.x + 0.5, textureCoordinate.y); \n"+
	"}\n";

	/**
	 * Converts the left-half sample to RGB with the same matrix as fragment and converts the
	 * right-half sample the same way. It then uses that second result's red value as the output
	 * alpha, so the right half's chroma only shifts alpha by 1.402 times its V.
	 */
	private static final String fragment_ad =
	"precision highp float;\n"+
		"uniform sampler2D SamplerY;\n"+
		"uniform sampler2D SamplerU;\n"+
		"uniform sampler2D SamplerV;\n"+
		"varying highp vec2 textureCoordinateRGB;\n"+
		"varying highp vec2 textureCoordinateAlpha;\n"+
		"void main()\n"+
		"{\n"+
		"    highp vec3 yuv;\n"+
		"    highp vec3 rgb;    \n"+
		"    yuv.x = texture2D(SamplerY, textureCoordinateRGB).r;    \n"+
		"    yuv.y = texture2D(SamplerU, textureCoordinateRGB).r-0.5;    \n"+
		"    yuv.z = texture2D(SamplerV, textureCoordinateRGB).r-0.5 ;    \n"+
		"    rgb = mat3(      1,       1,      1,\n"+
		"               \t\t0, \t\t-.34414, 1.772,\n"+
		"               \t\t1.402, \t-.71414, 0) * yuv;    \n"+
		"    highp vec3 yuv2;\n"+
		"    highp vec3 rgb2;    \n"+
		"    yuv2.x = texture2D(SamplerY, textureCoordinateAlpha).r;    \n"+
		"    yuv2.y = texture2D(SamplerU, textureCoordinateAlpha).r-0.5;    \n"+
		"    yuv2.z = texture2D(SamplerV, textureCoordinateAlpha).r-0.5 ;    \n"+
		"    rgb2 = mat3(      1,       1,      1,\n"+
		"               \t\t0, \t\t-.34414, 1.772,\n"+
		"               \t\t1.402, \t-.71414, 0) * yuv2;    \n"+
		"    gl_FragColor = vec4(rgb, rgb2.r);\n"+
		"}\n";

	/**
	 * Two triangles, 0-1-2 and 2-3-0, over the four corners that updateRenderParam writes in the
	 * order bottom-right, top-right, top-left, bottom-left.
	 */
	private final static short[] Indices={0,1,2,2,3,0};

	/**
	 * Texture names from the previous frame; -1 means none exists yet, so the first draw deletes
	 * nothing.
	 */
	private int _YPlanarTexture = -1;
	private int _UPlanarTexture = -1;
	private int _VPlanarTexture = -1;

	/**
	 * Value last passed to switchShader; any nonzero value makes updateRenderParam swap its
	 * computed window for a plain crop plus vertical offset.
	 */
	private int mColorFormat = 0;

	private int _textureUniformY, _textureUniformU, _textureUniformV;
	/**
	 * Attribute and uniform locations in _ProgramYUV420, set by initShader and refreshed by
	 * switchShader.
	 */
	private int _positionSlot, _texCoordSlot ,rotateUniform;
	private int _ProgramYUV420;

	/**
	 * Client-side arrays that glVertexAttribPointer and glDrawElements read at draw time;
	 * updateRenderParam replaces the first two, setupIndices builds the third once.
	 */
	private FloatBuffer verticesBuffer = null;
	private FloatBuffer texCoordBuffer = null;
	private ShortBuffer indicesBuffer = null;

	/**
	 * Per-plane holders for glGenTextures output and direct staging copies of array plane data,
	 * plus the byte length each copy was sized for, so a copy is reused while plane sizes stay the
	 * same.
	 */
	private IntBuffer[] textureBuffer = new IntBuffer[3];
	private ByteBuffer[] m_YUVBuffer = new ByteBuffer[3];
	private int[] m_YUVBufferLen = new int[3];

	/**
	 * Sizes from the latest draw; the array path stores half-widths here. The gap between src and
	 * dst sizes is treated as padding and cropped off in updateRenderParam.
	 */
	private int srcWidth = 0;
	private int srcHeight = 0;
	private int dstWidth = 0;
	private int dstHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * mIsNeedUpdateParam is set when the view size changes and cleared by updateRenderParam;
	 * mIsCenterScale is set by an offset pair of -1,-1 and cleared once the centring step has used
	 * it.
	 */
	private boolean mIsNeedUpdateParam = false;
	private boolean mIsCenterScale = false;


	/**
	 * -1 marks that no frame has been drawn, forcing the first draw to compute geometry and
	 * rotation.
	 */
	private float _degree = -1;
	private boolean _isFull = false;
	/**
	 * dstWidth stretched by mRadioWidth/mRadioHeigth when the config enables it; kept between
	 * calls because the mode-2 and mode-5 branches read it.
	 */
	private int dstWidth_tmp = 0; 
	private int mRadioWidth = 0; 
	private int mRadioHeigth = 0; 
	private int mOffetX = 0; 
	private int mOffetY = 0; 
	/**
	 * Offset and scale cached from the last geometry update; a draw with different values triggers
	 * a recompute.
	 */
	private float mScaleX = 1.0f; 
	private float mScaleY = 1.0f; 
	/**
	 * fullScreenX/Y hold the share of each texture axis shown at scale 1, and deltaScaleX/Y how
	 * far a scaled quad overflows the view; both narrow the texture window and persist across
	 * calls.
	 */
	private float fullScreenX = 0.0f;
	private float fullScreenY = 0.0f;
	private float deltaScaleX = 0.0f;
	private float deltaScaleY = 0.0f;

	/**
	 * Layout mode from the caller; updateRenderParam has branches for 1 to 6 and applies the
	 * generic layout for other values.
	 */
	private int mxy_axis = 0;

	/**
	 * 360x480 is only a default until SetViewWidthAndHeight is called. Unpack alignment 1 lets
	 * glTexImage2D read rows with no padding, which odd plane widths such as 361 need.
	 */
	public AdTCGLDisplayV2() {
		this.viewWidth = 360;
		this.viewHeight = 480;

		setupIndices();
		initShader();
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	}

	/**
	 * Only records the size; geometry is rebuilt by the next draw, which reads mIsNeedUpdateParam.
	 */
	public void SetViewWidthAndHeight(int width, int height){
		if(width!=viewWidth || height!=viewHeight) {
			mIsNeedUpdateParam = true;
			viewWidth = width;
			viewHeight= height;
		}
	}
	
	/**
	 * Draws a frame whose width holds a colour image and an alpha image side by side, blended over
	 * a transparent clear. It halves the widths, clears, recomputes geometry on a change, uploads
	 * three planes, binds them to units 0 to 2 and draws. It binds through the _ProgramYUV420
	 * slots, so that program must be current, as the constructor or switchShader with a value
	 * other than 21 leaves it.
	 */
	public void draw(GL10 gl, byte[] ydatas,byte[] udatas,byte[] vdatas,int _srcwidth,int _srcheight, int _dstWidth, int _dstHeight, float degree, boolean isFull, int offetX, int offetY, float scaleX, float scaleY, int xy_axis, int ratioW, int ratioH){

		// the frame carries the colour half and the alpha half side by side
		_srcwidth = _srcwidth/2;
		_dstWidth = _dstWidth/2;
		
		// Clearing to alpha 0 leaves the parts the quad does not cover transparent.
		gl.glViewport(0, 0, viewWidth, viewHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); 
		GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// Blending uses the two factors defined below and is disabled again at the end so later
		// drawing is not affected.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(BLEND_SRC_ALPHA_INDEX, BLEND_DST_ALPHA_INDEX);

		// Every cached input is compared; the first frame also enters because _degree is still -1.
		if(srcWidth!=_srcwidth || srcHeight!=_srcheight || this._degree == -1 || mIsNeedUpdateParam || mOffetX != offetX || mOffetY != offetY || this.mScaleX != scaleX || this.mScaleY != scaleY || xy_axis != this.mxy_axis){
			this._degree = degree;
			this._isFull = isFull;
			srcWidth = _srcwidth;
			srcHeight = _srcheight;
			dstWidth = _dstWidth;
			dstHeight = _dstHeight;
			this.mRadioHeigth = ratioH;
			this.mRadioWidth = ratioW;
			this.mOffetX = offetX;
			this.mOffetY = offetY;
			this.mScaleX = scaleX;
			this.mScaleY = scaleY;
			this.mxy_axis = xy_axis;
			updateRenderParam(this._isFull, offetX, offetY, scaleX, scaleY);
			applyRotation(this._degree);
		}
		// Stored again outside the block so the cached sizes match this frame even when nothing
		// else changed.
		srcWidth = _srcwidth;
		srcHeight = _srcheight;
		dstWidth = _dstWidth;
		dstHeight = _dstHeight;
		// A rotation change alone only reloads the uniform and leaves the quad as it is.
		if(this._degree != degree){
			this._degree = degree;
			applyRotation(this._degree);
		}
		// A full-screen toggle alone rebuilds geometry with this call's offsets and scales.
		if(this._isFull != isFull)
		{
			this._isFull = isFull;
			updateRenderParam(this._isFull, offetX, offetY, scaleX, scaleY);
		}

		// Each frame gets new texture names, so the previous ones are released first to keep them
		// from piling up.
		if (_YPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _YPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		if (_UPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _UPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		if (_VPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _VPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		// Y is uploaded at full width, twice the halved srcWidth, and U and V at the halved width
		// with half the height rounded up: a 1280x721 frame gives Y 1280x721 and U/V 640x361. An
		// allocation failure skips the frame.
		try{
			_YPlanarTexture = textureYUV(Y_DATA,ydatas,srcWidth*2,srcHeight);
			_UPlanarTexture = textureYUV(U_DATA,udatas,srcWidth,(srcHeight+1)/2);
			_VPlanarTexture = textureYUV(V_DATA,vdatas,srcWidth,(srcHeight+1)/2);
		}catch(Exception e)
		{
			return;
		}

		// Three floats per vertex (12-byte stride) and two per texture coordinate (8 bytes),
		// matching the arrays built in updateRenderParam.
		GLES20.glVertexAttribPointer(_positionSlot, 3, GLES20.GL_FLOAT, false, 3 * 4, verticesBuffer);
		GLES20.glVertexAttribPointer(_texCoordSlot, 2, GLES20.GL_FLOAT,false, 2 * 4, texCoordBuffer);

		// Units 0, 1 and 2 carry Y, U and V, and each sampler uniform is set to its unit number.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _YPlanarTexture);
		GLES20.glUniform1i(_textureUniformY, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _UPlanarTexture);
		GLES20.glUniform1i(_textureUniformU, 1);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _VPlanarTexture);
		GLES20.glUniform1i(_textureUniformV, 2);

		// Six indices draw the two triangles of the quad.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, Indices.length,GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Same flow as the array draw, but for a frame with no alpha half: widths are not halved,
	 * blending is not enabled and the clear is opaque black. It returns without drawing unless all
	 * three buffers are non-null and backed by arrays, and it binds through the same
	 * _ProgramYUV420 slots.
	 */
	public void draw(GL10 gl, ByteBuffer y,ByteBuffer u,ByteBuffer v,int _srcwidth,int _srcheight, int _dstWidth, int _dstHeight, float degree, boolean isFull, int offetX, int offetY, float scaleX, float scaleY, int xy_axis, int ratioW, int ratioH){
		
		if(y == null || u == null || v == null || !y.hasArray() || !u.hasArray() || !v.hasArray())return;
		gl.glViewport(0, 0, viewWidth, viewHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); 
		GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		if(srcWidth!=_srcwidth || srcHeight!=_srcheight || this._degree == -1 || mIsNeedUpdateParam || mOffetX != offetX || mOffetY != offetY || this.mScaleX != scaleX || this.mScaleY != scaleY || xy_axis != this.mxy_axis){
			this._degree = degree;
			this._isFull = isFull;
			srcWidth = _srcwidth;
			srcHeight = _srcheight;
			dstWidth = _dstWidth;
			dstHeight = _dstHeight;
			this.mRadioHeigth = ratioH;
			this.mRadioWidth = ratioW;
			this.mOffetX = offetX;
			this.mOffetY = offetY;
			this.mScaleX = scaleX;
			this.mScaleY = scaleY;
			this.mxy_axis = xy_axis;
			updateRenderParam(this._isFull, offetX, offetY, scaleX, scaleY);
			applyRotation(this._degree);
		}
		srcWidth = _srcwidth;
		srcHeight = _srcheight;
		dstWidth = _dstWidth;
		dstHeight = _dstHeight;
		if(this._degree != degree){
			this._degree = degree;
			applyRotation(this._degree);
		}
		if(this._isFull != isFull)
		{
			this._isFull = isFull;
			updateRenderParam(this._isFull, offetX, offetY, scaleX, scaleY);
		}

		if (_YPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _YPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		if (_UPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _UPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		if (_VPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _VPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		try{
			// Planes go to GL straight from the caller's buffers with no staging copy. U and V are
			// half width, rounded down, and half height, rounded up: 1280x721 gives Y 1280x721 and
			// U/V 640x361.
			_YPlanarTexture = textureByteBufferYUV(Y_DATA,y,srcWidth,srcHeight);
			_UPlanarTexture = textureByteBufferYUV(U_DATA,u,srcWidth/2,(srcHeight+1)/2);
			_VPlanarTexture = textureByteBufferYUV(V_DATA,v,srcWidth/2,(srcHeight+1)/2);
		}catch(Exception e)
		{
			return;
		}

		GLES20.glVertexAttribPointer(_positionSlot, 3, GLES20.GL_FLOAT, false, 3 * 4, verticesBuffer);
		GLES20.glVertexAttribPointer(_texCoordSlot, 2, GLES20.GL_FLOAT,false, 2 * 4, texCoordBuffer);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _YPlanarTexture);
		GLES20.glUniform1i(_textureUniformY, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _UPlanarTexture);
		GLES20.glUniform1i(_textureUniformU, 1);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _VPlanarTexture);
		GLES20.glUniform1i(_textureUniformV, 2);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, Indices.length,GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
	}
	
	/**
	 * State for the two-texture path used by draw_uv.
	 */
	private IntBuffer textureBufferUV, textureBufferY;
	private ByteBuffer m_UVBuffer, m_YBuffer;
	private int m_UVBufferLen = 0;
	private int m_YBufferLen = 0;
 	/**
 	 * Locations in _ProgramNV12, filled only by switchShader(21); until then they keep the int
 	 * default 0.
 	 */
 	private int _textureUniformUV, _textureUniformY2;
	private int _ProgramNV12;
	private int _positionSlot2, _texCoordSlot2 ,rotateUniform2;

	private int _UVPlanarTexture = -1;
	
	/**
	 * Reads U from the red channel and V from the alpha channel of one luminance-alpha texel. It
	 * converts with its own coefficients (R = Y + 1.13983V, G = Y - 0.39465U - 0.58060V, B = Y +
	 * 2.03211U) rather than the matrix in fragment_ad.
	 */
	private static final String fragment_uv =
		"precision highp float;\n"+
		"uniform sampler2D SamplerY;\n"+
		"uniform sampler2D SamplerU;\n"+
		"uniform sampler2D SamplerV;\n"+
	    "uniform sampler2D SamplerUV;\n"+
	    "   float r, g, b, y, u, v;\n"+
		"varying highp vec2 coordinate;\n"+
		"void main()\n"+
		"{\n"+
		"    highp vec3 yuv;\n"+
		"    highp vec3 rgb;    \n"+
		"    yuv.x = texture2D(SamplerY, coordinate).r;   \n"+
		"    yuv.y = texture2D(SamplerUV, coordinate).r-0.5;   \n"+
		"    yuv.z = texture2D(SamplerUV, coordinate).a-0.5 ;  \n"+
	"   r = yuv.x + 1.13983*yuv.z;\n"+
	"   g = yuv.x - 0.39465*yuv.y - 0.58060*yuv.z;\n"+
	"   b = yuv.x + 2.03211*yuv.y;\n"+
	"   gl_FragColor = vec4(r, g, b, 1.0);\n"+
		"}\n";
	
	/**
	 * Draws a frame stored as a full Y plane plus one plane of interleaved U,V byte pairs, with no
	 * blending and an opaque clear. switchShader(21) must come first, because it binds through the
	 * _ProgramNV12 locations and applyRotationUV sets that program's uniform.
	 */
	public  void draw_uv(GL10 gl, ByteBuffer y,ByteBuffer uv, int _srcwidth,int _srcheight, int _dstWidth, int _dstHeight, float degree, boolean isFull, int offetX, int offetY, float scaleX, float scaleY, int xy_axis, int ratioW, int ratioH){
		
		if(y == null || uv == null || !y.hasArray() || !uv.hasArray())return;
		gl.glViewport(0, 0, viewWidth, viewHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); 
		GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		if(srcWidth!=_srcwidth || srcHeight!=_srcheight || this._degree == -1 || mIsNeedUpdateParam || mOffetX != offetX || mOffetY != offetY || this.mScaleX != scaleX || this.mScaleY != scaleY || xy_axis != this.mxy_axis){
			this._degree = degree;
			this._isFull = isFull;
			srcWidth = _srcwidth;
			srcHeight = _srcheight;
			dstWidth = _dstWidth;
			dstHeight = _dstHeight;
			this.mRadioHeigth = ratioH;
			this.mRadioWidth = ratioW;
			this.mOffetX = offetX;
			this.mOffetY = offetY;
			this.mScaleX = scaleX;
			this.mScaleY = scaleY;
			this.mxy_axis = xy_axis;
			updateRenderParam(this._isFull, offetX, offetY, scaleX, scaleY);
			applyRotationUV(this._degree);
		}
		srcWidth = _srcwidth;
		srcHeight = _srcheight;
		dstWidth = _dstWidth;
		dstHeight = _dstHeight;
		if(this._degree != degree){
			this._degree = degree;
			applyRotationUV(this._degree);
		}
		if(this._isFull != isFull)
		{
			this._isFull = isFull;
			updateRenderParam(this._isFull, offetX, offetY, scaleX, scaleY);
		}

		if (_YPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _YPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}
		if (_UVPlanarTexture != -1) {
			int[] textures = new int[1];
			textures[0] = _UVPlanarTexture;
			GLES20.glDeleteTextures(1, textures, 0);
		}

		try{
			// Y is width x height bytes; the UV plane is srcWidth/2 x srcHeight/2 two-byte texels,
			// so each row spans srcWidth bytes. The height rounds down here: 721 rows give 360 UV
			// rows.
			_YPlanarTexture = textureByteBufferY(Y_DATA,y,srcWidth,srcHeight);
	 		_UVPlanarTexture = textureByteBufferUV(U_DATA,uv,srcWidth/2,srcHeight/2);

		}catch(Exception e)
		{
			return;
		}

		// Uses the NV12 program's slots rather than those of _ProgramYUV420.
		GLES20.glVertexAttribPointer(_positionSlot2, 3, GLES20.GL_FLOAT, false, 3 * 4, verticesBuffer);
		GLES20.glVertexAttribPointer(_texCoordSlot2, 2, GLES20.GL_FLOAT,false, 2 * 4, texCoordBuffer);


		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _YPlanarTexture);
		GLES20.glUniform1i(_textureUniformY2, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _UVPlanarTexture);
		GLES20.glUniform1i(_textureUniformUV, 1);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, Indices.length,GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
	}

	/**
	 * Creates one texture and fills it from uv as luminance-alpha, two bytes per texel. The
	 * one-slot IntBuffer is cleared first so glGenTextures writes at index 0 and get() reads that
	 * name back.
	 */
	private int textureByteBufferUV(int type,ByteBuffer uv,int width,int height) throws Exception{
		if(textureBufferUV==null){
			textureBufferUV=IntBuffer.allocate(1);
		}
		textureBufferUV.clear();

		GLES20.glGenTextures(1,textureBufferUV);

		int texName=textureBufferUV.get();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texName);

		// LINEAR minification keeps the texture complete without mipmaps. Edge clamping stops
		// samples at the crop edges from wrapping, and in GL ES 2.0 it is also needed for sides
		// that are not powers of two.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GL10.GL_LUMINANCE_ALPHA,width,height,0,GL10.GL_LUMINANCE_ALPHA,GL10.GL_UNSIGNED_BYTE,uv);

		return texName;	
	}
	
	/**
	 * Same steps as textureByteBufferUV, but as a one-byte-per-texel luminance texture of width x
	 * height.
	 */
	private int textureByteBufferY(int type, ByteBuffer y,int width,int height) throws Exception{
		
		if(textureBufferY==null){
			textureBufferY=IntBuffer.allocate(1);
		}
		textureBufferY.clear();

		GLES20.glGenTextures(1,textureBufferY);

		int texName=textureBufferY.get();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texName);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GL10.GL_LUMINANCE,width,height,0,GL10.GL_LUMINANCE,GL10.GL_UNSIGNED_BYTE,y);

		return texName;	
	}

	/**
	 * Copies imageData into the plane's direct staging buffer and uploads it as a width x height
	 * luminance texture, so imageData must hold at least width*height bytes.
	 */
	private int textureYUV(int type,byte[] imageData,int width,int height) throws Exception
	{
		int index = type - Y_DATA;
		
		// The three name holders are created together, so checking slot 0 covers all of them.
		if(textureBuffer[0]==null)
		{
			textureBuffer[0]=IntBuffer.allocate(1);
			textureBuffer[1]=IntBuffer.allocate(1);
			textureBuffer[2]=IntBuffer.allocate(1);
		}
		// Clearing resets the position so the generated name is written to index 0 and read back
		// from there.
		textureBuffer[index].clear();

		GLES20.glGenTextures(1, textureBuffer[index]);

		int texName=textureBuffer[index].get();

		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texName);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// The staging buffer is reallocated only when the plane's byte length changes; otherwise
		// the previous one is overwritten.
		if(m_YUVBuffer[index]==null||m_YUVBufferLen[index]!=imageData.length)
		{

			// A failed direct allocation is logged and turned into an Exception, which the draw
			// method catches in order to skip the frame.
			try{
				m_YUVBuffer[index]=ByteBuffer.allocateDirect(imageData.length);
				m_YUVBuffer[index].order(ByteOrder.nativeOrder());
			}catch(Throwable tt)
			{
				Log.d("TCGLDisplayV2", "allocate error: "+tt.toString());
				throw new Exception("allocate error");
			}
		}

		m_YUVBufferLen[index]=imageData.length;

		// Rewinding after put lets GL read from the start and lets the next same-size put start at
		// 0; without it, a reused buffer would already be full and the put would overflow.
		m_YUVBuffer[index].put(imageData);
		m_YUVBuffer[index].position(0);

		GLES20.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, width, height, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, m_YUVBuffer[index]);

		return texName;
	}
	
	/**
	 * Like textureYUV but hands buf to GL without copying, so the caller's buffer must hold
	 * width*height bytes.
	 */
	private int textureByteBufferYUV(int type,ByteBuffer buf,int width,int height) throws Exception
	{
		int index = type - Y_DATA;
		
		if(textureBuffer[0]==null)
		{
			textureBuffer[0]=IntBuffer.allocate(1);
			textureBuffer[1]=IntBuffer.allocate(1);
			textureBuffer[2]=IntBuffer.allocate(1);
		}
		textureBuffer[index].clear();

		GLES20.glGenTextures(1, textureBuffer[index]);

		int texName=textureBuffer[index].get();

		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texName);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
		GLES20.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, width, height, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, buf);

		return texName;
	}
	
	/**
	 * Source and destination factors passed to glBlendFunc in the array draw.
	 */
	private static final int BLEND_SRC_ALPHA_INDEX = 770;
	private static final int BLEND_DST_ALPHA_INDEX = 771;
	
	/**
	 * Builds a z-axis rotation in a new direct buffer, with pi taken as 3.14159, and loads it into
	 * transformMatrix. glUniform writes to the program currently in use, so _ProgramYUV420 must be
	 * current. At 90 degrees s = 1 and c is about 0; with position * matrix, the corner (1, 0)
	 * maps to (c, -s), about (0, -1).
	 */
	private void applyRotation(float degrees)
	{  

		float radians = 3.14159f * degrees / 180.0f;
		float s = (float)Math.sin(radians);
		float c = (float)Math.cos(radians);

		float[]zRotation = new float[]
		{
			c, s, 0.0f, 0.0f,
			-s, c, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f
		};

		ByteBuffer vbb=ByteBuffer.allocateDirect(zRotation.length*4);
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer RotationBuffer=vbb.asFloatBuffer();
		RotationBuffer.put(zRotation);
		RotationBuffer.position(0);
		GLES20.glUniformMatrix4fv(rotateUniform, 1, false, RotationBuffer);
	}
	
	/**
	 * Same matrix, loaded into rotateUniform2, so _ProgramNV12 must be the program in use.
	 */
	private void applyRotationUV(float degrees)
	{  

		float radians = 3.14159f * degrees / 180.0f;
		float s = (float)Math.sin(radians);
		float c = (float)Math.cos(radians);

		float[]zRotation = new float[]
		{
			c, s, 0.0f, 0.0f,
			-s, c, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f
		};

		ByteBuffer vbb=ByteBuffer.allocateDirect(zRotation.length*4);
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer RotationBuffer=vbb.asFloatBuffer();
		RotationBuffer.put(zRotation);
		RotationBuffer.position(0);
		GLES20.glUniformMatrix4fv(rotateUniform2, 1, false, RotationBuffer);
	}
	
	/**
	 * Computes the quad's half-extents xCord and yCord in clip space and the texture window,
	 * x3..x1 across and y3..y1 down, then writes new vertex and texture-coordinate buffers. Stages
	 * run in order: mode-6 and centring input tweaks, full-screen or fit sizing, the window for
	 * the quad's shape, per-mode overrides, the centring shift, the colour-format override and the
	 * rotation override. Each later stage overwrites what it sets.
	 */
	private void updateRenderParam(boolean isFullScreen, int offsetX, int offsetY, float scaleX, float scaleY)
	{
		float xCord = 1.0f;
		float yCord = 0.0f;
		mIsNeedUpdateParam = false; 
		// Both scales become dstHeight/dstWidth: for 720x1280, scaleX first holds
		// 0.5625*viewHeight, then scaleY = viewHeight/scaleX = 1.778, which is copied into scaleX.
		// Offsets are dropped.
		if(mxy_axis==6 && dstHeight>=dstWidth){
			scaleX = (float)(dstWidth)/dstHeight*viewHeight;
			scaleY = viewHeight/scaleX;
			scaleX = scaleY;
			offsetX = 0;
			offsetY = 0;
		}
		// The pair -1,-1 asks for centring, which the later block that clears mIsCenterScale
		// performs.
		if(offsetX==-1 && offsetY==-1){
			mIsCenterScale = true;
			offsetX = 0;
			offsetY = 0;
		}

		// Full screen stretches the quad over the whole view with no overflow factor.
		if( isFullScreen == true )
		{ 
			xCord = 1.0f;
			yCord = 1.0f;
			deltaScaleX = 1.0f;
			deltaScaleY = 1.0f;
		}
		else
		{
			// Outside full screen the vertical scale is used for both axes.
			scaleX = scaleY;
			// A zoom between 0 and 1 shrinks the quad rather than the texture window.
			if(scaleY < 1.0f && scaleY > 0.0f)
			{
				deltaScaleX = 1.0f;
				deltaScaleY = 1.0f;
				// Before any earlier call has set them, fullScreenX/Y are computed here as the
				// branch below computes them.
				if(fullScreenX <= 0.0f || fullScreenY <= 0.0f)
				{
					dstWidth_tmp = (mRadioWidth != 0 && mRadioHeigth != 0 && MediaPlayerConfig.PlayerConfig.use_ratio) ? dstWidth * mRadioWidth / mRadioHeigth : dstWidth;
					fullScreenX = Math.min(1.0f, (float)(viewWidth*dstHeight)/(viewHeight*dstWidth_tmp));
					fullScreenY = Math.min(1.0f, (float)(dstWidth_tmp*viewHeight)/(viewWidth*dstHeight));
				}
				if(fullScreenX < 1.0f)
				{
					// This uses fullScreenX/Y of an earlier call, or those computed just above.
					xCord = dstWidth * scaleX * viewHeight / (dstHeight * viewWidth) / fullScreenX;
					yCord = viewWidth * scaleY * dstHeight / (viewHeight * dstWidth) / fullScreenY;
				}
			}
			else
			{
				// Otherwise the quad is fitted to the view by aspect ratio, with dstWidth
				// stretched by the configured ratio when that is enabled.
				if(mRadioWidth != 0 && mRadioHeigth != 0 && MediaPlayerConfig.PlayerConfig.use_ratio)
				{
					dstWidth_tmp = dstWidth * mRadioWidth / mRadioHeigth; 
				}
				else
					dstWidth_tmp = dstWidth;
				// Video at least as wide as the view gets full width and reduced height. For a
				// 1080x1920 view, 1280x720 video and scale 1, the ratio is 1280*1920/(720*1080) =
				// 3.16, so fullScreenX = 0.316 and yCord = 1080*720/(1920*1280) = 0.316, a band
				// 31.6% of the height.
				if((float)(dstWidth_tmp*viewHeight)/(dstHeight*viewWidth) >= 1.0f)
				{
					xCord = 1.0f;
					fullScreenX = (float)(viewWidth*dstHeight)/(viewHeight*dstWidth_tmp);
					fullScreenY = 1.0f;
					yCord = viewWidth * scaleY * dstHeight / (viewHeight * dstWidth_tmp);
					deltaScaleX = 1.0f;
					deltaScaleY = 1.0f;
					// A scale that would make the quad taller than the view keeps yCord at 1 and
					// moves the excess into deltaScaleY, which later narrows the texture window.
					if( yCord >= 1.0f)
					{
						deltaScaleY = viewWidth * dstHeight * scaleY / (viewHeight * dstWidth_tmp);
						yCord = 1.0f;
					}
				}
				else
				{
					// Taller video is the mirror case: full height and reduced width.
					yCord = 1.0f;
					fullScreenX = 1.0f;
					fullScreenY = (float)(dstWidth_tmp*viewHeight)/(viewWidth*dstHeight);
					xCord = dstWidth_tmp * scaleX * viewHeight / (dstHeight * viewWidth);
					deltaScaleX = 1.0f;
					deltaScaleY = 1.0f;
					if( xCord >= 1.0f)
					{
						deltaScaleX = dstWidth_tmp * viewHeight * scaleX / (dstHeight * viewWidth);
						xCord = 1.0f;
					}
				}
			}
		}
		
		// Pixel offsets converted to texture units at the current zoom. x is negated, so a
		// positive offsetX lowers the window's x range while a positive offsetY raises its y
		// range.
		float _offsetX = -offsetX / (viewWidth * scaleX);
		float _offsetY = offsetY / (viewHeight * scaleY);
		// stride_y is half the vertical padding, trimmed equally from both ends: srcHeight 736 and
		// dstHeight 720 give 16/736/2 = 0.0109. stride_x always trims one extra texel, so equal
		// widths of 640 still give 1/640.
		float stride_x = (float)(srcWidth - dstWidth + 1) / srcWidth;//像素长度向纹理长度转换
		float stride_y = (float)(srcHeight - dstHeight) / srcHeight / 2;
		float x1, x3, y1, y3;
		// For a narrow quad the full width is shown, and a vertical window (1 - 2*stride_y)/scaleY
		// tall follows the offset, held inside [stride_y, 1 - stride_y]. The fullScreen values are
		// rewritten for the next call.
		if( xCord < 1.0f && yCord == 1.0f )
		{
			x1 = 1.0f - stride_x;
			x3 = 0.0f;
			y1 = (1.0f - 2 * stride_y) / scaleY + _offsetY + stride_y;
			y3 = _offsetY + stride_y;
			// Each clamp moves the window back inside the visible area while keeping its length.
			if( y1 > 1.0f - stride_y )
			{
				y1 = 1.0f - stride_y;
				y3 = y1 - ((1.0f - 2 * stride_y) / scaleY);
			}
			if( y3 < stride_y )
			{
				y3 = stride_y;
				y1 = y3 + ((1.0f - 2 * stride_y) / scaleY);
			}
			fullScreenX = 1.0f;
			fullScreenY = (float)(dstWidth_tmp*viewHeight)/(viewWidth*dstHeight);
		}
		else if( yCord < 1.0f && xCord == 1.0f )
		{
			
			y1 = 1.0f - stride_y;
			y3 = stride_y;
			x1 = (1.0f - stride_x) / scaleX + _offsetX;
			x3 = _offsetX ;
			if( x1 > 1.0f - stride_x )
			{
				x1 = 1.0f - stride_x;
				x3 = x1 - ((1.0f - stride_x) / scaleX);
			}
			if( x3 < 0 )
			{
				x3 = 0;
				x1 = (1.0f - stride_x) / scaleX;
			}
			fullScreenX = (float)(viewWidth*dstHeight)/(viewHeight*dstWidth_tmp);
			fullScreenY = 1.0f;
		}
		else if(xCord == 1.0f && yCord == 1.0f)
		{
			x1 = (1.0f - stride_x) / deltaScaleX / deltaScaleY * fullScreenX + _offsetX;
			y1 = (1.0f - 2 * stride_y) / deltaScaleX / deltaScaleY * fullScreenY + _offsetY + stride_y; 
			x3 = _offsetX;
			y3 = _offsetY + stride_y;
			if( x1 > 1.0f - stride_x )
			{
				x1 = 1.0f - stride_x;
				x3 = x1 - ((1.0f - stride_x) / deltaScaleX / deltaScaleY * fullScreenX);
			}
			if( y1 > 1.0f - stride_y )
			{
				y1 = 1.0f - stride_y;
				y3 = y1 - ((1.0f - 2 * stride_y) / deltaScaleX / deltaScaleY * fullScreenY);
			}

			if( x3 < 0 )
			{
				x3 = 0;
				x1 = (1.0f - stride_x) / deltaScaleX / deltaScaleY * fullScreenX;
			}
			if( y3 < stride_y )
			{
				y3 = stride_y;
				y1 = y3 + ((1.0f - 2 * stride_y) / deltaScaleX / deltaScaleY * fullScreenY);
			}
		}
		else {
			x1 = 1.0f - stride_x;
			y1 = 1.0f;
			x3 = 0.0f;
			y3 = stride_y;
		}

		// Mode 1 shows the whole visible frame on a full-view quad, ignoring scale and offset.
		if(mxy_axis==1){
			yCord = 1.0f;
			xCord = 1.0f;
			x1 = 1.0f - stride_x;
			y1 = 1.0f - stride_y;
			x3 = 0.0f;
			y3 = stride_y;
		}

		// Mode 2, at 0 degrees only, fills the view and centres a window narrowed by the aspect
		// mismatch. For a 1080x1080 view and 1280x720 video, the factor is 720*1080/(1280*1080) =
		// 0.5625, so the window is the central 56.25% of the width.
		if(mxy_axis==2 && _degree==0){
			if((float)(dstWidth_tmp*viewHeight)/(dstHeight*viewWidth)< 1.0f)
			{
				xCord = 1.0f;
				yCord = 1.0f;
				x1 = 1.0f - stride_x;
				y1 = 0.5f+(1.0f- 2*stride_y)*((float)(dstWidth*viewHeight)/(dstHeight*viewWidth))/2;
				x3 = 0.0f;
				y3 = 0.5f-(1.0f- 2*stride_y)*((float)(dstWidth*viewHeight)/(dstHeight*viewWidth))/2;
			}
			else
			{
				xCord = 1.0f;
				yCord = 1.0f;
				x1 = (1.0f-stride_x)/2+(1.0f-stride_x)*((float)(dstHeight*viewWidth)/(dstWidth*viewHeight))/2;
				y1 = 1.0f - stride_y;
				x3 = (1.0f-stride_x)/2-(1.0f-stride_x)*((float)(dstHeight*viewWidth)/(dstWidth*viewHeight))/2;
				y3 = stride_y;
			}
		}

		// Modes 3 and 4 reset the window to the whole visible frame and force only xCord or only
		// yCord to 1, keeping the other extent from the sizing above.
		if(mxy_axis==3 && _degree==0){
			xCord = 1.0f;
			x1 = 1.0f - stride_x;
			y1 = 1.0f - stride_y;
			x3 = 0.0f;
			y3= stride_y;
		}
		if(mxy_axis==4 && _degree==0){
			yCord = 1.0f;
			x1 = 1.0f - stride_x;
			y1 = 1.0f - stride_y;
			x3 = 0.0f;
			y3= stride_y;
		}
		// Mode 5 uses the same window size as mode 2, but anchors it at y3 = stride_y or at x1 = 1
		// - stride_x instead of centring it.
		if( mxy_axis == 5 && _degree == 0 )
		{
			if((float)(dstWidth_tmp*viewHeight)/(dstHeight*viewWidth) < 1.0f)
			{
				xCord = 1.0f;
				yCord = 1.0f;
				x1 = 1.0f - stride_x;
				y3 = 0.0f + stride_y;
				x3 = 0.0f;
				y1 = y3 + (1.0f - 2*stride_y) * ((float)(dstWidth*viewHeight)/(dstHeight*viewWidth));
			}
			else
			{
				xCord = 1.0f;
				yCord = 1.0f;
				x1 = 1.0f - stride_x;
				y1 = 1.0f - stride_y;
				x3 = x1 - (1.0f- stride_x)*((float)(dstHeight*viewWidth)/(dstWidth*viewHeight));
				y3= stride_y;
			}
		}
		// c1 and c2 start as half of how far the video's aspect exceeds the view's on each axis.
		// They then become the shift (scale - 1) * window / 2 minus that amount and are added only
		// on axes where the quad spans the view.
		if( (mxy_axis == 6 || mIsCenterScale) && (dstHeight >= dstWidth || mIsCenterScale))
		{
			float c1 = 0;
			float c2 = 0;
			if((float)(dstHeight*viewWidth)/(dstWidth*viewHeight) > 1.0)
				c1 = ((float)(dstHeight*viewWidth)/(dstWidth*viewHeight)-1)/2;
			if((float)(dstWidth*viewHeight)/(dstHeight*viewWidth) > 1.0)
				c2 = ((float)(dstWidth*viewHeight)/(dstHeight*viewWidth)-1)/2;
			
			c1 = (scaleX-1.0f)*(x1-x3)/2 - c1;
			c2 = (scaleY-1.0f)*(y1-y3)/2 - c2;
			if(xCord == 1.0f)
			{
				x1 += c1;
				x3 += c1;
			}
			if(yCord == 1.0f)
			{
				y1 += c2;
				y3 += c2;
			}
			// Moves the y window by (dstHeight - dstWidth)/(4*dstHeight) texture units, since
			// viewHeight cancels out: for 720x1280 that is 560/5120 = 0.109.
			if(mxy_axis == 6){
				float c3 = (float)dstHeight - dstWidth;
				c3 *= (float)viewHeight/dstHeight;
				c3/=4;
				y1 -= c3/viewHeight;
				y3 -= c3/viewHeight;
			}
			// Cleared so one -1,-1 request centres once.
			mIsCenterScale = false;
		}
		// Any nonzero colour format replaces the window: the full vertical padding plus one texel
		// is cut from the high end of y instead of being split, and only offsetY moves it.
		if (mColorFormat != 0)
		{
			stride_x = (float)(srcWidth - dstWidth + 1) / srcWidth;
			stride_y = (float)(srcHeight - dstHeight + 1) / srcHeight;
			x1 = 1.0f - stride_x;
			x3 = 0.0f;
			y1 = 1.0f - stride_y + _offsetY;
			y3 = _offsetY ;
		}	
		// Any positive rotation uses a full-view quad, so the sizing above does not shape rotated
		// frames.
		if(_degree > 0){
			xCord = 1.0f;
			yCord = 1.0f;
		}
		// Corners in the order bottom-right, top-right, top-left, bottom-left, as Indices expects.
		float vertices[] = { xCord, -yCord, 0, xCord, yCord, 0, -xCord, yCord, 0, -xCord, -yCord, 0 };

		// x is halved so the window addresses the left, colour half of the side-by-side frame, and
		// vertex_ad adds 0.5 to reach the alpha half. The pairs follow the vertex order, putting
		// y3 on the top corners.
		float texCoords[] = { 0.5f * x1, y1, 0.5f * x1, y3, 0.5f * x3, y3, 0.5f * x3, y1 };

		// New direct native-order buffers are made on each call, rewound so GL reads them from the
		// first element when drawing.
		ByteBuffer vbb=ByteBuffer.allocateDirect(vertices.length*4);
		vbb.order(ByteOrder.nativeOrder());
		verticesBuffer=vbb.asFloatBuffer();
		verticesBuffer.put(vertices);
		verticesBuffer.position(0);

		ByteBuffer vbb2=ByteBuffer.allocateDirect(texCoords.length*4);
		vbb2.order(ByteOrder.nativeOrder());
		texCoordBuffer=vbb2.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

 	/**
 	 * Native byte order, as GL reads the shorts from native memory.
 	 */
 	private void setupIndices()
	{
		ByteBuffer ibb=ByteBuffer.allocateDirect(Indices.length*2);
		ibb.order(ByteOrder.nativeOrder());
		indicesBuffer=ibb.asShortBuffer();
		indicesBuffer.put(Indices);
		indicesBuffer.position(0);
	}

	/**
	 * Builds and activates the colour-plus-alpha program, caches its locations and enables its two
	 * attribute arrays. The NV12 program is only compiled here; its locations are fetched in
	 * switchShader.
	 */
	public void initShader()
	{
		_ProgramYUV420 = ShaderUtil.createProgram(vertex_ad, fragment_ad);
		GLES20.glUseProgram(_ProgramYUV420);

		_positionSlot = GLES20.glGetAttribLocation(_ProgramYUV420, "position");
		_texCoordSlot = GLES20.glGetAttribLocation(_ProgramYUV420, "textureCoordinate");

 		_textureUniformY = GLES20.glGetUniformLocation(_ProgramYUV420, "SamplerY");
		_textureUniformU = GLES20.glGetUniformLocation(_ProgramYUV420, "SamplerU");
		_textureUniformV = GLES20.glGetUniformLocation(_ProgramYUV420, "SamplerV");

		rotateUniform = GLES20.glGetUniformLocation(_ProgramYUV420, "transformMatrix");

		GLES20.glEnableVertexAttribArray(_positionSlot);
		GLES20.glEnableVertexAttribArray(_texCoordSlot);

		
 		_ProgramNV12 = ShaderUtil.createProgram(vertex, fragment_uv);
 		
	}
  	/**
  	 * Makes one program current and refreshes its locations and attribute arrays: 21 selects the
  	 * NV12 program for draw_uv, any other value the colour-plus-alpha program. The value is stored
  	 * in mColorFormat in both cases, so every nonzero value, 21 included, changes
  	 * updateRenderParam's crop. Geometry is not rebuilt here but on the next change a draw
  	 * detects.
  	 */
  	public void switchShader(int color){
		switch(color)
		{	 

		case 21:
			GLES20.glUseProgram(_ProgramNV12);
			_positionSlot2 = GLES20.glGetAttribLocation(_ProgramNV12, "position");
			_texCoordSlot2 = GLES20.glGetAttribLocation(_ProgramNV12, "textureCoordinate");

			_textureUniformY2 = GLES20.glGetUniformLocation(_ProgramNV12, "SamplerY");
			_textureUniformUV = GLES20.glGetUniformLocation(_ProgramNV12, "SamplerUV");
			rotateUniform2 = GLES20.glGetUniformLocation(_ProgramNV12, "transformMatrix");

			GLES20.glEnableVertexAttribArray(_positionSlot2);
			GLES20.glEnableVertexAttribArray(_texCoordSlot2);

			break;
		default:
			GLES20.glUseProgram(_ProgramYUV420);

			_positionSlot = GLES20.glGetAttribLocation(_ProgramYUV420, "position");
			_texCoordSlot = GLES20.glGetAttribLocation(_ProgramYUV420, "textureCoordinate");

			_textureUniformY = GLES20.glGetUniformLocation(_ProgramYUV420, "SamplerY");
			_textureUniformU = GLES20.glGetUniformLocation(_ProgramYUV420, "SamplerU");
			_textureUniformV = GLES20.glGetUniformLocation(_ProgramYUV420, "SamplerV");
			rotateUniform = GLES20.glGetUniformLocation(_ProgramYUV420, "transformMatrix");

			GLES20.glEnableVertexAttribArray(_positionSlot);
			GLES20.glEnableVertexAttribArray(_texCoordSlot);

			break;
		}
  		mColorFormat = color;
  	}

	 /**
	  * Drops the texture name holders and staging buffers and zeroes the cached sizes, offsets,
	  * scale and mode, so the next draw with a nonzero width sees a change and rebuilds geometry.
	  * The current texture names, _degree and the programs are left untouched.
	  */
	 public void reset()
	 {
		
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		textureBuffer[0] = null;
		textureBuffer[1] = null;
		textureBuffer[2] = null;

		m_YUVBuffer[0] = null;
		m_YUVBuffer[1] = null;
		m_YUVBuffer[2] = null;

		m_YUVBufferLen[0] = 0;
		m_YUVBufferLen[1] = 0;
		m_YUVBufferLen[2] = 0;
		
		mOffetX = 0;
		mOffetY = 0;
		mScaleX = 1.0f;
		mScaleY = 1.0f;
		mxy_axis = 0;
		
		srcWidth = 0;
		srcHeight =0;
		dstWidth = 0;
		dstHeight= 0;
	 }

}
