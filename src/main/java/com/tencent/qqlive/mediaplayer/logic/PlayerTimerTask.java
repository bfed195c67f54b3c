/*
 * Periodic timer job that, only while marked visible, runs a player manager's timing,
 * network-speed and preload steps in that order.
 */
package com.tencent.qqlive.mediaplayer.logic;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class PlayerTimerTask extends TimerTask {

	/**
	 * A weak reference, so this task does not keep the manager alive; once the manager is
	 * collected, runs do nothing.
	 */
	private WeakReference<MediaPlayerManager> mMgrRef = null;
	
	private boolean mVisible = false;
	
	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}

	public PlayerTimerTask(MediaPlayerManager mgr) {
		mMgrRef = new WeakReference<MediaPlayerManager>(mgr);
	}
	
	@Override
	public void run() {
		// Swallowing exceptions keeps one failing step from ending the timer thread.
		try {
			do {
				//如果不可见，则不抛消息
				if (!isVisible()) {
					break;
				}
				
				MediaPlayerManager mgr = mMgrRef.get();
				if (mgr == null) {
					break;
				}
				mgr.timingTask();
				mgr.checkNetworkSpeed();
				mgr.dealPreLoad();
			} while (false);
		} catch (Exception e) {
		}
	}
	

}
