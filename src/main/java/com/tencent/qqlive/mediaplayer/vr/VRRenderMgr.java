/*
 * Runs VR video playback rendering on a dedicated EGL thread and serves as the render manager the
 * player talks to. The constructor turns the caller's surface object into a Surface, builds the VR
 * config and gyroscope listener, and starts RenderThread only when that Surface is valid.
 * RenderThread creates VRRender, sets up EGL with retries, waits on mDataSync until data arrives
 * or prepareRender/stopRender signal, then loops drawing and swapping buffers until stopRender
 * switches the state to STATE_STOP, and finally tears GL down. Frames enter either as YUV buffers
 * through the drawFrame overloads or through the SurfaceTexture created in the onPrepared
 * callback; getRenderObject blocks on mTexSync to hand out that texture's Surface. Caller threads
 * and the render thread share mBaseState, mIsRenderReady, mIsDataReady and mOutputSurface.
 */
package com.tencent.qqlive.mediaplayer.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.opengl.AndroidConfigChooserV2;
import com.tencent.qqlive.mediaplayer.opengl.AppSettings;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.config.IVRConfigChooser;
import com.tencent.qqlive.mediaplayer.vr.config.VRConfig;
import com.tencent.qqlive.mediaplayer.vr.render.VRRender;
import com.tencent.qqlive.mediaplayer.vr.render.VRTextureRender;
import com.tencent.qqlive.mediaplayer.vr.sensor.IRefreshCallback;
import com.tencent.qqlive.mediaplayer.vr.sensor.VRSensorListener;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.MDGLHandler;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * VR模式Render管理类，管理gl环境的初始化、生命周期，以及提供渲染接口
 *
 */
public class VRRenderMgr implements IRenderMgr {

    private static final String FILE_NAME = "VRRenderMgr.java";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Static, so it counts constructions across every instance; it is only incremented in the code
     * here.
     */
    private static int SEQ = 0;

    /**
     * Passed to mGypSensor.setFrameRate in the constructor before the sensor is started.
     */
    private static final int DEFAULT_REFRESH_RATE = 600;

    private final static int EGL_OPENGL_ES2_BIT = 0x0004;
    private final static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final static int STATE_IDLE = 1; //render初始化状态
    private final static int STATE_RUNNING = 2; //render运行状态
    private final static int STATE_STOP = 3; //render停止状态

    /**
     * Starts at 0, becomes STATE_IDLE in the constructor, STATE_RUNNING only when the render
     * surface is valid, and STATE_STOP in stopRender, which ends the render loop.
     */
    private int mBaseState = 0;
    /**
     * mIsInitGL becomes true only as the last step of a successful initGL and false in destroyGL;
     * mInitGLCount counts failed initGL attempts and stops the retry loop at GL_INIT_MAX_RETRY.
     */
    private boolean mIsInitGL = false;
    private static final int GL_INIT_MAX_RETRY = 5;
    private int mInitGLCount = 0;

    private Context mAppContext;

    private int mWidth;
    private int mHeight;

    private EGL10 mEgl; // EGL resources
    private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private GL mGL;

    /**
     * Kept exactly as the caller passed it, because initGL first tries it directly in
     * eglCreateWindowSurface and uses mRenderSurface only as the fallback.
     */
    private Object mRenderObject = null; //外部传入的渲染对象
    private Surface mRenderSurface = null; //渲染用的surface

    private VRRender mVRRender;

    /**
     * Created in onPrepared from the renderer's texture id; mOutputSurface wraps it and is what
     * getRenderObject hands to the decoder.
     */
    private SurfaceTexture mDecodeTexture = null; //解码输出surface
    private Surface mOutputSurface = null;
    private boolean mOutputSurfaceIsReady = false;
    private VRTextureRender.TexturePrepared mTexturePreparedListener;
    private Thread textureThread = null; //渲染线程

    //用于处理gl调用的
    private MDGLHandler mGLHandler = new MDGLHandler();
    //数据就绪同步条件
    private Object mDataSync = new Object();
    //Texture生成同步条件
    private boolean[] mTexSync = {false};

