/*
 * Drives decoded video frames through a GL render core onto a screen surface, using a dedicated
 * render thread. The constructor resolves the target surface and starts RenderThread, which builds
 * the VideoEditorRenderCore, retries initGL, waits on mDataSync for the first frame or
 * prepareRender, then loops refreshFrame until stopRender changes the state, and finally resets
 * and tears down GL. Frames arrive from other threads in two ways: the drawFrame overloads copy
 * YUV planes into the render core, or a producer draws into mOutputSurface, which wraps the
 * SurfaceTexture built in the onPrepared callback and is handed out by getRenderObject. Filter and
 * colour settings go into a shared VideoEditorConfig that the render core reads through
 * mConfigChooser.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.VideoEditorConfig;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.TextureMovieEncoder2;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.VideoEncoderCore;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles.EglCore;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles.OffscreenSurface;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.grafika.gles.WindowSurface;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.VideoEditorRenderCore;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.VideoLayerRender;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class VERenderMgr implements IRenderMgr {
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "VERenderMgr.java";
	/**
	 * Upper bound on failed initGL attempts before RenderThread gives up retrying and carries on
	 * anyway.
	 */
	private static final int GL_INIT_MAX_RETRY = 5;
	/**
	 * Lifecycle states. The render loop runs only while the state is STATE_RUNNING, and stopRender
	 * moves it to STATE_STOP.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_RUNNING = 2;
	private static final int STATE_STOP = 3;
	private static final boolean HARDWARE_ENCODE_TESE = false;
	private static final boolean READ_OFFSCREEN_PIXEL = false;
	private boolean mRecordedPrevious;
	private int mRecordMethod;
	private File mOutputFile;
	/**
	 * Cleared only when the constructor gets an unrecognised surface object, and that path returns
	 * before any render thread is started.
	 */
	private boolean SHOULD_RENDER_TO_SCREEN = true;
	private static int SEQ = 0;
	private int mBaseState = 0;
	private boolean mIsInitGL = false;
	/**
	 * Counts initGL calls that threw. It is compared with GL_INIT_MAX_RETRY.
	 */
	private int mInitGLCount = 0;
	private Context mAppContext = null;
	private Object mRenderObject = null;
	private Surface mRenderSurface = null;
	private SurfaceTexture mDecodeTexture = null;
	/**
	 * Surface wrapping mDecodeTexture, given to the frame producer by getRenderObject. It stays
	 * null until onPrepared runs on API 14 or later with a non-negative texture id.
	 */
	private Surface mOutputSurface = null;
	private boolean mOutputSurfaceIsReady = false;
	private Thread textureThread = null;
	/**
	 * Queue of tasks posted from other threads. refreshFrame drains it on the render thread before
	 * each draw.
	 */
	private VideoEditorGLHandler mGLHandler = new VideoEditorGLHandler();
	/**
	 * Lock and monitor for mIsDataReady. RenderThread waits on it once before entering its loop,
	 * and drawFrame, prepareRender and stopRender wake it.
	 */
	private Object mDataSync = new Object();
	/**
	 * One-element array that serves both as the lock and as the "output surface decided" flag
	 * between onPrepared and getRenderObject.
	 */
	private boolean[] mTexSync = { false };
	private EglCore mEglCore;
	private GL mGL;
	private WindowSurface mWindowSurface;
	private OffscreenSurface mOffScreenSurface;
	private VideoEditorRenderCore mVideoRender = null;
	/**
	 * Set by onPrepared and cleared by stopRender. Together with mBaseState it gates every
	 * drawFrame path.
	 */
	private Boolean mIsRenderReady = false;
	private VideoLayerRender.TexturePrepared mTexturePreparedListener;
	private boolean mIsDataReady = false;
	private VideoEditorConfig mConfig = null;
	private Rect mVideoRect;
	private TextureMovieEncoder2 mVideoEncoder;
	private WindowSurface mInputWindowSurface;
	private IVEConfigChooser mConfigChooser = null;
	private int mWidth;
	private int mHeight;

	@Override
	public void setScaleParam(int offetX, int offetY, float scale) {
	}

	@Override
	public void setXYaxis(int flag) {
	}

	/**
	 * Stores the size, creates the shared config, and resolves the render surface. The GL thread
	 * is started only when that surface is present and valid, so a bad surface leaves the instance
	 * in STATE_IDLE with no thread.
	 */
	public VERenderMgr(Context appcontext, Object videosurface, int w, int h) {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
				"--------VERenderMgr Constructor" + w + "x" + h + "-------");
		mBaseState = STATE_IDLE;
		SEQ++;

		mAppContext = appcontext;
		mWidth = w;
		mHeight = h;

		mConfig = new VideoEditorConfig();
		// Recreates the config if it has been nulled, so the render core always gets a non-null
		// VideoEditorConfig.
		mConfigChooser = new IVEConfigChooser() {

			@Override
			public VideoEditorConfig getVRConfig() {
				if (mConfig == null) {
					mConfig = new VideoEditorConfig();
				}
				return mConfig;
			}
		};

		mRenderObject = videosurface;
		// A Surface is used as is, a SurfaceHolder contributes its Surface, and a SurfaceTexture
		// (API 14 or later) is wrapped in a new Surface.
		if (videosurface instanceof Surface) {
			mRenderSurface = (Surface) videosurface;
		} else if (android.os.Build.VERSION.SDK_INT >= 14
				&& videosurface instanceof SurfaceHolder) {
			mRenderSurface = ((SurfaceHolder) videosurface).getSurface();
		} else if (android.os.Build.VERSION.SDK_INT >= 14
				&& videosurface instanceof SurfaceTexture) {
			mRenderSurface = new Surface((SurfaceTexture) videosurface);
		} else {
			// Any other object, including null, ends construction here with no listener and no
			// render thread.
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"--------VERenderMgr-------" + ", render surface is null");
			// Affects only this instance.
			SHOULD_RENDER_TO_SCREEN = false;
			return;
		}
		// Must run before the thread starts, because RenderThread passes mTexturePreparedListener
		// to the render core it creates.
		initListeners();
		// SHOULD_RENDER_TO_SCREEN is always true at this point, so this only checks that the
		// resolved surface exists and is valid.
		if (SHOULD_RENDER_TO_SCREEN
				&& (mRenderSurface == null || !mRenderSurface.isValid())) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
					"--------VERenderMgr-------" + ", render surface not valid");
		} else {
			mBaseState = STATE_RUNNING;
			// 启动gl线程，并完成gl的相关操作
			textureThread = new RenderThread("VEGLThread");
			textureThread.start();
		}

		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------VERenderMgr-------" + w + " " + h);
	}

    /**
     * Runs on the caller's thread, not through mGLHandler. It forwards the size to the render core
     * only once RenderThread has created it.
     */
    @Override
    public void onSurfaceSizeChanged(int w, int h)
    {
        QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------onSurfaceSizeChanged-------" + w + " " + h);
        this.mWidth = w;
        this.mHeight = h;
        if(mVideoRender != null)
        {
            mVideoRender.onSurfaceChanged((GL10)this.mGL, w, h);
        }
    }

	/**
	 * Drops the frame with a log until the thread is running and onPrepared has fired. Otherwise
	 * it selects render mode 0, copies the planes, and raises mIsDataReady so RenderThread's
	 * initial wait ends.
	 */
	@Override
	public void drawFrame(byte[] ybuffer, byte[] ubuffer, byte[] vbuffer,
			int srcwidth, int srcheight, int dstwidth, int dstheight,
			float vAngle, boolean isFull, int ratiow, int ratioh) {
		if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "Render not running or ready ,state: " + mBaseState
					+ "Ready?:" + mIsRenderReady);
		} else {
			mVideoRender.setRenderMode(0);
			mVideoRender.copyData2Render(ybuffer, ubuffer, vbuffer, dstwidth,
					dstheight, srcwidth, srcheight);
			synchronized (mDataSync) {
				mIsDataReady = true;
				mDataSync.notifyAll();
			}
		}
	}

	/**
	 * Handles format 19 (three planar buffers) directly. Format 21 is merged and passed to the
	 * single-buffer overload. Every format, including an unknown one, still signals mDataSync at
	 * the end.
	 */
	@Override
	public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v,
			int format, int srcwidth, int srcheight, int dstwidth,
			int dstheight, float vAngle, boolean isFull, int ratiow, int ratioh) {
		if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "Render not running or ready, state: " + mBaseState
					+ "Ready?:" + mIsRenderReady);
		} else {
		    // 19: YUV420 planar
		    if (format == 19){
		        try 
	            {
	                mVideoRender.setRenderMode(0);
	                mVideoRender.copyData2Render(y, u, v, format, dstwidth,
	                        dstheight, srcwidth, srcheight);
	                QLogUtil.printTag(FILE_NAME, 0,  40, TAG , "VRGLRender--->drawFrame," + "Format: 420P" + srcwidth + " " + srcheight);
	            } 
	            catch (Exception e) 
	            {
	                QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "VR drawFrame exception", e.toString());
	            } 
	        }
		    //nv12sp格式支持
			else if(format == 21)
			{
			    try
				{
					QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "VRGLRender--->drawFrame," + "Format: NV12:" + srcwidth + " " + srcheight);
	                // The merged buffer holds all remaining bytes of y and then u. For example,
	                // 1920x1080 gives y.limit() 2073600 plus u.limit() 1036800, for 3110400 bytes.
	                // Only OutOfMemoryError is caught in this branch.
	                ByteBuffer uv = ByteBuffer.allocateDirect(y.limit()+u.limit());
	                uv.put(y);
	                uv.put(u);
	                drawFrame(uv, format, dstwidth,
                        dstheight, srcwidth, srcheight);
				}
				catch(OutOfMemoryError error)
				{
					QLogUtil.printTag(FILE_NAME, 0,  10, TAG,"out of memeory when allocate vr bytebuffer");
				}
			}
			else {
				QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "unknown format", format);
			}
			synchronized (mDataSync) {
				mIsDataReady = true;
				mDataSync.notifyAll();
			}
		}
	}

	/**
	 * The filter change is posted so it runs on the render thread at the start of the next
	 * refreshFrame, not on the calling thread.
	 */
	@Override
	public void changeFilter(final int type) {
		mGLHandler.post(new Runnable() {

			@Override
			public void run() {
				mVideoRender.changeFilter(type);
			}
		});
	}

	/**
	 * Single-buffer variant, also reached from the format 21 path above. Copy failures are logged,
	 * and mDataSync is signalled either way.
	 */
	public void drawFrame(ByteBuffer ybuffer, int format, int srcwidth,
			int srcheight, int dstwidth, int dstheight) {
		if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "Render not running or ready", "state: "
					+ mBaseState + "Ready?:" + mIsRenderReady);
		} else {
			try {
				mVideoRender.setRenderMode(0);
				mVideoRender.copyData2Render(ybuffer, format, srcwidth,
						srcheight, dstwidth, dstheight);
			} catch (Exception e) {
				QLogUtil.printTag(FILE_NAME, 0,  10, TAG , "VR drawFrame exception", e.toString());
			}
			synchronized (mDataSync) {
				mIsDataReady = true;
				mDataSync.notifyAll();
			}
		}
	}

	/**
	 * Called repeatedly by the RenderThread loop. It first runs the posted tasks, then makes the
	 * window surface current, draws the current frame and swaps. When the screen surface has
	 * become invalid, it only logs and draws nothing.
	 */
	private void refreshFrame() {
		mGLHandler.dealMessage();
		if (SHOULD_RENDER_TO_SCREEN
				&& (mRenderSurface == null || !mRenderSurface.isValid())) {
			QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "--------surface is invalid-------");
		} else {
			if (SHOULD_RENDER_TO_SCREEN) {
				mWindowSurface.makeCurrent();

				mVideoRender.onDrawFrame((GL10) mGL);

				mWindowSurface.swapBuffers();
			}
		}
	}

	/**
	 * Lets RenderThread pass its initial wait before any frame has arrived. notify is enough
	 * because only the render thread waits on mDataSync.
	 */
	@Override
	public void prepareRender() {
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------prepareRender-------");
		synchronized (mDataSync) {
			mIsDataReady = true;
			mDataSync.notify();
		}
	}

	/**
	 * The render loop sees STATE_STOP on its next check and exits. The notify wakes the thread if
	 * it is still in its initial wait, so it goes straight to teardown.
	 */
	@Override
	public void stopRender() {
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------stopRender-------");
		// 通知线程结束
		mIsRenderReady = false;
		mBaseState = STATE_STOP;
		synchronized (mDataSync) {
			mIsDataReady = false;
			mDataSync.notify();
		}
	}

	/**
	 * Releases resources in dependency order: render core, window surface, encoder, offscreen
	 * surface, and the EglCore last, because the surfaces were created from it.
	 */
	private void destroyGL() {
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "destroyGL");
		if (mVideoRender != null) {
			mVideoRender.destory();
		}
		mIsInitGL = false;
		if (SHOULD_RENDER_TO_SCREEN && mWindowSurface != null) {
			mWindowSurface.release();
		}
		stopEncoder();
		if (mOffScreenSurface != null) {
			mOffScreenSurface.release();
		}
		if (mEglCore != null) {
			mEglCore.release();
		}
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------destroyGL-------");
	}

	/**
	 * onPrepared marks the render as ready even for a negative texture id, but only a non-negative
	 * id creates the decode texture or signals mTexSync. With a negative id, getRenderObject keeps
	 * waiting until the state leaves STATE_RUNNING.
	 */
	private void initListeners() {
		mTexturePreparedListener = new VideoLayerRender.TexturePrepared() {
			@Override
			public void onPrepared(int textureId) {
				mIsRenderReady = true;
				QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "onPrepared, textureId = " + textureId);
				if (textureId >= 0) {
					// 设置可供底层更新数据的OutputSurface
					if (android.os.Build.VERSION.SDK_INT >= 14) {
						QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "setSurfaceTextureId, has got output surface");
						mDecodeTexture = new SurfaceTexture(textureId);
						mDecodeTexture
								.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

									@Override
									public void onFrameAvailable(
											SurfaceTexture surfaceTexture) {
										notifyFrameAvailable();
									}
								});
						// Sizes the texture's buffers to the current mWidth and mHeight, so
						// producers writing into mOutputSurface get that default size.
						mDecodeTexture.setDefaultBufferSize(mWidth, mHeight);
						mOutputSurface = new Surface(mDecodeTexture);
						if (mVideoRender != null) {
							mVideoRender
									.setRenderMode(1);
						}

						// Setting the flag and notifying under the same lock wakes a
						// getRenderObject caller blocked in its wait loop.
						synchronized (mTexSync) {
							mTexSync[0] = true;
							mTexSync.notify();
						}
						mOutputSurfaceIsReady = true;
					} else {
						mOutputSurface = null;
						mDecodeTexture = null;
						if (mVideoRender != null) {
							mVideoRender
									.setRenderMode(0);
						}
						synchronized (mTexSync) {
							mTexSync[0] = true;
							mTexSync.notify();
						}
					}
				}
			}
		};
	}

	/**
	 * Invoked from the SurfaceTexture frame callback. The frame is forwarded to the render core
	 * only while running and ready.
	 */
	private void notifyFrameAvailable() {
		if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "Render not running or ready", "state: "
					+ mBaseState + "Ready?:" + mIsRenderReady);
		} else {
			mVideoRender.drawFrame();
		}
	}

	@Override
	public void doRotate(float angleX, float angleY, float angleZ) {
	}

	/**
	 * Creates the EGL core, a window surface when the screen surface is valid, and an offscreen
	 * surface of mWidth x mHeight. It then makes one of them current and lets the render core
	 * create and size its GL objects. Any exception propagates to RenderThread, which counts it as
	 * a failed attempt.
	 */
	private void initGL() throws Exception {
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------initGL start-------");
		mEglCore = new EglCore(null, 3);
		if (mRenderSurface != null && mRenderSurface.isValid()
				&& SHOULD_RENDER_TO_SCREEN) {
			mWindowSurface = new WindowSurface(mEglCore, mRenderSurface);
			mWindowSurface.makeCurrent();
		}
		mOffScreenSurface = new OffscreenSurface(mEglCore, mWidth, mHeight);
		if (SHOULD_RENDER_TO_SCREEN) {
			mWindowSurface.makeCurrent();
		} else {
			mOffScreenSurface.makeCurrent();
		}
		mGL = null;
		mVideoRender.onSurfaceCreated((GL10) mGL, null);
		mVideoRender.onSurfaceChanged((GL10) mGL, mWidth, mHeight);
		mIsInitGL = true;
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------initGL done-------");
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private String getEGlErrorString(int eglError) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			return GLUtils.getEGLErrorString(eglError);
		} else {
			return "err: " + eglError;
		}
	}

	@Override
	public void changeVrViewType(int viewType) {
	}

	@Override
	public void setVRConfig(Map<String, String> mConfig) {
	}

	/**
	 * Owns the GL context for its whole life. Creation, every draw, posted tasks and teardown all
	 * run on this thread.
	 */
	private class RenderThread extends Thread {

		public RenderThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------RenderThread start-------");
			mVideoRender = new VideoEditorRenderCore(mTexturePreparedListener,
					mConfigChooser);
			// After GL_INIT_MAX_RETRY failures the loop stops, but the thread still goes on to
			// wait and render.
			while (mInitGLCount < GL_INIT_MAX_RETRY && !mIsInitGL) {
				try {
					initGL();
				} catch (Exception e1) {
					QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "initGL failed: " + e1.toString());
					mInitGLCount++;
				}
			}
			if (mInitGLCount >= GL_INIT_MAX_RETRY) {
				QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "--------GL init retry reach max-------");
			}
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------RenderThread, initGL finished-------");
			// mDecodeTexture is still null here unless onPrepared has already run.
			mVideoRender.setSurfaceTexture(mDecodeTexture);
			synchronized (mDataSync) {
				// Waits only if no frame or prepareRender has arrived yet, since those set
				// mIsDataReady before notifying. A stop received before this point skips the wait.
				if (mBaseState == STATE_RUNNING && !mIsDataReady) {
					try {
						mDataSync.wait();
					} catch (InterruptedException e) {
						QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "VR sync exception", e.toString());
					}
				}

			}
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "--------RenderThread ready to render-------"
					+ ": state: " + mBaseState);
			// Exceptions from one frame are logged and the loop continues, so only a state change
			// ends rendering.
			while (mBaseState == STATE_RUNNING) {

				try {
					refreshFrame();
				} catch (Exception e) {
					QLogUtil.printTag(FILE_NAME, 0,  10, TAG, "Render exception, need restart ",
							e.toString());
				}
			}
			// Reset and destroyGL run on this thread after the loop, where the EGL context was
			// created.
			if (mVideoRender != null) {
				mVideoRender.reset();
			}
			destroyGL();
		}
	}

	/**
	 * Writes into the shared config, which the render core reads through mConfigChooser.
	 */
	@Override
	public void setColorBlindnessType(String type) {
		if (mConfig == null) {
			mConfig = new VideoEditorConfig();
		}
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "setColorBlindnessType : " + type);
		mConfig.setColorBlindnessType(type);
	}

	@Override
	public void enableGypsensor(boolean enable) {
	}

	@Override
	public void enableAntiDis(boolean enable) {
	}

	@Override
	public void enableEyeControl(boolean enable) {
	}

	@Override
	public void setFilterParam(float para, int paraType) {
		if (mConfig == null) {
			mConfig = new VideoEditorConfig();
		}
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "tint" + para);
		mConfig.setFloatParam(para, paraType);
	}

	@Override
	public void reDrawLastFrame() {
	}

	/**
	 * Blocks until onPrepared signals mTexSync or the render is not running; the flag is cleared
	 * on the way out only once mOutputSurface exists, so later callers do not wait again.
	 */
	@Override
	public Object getRenderObject() {
		if (mOutputSurface != null) {
			QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "getRenderObject, got it 1, "
					+ mOutputSurface);
			return mOutputSurface;
		}
		synchronized (mTexSync) {
			if (mOutputSurface == null) {
				while (!mTexSync[0] && mBaseState == STATE_RUNNING) {
					try {
						mTexSync.wait();
					} catch (InterruptedException e) {
						QLogUtil.e(TAG, e);
					}
				}
			}
			// The flag is cleared only when a surface exists. After the API below 14 branch it
			// stays true, so later calls return null at once without waiting.
			if (mOutputSurface != null) {
				mTexSync[0] = false;
			}
		}
		QLogUtil.printTag(FILE_NAME, 0,  40, TAG, "getRenderObject, got it, " + mOutputSurface);
		return mOutputSurface;
	}

	/**
	 * Becomes true only in the onPrepared branch that builds mOutputSurface. Nothing shown resets
	 * it.
	 */
	@Override
	public boolean isSurfaceReady() {
		return mOutputSurfaceIsReady;
	}

	boolean isStartRecord = false;
	int frameIndex = 0;

	private void startEncoder() {
		Log.d(TAG, "starting to record");
		// Compute the desired size of the movie, keeping the window's
		// aspect ratio within a 1280x720 frame.
		int windowWidth = mWindowSurface.getWidth();
		int windowHeight = mWindowSurface.getHeight();
		float windowAspect = (float) windowHeight / windowWidth;
		int outWidth, outHeight;

		final float HD_WIDTH = 1280.0f;
		final float HD_HEIGHT = 720.0f;

		if (HD_HEIGHT > HD_WIDTH * windowAspect) {
			// limited by narrow width; reduce height
			outWidth = (int) HD_WIDTH;
			outHeight = (int) (HD_WIDTH * windowAspect);
		} else {
			// limited by short height; restrict width
			outHeight = (int) HD_HEIGHT;
			outWidth = (int) (HD_HEIGHT / windowAspect);
		}

		int offX = (int) ((HD_WIDTH - outWidth) / 2.f);
		int offY = (int) ((HD_HEIGHT - outHeight) / 2.f);

		mVideoRect.set(offX, offY, offX + outWidth, offY + outHeight);
		Log.d(TAG, "Adjusting window " + windowWidth + "x" + windowHeight
				+ " to +" + offX + ",+" + offY + " " + mVideoRect.width() + "x"
				+ mVideoRect.height());
		VideoEncoderCore encoderCore;
		try {
			encoderCore = new VideoEncoderCore((int) HD_WIDTH,
					(int) HD_HEIGHT, 4000000, mOutputFile);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
		mInputWindowSurface = new WindowSurface(mEglCore,
				encoderCore.getInputSurface(), true);
		mVideoEncoder = new TextureMovieEncoder2(encoderCore);
	}

	/**
	 * Nulls each field after release, so repeated calls from destroyGL do nothing.
	 */
	private void stopEncoder() {
		if (mVideoEncoder != null) {
			Log.d(TAG, "stopping recorder, mVideoEncoder=" + mVideoEncoder);
			mVideoEncoder.stopRecording();
			mVideoEncoder = null;
		}
		if (mInputWindowSurface != null) {
			mInputWindowSurface.release();
			mInputWindowSurface = null;
		}
	}

	private static long computePresentationTimeNsec(int frameIndex) {
		final long ONE_BILLION = 1000000000;
		long timeNsec = 0;
		if (frameIndex < 8) {
			timeNsec = frameIndex * ONE_BILLION / 8;
		} else {
			timeNsec = ONE_BILLION;
			if (frameIndex - 8 < 8) {
				timeNsec += (frameIndex - 8) * ONE_BILLION / 16;
			} else {
				timeNsec += ONE_BILLION / 2 + (frameIndex - 16)
						* ONE_BILLION / 30;
			}
		}
		return timeNsec;
	}

	/**
	 * Returns null until RenderThread has created the render core.
	 */
	public VideoEditorRenderCore getRender() {
		return mVideoRender;
	}

	/**
	 * The listener is stored in the shared config rather than on this object, so the render core
	 * can reach it through mConfigChooser.
	 */
	public void setRecordListener(OnRecordListener listener) {
	    if(mConfig==null){
            mConfig = new VideoEditorConfig();   
        }
		mConfig.setRecordListener(listener);
	}

}
