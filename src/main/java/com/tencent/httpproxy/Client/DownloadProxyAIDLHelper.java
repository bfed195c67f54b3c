/*
 * Caches each local ID's playback offset and CDN URL, which come from an IPlayManagerAIDL binder,
 * so callers can read them without waiting on the binder. getCurrentOffset packs the binder and ID
 * into a Message, and handleMessage posts its dispatch onto a HandlerThread. There dispatchMessage
 * calls the binder and writes the result into a map, while the caller returns whatever is already
 * cached. URLs are stored by setCurrentPlayURL or by the dispatch path and read back by
 * getCurrentPlayURL. removePlayDataInfo drops both entries for an ID.
 */
package com.tencent.httpproxy.Client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.aidl.IPlayManagerAIDL;

import java.util.HashMap;
import java.util.Map;

public class DownloadProxyAIDLHelper {

	/**
	 * Lazily created and shared by all callers; getInstance is static synchronized, so creation
	 * happens once.
	 */
	private static DownloadProxyAIDLHelper instance = null;
	/**
	 * Started once and then kept; its Looper runs the binder calls away from the caller's thread.
	 */
	private static HandlerThread           handlerThread = null;

	private static final int MsgID_GetCurrentOffset		= 1;
	private static final int MsgID_GetCurrentPlayURL	= 2;

	private Handler		mAIDLMethodCallHandler = null;

	/**
	 * Keyed by local ID; each map is locked on itself, so the handler thread can write while a
	 * public synchronized method holds the instance lock.
	 */
	private Map<Integer, Long> 	mvCurrentOffsetMap = null;
	private Map<Integer, String> mvCurrentPlayURLMap = null;

	private DownloadProxyAIDLHelper() {
		mAIDLMethodCallHandler = null;
		mvCurrentOffsetMap     = new HashMap<Integer, Long>();
		mvCurrentPlayURLMap    = new HashMap<Integer, String>();
	}

	public synchronized static DownloadProxyAIDLHelper getInstance() {
		if (instance == null)
			instance = new DownloadProxyAIDLHelper();

		// Every call rebuilds mAIDLMethodCallHandler through InitHandler, not just the first call.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("DownloadProxyAIDLHelperHandlerThread");
			handlerThread.setPriority(Thread.NORM_PRIORITY);
			handlerThread.start();
		}

		if (handlerThread != null) {
			// HandlerThread.getLooper blocks until the started thread has prepared its Looper; the
			// main and current-thread loopers are fallbacks.
			Looper curLooper = handlerThread.getLooper();
			if (curLooper != null)
				instance.InitHandler(curLooper);
			else {
				curLooper = Looper.getMainLooper();
				if (curLooper != null)
					instance.InitHandler(curLooper);
				else {
					curLooper = Looper.myLooper();
					if (curLooper != null)
						instance.InitHandler(curLooper);
					else{
						instance.InitHandler(curLooper);
					}
				}

			}
		} else {
			Looper curLooper = Looper.getMainLooper();
			if (curLooper != null)
				instance.InitHandler(curLooper);
			else {
				curLooper = Looper.myLooper();
				if (curLooper != null)
					instance.InitHandler(curLooper);
				else
					instance.InitHandler(curLooper);
			}
		}

		return instance;
	}

	private void dispatchMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case MsgID_GetCurrentOffset:
				// obj carries the binder and arg1 the local ID; a message without a binder is
				// dropped.
				if (msg.obj != null) {
					IPlayManagerAIDL adilInstance = (IPlayManagerAIDL)msg.obj;
					int nLocalID = msg.arg1;
					try {
						long offset = adilInstance.getCurrentOffset(nLocalID);
						synchronized (mvCurrentOffsetMap) {
							mvCurrentOffsetMap.put(Integer.valueOf(nLocalID), Long.valueOf(offset));
						}
					} catch (Throwable th1)
					{
						th1.printStackTrace();
					}
				}
				break;

			case MsgID_GetCurrentPlayURL:
				if (msg.obj != null) {
					IPlayManagerAIDL adilInstance = (IPlayManagerAIDL)msg.obj;
					int nLocalID = msg.arg1;
					try {
						String strCurURL = adilInstance.getCurrentPlayCDNURL(nLocalID);
						// An empty or null URL is not cached, so the last good URL survives.
						if (!TextUtils.isEmpty(strCurURL)) {
							synchronized (mvCurrentPlayURLMap) {
								mvCurrentPlayURLMap.put(Integer.valueOf(nLocalID), strCurURL);
							}
						}
					} catch (Throwable th2)
					{
						th2.printStackTrace();
					}
				}
				break;
			}
		}
	}

	private synchronized void handleMessage(final Message msg) {

        // The Message only carries arguments and is never queued itself; the Runnable runs
        // dispatchMessage later on the handler's looper thread.
        mAIDLMethodCallHandler.post(new Runnable() {

        	@Override
            public void run()
            {
        		// dispatchMessage locks only the cache maps, so it does not wait for synchronized
        		// public calls.
        		dispatchMessage(msg);
            }
        });
	}

	private void InitHandler(Looper curLooper) {
		if (curLooper != null)
			mAIDLMethodCallHandler = new Handler(curLooper);
		else{
			mAIDLMethodCallHandler = new Handler();
		}
	}

	// 异步刷新偏移，返回当前缓存的值
	public synchronized long getCurrentOffset(IPlayManagerAIDL adilInstance, int localID) {

	    Message msg = new Message();
	    msg.what = MsgID_GetCurrentOffset;
	    msg.obj = adilInstance;
	    msg.arg1 = localID;
        handleMessage(msg);

		// Defaults to 0 when nothing is cached. For example, the first call for ID 5 returns 0
		// while the refresh runs, and a later call returns the fetched offset.
		long offset = 0;
		synchronized (mvCurrentOffsetMap) {
			Long Obj = mvCurrentOffsetMap.get(localID);
			if (Obj != null)
				offset = Obj.longValue();
		}

		return offset;
	}

	public synchronized void removePlayDataInfo(int localID) {
		synchronized (mvCurrentOffsetMap) {
			// Both maps are cleared under their own locks so a pending refresh can't interleave
			// with the removal inside one map.
			mvCurrentOffsetMap.remove(localID);
		}
		synchronized (mvCurrentPlayURLMap) {
			mvCurrentPlayURLMap.remove(localID);
		}
	}

	public synchronized void setCurrentPlayURL(int nLocalID, String strURL)
	{
		// Null is ignored, but an empty string is stored, unlike the dispatch path.
		if (strURL != null) {
			synchronized (mvCurrentPlayURLMap) {
				mvCurrentPlayURLMap.put(Integer.valueOf(nLocalID), strURL);
			}
		}
	}

	public synchronized String getCurrentPlayURL(IPlayManagerAIDL adilInstance, int localID) {
		// Answers only from the cache; an ID with no stored URL yields an empty string.
		String strURL= "";
		synchronized (mvCurrentPlayURLMap) {
			String str = mvCurrentPlayURLMap.get(localID);
			if (str != null)
				strURL = str;
		}
		return strURL;
	}
}
