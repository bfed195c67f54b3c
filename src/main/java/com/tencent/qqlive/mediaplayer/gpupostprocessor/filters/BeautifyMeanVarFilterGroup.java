/*
 * Runs a skin-mask, blur, mean/variance smoothing, sharpen and tone-curve chain through off-screen
 * framebuffers, then composites the result on the default framebuffer. Each intermediate step
 * writes mFrameBufferTextures[i] for the next one. The smoothing step is rewired to read the
 * original frame, and the last step also receives the original and the texture written at step 2.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.FloatBuffer;

/**
 * Beautify filter but using mean/variance to perform filtering instead of bilateral filter
 */
public class BeautifyMeanVarFilterGroup extends FilterGroup {

	public BeautifyMeanVarFilterGroup(IVEConfigChooser configChooser) {
		super(configChooser, null);
		
		addFilter(new SkinMaskFilter(configChooser));
		addFilter(new GaussianBlurFilter(7.0f, 0));
		addFilter(new GaussianBlurFilter(7.0f, 1));
		addFilter(new MeanVarSmoothFilter(6.0f));
		addFilter(new SharpenFilter(1.0f));
		addFilter(new ToneCurveFilter(1.0f));
		addFilter(new CompBeautifyFilter(configChooser));
	}
	
	@Override
	public void render(int textureId, int width, int height,
			FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		runPendingOnDrawTasks();
		// Until the framebuffers and merged filter list exist, the call returns without drawing.
		if (mFrameBuffers == null || mFrameBufferTextures==null || mMergedFilters == null)
			return;
		int size = mMergedFilters.size();
		int previousTexture = textureId;

		for (int i = 0; i < size; i++) {
			VideoFilter filter = mMergedFilters.get(i);
			boolean isNotLast = size > 1 && i < size - 1;

			if(isNotLast) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
				GLES20.glClearColor(0, 0, 0, 0);
			}
			if(0 == i) {
				filter.render(previousTexture, mScreenWidth, mScreenHeight, cubeBuffer, textureBuffer);
			} else if(size - 1 == i) {
				if(filter instanceof ThreeInputFilter) {
					((ThreeInputFilter)filter).setInputTexture(textureId, mFrameBufferTextures[2]);
					// The parity test is the reverse of BeautifyFilterGroup's: with 7 filters,
					// size % 2 == 1 selects mGLTextureFlipBuffer.
					filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, (size%2==1)?mGLTextureFlipBuffer:mGLTextureBuffer);
				} else {
					filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, (size%2==1)?mGLTextureFlipBuffer:mGLTextureBuffer);
				}
			} else if (filter instanceof MeanVarSmoothFilter) {
				// Smoothing starts from the original frame with the flipped texture buffer, and
				// does not use the blur output before it.
				filter.render(textureId, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureFlipBuffer);
			}   else {
				filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);				
			}
			if(isNotLast) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFBO);
				previousTexture = mFrameBufferTextures[i];
			}
		}
	}

}
