/*
 * Keeps one lazily created listener list per kind of player event and passes each event to every
 * listener in that list, in the order they were added. Each add method registers a listener at
 * most once. Unless the listener is one of the PlayerListenerWrapper types, it is also recorded as
 * the current listener of that kind, and passing null to the add method later removes just that
 * one. The on... methods take the event's arguments and loop over a CopyOnWriteArrayList, whose
 * iterator works on a snapshot, so the list can change during dispatch without disturbing the
 * loop. onMidAdRequest, onPermissionTimeout and onAdCustonCommand build a result from the
 * listeners, onError and onInfo always return true, and release empties every list.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.api.PlayerListenerWrapper;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*操作类，对接口进行状态的控制与变量的管理*************/
public class ListenerManager 
{
	/**
	 * File name given to QLogUtil.printTag along with TAG; onPermissionTimeout is the only method
	 * here that logs.
	 */
	private static final String FILE_NAME = "ListenerManager.java";
	/**
	 * Log tag passed to QLogUtil.printTag in onPermissionTimeout.
	 */
	private final static String TAG = "MediaPlayerMgr";
	///////对应列表//////
	// 前贴片监听器
	private List<TVK_IMediaPlayer.OnPreAdListener> mOnPreAdListenerList;

	// 中插广告监听器
	private List<TVK_IMediaPlayer.OnMidAdListener> mOnMidAdListenerList;

	// 后贴片监听器
	private List<TVK_IMediaPlayer.OnPostrollAdListener> mOnPostrollAdListenerList;

	// 广告监听器
	private List<TVK_IMediaPlayer.OnScrollAdListener> mOnScrollAdListenerList;

	// 自定义命令监听器
	private List<TVK_IMediaPlayer.OnAdCustonCommandListener> mOnAdCustonCommandListenerList;

	// 视频准备监听器
	private List<TVK_IMediaPlayer.OnVideoPreparingListener> mOnVideoPreparingListenerList;

	// 视频准备监听器
	private List<TVK_IMediaPlayer.OnVideoPreparedListener> mOnVideoPreparedListenerList;

	// 视频信息监听器
	private List<TVK_IMediaPlayer.OnNetVideoInfoListener> mOnNetVideoInfoListenerList;

	// 完成监听器
	private List<TVK_IMediaPlayer.OnCompletionListener> mOnCompletionListenerList;

	// 获取流超时监听器
	private List<TVK_IMediaPlayer.OnPermissionTimeoutListener> mOnPermissionTimeoutListenerList;

	// seek完成监听器
	private List<TVK_IMediaPlayer.OnSeekCompleteListener> mOnSeekCompleteListenerList;

	// 获取下载链接监听器
	private List<TVK_IMediaPlayer.OnGetVideoPlayUrlListener> mOnGetVideoPlayUrlListenerList;

	// 截图监听器
	private List<TVK_IMediaPlayer.OnCaptureImageListener> mOnCaptureImageListenerList;

	// 错误监听器
	private List<TVK_IMediaPlayer.OnErrorListener> mOnErrorListenerList;

	// 信息监听器
	private List<TVK_IMediaPlayer.OnInfoListener> mOnInfoListenerList;

	// 按钮点击监听器
	private List<TVK_IMediaPlayer.OnAdClickedListener> mOnAdClickedListenerList;

	// logo位置信息监听器
	private List<TVK_IMediaPlayer.OnLogoPositonlistener> mOnLogoPositonlistenerList;

	// 分辨率变化监听器
	private List<TVK_IMediaPlayer.OnVideoSizeChangedListener> mOnVideoSizeChangedListenerList;

	// 外挂字幕监听器
	private List<TVK_IMediaPlayer.OnExternalSubtitleInfoListener> mOnExternalSubtitleInfoListenerList;
	
	
	/////////当前的监听//////////
	private TVK_IMediaPlayer.OnPreAdListener mCurrentPreAdListener;
	/**
	 * These fields, with mCurrentPreAdListener above, hold the last non-wrapper listener passed to
	 * each add method. They let a null add remove exactly that listener, and
	 * mCurrentAdCustonCommandListener also picks whose reply onAdCustonCommand returns. A new
	 * listener overwrites the field without taking the old one out of its list: add A, add B, then
	 * add null removes B and leaves A registered.
	 */
	private TVK_IMediaPlayer.OnMidAdListener mCurrentMidAdListener;
	private TVK_IMediaPlayer.OnPostrollAdListener mCurrentPostrollAdListener;
	private TVK_IMediaPlayer.OnVideoPreparingListener mCurrentVideoPreparingListener;
	private TVK_IMediaPlayer.OnVideoPreparedListener mCurrentVideoPreparedListener;
	private TVK_IMediaPlayer.OnPermissionTimeoutListener mCurrentPermissionTimeoutListener;

	private TVK_IMediaPlayer.OnNetVideoInfoListener mCurrentNetVideoInfoListener;
	private TVK_IMediaPlayer.OnCompletionListener mCurrentCompletionListener;
	private TVK_IMediaPlayer.OnSeekCompleteListener mCurrentSeekCompleteListener;
	private TVK_IMediaPlayer.OnGetVideoPlayUrlListener mCurrentGetVideoPlayUrlListener;
	private TVK_IMediaPlayer.OnCaptureImageListener mCurrentCaptureImageListener;
	private TVK_IMediaPlayer.OnErrorListener mCurrentErrorListener;
	private TVK_IMediaPlayer.OnInfoListener mCurrentInfoListener;
	private TVK_IMediaPlayer.OnAdClickedListener mCurrentAdClickedListener;
	private TVK_IMediaPlayer.OnAdCustonCommandListener mCurrentAdCustonCommandListener;
	private TVK_IMediaPlayer.OnScrollAdListener mCurrentScrollAdListener;
	private TVK_IMediaPlayer.OnLogoPositonlistener mCurrentLogoPositonlistener;
	private TVK_IMediaPlayer.OnVideoSizeChangedListener mCurrentVideoSizeChangedListener;
	private TVK_IMediaPlayer.OnExternalSubtitleInfoListener mCurrentExternalSubtitleInfoListener;


