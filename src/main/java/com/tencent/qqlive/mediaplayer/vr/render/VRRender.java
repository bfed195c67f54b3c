package com.tencent.qqlive.mediaplayer.vr.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.config.IVRConfigChooser;
import com.tencent.qqlive.mediaplayer.vr.config.VRConfig;
import com.tencent.qqlive.mediaplayer.vr.objects.IVRSphere;
import com.tencent.qqlive.mediaplayer.vr.objects.VRSphere420P;
import com.tencent.qqlive.mediaplayer.vr.objects.VRSphereNV12;
import com.tencent.qqlive.mediaplayer.vr.objects.VRTextureSphere360Pic;
import com.tencent.qqlive.mediaplayer.vr.objects.VRTextureSphereFast;
import com.tencent.qqlive.mediaplayer.vr.tools.MatrixTools;
import com.tencent.qqlive.mediaplayer.vr.vrlib.MD360Director;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the video on the inside of a sphere around the camera, for VRRenderMgr's render thread.
 * Mode 0 draws the YUV frames handed to copyData2Render (planar on VRSphere420P, NV12 on
 * VRSphereNV12); mode 1 draws the decoder's SurfaceTexture on VRTextureSphereFast, whose texture
 * goes to the TexturePrepared listener when the surface is created. While the config map names a
 * picture ("FILE_NAME"), VRTextureSphere360Pic shows it instead. Vision type 2 draws two
 * side-by-side views. The camera turns with the sensor matrix (while the gyroscope is enabled) and
 * with doRotate. GL work happens only in onSurfaceCreated and onDrawFrame.
 */
public class VRRender {

    private static final String FILE_NAME = "VRRender.java";
    private static final String TAG = "MediaPlayerMgr";

    private static final int MODE_UNKNOWN = -1;
    private static final int MODE_YUV_RENDER = 0;
    private static final int MODE_TEXTURE_RENDER = 1;

    private static final int COLOR_FormatYUV420Planar = 19;
    private static final int COLOR_FormatYUV420SemiPlanar = 21;

    private static final float SPHERE_RADIUS = 18.0f;

    /**
     * The spheres put the middle of the picture (s = 0.5) on their -x side; this turns it to -z, in
     * front of the camera.
     */
    private static final float[] MODEL_MATRIX = new float[16];

    /**
     * The spheres have their poles on y; the sensor's world has its up on z. This turns the sphere
     * so that its top is up and its front (-z) faces north.
     */
    private static final float[] SPHERE_TO_WORLD = new float[16];

    /**
     * The last view matrix from the sensor. It starts as the inverse of SPHERE_TO_WORLD, so that
     * before the first reading the camera looks at the sphere's front.
     */
    private static final float[] sSensorMatrix = new float[16];

    static {
        Matrix.setRotateM(MODEL_MATRIX, 0, -90f, 0f, 1f, 0f);
        Matrix.setRotateM(SPHERE_TO_WORLD, 0, 90f, 1f, 0f, 0f);
        Matrix.transposeM(sSensorMatrix, 0, SPHERE_TO_WORLD, 0);
    }

    private VRTextureRender.TexturePrepared mPreparedListener;
    private IVRConfigChooser mConfigChooser;
    private MD360Director mDirector = new MD360Director();

    /** The turns made by doRotate, as a view rotation. */
    private final float[] mRotateMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mSensorView = new float[16];
    private final float[] mTurnedView = new float[16];

    private volatile int mRenderMode = MODE_UNKNOWN;
    private volatile boolean mFrameAvailable = false;
    private SurfaceTexture mSurfaceTexture = null;
    private volatile int mScreenWidth;
    private volatile int mScreenHeight;

    private IVRSphere mTextureSphere = null;
    private VRTextureSphere360Pic mPictureSphere = null;
    private String mPictureName = null;
    private VRSphere420P mSphere420P = null;
    private VRSphereNV12 mSphereNV12 = null;
    private int mNV12Program = 0;

    /** The latest YUV frame, its planes packed to the visible size. */
    private final Object mFrameLock = new Object();
    private byte[][] mPlanes = new byte[3][];
    private int mFormat;
    private int mFrameWidth;
    private int mFrameHeight;
    private boolean mNeedUpdateTexture = false;

    public VRRender(VRTextureRender.TexturePrepared listener, IVRConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRRender construct, listener " + listener);
        mPreparedListener = listener;
        mConfigChooser = configChooser;
        Matrix.setIdentityM(mRotateMatrix, 0);
    }

    /**
     * Stores the sensor's view matrix (16 floats, column-major); VRRenderMgr calls it on the GL
     * thread.
     */
    public static void updateSensorMat(float[] sensorMat) {
        synchronized (sSensorMatrix) {
            System.arraycopy(sensorMat, 0, sSensorMatrix, 0, 16);
        }
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setSurfaceTexture, " + surfaceTexture);
        mSurfaceTexture = surfaceTexture;
    }

