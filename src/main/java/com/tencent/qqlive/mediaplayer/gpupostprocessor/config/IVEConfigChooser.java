/*
 * Defines the single call that filters use to fetch their current editing parameters.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.config;

public interface IVEConfigChooser {
	public VideoEditorConfig getVRConfig();
}
