/*
 * A GLSurfaceView that feeds decoded video frames to a TCGLRender, using GLES 2 and on-demand
 * rendering. A producer thread calls DrawFrame, which takes a permit from a three-permit
 * TCSemaphore, hands the frame to the renderer and requests a render. The renderer returns the
 * permit after each draw, so the producer blocks when drawing falls behind. prepareRender and
 * stopRender switch between the running and stopped states, and pause, resume, stop and
 * re-preparation release extra permits so a blocked producer wakes.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TCGLSurfaceView extends GLSurfaceView 
{	
	private static final int STATE_IDLE = 1;
	private static final int STATE_RUNNING = 2;
	private static final int STATE_STOP = 3;
	/**
	 * Initial permit count: the number of frames the producer may hand over before it must wait
	 * for draws.
	 */
	private static final int TC_OPENGL_RENDER_BUFFER_LEN = 3;
	
	private TCGLRender mMyGLRender = null;
	private TCSemaphore mBufFreeSem = null;
	private boolean mIsSupportGLV2 = true;
	private int _offetX;
	private int _offetY;
	private float _scaleX;
	private float _scaleY;
	private int _xy_axis = 0;
	/**
	 * Set once a frame has been handed over or prepareRender has run; together with a render count
	 * of 0, it means the GL thread has not drawn yet.
	 */
	private boolean isRequestedRender = false;
	private boolean isPaused = false;
	/**
	 * DrawFrame refuses frames only in the stopped state, so frames are also accepted while the
	 * view is idle.
	 */
	private int mState = STATE_IDLE;
	
	private final static String TAG = "MediaPlayerMgr";
	private final static String FILE_NAME = "TCGLSurfaceView.java";
	
	
	public TCGLSurfaceView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
		super(context);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(context);
		CreateRender();
		if (isZOrderOnTop == true) {
			this.setZOrderOnTop(isZOrderOnTop);
		}
		if (isZOrderMediaOverlay == true) {
			this.setZOrderMediaOverlay(isZOrderMediaOverlay);
		}
		
		// Outside TV mode the surface uses a transparent pixel format.
		if (PlayerStrategy.IS_TV == false) {
			this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		
		return ;
	}
	
	public TCGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(context);
		CreateRender();
		if (PlayerStrategy.IS_TV == false) {
			this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		return ;
	}

	public TCGLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(context);
		CreateRender();
		
		if (PlayerStrategy.IS_TV == false) {
			this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		
		return ;
	}
	
	public TCGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(context);
		CreateRender();
		if (PlayerStrategy.IS_TV == false) {
			this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		return ;
	}
	
	
	/**
	 * Scales below 1 are clamped: 0.5 becomes 1, while 1.5 applies to both axes; the axis setting
	 * is cleared.
	 */
	public void setScaleParam(int offset_x, int offset_y, float scale) {
		_offetX = offset_x;
		_offetY = offset_y;
		if (scale < 1.0f) {
			_scaleY = 1.0f;
			_scaleX = 1.0f;
		} else {
			_scaleY = scale;
			_scaleX = scale;
		}
		_xy_axis = 0;
	}
	public void setVideoWidthAndHeight(int width, int height) {
	}

	
	/**
	 * Clears the offsets and the horizontal scale but keeps the vertical scale.
	 */
	public void setXYaxis(int xy_axis) {
		_xy_axis = xy_axis;
		_scaleX = 1.0f;
		_offetX = 0;
		_offetY = 0;
	}
	
	/**
	 * Tries the FASTEST settings, then BEST; if neither finds a config, no chooser is set and
	 * GLSurfaceView's default selection applies.
	 */
	private void setEGLConfigChooser(Context context)
	{
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		AppSettings settings = new AppSettings("FASTEST");
		AndroidConfigChooserV2 gl2config;
		
		gl2config = new AndroidConfigChooserV2(settings);
		boolean nret = gl2config.chooseConfigManually(egl, display);
		if (nret == false) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");
			settings = new AppSettings("BEST");
			gl2config = new AndroidConfigChooserV2(settings); 
			nret = gl2config.chooseConfigManually(egl, display);
			if (nret == false) {
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "setEGLConfigChooser, unable to find best EGL config, need not set chooser");
				return ;
			}
		}
		
		setEGLConfigChooser(gl2config);
		return ;
	}
	
	public void onPause() 
	{
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenGL, onPause");
		super.onPause();
		isPaused = true;
		if (null != mMyGLRender) {
			// Clearing the count makes DrawFrame drop frames until the GL thread draws again; the
			// release wakes a producer blocked in acquire.
			mMyGLRender.clearRenderCount();
		}
		mBufFreeSem.sem_realse();
		return ;
	}
	
	public void onResume()
	{
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenGL, onResume");
		isPaused = false;
		// A permit is released before the GL thread resumes.
		if (null != mBufFreeSem) {
			mBufFreeSem.sem_realse();
		}
		
		super.onResume();
		return ;
	}
	
	public void DrawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas, 
			int width, int height, 
			int dstWidth, int dstHeight, float degree, boolean isFull, int ratioW, int ratioH) {
		if (true != mIsSupportGLV2 || STATE_STOP == mState) {
			return ;
		}
		
		// The GL thread has not drawn since the count was cleared, so request a render and drop
		// this frame without taking a permit.
		if (true == isRequestedRender && false == mMyGLRender.isStartedForRenderThread()) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "DrawFrame, thread not start");
			requestRender();
			return ;
		}
		
		// Blocks while every permit is in use, which means frames are still waiting to be drawn.
		mBufFreeSem.sem_acquire();
		mMyGLRender.CopyFrame2Render(ydatas, udatas, vdatas, width, height, dstWidth, dstHeight, degree, isFull, 
				_offetX, _offetY, _scaleX, _scaleY, _xy_axis, ratioW, ratioH);
		requestRender();
		if (false == isRequestedRender) {
			isRequestedRender = true;
		}
		
		return ;
	}
	
	
	public void DrawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, 
			int width, int height, int dstWidth, int dstHeight, float degree, boolean isFull,
			int ratioW, int ratioH) {
		if (true != mIsSupportGLV2 || STATE_STOP == mState) {
			return ;
		}
		
		if (true == isRequestedRender && false == mMyGLRender.isStartedForRenderThread()) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "DrawFrame, thread not start");
			requestRender();
			return ;
		}
		
		mBufFreeSem.sem_acquire();
		mMyGLRender.CopyFrame2Render(y, u, v, colorFormat, width, height, dstWidth, dstHeight, degree, isFull, 
				_offetX, _offetY, _scaleX, _scaleY, _xy_axis, ratioW, ratioH);
		requestRender();
		if (false == isRequestedRender) {
			isRequestedRender = true;
		}
		
		return ;
	}
	
	
	public static int getGLVersion(Context context) 
	{
		int version = 1;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationinfo = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is GLES 2.0;
		// anything lower reports 1.
		if (configurationinfo != null && configurationinfo.reqGlEsVersion >= 0x20000) {
			version = 2;
		}
		
		return version;
	}
	
	public void prepareRender() {
		if (STATE_RUNNING != mState) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenGL, prepareRender");
			mState = STATE_RUNNING;
			isRequestedRender = true;
			// Resets the scale settings and, because the semaphore already exists, adds one
			// permit.
			CreateRender();
			if (isPaused) {
				// GLSurfaceView.onResume is called only from the main thread; on other threads the
				// view stays paused.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					// 在主线程
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "OpenGL, render thread is pause, so resume it");
					super.onResume();
					isPaused = false;
				} else {
					// 不在主线程
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "OpenGL, render thread is pause, but not main thread");
				}
			}
		}
		return ;
	}
	
	public void stopRender() {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenGL, stopRender");
		mState = STATE_STOP;
		isRequestedRender = false;
		// Two releases wake producers blocked in DrawFrame; after that, the stopped state makes
		// DrawFrame return at once.
		mBufFreeSem.sem_realse();
		mBufFreeSem.sem_realse();
		mMyGLRender.reset();
		mMyGLRender.clearRenderCount();
		return ;
	}
	
	private void CreateRender() 
	{
		_offetX = 0;
		_offetY = 0;
		_scaleX = 1;
		_scaleY = 1;
		_xy_axis = 0;
		// The first call creates the semaphore with three permits; each later call adds one
		// permit.
		if (mBufFreeSem == null) {
			mBufFreeSem = new TCSemaphore(TC_OPENGL_RENDER_BUFFER_LEN);
		} else {
			mBufFreeSem.sem_realse();
		}
		
		// The renderer is installed only once, as GLSurfaceView accepts setRenderer only once;
		// setRenderMode must come after it.
		if (mMyGLRender == null) {
			mMyGLRender = new TCGLRender(mIsSupportGLV2);
			mMyGLRender.setSemaphore(mBufFreeSem);
			setRenderer(mMyGLRender);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		
		return ;
	}

	

}
