/*
 * Holds mutable shader and readback parameters that filters read through an IVEConfigChooser on
 * every frame. The setters and getters only store and return fields, so several filters sharing
 * one chooser see each other's writes, such as a constructor overwriting the float parameter.
 * Nothing is synchronized or validated, so any float, null listener or null string is accepted.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.config;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.OnRecordListener;

public class VideoEditorConfig {
	//view shader parameters
	private float mTemperature;
	private float mTint;

	private float mFloatParam;
	private float mLightParam;
	private boolean isNeedReadPixel;
	private OnRecordListener mRecordListener;

	private String mColorBlindnessType;

	public VideoEditorConfig() {
		mTemperature = 0.0f;
		mTint =  0.0f;
		mFloatParam = 0.0f;
		mLightParam = 0.0f;
		// The default colour-blindness type is the string "PROTANOPIA"; callers replace it with
		// any string through setColorBlindnessType.
		mColorBlindnessType = "PROTANOPIA";
		isNeedReadPixel = true;
        mRecordListener = null;
	}
	
	public void switchReadPixelsMode(boolean mode){
		isNeedReadPixel = mode;
	}
	
	public boolean getReadPixelMode(){
		return isNeedReadPixel;
	}
	
	public float getFilterTint() {
		return this.mTint;
	}
	
	public float getFilterTemperature() {
		return this.mTemperature;
	}

	/**
	 * Only param is stored; ftype does not change the value that is kept.
	 */
	public void setFloatParam(float param, int ftype) {
		this.mFloatParam = param;
	}
	
	public void setLightParam(float param) {
		this.mLightParam = param;
	}
	
	public float getFloatParam() {
		return this.mFloatParam;
	}
	
	public float getLightParam() {
		return this.mLightParam;
	}
	
	public void setColorBlindnessType(String s) {
		this.mColorBlindnessType = s;
	}
	
	public String getColorBlindnessType() {
		return this.mColorBlindnessType;
	}
	
	public void setRecordListener(OnRecordListener listener) {
		this.mRecordListener = listener;
	}
	
	public OnRecordListener getRecordListener() {
		return this.mRecordListener;
	}
	

}
