/*
 * Draws the most recent decoded video frame on the GL thread of a GLSurfaceView. Producer threads
 * call CopyFrame2Render, which stores references to the plane data and draw settings in one shared
 * VideoData slot under the object lock. onDrawFrame reads that slot under the same lock, picks a
 * draw path from the color format and passes everything to TCGLDisplayV2. Every onDrawFrame call
 * releases one permit on the shared TCSemaphore whatever the outcome, which lets a producer
 * blocked in acquire continue.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.media.MediaCodecInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TCGLRender implements GLSurfaceView.Renderer 
{
	/**
	 * Created in onSurfaceCreated only when GL v2 is enabled; while it is null nothing is drawn,
	 * but permits are still released.
	 */
	private TCGLDisplayV2 mMyDisplay = null;
	/**
	 * Single frame slot shared by the producer and GL threads; a successful copy overwrites the
	 * previous frame, so only the latest one is drawn.
	 */
	private VideoData mRenderData = null;
	/**
	 * Count of onDrawFrame calls since the last reset; zero means the GL thread has not drawn
	 * since then.
	 */
	private int mRenderCount = 0;
	private boolean isUseGLV2 = true;
	/**
	 * Format the shader was last switched to; it starts at 0, the same value byte-array frames
	 * carry, so the first such frame causes no switch.
	 */
	private int mColorFormat = 0;
	private TCSemaphore mBufFreeSem = null;
	
	private final static String TAG = "MediaPlayerMgr";
	private final static String FILE_NAME = "TCGLRender.java";
	
	
	public TCGLRender(boolean isUseGLVersionTwo) {
		isUseGLV2 = isUseGLVersionTwo;
		return ;
	}

	public void setSemaphore(TCSemaphore sem) {
		mBufFreeSem = sem;
	}
	
	/**
	 * Drops the stored frame and the count, so isStartedForRenderThread reports false until the
	 * next draw; exceptions from the display reset are swallowed.
	 */
	public void reset() {
		try {
			mRenderCount = 0;
			mRenderData = null;
			if (null != mMyDisplay) {
				mMyDisplay.reset();
			}
		} catch (Exception ex) {}
	}
	
	public void onDrawFrame(GL10 gl1) 
	{
		// Wraps long before int overflow: past 268435455 the count restarts at 1 and is
		// incremented to 2, so it never returns to 0 and the start log is printed only after a
		// reset.
		if (mRenderCount > 268435455) {
			mRenderCount = 1;
		} else if (mRenderCount == 0) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "onDrawFrame, start draw frame");
		}
		mRenderCount++;
		
		// Without GL v2 nothing is drawn, but the permit is still returned so the producer keeps
		// running.
		if (isUseGLV2 == false) {
			if (null != mBufFreeSem) {
				mBufFreeSem.sem_realse();
			}
			return ;
		}
		
		try {
			// No frame yet, or a frame without a usable plane set: release and skip the draw.
			if (null == mRenderData) {
				if (null != mBufFreeSem) {
					mBufFreeSem.sem_realse();
				}
				return ;
			} else if (mRenderData.isValid() == false) {
				if (null != mBufFreeSem) {
					mBufFreeSem.sem_realse();
				}
				return ;
			}
			
			
			// Same lock as CopyFrame2Render, so the buffers and settings cannot be replaced in the
			// middle of a draw.
			synchronized (this) {
			if (true == isUseGLV2) {
				if (null != mMyDisplay) {
					// The shader is switched only on a format change; for example, going from a
					// byte-array frame (format 0) to YUV420Planar buffers switches once.
					if (mColorFormat != mRenderData._colorFormat) {
						mColorFormat = mRenderData._colorFormat;
						mMyDisplay.switchShader(mColorFormat);
					}
					
					// The planar buffer path needs all three planes; a YUV420Planar frame whose v
					// buffer is null falls through to the byte-array branch.
					if (mRenderData._colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar 
							&& null != mRenderData._yBuffer
							&& null != mRenderData._uBuffer
							&& null != mRenderData._vBuffer) {
						mMyDisplay.draw(gl1, 
								mRenderData._yBuffer, mRenderData._uBuffer, mRenderData._vBuffer, 
								mRenderData._srcWidth, mRenderData._srcHeight,
								mRenderData._dstWidth, mRenderData._dstHeight, 
								mRenderData._degree, mRenderData._isFull,
								mRenderData._offetX, mRenderData._offetY,
								mRenderData._scaleX, mRenderData._scaleY, mRenderData._xy_axis,
								mRenderData._ratioW, mRenderData._ratioH);
					} else if (mRenderData._colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
						mMyDisplay.draw_uv(gl1,
								mRenderData._yBuffer, mRenderData._uBuffer, 
								mRenderData._srcWidth, mRenderData._srcHeight, 
								mRenderData._dstWidth,	mRenderData._dstHeight, 
								mRenderData._degree, mRenderData._isFull, 
								mRenderData._offetX, mRenderData._offetY,
								mRenderData._scaleX, mRenderData._scaleY, mRenderData._xy_axis,
								mRenderData._ratioW, mRenderData._ratioH);
					} else {
						// Format 0, which the byte-array copy sets, and every other format not
						// matched above draw from the byte arrays.
						mMyDisplay.draw(gl1, 
								mRenderData._ydatas, mRenderData._udatas, mRenderData._vdatas, 
								mRenderData._srcWidth, mRenderData._srcHeight,
								mRenderData._dstWidth, mRenderData._dstHeight, 
								mRenderData._degree, mRenderData._isFull,
								mRenderData._offetX, mRenderData._offetY,
								mRenderData._scaleX, mRenderData._scaleY, mRenderData._xy_axis,
								mRenderData._ratioW, mRenderData._ratioH);
					}
				} 
			} 
		
			}
			// Released only after the draw, so a waiting producer resumes once this frame has been
			// consumed.
			if (null != mBufFreeSem) {
				mBufFreeSem.sem_realse();
			}
		} catch (Exception ex) {
			// A failed draw still returns its permit.
			if (null != mBufFreeSem) {
				mBufFreeSem.sem_realse();
			}
		}
	}

	/**
	 * The view uses this to tell whether the GL thread has drawn since the count was cleared.
	 */
	public boolean isStartedForRenderThread() {
		return mRenderCount > 0 ? true : false;
	}
	
	public void clearRenderCount() {
		mRenderCount = 0;
	}
	
	public void onSurfaceChanged(GL10 gl1, int w, int h) 
	{
		// Before onSurfaceCreated, or without GL v2, there is no display and the viewport is left
		// unchanged.
		if (null != mMyDisplay) {
			Log.i("TCGLRender", "onSurfaceChanged, width: " + w + " Heigh: " + h);
			mMyDisplay.SetViewWidthAndHeight(w, h);
			gl1.glViewport(0, 0, w, h);
		}
	}
	
	public void onSurfaceCreated(GL10 gl1, EGLConfig config) {
		if (isUseGLV2 == true) {
			mMyDisplay = new TCGLDisplayV2();
		}
		gl1.glClearColor(0f, 0f, 0f, 1f);
		gl1.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	/**
	 * Keeps references to the caller's arrays rather than copies, so the caller must not overwrite
	 * them before the frame is drawn.
	 */
	public void CopyFrame2Render(byte[] yfm, byte[] ufm, byte[] vfm, 
			int srcWidth, int srcHeight, 
			int dstWidth, int dstHeight, 
			float degree, boolean isFull,
			int offsetX, int offsetY,
			float scalex, float scaley, int xy_axis,
			int ratioW, int ratioH) {
		try {
			synchronized (this) {
			// The slot is created on the first frame and then reused.
			if (null == mRenderData) {
				mRenderData = new VideoData(); 
			} 
			mRenderData.CopyAllData(yfm, ufm, vfm, srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull,
					offsetX, offsetY, scalex, scaley, xy_axis, ratioW, ratioH);
			}
		} catch (Exception ex) {}
	}
	
	public void CopyFrame2Render(ByteBuffer y, ByteBuffer u, ByteBuffer v, 
			int colorfmt, int srcWidth, int srcHeight, 
			int dstWidth, int dstHeight, float degree, boolean isFull,
			int offsetX, int offsetY,
			float scalex, float scaley, int xy_axis, int ratioW, int ratioH) {
		try {
			synchronized (this) {
			if (null == mRenderData) {
				mRenderData = new VideoData(); 
			} 
			mRenderData.CopyAllData(y, u, v, colorfmt, srcWidth, srcHeight, 
					dstWidth, dstHeight, degree, isFull,
					offsetX, offsetY, scalex, scaley, xy_axis, ratioW, ratioH);
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Holds the latest frame (planar arrays or decoder buffers) and its draw parameters.
	 */
	private class VideoData
	{
		public ByteBuffer _yBuffer = null; 
		public ByteBuffer _uBuffer = null; 
		public ByteBuffer _vBuffer = null; 
		
		public byte[] _ydatas = null; 
		public byte[] _udatas = null; 
		public byte[] _vdatas = null; 
		
		public int _colorFormat = 0;
		public int _dstWidth = 0;
		public int _dstHeight = 0;
		public int _srcWidth = 0;
		public int _srcHeight = 0;
		public float _degree = 0;
		public boolean _isFull = false;
		public int _offetX = 0;
		public int _offetY = 0;
		public float _scaleX = 1.0f;
		public float _scaleY = 1.0f;
		public int _xy_axis = 0;
		public int _ratioW = 0;
		public int _ratioH = 0;
		
		public VideoData() {
			return ;
		}
		
		/**
		 * If any plane is null, the previous frame is kept. Otherwise the color format is forced
		 * to 0 so onDrawFrame takes the array path, and earlier buffer references are left in
		 * place.
		 */
		public void CopyAllData(byte[] ydatas, byte[] udatas, byte[] vdatas, 
				int srcWidth, int srcHeight, 
				int dstWidth, int dstHeight, 
				float degree, boolean isFull,
				int offset_x, int offset_y,
				float scalex, float scaley,
				int xy_axis, int ratioW, int ratioH) {
			if (null == ydatas || null == udatas || null == vdatas) {
				return ;
			}
			
			_ydatas = ydatas;
			_udatas = udatas;
			_vdatas = vdatas;
			_dstWidth = dstWidth;
			_dstHeight = dstHeight;
			_srcWidth = srcWidth;
			_srcHeight = srcHeight;
			_degree = degree;
			_isFull = isFull;
			_offetX = offset_x;
			_offetY = offset_y;
			_scaleX = scalex;
			_scaleY = scaley;
		    _xy_axis = xy_axis;
		    _colorFormat = 0;
		    _ratioW = ratioW;
			_ratioH = ratioH;
			return ;
		}
		
		/**
		 * Only y and u are required because semi-planar frames pass no separate v plane; v may be
		 * stored as null.
		 */
		public void CopyAllData(ByteBuffer y, ByteBuffer u, ByteBuffer v, 
				int colorFormat, int srcWidth, int srcHeight, 
				int dstWidth, int dstHeight, 
				float degree, boolean isFull,
				int offset_x, int offset_y,
				float scalex, float scaley, int xy_axis,
				int ratioW, int ratioH) {
			if (null == y || null == u) {
				return ;
			}
			_yBuffer = y; 
			_uBuffer = u; 
			_vBuffer = v; 
			_colorFormat = colorFormat;
			_dstWidth = dstWidth;
			_dstHeight = dstHeight;
			_srcWidth = srcWidth;
			_srcHeight = srcHeight;
			_degree = degree;
			_isFull = isFull;
			_offetX = offset_x;
			_offetY = offset_y;
			_scaleX = scalex;
			_scaleY = scaley;
		    _xy_axis = xy_axis;
		    _ratioH = ratioH;
		    _ratioW = ratioW;
			return ;
		}
		
		/**
		 * Either all three arrays, or at least the y and u buffers, make the frame drawable.
		 */
		public boolean isValid() {
			if (null != _ydatas && null != _udatas && null != _vdatas) {
				return true;
			} else if (null != _yBuffer && null != _uBuffer) {
				return true;
			}
			
			return false;
		}
	};
	
}
