package com.tencent.moduleupdate;

/**
 * Hands out the one TSystemLoad of the process: the host's entry to the updater.
 */
public class SystemLoadFactory {

	private static TSystemLoad mSystemLoad = null;

	/**
	 * Synchronized, so concurrent first calls still share one TSystemLoad.
	 */
	public static synchronized TSystemLoad getSystemLoad() {
		if (mSystemLoad == null) {
			mSystemLoad = new TSystemLoad();
		}
		return mSystemLoad;
	}
}