    /**
     * The decoder has queued a frame on the SurfaceTexture (or may have): the next onDrawFrame
     * latches it. Called from any thread.
     */
    public void drawFrame() {
        mFrameAvailable = true;
    }

    /**
     * Turns the camera by the angles, in degrees, about its own x, y and z axes; the turns add up.
     */
    public void doRotate(float xangle, float yangle, float zangle) {
        float[] turn = new float[16];
        Matrix.setIdentityM(turn, 0);
        Matrix.rotateM(turn, 0, -zangle, 0f, 0f, 1f);
        Matrix.rotateM(turn, 0, -yangle, 0f, 1f, 0f);
        Matrix.rotateM(turn, 0, -xangle, 1f, 0f, 0f);
        float[] result = new float[16];
        synchronized (mRotateMatrix) {
            Matrix.multiplyMM(result, 0, turn, 0, mRotateMatrix, 0);
            System.arraycopy(result, 0, mRotateMatrix, 0, 16);
        }
    }

    /**
     * Planar arrays: width x height visible, in planes stride wide and sliceHeight high.
     */
    public void copyData2Render(byte[] ydatas, byte[] udatas, byte[] vdatas,
                                int width, int height, int stride, int sliceHeight) {
        copyData2Render(ByteBuffer.wrap(ydatas), ByteBuffer.wrap(udatas), ByteBuffer.wrap(vdatas),
                COLOR_FormatYUV420Planar, width, height, stride, sliceHeight);
    }