	/*add*/
	// 前贴片
	public void addOnPreAdListener(TVK_IMediaPlayer.OnPreAdListener lis) {
		// A null argument does not register anything; it unregisters the current pre-ad listener
		// instead.
		if (lis != null) {
			// Wrapper instances still go into the list but never become current, so a later null
			// call cannot remove them; only deleteOnPreAdListener or release takes them out.
			if (!(lis instanceof PlayerListenerWrapper.PreAdListener)) {
				mCurrentPreAdListener = lis;
			}
			// Lists are created on first add, which is why every dispatcher and isHava method
			// tests for null first; before any add they do nothing or return false.
			if (mOnPreAdListenerList == null) {
				mOnPreAdListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnPreAdListener>();
			}
			// The contains check keeps each listener object at most once, so adding the same one
			// twice still yields a single callback per event.
			if(!mOnPreAdListenerList.contains(lis)){
				mOnPreAdListenerList.add(lis);
			}
		} else {
			// When no current listener was ever set this is a no-op; clearing the field after
			// deletion makes a second null call a no-op too.
			if (mCurrentPreAdListener != null) {
				deleteOnPreAdListener(mCurrentPreAdListener);
				mCurrentPreAdListener = null;
			}
		}
	}
	
	/**
	 * True once any pre-ad listener, wrapper or not, is registered; false before the first add and
	 * after the list has been emptied by deletes or release.
	 */
	public boolean isHavaOnPreAdListener() {
		return mOnPreAdListenerList != null && !mOnPreAdListenerList.isEmpty();
	}

	/**
	 * Listeners are called directly on the caller's thread in registration order; a listener that
	 * removes itself here does not cause the others to be skipped, since the loop walks a
	 * snapshot.
	 */
	public void onPreAdPreparing(TVK_IMediaPlayer mpImpl) {
		if (mOnPreAdListenerList != null) {
			for (TVK_IMediaPlayer.OnPreAdListener preAd : mOnPreAdListenerList) {
				preAd.onPreAdPreparing(mpImpl);
			}
		}
	}