    /**
     * Set by onPrepared and cleared by stopRender; every drawFrame overload and refreshFrame
     * return early while it is false.
     */
    private Boolean mIsRenderReady = false;
    /**
     * Guarded by mDataSync; the render thread checks it once before its loop and waits until some
     * call sets it or stopRender wakes it.
     */
    private boolean mIsDataReady = false;

    private VRConfig mConfig = null;
    /**
     * Hands VRRender the current mConfig, creating one if it is null, so the setters below and the
     * renderer work on the same config object.
     */
    private IVRConfigChooser mConfigChooser = null;

    private VRSensorListener mGypSensor = null; //陀螺仪传感器

    private int touchPoint = 0;

    private float lastX, lastY;
    private double oldDistance = 0;
    private boolean isProcessing = false;
    private boolean isMoved = false;

    private static final int DIRECTION_UNKNOWN = 0;
    private static final int DIRECTION_X_AXIS = 1;
    private static final int DIRECTION_Y_AXIS = 2;
    private int nextDirection = DIRECTION_UNKNOWN;
    /**
     * Refreshed from the application configuration on each gyroscope callback and used to choose
     * how the three angles are mapped.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------onSurfaceSizeChanged-------" + width + " "
                + height);

        // Equal dimensions are a no-op, so repeated callbacks with the same size do not re-run
        // VRRender.onSurfaceChanged; the stored size also feeds initGL and onPrepared's
        // setDefaultBufferSize.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;

            //重新设置渲染尺寸
            if (mVRRender != null) {
                // Skipped until RenderThread has created mVRRender; in that case initGL later
                // applies the stored mWidth and mHeight itself.
                mVRRender.onSurfaceChanged((GL10) mGL, width, height);
            }
        }

    }

    @Override
    public void setScaleParam(int offetX, int offetY, float scale) {

    }

    @Override
    public void setXYaxis(int model) {
    }

    /**
     * VRRenderMgr开始工作前的准备，初始化环境
     *
     * @param appContext
     * @param videosurface
     * @param w            渲染宽高
     * @param h
     */
    public VRRenderMgr(Context appContext, Object videosurface, int w, int h, Map<String, String> map) {
        // Order matters here: the config and listeners must exist before RenderThread starts,
        // because the thread passes mTexturePreparedListener and mConfigChooser into the VRRender
        // it creates.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------VRRenderMgr Constructor" + w + "x" + h + "-------");

        //初始化surface
        mBaseState = STATE_IDLE;
        SEQ++;

        mAppContext = appContext;
        mWidth = w;
        mHeight = h;

        // The caller's map is applied before any renderer exists, so VRRender sees these settings
        // from its first getVRConfig call.
        mConfig = new VRConfig();
        mConfig.setVRConfigMap(map);

        mConfigChooser = new IVRConfigChooser() {
            @Override
            public VRConfig getVRConfig() {
                if (mConfig == null) {
                    mConfig = new VRConfig();
                }
                return mConfig;
            }
        };

        // video surface由外界设置，可以为Surface、SurfaceHolder或SurfaceTexture(SDK>=14)
        mRenderObject = videosurface;
        // SurfaceHolder and SurfaceTexture are only accepted on SDK 14 and above; any other object
        // logs and returns here with no listener, sensor or thread, leaving the state at
        // STATE_IDLE so drawFrame does nothing and getRenderObject returns null without waiting.
        if (videosurface instanceof Surface) {
            //如果用户直接传的就是Surface，则直接使用
            mRenderSurface = (Surface) videosurface;
        } else if (Build.VERSION.SDK_INT >= 14 && videosurface instanceof SurfaceHolder) {
            //如果用户传的是SurfaceHolder，那么渲染使用SurfaceHolder的Surface
            mRenderSurface = ((SurfaceHolder) videosurface).getSurface();
        } else if (Build.VERSION.SDK_INT >= 14 && videosurface instanceof SurfaceTexture) {
            //如果用户传的是SurfaceTexture，那么渲染直接使用SurfaceTexture创建的Surface
            mRenderSurface = new Surface((SurfaceTexture) videosurface);
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------VRRenderMgr-------, render surface is null");
            return;
        }
        //初始化纹理就绪回调
        initListeners();

        mGypSensor = new VRSensorListener(mAppContext, new IRefreshCallback() {
            @Override
            public void updateAngle(float xangle, float yangle, float zangle) {

                // Angles are applied only once the render thread has built mVRRender and only
                // while the config has the gyroscope enabled, so enableGypsensor takes effect on
                // the next callback without restarting the sensor.
                if (mVRRender != null && mConfig.isEnalbeGypsenor()) {
                    if (TencentVideo.getApplicationContext() != null) {
                        mCurrentOrientation = TencentVideo.getApplicationContext().getResources().getConfiguration().orientation;
                    }
                    //陀螺仪数据要根据横竖屏来处理
                    switch (mCurrentOrientation) {
                        // Landscape passes the angles through unchanged.
                        case Configuration.ORIENTATION_LANDSCAPE:
                            mVRRender.doRotate(xangle, yangle, zangle);
                            break;
                        // Portrait swaps the first two axes and negates one: angles (10, 20, 0)
                        // become doRotate(-20, 10, 0).
                        case Configuration.ORIENTATION_PORTRAIT:
                            mVRRender.doRotate(-yangle, xangle, zangle);
                            break;
                        // Undefined or any other orientation, including when no application
                        // context was available, is handled like landscape.
                        default:
                            mVRRender.doRotate(xangle, yangle, zangle);
                    }
                }
            }

            @Override
            public void updateSensor(float[] sensorMat) {
                // Static call, so the sensor matrix goes to VRRender's shared state rather than to
                // this instance's renderer.
                VRRender.updateSensorMat(sensorMat);
            }

            @Override
            public void updateSensorRun(Runnable run) {
                // The runnable is queued on mGLHandler and only runs when the render loop calls
                // dealMessage, which keeps it on the GL thread.
                mGLHandler.post(run);
            }
        });

        mGypSensor.setFrameRate(DEFAULT_REFRESH_RATE);

        //surface可用时才启动渲染线程
        if (mRenderSurface == null || !mRenderSurface.isValid()) {
            // No render thread is started and the state stays STATE_IDLE, so later drawFrame calls
            // are dropped.
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------VRRenderMgr-------, render surface not valid");
        } else {
            // The state is set before start so the thread's wait and loop conditions already see
            // STATE_RUNNING.
            mBaseState = STATE_RUNNING;
            textureThread = new RenderThread("TVK_VRGLThread");
            textureThread.start();
        }

        // The sensor is started even when no render thread was created; stopRender stops it.
        if (mGypSensor.start()) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "prepareRender, start Gyroscope sensor success");
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "prepareRender, start Gyroscope sensor error");
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------VRRenderMgr-------" + w + " " + h);
    }

    @Override
    public void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int frameWidth, int frameHeight,
                          int strideWidth, int strideHeight, float orientation, boolean needAntiDiff, int wRatio, int hRatio) {
        // Frames are dropped until onPrepared has marked the renderer ready; orientation,
        // needAntiDiff and the ratio arguments are not used by any overload.
        if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Render not running or ready ,state: " + mBaseState
                    + "Ready?:" + mIsRenderReady);
            return;
        }

        //设置视频源相关信息
        mVRRender.setRenderMode(0);
        // This overload passes strides before frame size, while the single-buffer overload takes
        // frame size first.
        mVRRender.copyData2Render(ydata, udata, vdata, strideWidth, strideHeight, frameWidth, frameHeight);
        // notifyAll wakes the render thread if it is still waiting before its loop.
        synchronized (mDataSync) {
            mIsDataReady = true;
            mDataSync.notifyAll();
        }
    }

    @Override
    public void drawFrame(ByteBuffer yBuf, ByteBuffer uBuf, ByteBuffer vBuf, int format, int frameWidth, int frameHeight,
                          int strideWidth, int strideHeight, float orientation, boolean needAntiDiff, int wRatio, int hRatio) {
        if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Render not running or ready, " + "state: "
                    + mBaseState + "Ready?:" + mIsRenderReady);
            return;
        }

        //设置视频源相关信息
        if (format == 19) {
            try {
                mVRRender.setRenderMode(0);
                mVRRender.copyData2Render(yBuf, uBuf, vBuf, format, strideWidth, strideHeight, frameWidth, frameHeight);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRGLRender--->drawFrame,Format: 420P" + frameWidth + " " + frameHeight);
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "VR drawFrame exception", e.toString());
            }
        } else if (format == 21) {
            try {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRGLRender--->drawFrame,Format: NV12:" + frameWidth + " " + frameHeight);
                // Format 21, logged as NV12, is merged into one direct buffer sized by the two
                // limits, e.g. a 1920x1080 frame with a 2073600-byte Y plane and a 1036800-byte UV
                // plane gives 3110400 bytes; each put copies the source's remaining bytes and
                // advances its position.
                ByteBuffer yuvBuffer = ByteBuffer.allocateDirect(yBuf.limit() + uBuf.limit());
                yuvBuffer.put(yBuf);
                yuvBuffer.put(uBuf);
                // The merged buffer goes through the single-buffer overload, which repeats the
                // state check and sets the data-ready flag itself.
                drawFrame(yuvBuffer, format, strideWidth, strideHeight, frameWidth, frameHeight);
            } catch (OutOfMemoryError e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "out of memeory when allocate vr bytebuffer");
            }
        } else {
            // Unknown formats copy nothing, yet the flag below is still set, as it is after a
            // caught copy failure.
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "unknown format", format);
        }
        synchronized (mDataSync) {
            mIsDataReady = true;
            mDataSync.notifyAll();
        }
    }

    /**
     * Public entry for an already-packed frame; the split-plane overload also funnels its format
     * 21 path through here.
     */
    public void drawFrame(ByteBuffer frame, int format, int frameWidth, int frameHeight, int strideWidth, int strideHeight) {
        if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Render not running or ready", "state: "
                    + mBaseState + "Ready?:" + mIsRenderReady);
            return;
        }

        //设置视频源相关信息
        try {
            mVRRender.setRenderMode(0);
            mVRRender.copyData2Render(frame, format, frameWidth, frameHeight, strideWidth, strideHeight);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "VR drawFrame exception", e.toString());
        }

        synchronized (mDataSync) {
            mIsDataReady = true;
            mDataSync.notifyAll();
        }
    }

    /**
     * VR渲染线程
     */
    private class RenderThread extends Thread {

        public RenderThread(String named) {
            super(named);
        }

        @Override
        public void run() {
            // The whole GL lifecycle stays on this one thread: create VRRender, initialise EGL,
            // hand over the decode texture, wait for data, render until stopped, then release.
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------RenderThread start-------");
            //需要在绘制线程初始化，否则gl操作会不在一个线程，非法
            mVRRender = new VRRender(mTexturePreparedListener, mConfigChooser);

            // Each exception from initGL counts one attempt and retries; a success breaks out at
            // once. After five failures the count reaches GL_INIT_MAX_RETRY, the loop ends and the
            // thread still goes on to the wait and render loop.
            while (mInitGLCount < GL_INIT_MAX_RETRY) {
                try {
                    if (mIsInitGL) {
                        break;
                    }
                    initGL();
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "initGL failed: " + e.toString());
                    mInitGLCount++;
                    continue;
                }
                break;
            }

            if (mInitGLCount >= GL_INIT_MAX_RETRY) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------GL init retry reach max-------");
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------RenderThread, initGL finished-------");
            //将解码纹理设置给渲染器
            mVRRender.setSurfaceTexture(mDecodeTexture);

            synchronized (mDataSync) {
                // A single wait, not a loop: any notify from drawFrame, prepareRender or
                // stopRender releases it, and it is skipped when data is already ready or the
                // state is no longer running.
                if (mBaseState == STATE_RUNNING && !mIsDataReady) {
                    try {
                        mDataSync.wait();
                    } catch (InterruptedException e) {
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                "VR sync exception", e.toString());
                    }
                }
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------RenderThread ready to render-------" + ": state: "
                    + mBaseState);
            //render工作期间属于持续运行状态，运行过程中需要保证surface持续可用
            while (mBaseState == STATE_RUNNING) {
                // Order per pass: VRRender.drawFrame via refreshFrame, then runnables posted by
                // the sensor, then onDrawFrame and the buffer swap.
                refreshFrame();

                mGLHandler.dealMessage();
                //gl 渲染
                if (mRenderSurface == null || !mRenderSurface.isValid()) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------surface is invalid-------");
                } else {
                    // Re-read from the context each frame before drawing.
                    mGL = mEglContext.getGL();
                    mVRRender.onDrawFrame((GL10) mGL);
                    mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
                }
            }

            //VR渲染结束，清理资源
            if (mVRRender != null) {
                // Cleanup runs here because this is the thread on which the EGL context is
                // current.
                mVRRender.reset();
            }
            destroyGL();
        }
    }

    private void refreshFrame() {
        // Also called from the SurfaceTexture frame listener, so it repeats the running-and-ready
        // check and quietly returns while stopped or not yet prepared.
        if (mBaseState != STATE_RUNNING || !mIsRenderReady) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Render not running or ready", "state: "
                    + mBaseState + "Ready?:" + mIsRenderReady);
            return;
        }
        mVRRender.drawFrame();
    }

    /*
     * 准备渲染
     */
    @Override
    public void prepareRender() {
        // Marks data ready so the render thread can leave its wait without any drawFrame call, as
        // when frames reach mDecodeTexture rather than arriving as buffers.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------prepareRender-------");
        //数据就绪
        synchronized (mDataSync) {
            mIsDataReady = true;
            mDataSync.notify();
        }
    }

    /*
     * 停止渲染
     */
    @Override
    public void stopRender() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------stopRender-------");

        // Ready flag and state are cleared first so drawFrame and refreshFrame return early and
        // the render loop exits on its next check.
        mIsRenderReady = false;
        mBaseState = STATE_STOP;
        if (mGypSensor != null) {
            mGypSensor.stop();
        }
        //数据停止，解除阻塞
        synchronized (mDataSync) {
            // Waking with the flag false still lets the render thread proceed; it then sees
            // STATE_STOP, skips the loop and destroys GL.
            mIsDataReady = false;
            mDataSync.notify();
        }
    }

    /*
     * 滤镜设置接口
     */
    @Override
    public void changeFilter(int filterID) {

    }

    /* 销毁GL资源，需要在渲染线程中调用
     * */
    private void destroyGL() {
        // The context is unbound before the context and surface are destroyed; the mEgl null check
        // skips EGL calls when GL was never set up or was already released.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "destroyGL");
        mIsInitGL = false;
        if (mEgl != null) {
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE
                    , EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglContext = EGL10.EGL_NO_CONTEXT;
            mEglSurface = EGL10.EGL_NO_SURFACE;
            mEgl = null;
        }

        mVRRender.reset();
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------destroyGL-------");

    }

    /**
     * Must run before RenderThread starts, since the thread hands mTexturePreparedListener to the
     * VRRender constructor.
     */
    private void initListeners() {
        //纹理就绪回调，由gl线程回调
        mTexturePreparedListener = new VRTextureRender.TexturePrepared() {
            @Override
            public void onPrepared(int textureId) {
                //该回调由gl线程内回调，在设置完纹理后开始回调
                mIsRenderReady = true;
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onPrepared, textureId = " + textureId);
                if (textureId >= 0) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                "setSurfaceTextureId, has got output surface");
                        // The renderer's texture becomes the decode target; each new frame
                        // triggers refreshFrame.
                        mDecodeTexture = new SurfaceTexture(textureId);
                        mDecodeTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                            @Override
                            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                                //有新数据就刷新
                                refreshFrame();
                            }
                        });
                        // Sized from the current mWidth and mHeight, i.e. the construction size or
                        // the last size passed to onSurfaceSizeChanged.
                        mDecodeTexture.setDefaultBufferSize(mWidth, mHeight);
                        mOutputSurface = new Surface(mDecodeTexture);
                        if (mVRRender != null) {
                            mVRRender.setRenderMode(1);
                        }
                        // mOutputSurface is assigned before the notify so a woken getRenderObject
                        // caller sees it non-null and clears the flag.
                        synchronized (mTexSync) {
                            mTexSync[0] = true;
                            mTexSync.notify();
                        }

                        mOutputSurfaceIsReady = true;
                    } else {
                        // Below SDK 14 no SurfaceTexture is made, but the flag is still signalled
                        // so getRenderObject callers stop waiting and receive null.
                        mOutputSurface = null;
                        mDecodeTexture = null;
                        if (mVRRender != null) {
                            mVRRender.setRenderMode(0);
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

    @Override
    public void doRotate(float dx, float dy, float dz) {
        // Ignored until the render thread has created mVRRender.
        if (mVRRender != null) {
            mVRRender.doRotate(dx, dy, dz);
        }
    }

    private void initGL() throws Exception {
        // Steps run in order: display, initialise, choose config, create context, create window
        // surface, make current, verify, then VRRender setup; any throw leaves mIsInitGL false so
        // the retry loop calls this again.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------initGL start-------");
        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------initGL, eglGetdisplay failed-------");
            throw new Exception("eglGetdisplay failed : "
                    + getEGlErrorString(mEgl.eglGetError()));
        }
        // eglInitialize writes the major and minor EGL version into these two slots.
        int[] curGLVersion = new int[2];
        if (!mEgl.eglInitialize(mEglDisplay, curGLVersion)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------initGL, eglInitialize failed-------");
            throw new Exception("eglInitialize failed : "
                    + getEGlErrorString(mEgl.eglGetError()));
        }

        // Fallback attributes asking for 5/6/5 RGB, no alpha and a window surface; the renderable
        // type 4 is the same value as EGL_OPENGL_ES2_BIT. They are used only when both chooser
        // presets fail.
        int configsAttribs[] = new int[]{EGL10.EGL_BUFFER_SIZE, -1,
                EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_WINDOW_BIT, 12344};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // Tries the "FASTEST" preset, then "BEST", then plain eglChooseConfig; e.g. when FASTEST
        // fails and BEST succeeds, configs[0] comes from the BEST chooser.
        AndroidConfigChooserV2 chooser = new AndroidConfigChooserV2(
                new AppSettings("FASTEST"));
        if (! chooser.chooseConfigManually(mEgl, mEglDisplay)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                    "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");
            chooser = new AndroidConfigChooserV2(
                    new AppSettings("BEST"));
            if (! chooser.chooseConfigManually(mEgl, mEglDisplay)) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                        "setEGLConfigChooser, unable to find best EGL config, need not set chooser");
                if (!mEgl.eglChooseConfig(mEglDisplay, configsAttribs, configs, 1, numConfigs)) {
                    throw new Exception("eglChooseConfig failed : " + getEGlErrorString(mEgl.eglGetError()));
                }
            } else {
                configs[0] = chooser.getMyConfig();
            }
        } else {
            configs[0] = chooser.getMyConfig();
        }
        // Requests an OpenGL ES 2 context that shares with no other context.
        int[] attribList = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0],
                EGL10.EGL_NO_CONTEXT, attribList);

        try {
            // Tries the caller's original object first; if that throws, retries with the Surface
            // derived in the constructor.
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, configs[0], mRenderObject, null);
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------initGL start, error when createWindowSurface-------" + e.toString());
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, configs[0], mRenderSurface, null);
        }

        if (mEglSurface == EGL10.EGL_NO_SURFACE || mEglContext == EGL10.EGL_NO_CONTEXT) {

            int error = mEgl.eglGetError();
            // A bad native window gets its own message; any other failure of the surface or
            // context falls through to the generic exception.
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                        "--------initGL, eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW.-------");
                throw new Exception("eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
            }
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------initGL, eglCreateWindowSurface failed.-------");
            throw new Exception("eglCreateWindowSurface failed : " + getEGlErrorString(mEgl.eglGetError()));
        }

        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------initGL eglMakeCurrent failed -------");
            throw new Exception("eglMakeCurrent failed : " + getEGlErrorString(mEgl.eglGetError()));
        }

        // Confirms the new context is really the current one before VRRender issues GL calls.
        if (!mEglContext.equals(mEgl.eglGetCurrentContext())) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "--------initGL mEglContext not equal currentcontext -------");
            throw new Exception("mEglContext not equal currentcontext : " + getEGlErrorString(mEgl.eglGetError()));
        }

        mGL = mEglContext.getGL();
        //EGL环境建立完毕回调，绘制相关的程序初始化
        mVRRender.onSurfaceCreated((GL10) mGL, configs[0]);
        //设置渲染分辨率，一般就在sufacechanged的时候用于改变渲染分辨率
        mVRRender.onSurfaceChanged((GL10) mGL, mWidth, mHeight);
        // Set only after VRRender's created and changed callbacks succeed, so the retry loop does
        // not stop on a half-finished setup.
        mIsInitGL = true;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "--------initGL done-------");
    }

    /**
     * GLUtils.getEGLErrorString needs API 14; older devices get "err: " followed by the numeric
     * code.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private String getEGlErrorString(int error) {
        String errString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            errString = GLUtils.getEGLErrorString(error);
        } else {
            errString = "err: " + error;
        }
        return errString;
    }

    @Override
    public void changeVrViewType(int type) {
        // Each config setter creates mConfig if missing and edits it in place; mConfigChooser
        // returns this same field to the renderer.
        if (mConfig == null) {
            mConfig = new VRConfig();
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "changeVrViewType : " + type);
        mConfig.setVrVisonType(type);
    }

    @Override
    public void setVRConfig(Map<String, String> map) {
        if (mConfig == null) {
            mConfig = new VRConfig();
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setVRConfig : ");
        mConfig.setVRConfigMap(map);
    }

    interface OnTouchListener {
        void onTouched(MotionEvent event);
    }

    public static interface IClickedListener {
        void onClicked(float x, float y);
    }

    @Override
    public void enableGypsensor(boolean enable) {
        if (mConfig == null) {
            mConfig = new VRConfig();
        }
        mConfig.setGypsenor(enable);
    }

    @Override
    public void setFilterParam(float param, int type) {

    }

    @Override
    public void setColorBlindnessType(String type) {
    }

    @Override
    public void enableAntiDis(boolean enable) {
        if (mConfig == null) {
            mConfig = new VRConfig();
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "enableAntiDis" + enable);
        mConfig.setAntiDis(enable);
    }

    @Override
    public void enableEyeControl(boolean enable) {
        if (mConfig == null) {
            mConfig = new VRConfig();
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "enableEyeControl" + enable);
        mConfig.setEyeControl(enable);
    }

    @Override
    public void reDrawLastFrame() {

    }

    @Override
    public Object getRenderObject() {
        // Fast path without locking once onPrepared has created the output surface.
        if (mOutputSurface != null) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getRenderObject, got it 1, "
                    + mOutputSurface);
            return mOutputSurface;
        }

        // Blocks the caller until onPrepared on the GL thread sets mTexSync[0]. Both onPrepared
        // branches set it, so this returns even when no SurfaceTexture could be made
        // (mOutputSurface stays null). It returns at once when the render is not running; the flag
        // is cleared only once mOutputSurface exists, so later callers do not wait again.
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
            if (mOutputSurface != null) {
                mTexSync[0] = false;
            }
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getRenderObject, got it, "
                + mOutputSurface);
        return mOutputSurface;
    }

    @Override
    public boolean isSurfaceReady() {
        return mOutputSurfaceIsReady;
    }
}
