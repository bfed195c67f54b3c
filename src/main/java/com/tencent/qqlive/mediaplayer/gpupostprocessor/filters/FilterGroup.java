package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another: each but the last draws into its own framebuffer, whose
 * texture is the next one's input, and the last draws into mDefaultFBO (the framebuffer bound
 * around the group: 0, the screen, unless the group is itself a pass of another group). Sampling a
 * framebuffer with mGLTextureBuffer turns the picture upside down, so the last pass uses
 * mGLTextureFlipBuffer when the pass count is even; the first pass uses the caller's buffers.
 */
public class FilterGroup extends VideoFilter {

    /**
     * Corners of the full-screen quad in clip coordinates, in the order (-1,-1), (1,-1), (-1,1),
     * (1,1). It is used for every pass after the first.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * addFilter skips nulls, so the list never holds one.
     */
    protected List<VideoFilter> mMergedFilters = new ArrayList<VideoFilter>();
    /**
     * One entry per pass but the last. While this is null, render draws nothing. With a single
     * pass it is empty rather than null.
     */
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    /**
     * The last pass draws into this framebuffer. A parent group overwrites it every frame with the
     * target it picked for this group.
     */
    protected int mDefaultFBO = 0;
    protected final FloatBuffer mGLCubeBuffer = TwoInputFilter.toBuffer(CUBE);
    protected final FloatBuffer mGLTextureBuffer = TwoInputFilter.toBuffer(TwoInputFilter.TEXTURE_NO_ROTATION);
    protected final FloatBuffer mGLTextureFlipBuffer = TwoInputFilter.toBuffer(
            TwoInputFilter.rotatedCoordinates(Rotation.ROTATION_180, true, false));

    /** The list is copied, so a later change to it does not change the group. */
    public FilterGroup(IVEConfigChooser configChooser, List<VideoFilter> filters) {
        mVRconfigChooser = configChooser;
        if (filters != null) {
            for (VideoFilter filter : filters) {
                addFilter(filter);
            }
        }
    }

    /**
     * Framebuffers are counted when setWidthAndHeight runs, so call that again after adding a
     * filter to a group that is already sized.
     */
    public void addFilter(VideoFilter filter) {
        if (filter != null) {
            mMergedFilters.add(filter);
        }
    }

    /** Makes one framebuffer of this size per pass but the last; call on the GL thread. */
    @Override
    public void setWidthAndHeight(int width, int height) {
        super.setWidthAndHeight(width, height);
        // The old framebuffers are freed first, so a resize does not pile up GL objects.
        deleteFrameBuffers();
        // This is passes minus one: 3 filters give 2 framebuffers. An empty list gives -1, so both
        // arrays stay null and render draws nothing.
        int count = mMergedFilters.size() - 1;
        // With a zero or negative size no arrays are made, which keeps render a no-op until a real
        // size arrives.
        if (count > 0 && width > 0 && height > 0) {
            mFrameBuffers = new int[count];
            mFrameBufferTextures = new int[count];
            GLES20.glGenFramebuffers(count, mFrameBuffers, 0);
            GLES20.glGenTextures(count, mFrameBufferTextures, 0);
            for (int i = 0; i < count; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
                // Null data reserves width x height RGBA storage without uploading anything.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // OpenGL ES 2.0 needs clamp-to-edge (and no mipmaps) for textures whose sides are
                // not powers of two. It also makes neighbour samples past the border repeat the
                // edge pixel.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
            }
            // Restores the bindings, so the caller's framebuffer is bound again when this returns.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFBO);
        } else if (count == 0) {
            // A single pass draws straight into mDefaultFBO.
            mFrameBuffers = new int[0];
            mFrameBufferTextures = new int[0];
        }
        // The children are sized even when no framebuffers were made here.
        for (VideoFilter filter : mMergedFilters) {
            filter.setWidthAndHeight(width, height);
        }
    }

    private void deleteFrameBuffers() {
        // The length check skips the GL call for the empty arrays of a single-pass group.
        if (mFrameBuffers != null && mFrameBuffers.length > 0) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
        }
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    @Override
    public void reset() {
        super.reset();
        // The handles are dropped here, so render draws nothing until setWidthAndHeight runs
        // again.
        mFrameBuffers = null;
        mFrameBufferTextures = null;
        for (VideoFilter filter : mMergedFilters) {
            filter.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // This group's framebuffers are freed before the children are destroyed.
        deleteFrameBuffers();
        for (VideoFilter filter : mMergedFilters) {
            filter.destroy();
        }
    }

    /**
     * The plain chain. A two-input filter that has no second picture of its own gets textureId,
     * the group's source frame, as the second input.
     */
    @Override
    public void render(int textureId, int width, int height, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run even on frames where nothing is drawn.
        runPendingOnDrawTasks();
        if (mFrameBuffers == null || mFrameBufferTextures == null || mMergedFilters == null) {
            return;
        }
        int size = mMergedFilters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            VideoFilter filter = mMergedFilters.get(i);
            boolean isNotLast = i < size - 1;
            int target = isNotLast ? mFrameBuffers[i] : mDefaultFBO;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
            if (isNotLast) {
                // Each intermediate target is cleared to transparent black. The last target
                // belongs to the caller and is left as it is.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // This is set on every frame, so a filter moved between groups picks up the right
            // source.
            if (filter instanceof TwoInputFilter) {
                ((TwoInputFilter) filter).mChainSourceTexture = textureId;
            } else if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).mDefaultFBO = target;
            }
            if (i == 0) {
                // Only the first pass gets the caller's buffers, so the caller's orientation or
                // crop is applied exactly once.
                filter.render(previousTexture, mScreenWidth, mScreenHeight, cubeBuffer, textureBuffer);
            } else {
                // Each framebuffer read with mGLTextureBuffer flips the picture. With 2 passes
                // there is one such read, so the last pass uses the flip buffer. With 3 passes the
                // two reads cancel.
                filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer,
                        (!isNotLast && size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
            }
            if (isNotLast) {
                previousTexture = mFrameBufferTextures[i];
            }
        }
        // Leaves mDefaultFBO bound whatever a child bound last.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFBO);
    }
}
