package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.FilterGroup;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.VideoFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.YUVAdatperFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.VideoEditorRenderCore;
import com.tencent.qqlive.mediaplayer.opengl.ShaderUtil;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The video layer, on the GL thread. Its source is either the decoder's SurfaceTexture on the
 * external texture that this layer makes and hands to TexturePrepared.onPrepared when it is built
 * (texture mode, the default), or YUV planes copied in through copyData2Render (YUV mode, drawn by
 * a YUVAdatperFilter). Without filters the source is drawn straight into the bound framebuffer;
 * with filters it is drawn upright into a framebuffer of the surface size whose texture feeds a
 * FilterGroup of the filters, the last of which draws to the screen.
 */
public class VideoLayerRender {
    private static final String FILE_NAME = "VideoLayerRender.java";
    private static final String TAG = "MediaPlayerMgr";

    public interface TexturePrepared {
        /** textureId: the GL_TEXTURE_EXTERNAL_OES texture for the decoder's SurfaceTexture. */
        void onPrepared(int textureId);
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private static final String OES_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";

    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final IVEConfigChooser mConfigChooser;
    private final YUVAdatperFilter mYUVFilter;
    private final FloatBuffer mCubeBuffer = toBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = toBuffer(TEXTURE);
    private final float[] mTextureTransform = new float[16];
    // setRenderMode(1) from onPrepared reaches the render core before this layer is stored there,
    // so texture mode is the starting mode; YUV frames switch it to YUV mode.
    private int mRenderMode = VideoEditorRenderCore.MODE_TEXTURE_RENDER;
    private SurfaceTexture mSurfaceTexture = null;
    private volatile boolean mFrameAvailable = false;
    private int mOESTexture;
    private int mOESProgram = 0;
    private FilterGroup mFilterGroup = null;
    /** The frame before the filters, drawn offscreen. */
    private FBOLayerRender mFrameBufferLayer = new FBOLayerRender();
    private volatile int mWidth;
    private volatile int mHeight;
    private volatile boolean mSizeChanged = false;

    public VideoLayerRender(TexturePrepared listener, IVEConfigChooser configChooser) {
        mConfigChooser = configChooser;
        mYUVFilter = new YUVAdatperFilter(configChooser);
        Matrix.setIdentityM(mTextureTransform, 0);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        mOESTexture = texture[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOESTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "external texture " + mOESTexture);
        if (listener != null) {
            listener.onPrepared(mOESTexture);
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        mSurfaceTexture = surface;
    }

    /** A new decoded frame waits in the SurfaceTexture; it is taken on the next render. */
    public void drawFrame() {
        mFrameAvailable = true;
    }

    public void copyData2Render(byte[] ydatas, byte[] udatas, byte[] vdatas, int width, int height, int stride,
            int sliceHeight) {
        mYUVFilter.copyData2Render(ydatas, udatas, vdatas, width, height, stride, sliceHeight);
    }

    public void copyData2Render(ByteBuffer buffer, int format, int width, int height, int stride, int sliceHeight)
            throws Exception {
        mYUVFilter.copyData2Render(buffer, format, width, height, stride, sliceHeight);
    }

    public void copyData2Render(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int width, int height,
            int stride, int sliceHeight) throws Exception {
        mYUVFilter.copyData2Render(y, u, v, format, width, height, stride, sliceHeight);
    }

    /**
     * May be called off the GL thread (VERenderMgr.onSurfaceSizeChanged), so the framebuffer and
     * the filters take the size at the next render.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        mSizeChanged = true;
    }

    private void applySize() {
        int width = mWidth;
        int height = mHeight;
        mFrameBufferLayer.onLayerChanged(null, width, height);
        mYUVFilter.setWidthAndHeight(width, height);
        if (mFilterGroup != null) {
            mFilterGroup.setWidthAndHeight(width, height);
        }
    }

    /** Replaces the filters (a copy of the list is kept); null or empty draws the video plainly. */
    public void updateRenderList(List<VideoFilter> filters) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateRenderList, " + (filters == null ? 0 : filters.size()));
        if (mFilterGroup != null) {
            mFilterGroup.destroy();
        }
        mFilterGroup = (filters == null || filters.isEmpty()) ? null : new FilterGroup(mConfigChooser, filters);
        if (mFilterGroup != null) {
            mFilterGroup.setWidthAndHeight(mWidth, mHeight);
        }
    }

    /** Draws the current frame into the viewport (x, y, width, height) of the bound framebuffer. */
    public void render(int x, int width, int height, int y) {
        if (mSizeChanged) {
            mSizeChanged = false;
            applySize();
        }
        if (mFilterGroup == null || mFrameBufferLayer.getFrameBuffer() == 0) {
            GLES20.glViewport(x, y, width, height);
            drawSource();
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferLayer.getFrameBuffer());
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawSource();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(x, y, width, height);
        mFilterGroup.render(mFrameBufferLayer.getTexture(), width, height, mCubeBuffer, mTextureBuffer);
    }

    private void drawSource() {
        if (mRenderMode == VideoEditorRenderCore.MODE_YUV_RENDER) {
            mYUVFilter.render(-1, mWidth, mHeight, mCubeBuffer, mTextureBuffer);
        } else if (mSurfaceTexture != null) {
            if (mFrameAvailable) {
                mFrameAvailable = false;
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTextureTransform);
            }
            drawExternalTexture();
        }
    }

    private void drawExternalTexture() {
        if (mOESProgram == 0) {
            mOESProgram = ShaderUtil.createProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
            if (mOESProgram == 0) {
                return;
            }
        }
        GLES20.glUseProgram(mOESProgram);
        int position = GLES20.glGetAttribLocation(mOESProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(mOESProgram, "inputTextureCoordinate");
        mCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mCubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mOESProgram, "textureTransform"), 1, false,
                mTextureTransform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOESTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mOESProgram, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /** The GL objects are to be made again (a new context): the filters rebuild their programs. */
    public void reset() {
        mOESProgram = 0;
        mFrameBufferLayer = new FBOLayerRender();
        mSizeChanged = true;
        mYUVFilter.reset();
        if (mFilterGroup != null) {
            mFilterGroup.reset();
        }
    }

    public void destory() {
        if (mOESProgram != 0) {
            GLES20.glDeleteProgram(mOESProgram);
            mOESProgram = 0;
        }
        GLES20.glDeleteTextures(1, new int[] {mOESTexture}, 0);
        mFrameBufferLayer.destory();
        if (mFilterGroup != null) {
            mFilterGroup.destroy();
            mFilterGroup = null;
        }
        mYUVFilter.destroy();
    }
}
