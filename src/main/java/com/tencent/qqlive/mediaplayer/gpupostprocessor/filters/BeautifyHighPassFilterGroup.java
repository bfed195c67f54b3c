/*
 * Chains exposure, channel overlay, two blur passes, high-pass, mask boost, tone curve, composite
 * and sharpen filters into off-screen framebuffers. Each intermediate step draws into
 * mFrameBuffers[i], whose texture feeds the next step. Some steps are rewired by type, though: the
 * high-pass step reads step 1's output, the tone curve reads the original frame, and the composite
 * reads step 5's output plus the original and the previous result. Because those inputs are fixed
 * indices, reordering or inserting filters changes what each step receives.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.FloatBuffer;

/**
 * Beautify filter, performed by several basic filters in the group
 */
public class BeautifyHighPassFilterGroup extends FilterGroup {

	public BeautifyHighPassFilterGroup(IVEConfigChooser configChooser) {
		super(configChooser, null);
		addFilter(new ExposureFilter(-1.0f));
		addFilter(new GBChannelOverlayFilter(configChooser));
		addFilter(new GaussianBlurFilter(1.0f, 0));
		addFilter(new GaussianBlurFilter(1.0f, 1));
		addFilter(new BeautifyStillImageHighPassFilter(configChooser));
		addFilter(new BeautifyHighPassMaskBoostFilter(configChooser));
		addFilter(new ToneCurveFilter(1.0f));
		addFilter(new BeautifyHighPassCompositeFilter(configChooser));
		addFilter(new SharpenFilter(1.2f));
	}
	
	@Override
	public void render(int textureId, int width, int height,
			FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		runPendingOnDrawTasks();
		// Nothing is drawn until the framebuffers and merged filter list are set up.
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
				// Both branches render the same way; a three-input last filter also receives the
				// original frame and step 5's texture. With 9 filters (odd), mGLTextureBuffer is
				// used.
				if(filter instanceof ThreeInputFilter) {
					((ThreeInputFilter)filter).setInputTexture(textureId, mFrameBufferTextures[5]);
					filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, (size%2==0)?mGLTextureFlipBuffer:mGLTextureBuffer);
				} else {
					filter.render(previousTexture, mScreenWidth, mScreenHeight, mGLCubeBuffer, (size%2==0)?mGLTextureFlipBuffer:mGLTextureBuffer);
				}
			} else if (filter instanceof BeautifyStillImageHighPassFilter) {
				((BeautifyStillImageHighPassFilter)filter).setInputTexture(previousTexture);
				// The blurred image from step 1 is the main input, and the previous step's output
				// is attached as a second texture.
				filter.render(mFrameBufferTextures[1], mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);
			} else if (filter instanceof ToneCurveFilter) {
				// The tone curve works on the unprocessed frame, not on the previous step, so the
				// composite gets a tone-curved copy of the original.
				filter.render(textureId, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureFlipBuffer);
			} else if (filter instanceof DissolveBlendFilter) {
				((DissolveBlendFilter)filter).setInputTexture(previousTexture);
				filter.render(textureId, mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureBuffer);				
			} else if (filter instanceof BeautifyHighPassCompositeFilter) {
				((BeautifyHighPassCompositeFilter)filter).setInputTexture(textureId, previousTexture);
				// Step 5's output is the main input, and the original frame and the tone-curved
				// result are attached as extra textures.
				filter.render(mFrameBufferTextures[5], mScreenWidth, mScreenHeight, mGLCubeBuffer, mGLTextureFlipBuffer);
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
