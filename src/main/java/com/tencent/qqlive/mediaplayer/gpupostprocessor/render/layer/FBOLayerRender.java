package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An offscreen layer: a framebuffer with an RGBA texture the size of the surface, made again on
 * every size change.
 */
public class FBOLayerRender extends AbsLayer {

    private int[] mFrameBuffer = null;
    private int[] mTexture = null;

    @Override
    public void onLayerCreated(GL10 gl, EGLConfig config) {
        mFrameBuffer = null;
        mTexture = null;
    }

    @Override
    public void onLayerChanged(GL10 gl, int width, int height) {
        destory();
        if (width <= 0 || height <= 0) {
            return;
        }
        mFrameBuffer = new int[1];
        mTexture = new int[1];
        GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
        GLES20.glGenTextures(1, mTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                mTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** The framebuffer's name, 0 while there is none. */
    int getFrameBuffer() {
        return mFrameBuffer == null ? 0 : mFrameBuffer[0];
    }

    /** The texture the framebuffer draws into. */
    int getTexture() {
        return mTexture == null ? 0 : mTexture[0];
    }

    @Override
    public void reset() {
        mFrameBuffer = null;
        mTexture = null;
    }

    @Override
    public void destory() {
        if (mFrameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffer, 0);
            GLES20.glDeleteTextures(1, mTexture, 0);
        }
        mFrameBuffer = null;
        mTexture = null;
    }
}