    /**
     * One buffer holding the whole frame: Y, then U and V (planar, format 19) or the interleaved UV
     * plane (NV12, format 21), each plane sliceHeight rows of stride bytes (chroma: half of each).
     */
    public void copyData2Render(ByteBuffer buffer, int format, int width, int height, int stride, int sliceHeight) {
        int ySize = stride * sliceHeight;
        synchronized (mFrameLock) {
            if (format == COLOR_FormatYUV420SemiPlanar) {
                mPlanes[0] = pack(mPlanes[0], buffer, 0, stride, width, height);
                mPlanes[1] = pack(mPlanes[1], buffer, ySize, stride, width / 2 * 2, (height + 1) / 2);
            } else if (format == COLOR_FormatYUV420Planar) {
                mPlanes[0] = pack(mPlanes[0], buffer, 0, stride, width, height);
                mPlanes[1] = pack(mPlanes[1], buffer, ySize, stride / 2, width / 2, (height + 1) / 2);
                mPlanes[2] = pack(mPlanes[2], buffer, ySize * 5 / 4, stride / 2, width / 2, (height + 1) / 2);
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "copyData2Render, unknown format", format);
                return;
            }
            setFrame(format, width, height);
        }
    }

    /**
     * Three planar buffers (format 19), each read from its start: Y rows stride apart, U and V rows
     * (stride + 1) / 2 apart.
     */
    public void copyData2Render(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format,
                                int width, int height, int stride, int sliceHeight) {
        int chromaStride = (stride + 1) / 2;
        synchronized (mFrameLock) {
            mPlanes[0] = pack(mPlanes[0], y, 0, stride, width, height);
            mPlanes[1] = pack(mPlanes[1], u, 0, chromaStride, width / 2, (height + 1) / 2);
            mPlanes[2] = pack(mPlanes[2], v, 0, chromaStride, width / 2, (height + 1) / 2);
            setFrame(format, width, height);
        }
    }

    private void setFrame(int format, int width, int height) {
        mFormat = format;
        mFrameWidth = width;
        mFrameHeight = height;
        mNeedUpdateTexture = true;
    }

    /**
     * Copies rows rows of rowBytes bytes, stride apart from offset in src, into one packed array
     * (dst again when it has the size). src's position is left alone.
     */
    private static byte[] pack(byte[] dst, ByteBuffer src, int offset, int stride, int rowBytes, int rows) {
        if (dst == null || dst.length != rowBytes * rows) {
            dst = new byte[rowBytes * rows];
        }
        ByteBuffer in = src.duplicate();
        for (int row = 0; row < rows; row++) {
            in.position(offset + row * stride);
            in.get(dst, row * rowBytes, rowBytes);
        }
        return dst;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSurfaceCreated");
        // The YUV planes are packed, so their rows are not 4-byte aligned.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Its constructor makes the external texture and hands it to the listener, which makes
        // the render manager ready.
        mTextureSphere = new VRTextureSphereFast(SPHERE_RADIUS, mPreparedListener, mConfigChooser);
        mTextureSphere.setWidthAndHeight(mScreenWidth, mScreenHeight);
    }

    /**
     * Only records the size (it may be called off the GL thread); onDrawFrame sets the viewports.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSurfaceChanged, " + width + "x" + height);
        mScreenWidth = width;
        mScreenHeight = height;
        if (mTextureSphere != null) {
            mTextureSphere.setWidthAndHeight(width, height);
        }
        if (mSphere420P != null) {
            mSphere420P.setWidthAndHeight(width, height);
        }
    }

    public void onDrawFrame(GL10 gl) {
        int width = mScreenWidth;
        int height = mScreenHeight;
        // A sphere may have left the scissor on one eye; the clear covers the whole surface.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (width <= 0 || height <= 0) {
            return;
        }

        VRConfig config = mConfigChooser.getVRConfig();
        boolean twoEyes = config.getVrVisonType() == 2;
        int eyes = twoEyes ? 2 : 1;
        int eyeWidth = width / eyes;
        updateViewMatrix(config.isEnalbeGypsenor());

        Object picture = config.getVRConfigMap().get("FILE_NAME");
        if (picture != null) {
            if (mPictureSphere == null) {
                mPictureSphere = new VRTextureSphere360Pic(SPHERE_RADIUS, mPreparedListener, mConfigChooser);
            } else if (!picture.equals(mPictureName)) {
                mPictureSphere.reset();
                mPictureSphere.initShader();
            }
            mPictureName = (String) picture;
            for (int i = 0; i < eyes; i++) {
                setEye(i, eyeWidth, height, twoEyes);
                mPictureSphere.render(mDirector, eyeWidth, height, i);
            }
        } else if (mRenderMode == MODE_TEXTURE_RENDER && mTextureSphere != null) {
            if (mSurfaceTexture != null && mFrameAvailable) {
                mFrameAvailable = false;
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(MatrixTools.getSTMatrix());
            }
            for (int i = 0; i < eyes; i++) {
                setEye(i, eyeWidth, height, twoEyes);
                mTextureSphere.render(mDirector, eyeWidth, height, i);
            }
        } else if (mRenderMode == MODE_YUV_RENDER) {
            drawYUV(eyes, eyeWidth, height, twoEyes);
        }
    }

    private void drawYUV(int eyes, int eyeWidth, int height, boolean twoEyes) {
        synchronized (mFrameLock) {
            if (mPlanes[0] == null) {
                return;
            }
            mDirector.updateViewport(eyeWidth, height);
            if (mFormat == COLOR_FormatYUV420SemiPlanar) {
                if (mSphereNV12 == null) {
                    // It draws with the program that was current when it was built.
                    mSphereNV12 = new VRSphereNV12(SPHERE_RADIUS);
                    int[] program = new int[1];
                    GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
                    mNV12Program = program[0];
                }
                GLES20.glUseProgram(mNV12Program);
                for (int i = 0; i < eyes; i++) {
                    setEye(i, eyeWidth, height, twoEyes);
                    mSphereNV12.drawSelf(mPlanes[0], mPlanes[1], mFrameWidth, mFrameHeight, mNeedUpdateTexture && i == 0);
                }
            } else {
                if (mSphere420P == null) {
                    mSphere420P = new VRSphere420P(SPHERE_RADIUS, mConfigChooser);
                    mSphere420P.setWidthAndHeight(mScreenWidth, mScreenHeight);
                }
                // It sets its own viewports for one or two eyes.
                mSphere420P.drawSelf(mPlanes[0], mPlanes[1], mPlanes[2], mFrameWidth, mFrameHeight, mNeedUpdateTexture);
            }
            mNeedUpdateTexture = false;
        }
    }

    private void setEye(int index, int eyeWidth, int height, boolean twoEyes) {
        GLES20.glViewport(index * eyeWidth, 0, eyeWidth, height);
        if (twoEyes) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(index * eyeWidth, 0, eyeWidth, height);
        }
    }

    /**
     * view = doRotate's turns x (the sensor's view x SPHERE_TO_WORLD, while the gyroscope is
     * enabled) x MODEL_MATRIX.
     */
    private void updateViewMatrix(boolean useSensor) {
        if (useSensor) {
            synchronized (sSensorMatrix) {
                Matrix.multiplyMM(mSensorView, 0, sSensorMatrix, 0, SPHERE_TO_WORLD, 0);
            }
        } else {
            Matrix.setIdentityM(mSensorView, 0);
        }
        synchronized (mRotateMatrix) {
            Matrix.multiplyMM(mTurnedView, 0, mRotateMatrix, 0, mSensorView, 0);
        }
        Matrix.multiplyMM(mViewMatrix, 0, mTurnedView, 0, MODEL_MATRIX, 0);
        mDirector.setViewMatrix(mViewMatrix);
    }

    /**
     * Forgets the spheres and their GL objects (the context is going away); the next
     * onSurfaceCreated builds them again.
     */
    public void reset() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "reset");
        if (mTextureSphere != null) {
            mTextureSphere.reset();
        }
        if (mPictureSphere != null) {
            mPictureSphere.reset();
        }
        mTextureSphere = null;
        mPictureSphere = null;
        mPictureName = null;
        mSphere420P = null;
        mSphereNV12 = null;
        mSurfaceTexture = null;
    }
}
