/*
 * Chains four filters (contrast 1.2, tone curve 0.4, vibrance 0.5 and a dissolve blend) through
 * offscreen framebuffers, and each stage's output texture feeds the next stage. The last stage
 * also receives the untouched input texture and blends it with the processed result.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.FloatBuffer;

public class ImageEnhanceFilterGroup extends FilterGroup {

    public ImageEnhanceFilterGroup(IVEConfigChooser config) {
        super(config, null);

        addFilter(new ContrastFilter(1.2f));
        addFilter(new ToneCurveFilter(0.4f));
        addFilter(new VibranceFilter(0.5f));
        addFilter(new DissolveBlendFilter(config));
    }

    @Override
    public void render(
            final int textureId, final int textureWidth, final int textureHeight,
            final FloatBuffer vertexBuffer,
            final FloatBuffer textureBuffer
    ) {
        runPendingOnDrawTasks();
        // Draws nothing until the framebuffers and the merged filter list exist.
        if (mFrameBuffers == null || mFrameBufferTextures == null || mMergedFilters == null) {
            return;
        }

        final int size = mMergedFilters.size();
        int previousTex = textureId;
        for (int i = 0; i < size; i++) {
            VideoFilter filter = mMergedFilters.get(i);
            // Every stage but the last draws into its own framebuffer. The last stage draws to
            // mDefaultFBO, which the previous stage rebinds after its draw.
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                // Only the first stage uses the caller's vertex and texture buffers; later stages
                // use the group's own buffers.
                filter.render(previousTex, mScreenWidth, mScreenHeight, vertexBuffer, textureBuffer);
            } else if (i == size - 1) {
                // the last filter blends the processed result with the original input texture
                ((DissolveBlendFilter) filter).setInputTexture(textureId);
                // With the four filters added here, size is even, so the flipped texture buffer is
                // chosen.
                filter.render(
                        previousTex, mScreenWidth, mScreenHeight, mGLCubeBuffer,
                        (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
            } else {
                filter.render(previousTex, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFBO);
                // The texture written by stage i becomes the input of stage i + 1.
                previousTex = mFrameBufferTextures[i];
            }
        }
    }
}
