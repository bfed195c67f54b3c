/*
 * Builds a fixed chain of skin-mask, blur, bilateral, tone-curve and composite filters and renders
 * them in sequence through off-screen framebuffers. Each step except the last draws into
 * mFrameBuffers[i], and its texture mFrameBufferTextures[i] becomes the next step's input. The
 * last step draws to mDefaultFBO, combining the original frame with the texture written at step 2.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.FloatBuffer;

/**
 * Beautify filter, performed by several basic filters in the group
 */
public class BeautifyFilterGroup extends FilterGroup {

	public BeautifyFilterGroup(IVEConfigChooser configChooser) {
		super(configChooser, null);
		
		addFilter(new SkinMaskFilter(configChooser));
		addFilter(new GaussianBlurFilter(7.0f, 0));
		addFilter(new GaussianBlurFilter(7.0f, 1));
		addFilter(new BilateralFilter(4.0f, 0));
		addFilter(new BilateralFilter(4.0f, 1));
		addFilter(new ToneCurveFilter(1.0f));
		addFilter(new CompBeautifyFilter(configChooser));
	}
	
	@Override
	public void render(int textureId, int width, int height,
			FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		runPendingOnDrawTasks();
		// Rendering is skipped until the framebuffers and merged filter list exist.
		if (mFrameBuffers == null || mFrameBufferTextures==null || mMergedFilters == null)
			return;
		int size = mMergedFilters.size();
		int previousTexture = textureId;
		boolean isFirstBilateral = true;
		for (int i = 0; i < size; i++) {
			VideoFilter filter = mMergedFilters.get(i);
			boolean isNotLast = size > 1 && i < size - 1;
			boolean isBFilter = filter instanceof BilateralFilter ;
			
			if(isNotLast) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
				GLES20.glClearColor(0, 0, 0, 0);
			}
			if(0 == i) {
				// Only the first step uses the caller's vertex and texture buffers; later steps
				// use the group's own buffers.
				filter.render(previousTexture, mScreenWidth, mScreenHeight, cubeBuffer, textureBuffer);
			} else if(size - 1 == i) {
				((ThreeInputFilter)filter).setInputTexture(textureId, mFrameBufferTextures[2]);
				// The last filter must be a ThreeInputFilter, or the cast throws. Its texture
				// buffer is chosen by parity: with 7 filters (odd), mGLTextureBuffer is used.
				filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, (size%2==0)?mGLTextureFlipBuffer:mGLTextureBuffer);
			} else if (isBFilter) {
				// The first bilateral pass reads the original frame instead of the previous
				// output, so smoothing starts from unmasked pixels.
				if(isFirstBilateral) {
					filter.render(textureId, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);
					isFirstBilateral = false;
				} else {
					filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);
				}
			} else {
				filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);				
			}
			if(isNotLast) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFBO);
				previousTexture = mFrameBufferTextures[i];
			}
		}
	}

}
