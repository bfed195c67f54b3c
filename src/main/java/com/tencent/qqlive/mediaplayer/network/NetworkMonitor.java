/*
 * Keeps a process-wide set of connectivity listeners held through weak references and passes
 * connect, disconnect and change notifications on to them. Listeners register and unregister
 * through the getInstance singleton, and NetworkUtil.refreshNetwork calls the protected notify
 * methods. Thanks to the weak references a listener can be garbage-collected without
 * unregistering, and the reference queue lets register prune the entries it leaves behind.
 */
package com.tencent.qqlive.mediaplayer.network;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkMonitor {

	/**
	 * 定义网络连接状态改变时的回调接口
	 *
	 */
	public interface ConnectivityChangeListener {
		/**
		 * 网络从断开状态连接上回调方法
		 * @param apnType 网络类型
		 */
		void onConnected(APN apnType);
		
		/**
		 * 网络从连接状态断开时的回调方法
		 * @param apnType 断开前的网络类型
		 */
		void onDisconnected(APN apnType);
		
		/**
		 * 网络连接状态发生变化且没有断开时的回调
		 * @param oldApnType 发生前的网络类型
		 * @param newApnType 变化后的网络类型
		 */
		void onConnectivityChanged(APN oldApnType, APN newApnType);
	}
	
	/**
	 * Each WeakReference is created with this queue, so the reference of a collected listener is
	 * enqueued here.
	 */
	protected ReferenceQueue<ConnectivityChangeListener> mListenerReferenceQueue = new ReferenceQueue<ConnectivityChangeListener>();
	/**
	 * The weakly consistent iterators of ConcurrentLinkedQueue let the notify loops run while
	 * other threads register or unregister.
	 */
	protected ConcurrentLinkedQueue<WeakReference<ConnectivityChangeListener>> mWeakListenerArrayList = new ConcurrentLinkedQueue<WeakReference<ConnectivityChangeListener>>();
	private static NetworkMonitor _instance;
	
	/**
	 * 获取NetworkMonitor实例
	 * @return NetworkMonitor实例
	 */
	synchronized public static NetworkMonitor getInstance() {
		// The synchronized method keeps lazy creation to a single instance.
		if (_instance == null) {
			_instance = new NetworkMonitor();
		}
		
		return _instance;
	}
	
	protected NetworkMonitor() {
		
	}
	
	/**
	 * 注册网络连接状态变化回调接口
	 * @param listener 回调接口
	 */
	public void register(ConnectivityChangeListener listener) {
		if (listener != null) {
			// 先将检测到已经失效的引用删除
	    	Reference<? extends ConnectivityChangeListener> releaseListener = null;
	    	// Drains the queue so that entries of collected listeners are gone before the
	    	// duplicate scan.
	    	while((releaseListener = mListenerReferenceQueue.poll()) != null) {
	    		mWeakListenerArrayList.remove(releaseListener);
	    	}

	    	// 避免重复注册
	    	ConnectivityChangeListener listenerItem = null;
	    	WeakReference<ConnectivityChangeListener> weakListener = null;
	    	for (Iterator<WeakReference<ConnectivityChangeListener>> it = mWeakListenerArrayList.iterator(); it.hasNext();) {
	    		weakListener = it.next();
				listenerItem = weakListener.get();
				// Comparison is by identity, so an equal but distinct listener object is still
				// added.
				if (listenerItem == listener) {
					return;
				}
	    	}
	    	
			WeakReference<ConnectivityChangeListener> weakRef = new WeakReference<ConnectivityChangeListener>(listener, mListenerReferenceQueue);
            mWeakListenerArrayList.add(weakRef);
		}
	}
	
	/**
	 * 注销网络连接状态变化的回调接口
	 * @param listener 回调接口
	 */
	public void unregister(ConnectivityChangeListener listener) {
		if (listener != null) {
			ConnectivityChangeListener listenerItem = null;
	    	WeakReference<ConnectivityChangeListener> weakListener = null;
	    	for (Iterator<WeakReference<ConnectivityChangeListener>> it = mWeakListenerArrayList.iterator(); it.hasNext();) {
	    		weakListener = it.next();
				listenerItem = weakListener.get();
				// Removes the first entry holding this exact instance; cleared entries are left
				// for register to prune.
				if (listenerItem == listener) {
					mWeakListenerArrayList.remove(weakListener);
					break;
				}
	    	}
		}
	}
	
	/**
	 * 网络连接时的回调方法
	 * @param apnType 连接上的网络类型
	 */
	protected void notifyConnected(APN apnType) {
		ConnectivityChangeListener listenerItem = null;
    	for (Iterator<WeakReference<ConnectivityChangeListener>> it = mWeakListenerArrayList.iterator(); it.hasNext();) {
            listenerItem = it.next().get();
            // Entries of collected listeners give null and are skipped; they stay in the queue
            // until the next register drains it.
            if (listenerItem != null) {
            	listenerItem.onConnected(apnType);
            }
    	}
	}
	
	/**
	 * 网络断开时的回调方法
	 * @param apnType 断开的网络类型
	 */
	protected void notifyDisconnected(APN apnType) {
		ConnectivityChangeListener listenerItem = null;
    	for (Iterator<WeakReference<ConnectivityChangeListener>> it = mWeakListenerArrayList.iterator(); it.hasNext();) {
            listenerItem = it.next().get();
            if (listenerItem != null) {
            	listenerItem.onDisconnected(apnType);
            }
    	}
	}
	
	/**
	 * 网络连接发生变化时的回调
	 * @param oldApnType 发生前的网络类型
	 * @param newApnType 变化后的网络类型
	 */
	protected void notifyChanged(APN oldApnType, APN newApnType) {
		ConnectivityChangeListener listenerItem = null;
    	for (Iterator<WeakReference<ConnectivityChangeListener>> it = mWeakListenerArrayList.iterator(); it.hasNext();) {
            listenerItem = it.next().get();
            if (listenerItem != null) {
            	listenerItem.onConnectivityChanged(oldApnType, newApnType);
            }
    	}
	}
}
