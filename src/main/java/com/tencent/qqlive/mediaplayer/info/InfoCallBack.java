package com.tencent.qqlive.mediaplayer.info;

/**
 * <p>Encapsulate info request CallBacks,
 * including recommend and episode callback.</p>
 */
public abstract class InfoCallBack<T> {

	/** 是否取消标记 */
	private boolean mCancelled = false;
	
	public InfoCallBack() {
		
	}
	
	public abstract void onSuccess(T returnInfo);
	
	public abstract void onFailure(T returnInfo);
	
	public boolean isCancelled() {
		return mCancelled;
	}
	
	/**
	 * Sets a flag only; process classes check it before calling onSuccess or onFailure, and it
	 * cannot be cleared.
	 */
	public void cancell() {
		mCancelled = true;
	}
	
}
