/*
 * Turns network changes and front/back app switches into calls on the download manager, including
 * numeric event codes. onNetworkChange also records whether the target network is WiFi in
 * DownloadProxy. The lazy singleton getter is not synchronized.
 */
package com.tencent.httpproxy.api;

import com.tencent.httpproxy.DownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;

public class DownloadEventChangeListenerImp implements
		IDownloadEventChangeListener {
	private static DownloadEventChangeListenerImp mDownloadEvent = null;

	public static DownloadEventChangeListenerImp getInstance() {
		if (mDownloadEvent == null)
			mDownloadEvent = new DownloadEventChangeListenerImp();
		return mDownloadEvent;
	}

	@Override
	public void onNetworkChange(int baseNetworkType, int targetNetworkType) {
		// The two checks are independent: target 1 pushes 1, 10, then 10 again and clears WiFi;
		// target 2 pushes 2, then 9 and sets WiFi; any other value pushes 2, then 10.
		if (targetNetworkType == 1) {
			FactoryManager.getDownloadManager().pushEvent(1);
			FactoryManager.getDownloadManager().pushEvent(10);
		} else {
			FactoryManager.getDownloadManager().pushEvent(2);
		}
		if (targetNetworkType == 2) {
			FactoryManager.getDownloadManager().pushEvent(9);
			DownloadProxy.setWifi(true);
		} else {
			FactoryManager.getDownloadManager().pushEvent(10);
			DownloadProxy.setWifi(false);
		}
	}

	@Override
	public void onSwitchFront() {
		try
		{
			// Exceptions from the download manager are printed and swallowed, so the switch
			// notification never fails.
			FactoryManager.getDownloadManager().appToFront();
		}catch (Throwable th)
		{
			th.printStackTrace();
		}
	}

	@Override
	public void onSwitchBackground() {
		try
		{
			FactoryManager.getDownloadManager().appToBack();
		}catch (Throwable th)
		{
			th.printStackTrace();
		}
	}

}
