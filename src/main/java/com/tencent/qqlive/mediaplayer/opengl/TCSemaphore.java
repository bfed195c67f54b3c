/*
 * Wraps a counting java.util.concurrent.Semaphore that limits how many frames wait to be drawn.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.concurrent.Semaphore;

public class TCSemaphore
{
	Semaphore semp = null;
	
	public TCSemaphore(int buffLen) {
		semp = new Semaphore(buffLen);
	}
	
	public void sem_realse() {
		semp.release();
	}
	
	public void sem_acquire() {
		// If acquire is interrupted or fails, the error is logged and the method returns without a
		// permit.
		try {
			semp.acquire();
		} catch (Throwable e) {
			QLogUtil.e("MediaPlayerMgr", e);
		}
	}
	
	public int sem_getValue() {
		return semp.availablePermits();
	}
}