	/**
	 * adDuration is forwarded to each listener as given, with no range check.
	 */
	public void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration) {
		if (mOnPreAdListenerList != null) {
			for (TVK_IMediaPlayer.OnPreAdListener preAd : mOnPreAdListenerList) {
				preAd.onPreAdPrepared(mpImpl, adDuration);
			}
		}
	}

	// 中插
	public void addOnMidAdListener(TVK_IMediaPlayer.OnMidAdListener lis) {
		// Same registration rules as the pre-ad add method; the current mid-ad listener is the one
		// a later null call removes through deleteOnMidAdListener.
		if (lis != null) {
			// A PlayerListenerWrapper.MidAdListener is registered but does not replace the current
			// listener.
			if (!(lis instanceof PlayerListenerWrapper.MidAdListener)) {
				mCurrentMidAdListener = lis;
			}
			if (mOnMidAdListenerList == null) {
				mOnMidAdListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnMidAdListener>();
			}
			// Duplicate adds are ignored, so the order of first registration decides the order of
			// callbacks.
			if(!mOnMidAdListenerList.contains(lis)){
				mOnMidAdListenerList.add(lis);
			}
			
		} else {
			if (mCurrentMidAdListener != null) {
				deleteOnMidAdListener(mCurrentMidAdListener);
				mCurrentMidAdListener = null;
			}
		}
	}

	/**
	 * Both times are forwarded unchanged to every mid-ad listener; nothing here keeps countdown
	 * state.
	 */
	public void onMidAdStartCountdown(TVK_IMediaPlayer mpImpl, long countDownMilsec, long adDuration) {
		if (mOnMidAdListenerList != null) {
			for (TVK_IMediaPlayer.OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdStartCountdown(mpImpl, countDownMilsec, adDuration);
			}
		}
	}

	/**
	 * Passes each countdown tick's remaining time to all mid-ad listeners; with no list it
	 * silently does nothing.
	 */
	public void onMidAdCountDown(TVK_IMediaPlayer mpImpl, long countDownMilsec) {
		if (mOnMidAdListenerList != null) {
			for (TVK_IMediaPlayer.OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdCountdown(mpImpl, countDownMilsec);
			}
		}
	}

	/**
	 * Forwards the end of the countdown with adDuration unchanged.
	 */
	public void onMidAdEndCountdown(TVK_IMediaPlayer mpImpl, long adDuration) {
		if (mOnMidAdListenerList != null) {
			for (TVK_IMediaPlayer.OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdEndCountdown(mpImpl, adDuration);
			}
		}
	}
	
	
	/**
	 * Notifies every mid-ad listener that the mid-ad finished playing.
	 */
	public void onMidAdPlayCompleted(TVK_IMediaPlayer mpImpl) {
		if (mOnMidAdListenerList != null) {
			for (TVK_IMediaPlayer.OnMidAdListener midAd : mOnMidAdListenerList) {
				midAd.onMidAdPlayCompleted(mpImpl);
			}
		}
	}
	
	/**
	 * Works as a veto that needs every listener to agree. With listeners [A returns true, B
	 * returns false, C], A and B are asked, C is never called, and the result is false.
	 */
	public boolean onMidAdRequest(TVK_IMediaPlayer mpImpl) {
		if (mOnMidAdListenerList != null) {
			for (TVK_IMediaPlayer.OnMidAdListener midAd : mOnMidAdListenerList) {
				// The first false ends the loop at once, so listeners after it are neither asked
				// nor told about the request.
				if(!midAd.onMidAdRequest(mpImpl)){
					//有一个为false,下面的不处理
					return false;
				}
			}
		}
		// Reached when the list is null, empty, or every listener answered true, so with no mid-ad
		// listeners the request is allowed.
		return true;
	}

	// 后贴片
	public void addOnPostrollAdListener(TVK_IMediaPlayer.OnPostrollAdListener lis) {
		// Registers a postroll listener once and records it as current unless it is a wrapper;
		// null removes the current one.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.PostrollAdListener)) {
				mCurrentPostrollAdListener = lis;
			}
			if (mOnPostrollAdListenerList == null) {
				mOnPostrollAdListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnPostrollAdListener>();
			}
			if(!mOnPostrollAdListenerList.contains(lis)){
				mOnPostrollAdListenerList.add(lis);
			}
		} else {
			// Only the recorded current postroll listener is removed; wrapper listeners and
			// earlier current ones stay in the list.
			if (mCurrentPostrollAdListener != null) {
				deleteOnPostrollAdListener(mCurrentPostrollAdListener);
				mCurrentPostrollAdListener = null;
			}
		}
	}
	
	/**
	 * Reports whether at least one postroll listener is registered, wrappers included.
	 */
	public boolean isHavaOnPostrollAdListener() {
		return mOnPostrollAdListenerList != null && !mOnPostrollAdListenerList.isEmpty();
	}

	/**
	 * Tells every postroll listener that the postroll is being prepared.
	 */
	public void onPostrollAdPreparing(TVK_IMediaPlayer mpImpl) {
		if (mOnPostrollAdListenerList != null) {
			for (TVK_IMediaPlayer.OnPostrollAdListener postrollAd : mOnPostrollAdListenerList) {
				postrollAd.onPostrollAdPreparing(mpImpl);
			}
		}
	}

	/**
	 * Forwards adDuration unchanged to each postroll listener.
	 */
	public void onPostrollAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration) {
		if (mOnPostrollAdListenerList != null) {
			for (TVK_IMediaPlayer.OnPostrollAdListener postrollAd : mOnPostrollAdListenerList) {
				postrollAd.onPostrollAdPrepared(mpImpl, adDuration);
			}
		}
	}

	/**
	 * Performs the same test as isHavaOnPostrollAdListener, so both give the same answer at all
	 * times.
	 */
	public boolean isHaveonPostrollAdPrepared() {
		return mOnPostrollAdListenerList != null && !mOnPostrollAdListenerList.isEmpty();
	}

	
	// 广告滑动监听器
	public void addScrollAdListener(TVK_IMediaPlayer.OnScrollAdListener lis) {
		// Scroll-ad listeners follow the same rules: register once, track the non-wrapper one as
		// current, and remove only that one on null.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.ScrollAdListener)) {
				mCurrentScrollAdListener = lis;
			}
			if (mOnScrollAdListenerList == null) {
				mOnScrollAdListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnScrollAdListener>();
			}
			if(!mOnScrollAdListenerList.contains(lis)){
				mOnScrollAdListenerList.add(lis);
			}
		} else {
			// Unregisters through deleteOnScrollAdListener, then forgets the current listener so a
			// repeated null call does nothing.
			if (mCurrentScrollAdListener != null) {
				deleteOnScrollAdListener(mCurrentScrollAdListener);
				mCurrentScrollAdListener = null;
			}
		}
	}

	/**
	 * The type value is forwarded unchanged to each scroll-ad listener.
	 */
	public void onFinishAd(TVK_IMediaPlayer mpImpl, int type) {
		if (mOnScrollAdListenerList != null) {
			for (TVK_IMediaPlayer.OnScrollAdListener scrollAd : mOnScrollAdListenerList) {
				scrollAd.onFinishAd(mpImpl, type);
			}
		}
	}

	/**
	 * item and linkview are plain Objects passed through to every listener without inspection.
	 */
	public void onSwitchAd(TVK_IMediaPlayer mpImpl, int type, Object item, Object linkview) {
		if (mOnScrollAdListenerList != null) {
			for (TVK_IMediaPlayer.OnScrollAdListener scrollAd : mOnScrollAdListenerList) {
				scrollAd.onSwitchAd(mpImpl, type, item, linkview);
			}
		}
	}

	// 自定义字段
	public void addCustonCommandListener(TVK_IMediaPlayer.OnAdCustonCommandListener lis) {
		// The current custom-command listener recorded here is also the one whose reply
		// onAdCustonCommand returns.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.CustonCommandListener)) {
				mCurrentAdCustonCommandListener = lis;
			}
			if (mOnAdCustonCommandListenerList == null) {
				mOnAdCustonCommandListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnAdCustonCommandListener>();
			}
			if(!mOnAdCustonCommandListenerList.contains(lis)){
				mOnAdCustonCommandListenerList.add(lis);
			}
		} else {
			// Removing the current listener also means onAdCustonCommand returns null until a new
			// non-wrapper listener is added.
			if (mCurrentAdCustonCommandListener != null) {
				deleteOnAdCustonCommandListener(mCurrentAdCustonCommandListener);
				mCurrentAdCustonCommandListener = null;
			}
		}
	}

	/**
	 * Every listener is called, but only the current listener's reply is kept. With [W wrapper
	 * returning "x", C current returning "y"], W and C both run and the result is "y".
	 */
	public Object onAdCustonCommand(TVK_IMediaPlayer mpImpl, String type, Object param) {
		Object ret = null;
		if (mOnAdCustonCommandListenerList != null) {
			for (TVK_IMediaPlayer.OnAdCustonCommandListener custonCommandListener : mOnAdCustonCommandListenerList) {
				Object tmp = custonCommandListener.onAdCustonCommand(mpImpl, type, param);
				// Uses identity, not equals, to find the current listener among those called.
				if (custonCommandListener == mCurrentAdCustonCommandListener) {
					ret = tmp;
				}
			}
		}
		// Null when there is no list, the list is empty, the current listener is unset or no
		// longer in the list, or it replied null.
		return ret;
	}

	// 广告点击监听
	public void addOnAdClickedListener(TVK_IMediaPlayer.OnAdClickedListener lis) {
		// Click listeners follow the usual add rules; the current one is what a null argument
		// removes.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.AdClickedListener)) {
				mCurrentAdClickedListener = lis;
			}
			if (mOnAdClickedListenerList == null) {
				mOnAdClickedListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnAdClickedListener>();
			}
			if(!mOnAdClickedListenerList.contains(lis)){
				mOnAdClickedListenerList.add(lis);
			}
		} else {
			// Only the last non-wrapper click listener is removed; others stay registered.
			if (mCurrentAdClickedListener != null) {
				deleteOnAdClickedListener(mCurrentAdClickedListener);
				mCurrentAdClickedListener = null;
			}
		}
	}

	/**
	 * Fans the return click out to every ad click listener in registration order.
	 */
	public void onAdReturnClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (TVK_IMediaPlayer.OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdReturnClick(mpImpl);
			}
		}
	}

	/**
	 * isCopyRightForWarner is forwarded unchanged to each listener.
	 */
	public void onAdSkipClick(TVK_IMediaPlayer mpImpl, boolean isCopyRightForWarner) {
		if (mOnAdClickedListenerList != null) {
			for (TVK_IMediaPlayer.OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdSkipClick(mpImpl, isCopyRightForWarner);
			}
		}
	}

	/**
	 * Tells every click listener that full screen was requested from the ad.
	 */
	public void onAdFullScreenClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (TVK_IMediaPlayer.OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdFullScreenClick(mpImpl);
			}
		}

	}
	
	/**
	 * Tells every click listener that the ad's full screen should be left.
	 */
	public void onAdExitFullScreenClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (TVK_IMediaPlayer.OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdExitFullScreenClick(mpImpl);
			}
		}
	}
	
	/**
	 * Forwards the tip click to every registered click listener.
	 */
	public void onAdWarnerTipClick(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (TVK_IMediaPlayer.OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onAdWarnerTipClick(mpImpl);
			}
		}
	}
	/**
	 * Informs all click listeners that the landing view closed; does nothing before the first
	 * click listener is added.
	 */
	public void onLandingViewClosed(TVK_IMediaPlayer mpImpl) {
		if (mOnAdClickedListenerList != null) {
			for (TVK_IMediaPlayer.OnAdClickedListener ad : mOnAdClickedListenerList) {
				ad.onLandingViewClosed(mpImpl);
			}
		}
	}
	
	// 准备中
	public void addOnVideoPreparingListener(TVK_IMediaPlayer.OnVideoPreparingListener lis) {
		// Preparing listeners are registered once, and the non-wrapper one becomes current for
		// later removal with null.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.VideoPreparingListener)) {
				mCurrentVideoPreparingListener = lis;
			}
			if (mOnVideoPreparingListenerList == null) {
				mOnVideoPreparingListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnVideoPreparingListener>();
			}
			if(!mOnVideoPreparingListenerList.contains(lis)){
				mOnVideoPreparingListenerList.add(lis);
			}
		} else {
			if (mCurrentVideoPreparingListener != null) {
				deleteOnVideoPreparingListener(mCurrentVideoPreparingListener);
				mCurrentVideoPreparingListener = null;
			}
		}
	}

	/**
	 * Announces that preparation started to every preparing listener.
	 */
	public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
		if (mOnVideoPreparingListenerList != null) {
			for (TVK_IMediaPlayer.OnVideoPreparingListener lis : mOnVideoPreparingListenerList) {
				lis.onVideoPreparing(mpImpl);
			}
		}
	}

	// 准备完成
	public void addOnVideoPreparedListener(TVK_IMediaPlayer.OnVideoPreparedListener lis) {
		// Prepared listeners follow the same add and null-removal rules as the other kinds.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.VideoPreparedListener)) {
				mCurrentVideoPreparedListener = lis;
			}
			if (mOnVideoPreparedListenerList == null) {
				mOnVideoPreparedListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnVideoPreparedListener>();
			}
			if(!mOnVideoPreparedListenerList.contains(lis)){
				mOnVideoPreparedListenerList.add(lis);
			}
			
		} else {
			if (mCurrentVideoPreparedListener != null) {
				deleteOnVideoPreparedListener(mCurrentVideoPreparedListener);
				mCurrentVideoPreparedListener = null;
			}
		}
	}

	/**
	 * True when at least one prepared listener exists, wrapper or not.
	 */
	public boolean isHaveOnVideoPreparedListener(){
		return mOnVideoPreparedListenerList != null && !mOnVideoPreparedListenerList.isEmpty(); 
	}
	/**
	 * Notifies every prepared listener; a listener that unregisters during this call does not stop
	 * the others from being notified.
	 */
	public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
		if (mOnVideoPreparedListenerList != null) {
			for (TVK_IMediaPlayer.OnVideoPreparedListener lis : mOnVideoPreparedListenerList) {
				lis.onVideoPrepared(mpImpl);
			}
		}
	}

	// 获取视频信息
	public void addOnNetVideoInfoListener(TVK_IMediaPlayer.OnNetVideoInfoListener lis) {
		// Registers a video info listener once; a null argument removes the current non-wrapper
		// one.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.NetVideoInfoListener)) {
				mCurrentNetVideoInfoListener = lis;
			}
			if (mOnNetVideoInfoListenerList == null) {
				mOnNetVideoInfoListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnNetVideoInfoListener>();
			}
			if(!mOnNetVideoInfoListenerList.contains(lis)){
				mOnNetVideoInfoListenerList.add(lis);
			}
			
		} else {
			if (mCurrentNetVideoInfoListener != null) {
				deleteOnNetVideoInfoListener(mCurrentNetVideoInfoListener);
				mCurrentNetVideoInfoListener = null;
			}
		}
	}

	/**
	 * videoInfo is passed by reference to each listener in turn, so one listener's changes to it
	 * are seen by the next.
	 */
	public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo videoInfo) {
		if (mOnNetVideoInfoListenerList != null) {
			for (TVK_IMediaPlayer.OnNetVideoInfoListener lis: mOnNetVideoInfoListenerList) {
				lis.onNetVideoInfo(mpImpl, videoInfo);
			}
		}
	}

	// 完成
	public void addOnCompletionListener(TVK_IMediaPlayer.OnCompletionListener lis) {
		// Completion listeners: register once, track the non-wrapper as current, null removes it.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.CompletionListener)) {
				mCurrentCompletionListener = lis;
			}
			if (mOnCompletionListenerList == null) {
				mOnCompletionListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnCompletionListener>();
			}
			if(!mOnCompletionListenerList.contains(lis)){
				mOnCompletionListenerList.add(lis);
			}
		} else {
			if (mCurrentCompletionListener != null) {
				deleteOnCompletionListener(mCurrentCompletionListener);
				mCurrentCompletionListener = null;
			}
		}
	}

	/**
	 * The size check only skips a loop that would run zero times; behaviour on an empty list is
	 * the same either way.
	 */
	public void onCompletion(TVK_IMediaPlayer mpImpl) {
		if (mOnCompletionListenerList != null && (mOnCompletionListenerList.size() > 0)) {
			for (TVK_IMediaPlayer.OnCompletionListener lis : mOnCompletionListenerList) {
				lis.onCompletion(mpImpl);
			}
		}
	}

	// 获取流超时
	public void addOnPermissionTimeoutListener(TVK_IMediaPlayer.OnPermissionTimeoutListener lis) {
		// Permission-timeout listeners follow the common add rules; null removes the current one.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.PermissionTimeoutListener)) {
				mCurrentPermissionTimeoutListener = lis;
			}
			if (mOnPermissionTimeoutListenerList == null) {
				mOnPermissionTimeoutListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnPermissionTimeoutListener>();
			}
			if(!mOnPermissionTimeoutListenerList.contains(lis)){
				mOnPermissionTimeoutListenerList.add(lis);
			}
		} else {
			if (mCurrentPermissionTimeoutListener != null) {
				deleteOnPermissionTimeoutListener(mCurrentPermissionTimeoutListener);
				mCurrentPermissionTimeoutListener = null;
			}
		}
	}

	/**
	 * Returns whether anyone was told of the timeout: true when at least one listener was called,
	 * false when the list is null or empty.
	 */
	public boolean onPermissionTimeout(TVK_IMediaPlayer mpImpl) {
		if (mOnPermissionTimeoutListenerList != null && (mOnPermissionTimeoutListenerList.size() > 0)) {
			// Logs only when there is a listener to notify, so a timeout with no listeners leaves
			// no log line here.
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onPermissionTimeout()");
			for (TVK_IMediaPlayer.OnPermissionTimeoutListener lis : mOnPermissionTimeoutListenerList) {
				lis.onPermissionTimeout(mpImpl);
			}
			// The listeners' own handling does not affect the result; having any listener is
			// enough for true.
			return true;
		}
		// No listener heard about the timeout, so the caller gets false.
		return false;
	}

	// seek响应监听器
	public void addOnSeekCompleteListener(TVK_IMediaPlayer.OnSeekCompleteListener lis) {
		// Seek listeners: each object is registered once and a null argument removes the current
		// non-wrapper listener.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.SeekCompleteListener)) {
				mCurrentSeekCompleteListener = lis;
			}
			if (mOnSeekCompleteListenerList == null) {
				mOnSeekCompleteListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnSeekCompleteListener>();
			}
			if(!mOnSeekCompleteListenerList.contains(lis)){
				mOnSeekCompleteListenerList.add(lis);
			}
		} else {
			if (mCurrentSeekCompleteListener != null) {
				deleteOnSeekCompleteListener(mCurrentSeekCompleteListener);
				mCurrentSeekCompleteListener = null;
			}
		}
	}

	/**
	 * Tells every seek listener that a seek finished.
	 */
	public void onSeekComplete(TVK_IMediaPlayer mpImpl) {
		if (mOnSeekCompleteListenerList != null) {
			for (TVK_IMediaPlayer.OnSeekCompleteListener lis : mOnSeekCompleteListenerList) {
				lis.onSeekComplete(mpImpl);
			}
		}
	}

	/**
	 * Play-URL listeners are registered once; the current one is what a null argument removes.
	 */
	public void addOnGetVideoPlayUrlListener(TVK_IMediaPlayer.OnGetVideoPlayUrlListener lis) {
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.GetVideoPlayUrlListener)) {
				mCurrentGetVideoPlayUrlListener = lis;
			}
			if (mOnGetVideoPlayUrlListenerList == null) {
				mOnGetVideoPlayUrlListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnGetVideoPlayUrlListener>();
			}
			if(!mOnGetVideoPlayUrlListenerList.contains(lis)){
				mOnGetVideoPlayUrlListenerList.add(lis);
			}
		} else {
			if (mCurrentGetVideoPlayUrlListener != null) {
				deleteOnGetVideoPlayUrlListener(mCurrentGetVideoPlayUrlListener);
				mCurrentGetVideoPlayUrlListener = null;
			}
		}
	}

	/**
	 * True if any play-URL listener is registered, wrappers included.
	 */
	public boolean isHaveOnGetVideoPlayUrlListener(){
		return mOnGetVideoPlayUrlListenerList != null && !mOnGetVideoPlayUrlListenerList.isEmpty(); 
	}
	/**
	 * playUrl is forwarded unchanged to each listener.
	 */
	public void onGetVideoPlayUrl(TVK_IMediaPlayer mpImpl, String playUrl) {
		if (mOnGetVideoPlayUrlListenerList != null) {
			for (TVK_IMediaPlayer.OnGetVideoPlayUrlListener lis : mOnGetVideoPlayUrlListenerList) {
				lis.onGetVideoPlayUrl(mpImpl, playUrl);
			}
		}
	}

	/**
	 * Tells every play-URL listener that fetching the URL failed.
	 */
	public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mpImpl) {
		if (mOnGetVideoPlayUrlListenerList != null) {
			for (TVK_IMediaPlayer.OnGetVideoPlayUrlListener lis : mOnGetVideoPlayUrlListenerList) {
				lis.onGetVideoPlayUrlFailed(mpImpl);
			}
		}
	}

	/**
	 * Capture listeners: registered once, the non-wrapper one tracked as current, null removes it.
	 */
	public void addOnCaptureImageListener(TVK_IMediaPlayer.OnCaptureImageListener lis) {
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.CaptureImageListener)) {
				mCurrentCaptureImageListener = lis;
			}
			if (mOnCaptureImageListenerList == null) {
				mOnCaptureImageListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnCaptureImageListener>();
			}
			if(!mOnCaptureImageListenerList.contains(lis)){
				mOnCaptureImageListenerList.add(lis);
			}
		} else {
			if (mCurrentCaptureImageListener != null) {
				deleteOnCaptureImageListener(mCurrentCaptureImageListener);
				mCurrentCaptureImageListener = null;
			}
		}
	}

	/**
	 * True if at least one capture listener exists, wrapper or not.
	 */
	public boolean isHaveOnCaptureImageListener(){
		return mOnCaptureImageListenerList != null && !mOnCaptureImageListenerList.isEmpty(); 
	}
	
	/**
	 * The same Bitmap object is handed to every listener in turn, with id, width and height
	 * forwarded unchanged.
	 */
	public void onCaptureImageSucceed(TVK_IMediaPlayer mpImpl, int id, int width, int height, Bitmap bitmap) {
		if (mOnCaptureImageListenerList != null) {
			for (TVK_IMediaPlayer.OnCaptureImageListener lis : mOnCaptureImageListenerList) {
				lis.onCaptureImageSucceed(mpImpl, id, width, height, bitmap);
			}
		}
	}

	/**
	 * Forwards the failed capture's id and errCode to every capture listener.
	 */
	public void onCaptureImageFailed(TVK_IMediaPlayer mpImpl, int id, int errCode) {
		if (mOnCaptureImageListenerList != null) {
			for (TVK_IMediaPlayer.OnCaptureImageListener lis : mOnCaptureImageListenerList) {
				lis.onCaptureImageFailed(mpImpl, id, errCode);
			}
		}
	}

	/**
	 * Error listeners follow the common rules; null removes only the last non-wrapper listener
	 * added.
	 */
	public void addOnErrorListener(TVK_IMediaPlayer.OnErrorListener lis) {
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.ErrorListener)) {
				mCurrentErrorListener = lis;
			}
			if (mOnErrorListenerList == null) {
				mOnErrorListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnErrorListener>();
			}
			if(!mOnErrorListenerList.contains(lis)){
				mOnErrorListenerList.add(lis);
			}
		} else {
			if (mCurrentErrorListener != null) {
				deleteOnErrorListener(mCurrentErrorListener);
				mCurrentErrorListener = null;
			}
		}
	}

	/**
	 * Calls every error listener with all six values unchanged and returns true whether or not any
	 * listener exists.
	 */
	public boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String errMsg, Object errInfo) {
		if (mOnErrorListenerList != null) {
			for (TVK_IMediaPlayer.OnErrorListener lis : mOnErrorListenerList) {
				lis.onError(mpImpl, model, what, extra, errMsg, errInfo);
			}
		}
		return true;
	}

	/**
	 * Info listeners are registered once; a null argument removes the current one.
	 */
	public void addOnInfoListener(TVK_IMediaPlayer.OnInfoListener lis) {
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.InfoListener)) {
				mCurrentInfoListener = lis;
			}
			if (mOnInfoListenerList == null) {
				mOnInfoListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnInfoListener>();
			}
			if(!mOnInfoListenerList.contains(lis)){
				mOnInfoListenerList.add(lis);
			}
		} else {
			if (mCurrentInfoListener != null) {
				deleteOnInfoListener(mCurrentInfoListener);
				mCurrentInfoListener = null;
			}
		}
	}

	/**
	 * The values listeners return are not read; the method returns true even with no info
	 * listeners registered.
	 */
	public boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra) {
		if (mOnInfoListenerList != null) {
			for (TVK_IMediaPlayer.OnInfoListener lis : mOnInfoListenerList) {
				lis.onInfo(mpImpl, what, extra);
			}
		}
		return true;
	}

	// logo位置
	public void addOnLogoPositonlistener(TVK_IMediaPlayer.OnLogoPositonlistener lis) {
		// Logo listeners follow the common add rules; null removes the current non-wrapper
		// listener.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.LogoPositonlistener)) {
				mCurrentLogoPositonlistener = lis;
			}
			if (mOnLogoPositonlistenerList == null) {
				mOnLogoPositonlistenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnLogoPositonlistener>();
			}
			if(!mOnLogoPositonlistenerList.contains(lis)){
				mOnLogoPositonlistenerList.add(lis);
			}
		} else {
			if (mCurrentLogoPositonlistener != null) {
				deleteOnLogoPositonlistener(mCurrentLogoPositonlistener);
				mCurrentLogoPositonlistener = null;
			}
		}
	}

	/**
	 * Coordinates and size are forwarded in the order Xaxis, Yaxis, heigth, width, the same order
	 * the listener receives them.
	 */
	public void onLogoPosition(TVK_IMediaPlayer mpImpl, int Xaxis, int Yaxis, int heigth, int width, boolean isShow) {
		if (mOnLogoPositonlistenerList != null) {
			for (TVK_IMediaPlayer.OnLogoPositonlistener lis : mOnLogoPositonlistenerList) {
				lis.onLogoPosition(mpImpl, Xaxis, Yaxis, heigth, width, isShow);
			}
		}
	}
	/**
	 * Same fan-out as onLogoPosition, but calls each listener's onOriginalLogoPosition with the
	 * values unchanged.
	 */
	public void onOriginalLogoPosition(TVK_IMediaPlayer mpImpl, int Xaxis, int Yaxis, int heigth, int width, boolean isShow) {
		if (mOnLogoPositonlistenerList != null) {
			for (TVK_IMediaPlayer.OnLogoPositonlistener lis : mOnLogoPositonlistenerList) {
				lis.onOriginalLogoPosition(mpImpl, Xaxis, Yaxis, heigth, width, isShow);
			}
		}
	}

	// 分辨率变化监听器
	public void addOnVideoSizeChangedListener(TVK_IMediaPlayer.OnVideoSizeChangedListener lis) {
		// Size listeners are registered once; the current non-wrapper one is removed on null.
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.VideoSizeChangedListener)) {
				mCurrentVideoSizeChangedListener = lis;
			}
			if (mOnVideoSizeChangedListenerList == null) {
				mOnVideoSizeChangedListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnVideoSizeChangedListener>();
			}
			
			if(!mOnVideoSizeChangedListenerList.contains(lis)){
				mOnVideoSizeChangedListenerList.add(lis);
			}
		} else {
			if (mCurrentVideoSizeChangedListener != null) {
				deleteOnVideoSizeChangedListener(mCurrentVideoSizeChangedListener);
				mCurrentVideoSizeChangedListener = null;
			}
		}
	}

	/**
	 * Forwards the new width and height to each size listener as given.
	 */
	public void onVideoSizeChanged(TVK_IMediaPlayer mpImpl, int width, int height) {
		if (mOnVideoSizeChangedListenerList != null) {
			for (TVK_IMediaPlayer.OnVideoSizeChangedListener lis : mOnVideoSizeChangedListenerList) {
				lis.onVideoSizeChanged(mpImpl, width, height);
			}
		}
	}

	/**
	 * Subtitle listeners follow the same rules; null removes the current one through
	 * deleteOnExternalSubtitleInfoListener.
	 */
	public void addOnExternalSubtitleInfoListener(TVK_IMediaPlayer.OnExternalSubtitleInfoListener lis) {
		if (lis != null) {
			if (!(lis instanceof PlayerListenerWrapper.ExternalSubtitleInfoListener)) {
				mCurrentExternalSubtitleInfoListener = lis;
			}
			if (mOnExternalSubtitleInfoListenerList == null) {
				mOnExternalSubtitleInfoListenerList = new CopyOnWriteArrayList<TVK_IMediaPlayer.OnExternalSubtitleInfoListener>();
			}
			if(!mOnExternalSubtitleInfoListenerList.contains(lis)){
				mOnExternalSubtitleInfoListenerList.add(lis);
			}
		} else {
			if (mCurrentExternalSubtitleInfoListener != null) {
				deleteOnExternalSubtitleInfoListener(mCurrentExternalSubtitleInfoListener);
				mCurrentExternalSubtitleInfoListener = null;
			}
		}
	}

	/**
	 * Forwards to each listener's onExernalSubtilteInfo with loadedOK and subtitleID unchanged.
	 */
	public void onExternalSubtitleInfo(TVK_IMediaPlayer mpImpl, boolean loadedOK, int subtitleID) {
		if (mOnExternalSubtitleInfoListenerList != null) {
			for (TVK_IMediaPlayer.OnExternalSubtitleInfoListener lis : mOnExternalSubtitleInfoListenerList) {
				lis.onExernalSubtilteInfo(mpImpl, loadedOK, subtitleID);
			}
		}
	}
	
	/*delete*/
	public void deleteOnPreAdListener(TVK_IMediaPlayer.OnPreAdListener lis){
		// Removes one pre-ad listener if present; a null list means nothing was ever registered,
		// so there is nothing to do.
		if (mOnPreAdListenerList != null) {
			if(mOnPreAdListenerList.contains(lis)){
				mOnPreAdListenerList.remove(lis);
			}
		}
	}

	/**
	 * The current mid-ad field is not touched here, so after deleting the current listener
	 * directly a later null add calls this again and finds nothing.
	 */
	public void deleteOnMidAdListener(TVK_IMediaPlayer.OnMidAdListener lis){
		if (mOnMidAdListenerList != null) {
			if(mOnMidAdListenerList.contains(lis)){
				mOnMidAdListenerList.remove(lis);
			}
		}
	}

	/**
	 * Removes the given postroll listener if registered; absent or null arguments leave the list
	 * as it is.
	 */
	public void deleteOnPostrollAdListener(TVK_IMediaPlayer.OnPostrollAdListener lis){
		if (mOnPostrollAdListenerList != null) {
			if(mOnPostrollAdListenerList.contains(lis)){
				mOnPostrollAdListenerList.remove(lis);
			}
		}
	}

	/**
	 * Removes one preparing listener; the list object remains even when it becomes empty.
	 */
	public void deleteOnVideoPreparingListener(TVK_IMediaPlayer.OnVideoPreparingListener lis){
		if (mOnVideoPreparingListenerList != null) {
			if(mOnVideoPreparingListenerList.contains(lis)){
				mOnVideoPreparingListenerList.remove(lis);
			}
		}
	}

	/**
	 * Once the last prepared listener is removed, isHaveOnVideoPreparedListener returns false.
	 */
	public void deleteOnVideoPreparedListener(TVK_IMediaPlayer.OnVideoPreparedListener lis){
		if (mOnVideoPreparedListenerList != null) {
			if(mOnVideoPreparedListenerList.contains(lis)){
				mOnVideoPreparedListenerList.remove(lis);
			}
		}
	}

	/**
	 * Removes a video info listener if it is in the list.
	 */
	public void deleteOnNetVideoInfoListener(TVK_IMediaPlayer.OnNetVideoInfoListener lis){
		if (mOnNetVideoInfoListenerList != null) {
			if(mOnNetVideoInfoListenerList.contains(lis)){
				mOnNetVideoInfoListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a completion listener if present; others keep receiving onCompletion.
	 */
	public void deleteOnCompletionListener(TVK_IMediaPlayer.OnCompletionListener lis){
		if (mOnCompletionListenerList != null) {
			if(mOnCompletionListenerList.contains(lis)){
				mOnCompletionListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * After the last timeout listener is removed, onPermissionTimeout returns false.
	 */
	public void deleteOnPermissionTimeoutListener(TVK_IMediaPlayer.OnPermissionTimeoutListener lis){
		if (mOnPermissionTimeoutListenerList != null) {
			if(mOnPermissionTimeoutListenerList.contains(lis)){
				mOnPermissionTimeoutListenerList.remove(lis);
			}
		}
	}
	

	/**
	 * Removes a seek listener if registered.
	 */
	public void deleteOnSeekCompleteListener(TVK_IMediaPlayer.OnSeekCompleteListener lis){
		if (mOnSeekCompleteListenerList != null) {
			if(mOnSeekCompleteListenerList.contains(lis)){
				mOnSeekCompleteListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * After the last play-URL listener is removed, isHaveOnGetVideoPlayUrlListener returns false.
	 */
	public void deleteOnGetVideoPlayUrlListener(TVK_IMediaPlayer.OnGetVideoPlayUrlListener lis){
		if (mOnGetVideoPlayUrlListenerList != null) {
			if(mOnGetVideoPlayUrlListenerList.contains(lis)){
				mOnGetVideoPlayUrlListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a capture listener if registered.
	 */
	public void deleteOnCaptureImageListener(TVK_IMediaPlayer.OnCaptureImageListener lis){
		if (mOnCaptureImageListenerList != null) {
			if(mOnCaptureImageListenerList.contains(lis)){
				mOnCaptureImageListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes an error listener; onError still returns true afterwards.
	 */
	public void deleteOnErrorListener(TVK_IMediaPlayer.OnErrorListener lis){
		if (mOnErrorListenerList != null) {
			if(mOnErrorListenerList.contains(lis)){
				mOnErrorListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes an info listener if present.
	 */
	public void deleteOnInfoListener(TVK_IMediaPlayer.OnInfoListener lis){
		if (mOnInfoListenerList != null) {
			if(mOnInfoListenerList.contains(lis)){
				mOnInfoListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a click listener if it is registered.
	 */
	public void deleteOnAdClickedListener(TVK_IMediaPlayer.OnAdClickedListener lis){
		if (mOnAdClickedListenerList != null) {
			if(mOnAdClickedListenerList.contains(lis)){
				mOnAdClickedListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a logo listener if present.
	 */
	public void deleteOnLogoPositonlistener(TVK_IMediaPlayer.OnLogoPositonlistener lis){
		if (mOnLogoPositonlistenerList != null) {
			if(mOnLogoPositonlistenerList.contains(lis)){
				mOnLogoPositonlistenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a size listener if registered.
	 */
	public void deleteOnVideoSizeChangedListener(TVK_IMediaPlayer.OnVideoSizeChangedListener lis){
		if (mOnVideoSizeChangedListenerList != null) {
			if(mOnVideoSizeChangedListenerList.contains(lis)){
				mOnVideoSizeChangedListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a subtitle listener if registered.
	 */
	public void deleteOnExternalSubtitleInfoListener(TVK_IMediaPlayer.OnExternalSubtitleInfoListener lis){
		if (mOnExternalSubtitleInfoListenerList != null) {
			if(mOnExternalSubtitleInfoListenerList.contains(lis)){
				mOnExternalSubtitleInfoListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Removes a scroll-ad listener if present.
	 */
	public void deleteOnScrollAdListener(TVK_IMediaPlayer.OnScrollAdListener lis){
		if (mOnScrollAdListenerList != null) {
			if(mOnScrollAdListenerList.contains(lis)){
				mOnScrollAdListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * If the removed listener is the current one, onAdCustonCommand no longer finds it in the loop
	 * and returns null.
	 */
	public void deleteOnAdCustonCommandListener(TVK_IMediaPlayer.OnAdCustonCommandListener lis){
		if (mOnAdCustonCommandListenerList != null) {
			if(mOnAdCustonCommandListenerList.contains(lis)){
				mOnAdCustonCommandListenerList.remove(lis);
			}
		}
	}
	
	/**
	 * Empties every list but keeps the list objects and the mCurrent fields, so later adds reuse
	 * the lists and dispatch works again; a null add after release calls the delete method, which
	 * finds nothing to remove.
	 */
	public void release() {
		if (mOnPreAdListenerList != null) {
			mOnPreAdListenerList.clear();
		}
		if (mOnMidAdListenerList != null) {
			mOnMidAdListenerList.clear();
		}
		if (mOnPostrollAdListenerList != null) {
			mOnPostrollAdListenerList.clear();
		}
		if (mOnVideoPreparingListenerList != null) {
			mOnVideoPreparingListenerList.clear();
		}
		if (mOnVideoPreparedListenerList != null) {
			mOnVideoPreparedListenerList.clear();
		}
		if (mOnNetVideoInfoListenerList != null) {
			mOnNetVideoInfoListenerList.clear();
		}
		if (mOnCompletionListenerList != null) {
			mOnCompletionListenerList.clear();
		}
		if (mOnPermissionTimeoutListenerList != null) {
			mOnPermissionTimeoutListenerList.clear();
		}
		if (mOnSeekCompleteListenerList != null) {
			mOnSeekCompleteListenerList.clear();
		}
		if (mOnGetVideoPlayUrlListenerList != null) {
			mOnGetVideoPlayUrlListenerList.clear();
		}
		if (mOnCaptureImageListenerList != null) {
			mOnCaptureImageListenerList.clear();
		}
		if (mOnErrorListenerList != null) {
			mOnErrorListenerList.clear();
		}
		if (mOnInfoListenerList != null) {
			mOnInfoListenerList.clear();
		}
		if (mOnAdClickedListenerList != null) {
			mOnAdClickedListenerList.clear();
		}
		if (mOnLogoPositonlistenerList != null) {
			mOnLogoPositonlistenerList.clear();
		}
		if (mOnVideoSizeChangedListenerList != null) {
			mOnVideoSizeChangedListenerList.clear();
		}
		if (mOnExternalSubtitleInfoListenerList != null) {
			mOnExternalSubtitleInfoListenerList.clear();
		}
		if (mOnScrollAdListenerList != null) {
			mOnScrollAdListenerList.clear();
		}
		if (mOnAdCustonCommandListenerList != null) {
			mOnAdCustonCommandListenerList.clear();
		}
	}
}
