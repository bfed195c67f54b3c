/*
 * Adapts the in-process play-manager interface onto a remote play-manager binder, so that callers
 * work with plain Java listeners and get default values instead of remote failures. The
 * constructor registers a utils callback stub with the remote side, then pushes a play-capacity
 * level through setUserData. After that, nearly every method checks the binder field. If it is
 * null, the method logs and returns a default (0, false, null or ""); otherwise it forwards the
 * call and prints any Throwable. Listener arguments are wrapped in AIDL stubs that forward remote
 * callbacks to the caller's listener, and only startOnlineOrOfflinePlay and startAdvPlay turn
 * remote failures into RemoteException.
 */
package com.tencent.httpproxy.service;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.httpproxy.ProxyConfig;
import com.tencent.httpproxy.aidl.IAdvDownloadListenerAIDL;
import com.tencent.httpproxy.aidl.IPlayListenerAIDL;
import com.tencent.httpproxy.aidl.IPlayManagerAIDL;
import com.tencent.httpproxy.aidl.IPrepareListenerAIDL;
import com.tencent.httpproxy.aidl.ITimecostReportAIDL;
import com.tencent.httpproxy.aidl.IUtilsAIDL;
import com.tencent.httpproxy.api.IUtils;
import com.tencent.httpproxy.apiinner.IAdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.httpproxy.apiinner.ITimecostReport;
import com.tencent.httpproxy.apiinner.PlayDataInfo;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayManager implements IPlayManager {

	/**
	 * Passed as the file-name argument to every Utils.printTag call in this class, so log lines
	 * from here can be told apart from other sources sharing the same tag.
	 */
	private static final String FILE_NAME = "PlayManager.java";

	/**
	 * One log tag shared by every message this class prints, both errors for a missing binder and
	 * the info line written before setUtils.
	 */
	private final static String TAG = "downloadProxy";

	// aidl
	private IPlayManagerAIDL mPlayManagerAIDL = null;

	/**
	 * Last listener handed to startOnlineOrOfflinePlay. It is written there and read only while
	 * building that call's stub, which copies it into its own field, so changing this field later
	 * does not affect stubs already registered.
	 */
	private IPlayListener mPlayListener;

	// 构造函数参数上的utils，用于传递用户信息之类的统计等功能数据
	// 而mPlayManagerAIDL是必须的，若没有，将无法正常使用播放功能
	public PlayManager(final IPlayManagerAIDL playManagerAIDL, final IUtils utils, final String uin, final Map<String, Object> userData) {
		// Starts with no listener; the binder reference set next is never reassigned after
		// construction, so a null binder here leaves the object permanently in its
		// log-and-return-default mode.
		mPlayListener = null;
		mPlayManagerAIDL = playManagerAIDL;
		// The early return means neither the utils stub nor the capacity level is sent anywhere,
		// and the local ProxyConfig copy that setUserData would otherwise write is skipped too.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "playManagerAIDL is null");
			return;
		}
		try {
			// The remote side calls back through this stub for logging and identity values. Each
			// method checks the captured utils on every call and falls back to false, null or 0
			// when it is null, so a null utils argument still yields a registered, working stub.
			IUtilsAIDL.Stub utilsAIDL = new IUtilsAIDL.Stub() {

				@Override
				public void printLog(String fileName, int dLine, int dLeve, String pszTag, String msg) throws RemoteException {
					if (utils != null) {
						utils.printLog(fileName, dLine, dLeve, pszTag, msg);
					}
				}

				@Override
				public boolean isAuthorized() throws RemoteException {
					if (utils != null) {
						return utils.isAuthorized();
					}
					return false;
				}

				@Override
				public String getStaGuid() throws RemoteException {
					if (utils != null) {
						return utils.getStaGuid();
					}
					return null;
				}

				@Override
				public String getPlayerVersion() throws RemoteException {
					if (utils != null) {
						return utils.getPlayerVersion();
					}
					return null;
				}

				@Override
				public String getPlatfrom() throws RemoteException {
					if (utils != null) {
						return utils.getPlatfrom();
					}
					return null;
				}

				@Override
				public String getOnlineSdtfrom() throws RemoteException {
					if (utils != null) {
						return utils.getOnlineSdtfrom();
					}
					return null;
				}

				@Override
				public String getHostConfig() throws RemoteException {
					if (utils != null) {
						return utils.getHostConfig();
					}
					return null;
				}

				// Numeric getters in this stub answer 0 when no utils was supplied, while string
				// getters answer null and isAuthorized answers false.
				@Override
				public int getEncryptVer() throws RemoteException {
					if (utils != null) {
						return utils.getEncryptVer();
					}
					return 0;
				}

				@Override
				public int getDownloadType() throws RemoteException {
					if (utils != null) {
						return utils.getDownloadType();
					}
					return 0;
				}

				@Override
				public int getOTTFlag() throws RemoteException {
					if (utils != null) {
						return utils.getOTTFlag();
					}
					return 0;
				}

				@Override
				public String getAppVer() throws RemoteException {
					if (utils != null) {
						return utils.getAppVer();
					}
					return null;
				}
			};
			// Logged before the remote call, so this line appears even when setUtils itself then
			// throws.
			Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "playManagerAIDL setUtils");
			// 将用户接口传给info
			mPlayManagerAIDL.setUtils(utilsAIDL, uin, userData);
		} catch (Throwable e) {
			// A failing setUtils is only printed; construction carries on and the capacity step
			// below still runs against the same binder.
			e.printStackTrace();
		}

		// 此处设置P2P的播放能力ID
		int playCapacityMode = MediaPlayerConfig.PlayerConfig.vod_device_level;
		// A configured vod_device_level above zero wins. Zero or a negative value falls back to
		// the level probed by VcSystemInfo; for example, a config of 0 with a probed level of 3
		// sends "3", while a config of 5 sends "5" without probing.
		if (playCapacityMode <= 0) {
			playCapacityMode = VcSystemInfo.getPlayerLevel();
		}

		// 设置底层播放能力
		Map<String, Object> userDatas = new HashMap<String, Object>();
		// Stored as a decimal string under the key "play_capacity_level", not as an Integer, so
		// readers of this key on either side see a String.
		userDatas.put("play_capacity_level", Integer.toString(playCapacityMode));
		// Routed through setUserData so the value lands both in the local ProxyConfig and on the
		// remote binder in one step.
		setUserData(userDatas);
	}

	@Override
	public void setPlayCapacity(int capacity){
		// Unlike the constructor's capacity level, a value set here goes only to the binder and is
		// not written into ProxyConfig.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			// A failure is printed and dropped; the caller gets no signal that the capacity was
			// not applied.
			mPlayManagerAIDL.setPlayCapacity(capacity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public synchronized int startOnlineOrOfflinePlay(final Context context, final int dlType, final String cid, final String vid, final String format,
			boolean isCharge, boolean isDrm, int useCacheFlag, IPlayListener playListener,Map<String, String> extraParamsMap,Map<String, String> requestExtParamsMap) throws RemoteException {
		// Synchronized on this instance, so one caller at a time writes mPlayListener and builds
		// the stub from it. A missing binder returns 0 here without throwing, whereas a remote
		// failure below does throw.
		int ret = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		// Overwritten on every call, even with null, so the field always reflects the most recent
		// start request.
		mPlayListener = playListener;
		try {
			IPlayListenerAIDL aidlPlayListener = null;
			if (mPlayListener != null) {
				// A stub is built only for a non-null listener; otherwise null is passed to the
				// remote start, and the remote side gets no callback object for this play.
				aidlPlayListener = new IPlayListenerAIDL.Stub() {
					// Copies the listener at creation time, so a later start that replaces
					// mPlayListener does not redirect callbacks that the remote side already holds
					// for this stub.
					private IPlayListener listener = mPlayListener;

					@Override
					public void onPlayProgress(long current, long total) throws RemoteException {
						listener.onPlayProgress(current, total);
					}

					@Override
					public void onPlayInfoData(int playId, String vinfoXml, String playDataInfo) throws RemoteException {
						// The raw playDataInfo string from the remote side is turned into a new
						// PlayDataInfo on every callback before it reaches the listener.
						listener.onPlayInfoData(playId, vinfoXml, new PlayDataInfo(playDataInfo));
					}

					@Override
					public void onPlayInfoError(int playId, int errorCode, String vinfoXml) throws RemoteException {
						listener.onPlayInfoError(playId, errorCode, vinfoXml);
					}

					@Override
					public void onPlayError(int playId, int errorGlobalCode, String errorCodeStr) throws RemoteException {
						listener.onPlayError(playId, errorGlobalCode, errorCodeStr);
					}

					// Getters here call the copied listener directly, with no null check, since
					// the stub exists only when that listener was non-null.
					@Override
					public long getPlayerBufferLength() throws RemoteException {
						return listener.getPlayerBufferLength();
					}

					@Override
					public long getCurrentPosition() throws RemoteException {
						return listener.getCurrentPosition();
					}

					@Override
					public int getCurrentPlayClipNo() throws RemoteException {
						return listener.getCurrentPlayClipNo();
					}

					@Override
					public long getAdvRemainTime() throws RemoteException {
						return listener.getAdvRemainTime();
					}

					@Override
					public void onCurrentPlayClipDownLoadFinish(int currentPlayClipNo, int velocity) throws RemoteException {
						listener.onCurrentPlayClipDownLoadFinish(currentPlayClipNo, velocity);
					}

					@Override
					public void onCurrentPlayClipConnectFailed(int currentPlayClipNo) throws RemoteException {
						listener.onCurrentPlayClipConnectFailed(currentPlayClipNo);
					}

					@Override
					public void onCurrentPlayClipConnectSuccess(int currentPlayClipNo) throws RemoteException {
						listener.onCurrentPlayClipConnectSuccess(currentPlayClipNo);
					}

					@Override
					public void onCurrentVideoAllDownloadFinish(int playId) throws RemoteException {
						listener.onCurrentVideoAllDownloadFinish(playId);
					}

					@Override
					public void onLoopVideoStartPlay(String vid) throws RemoteException {
						listener.onLoopAdvStartPlay(vid);
					}

					@Override
					public void onLoopAdvStartPlay(String vid) throws RemoteException {
						listener.onLoopAdvStartPlay(vid);
					}

					@Override
					public void onPlayByUrlError(String vid, String url) throws RemoteException {
						listener.onPlayByUrlError(vid, url);
					}

					@Override
					public void onPlayRequestError(String vid, int errorType) throws RemoteException {
						listener.onPlayRequestError(vid, errorType);
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onPlayCallback(int messageType, List ext) throws RemoteException {
						// Expands the list into up to three arguments, padding with null. Size 3
						// passes all three, size 2 gives (a, b, null), and size 1 gives (a, null,
						// null). Empty lists, and lists with more than three elements, produce no
						// call at all.
						if(!ext.isEmpty()){
							if(ext.size()==3){
								listener.onPlayCallback(messageType, ext.get(0), ext.get(1),ext.get(2));
							}else if(ext.size()==2){
								listener.onPlayCallback(messageType, ext.get(0), ext.get(1),null);
							}else if(ext.size()==1){
								listener.onPlayCallback(messageType, ext.get(0), null,null);
							}
						}
					}

					@Override
					public String getPlayInfo(int type) throws RemoteException {
						return null;
					}

					@Override
					public void onCurrentPlayCDNURLCallBack(int playId,String url) throws RemoteException {
					}

				};
			}
			// The maps are forwarded with extraParamsMap first and requestExtParamsMap second,
			// matching this method's own parameter order; the context argument is not sent.
			ret = mPlayManagerAIDL.startOnlineOrOfflinePlay(dlType, cid, vid, format, isCharge, isDrm, useCacheFlag, aidlPlayListener,extraParamsMap,requestExtParamsMap);
			// 启动播放失败，抛异常停止播放
			if (ret <= 0) {
				// A result of 0 or below counts as a failed start and is raised as an exception.
				// For example, a remote return of -1 reaches the caller as RemoteException, not as
				// the value -1.
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "startOnlineOrOfflinePlay return error");
				throw new RemoteException();
			}
		} catch (Throwable e) {
			// Every Throwable, including the RemoteException thrown just above, is replaced by a
			// new RemoteException with no cause, so callers never see the original type or
			// message.
			e.printStackTrace();
			throw new RemoteException();
		}
		// Only a positive play id reaches this return.
		return ret;
	}

	@Override
	public int getDlnaUrl(Context context, IPlayListener playListener, int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm,
			String upc, Map extraParamsMap) {
		// Context and playListener are accepted but not forwarded; only the request fields go to
		// the binder. The result is 0 when the binder is missing or the call throws.
		int ret = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		try {
			ret = mPlayManagerAIDL.getDlnaUrl(dlType, cid, vid, format, isCharge, isDrm, upc, extraParamsMap);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String startAdvPlay(final String playInfoXML) throws RemoteException {
		// Returns null when there is no binder. A remote failure, by contrast, is rethrown as
		// RemoteException, unlike most methods in this class.
		String dataInfo = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return dataInfo;
		}
		try {
			dataInfo = mPlayManagerAIDL.startAdvPlay(playInfoXML);
		} catch (Throwable e) {
			e.printStackTrace();
			// The original Throwable is printed first, then replaced by a bare RemoteException.
			throw new RemoteException();
		}
		return dataInfo;
	}

	@Override
	public void stopPlay(int playId) {
		// Forwards the stop and prints any failure; the caller gets no result either way.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			mPlayManagerAIDL.stopPlay(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void prepareMP4(int playId) {
		// Same forwarding pattern as stopPlay. Whether preparation succeeded is reported through
		// the prepare listener, not through a return value here.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			mPlayManagerAIDL.prepareMP4(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public String buildPlayURLMP4(int playId, boolean forceOnline) {
		// Holds the remote result string, which stays null when the binder is missing or the call
		// throws. Callers therefore need to handle null.
		String error = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.buildPlayURLMP4(playId, forceOnline);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public String[] buildPlayURLMP4Back(int playId) {

		// A null array means no binder or a failed remote call; an array returned by the remote
		// side is passed on unchanged.
		String[] error = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.buildPlayURLMP4Back(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public String buildCaptureImageURLMP4(int playId, boolean forceOnline) {
		// Null on a missing binder or a failed call, the same contract as buildPlayURLMP4.
		String error = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.buildCaptureImageURLMP4(playId, forceOnline);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public int getErrorCode(int playId) {
		// A 0 result can also mean that the binder is missing or that the call failed, so 0 alone
		// does not show that the play had no error.
		int error = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.getErrorCode(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public boolean isLocalVideo(int playId) {
		// Defaults to false, so a missing binder or a failed call reads as not local.
		boolean error = false;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.isLocalVideo(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public boolean isPermitForceOnline(int playId) {
		// Defaults to false, so a missing binder or a failed call reads as not permitted.
		boolean error = false;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.isPermitForceOnline(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public long getCurrentOffset(int playId) {
		// Defaults to 0 on a missing binder or a failed call, which is indistinguishable from a
		// real offset of 0.
		long error = 0l;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.getCurrentOffset(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public long getTotalOffset(int playId) {
		// Same 0 default as getCurrentOffset, so a total of 0 may mean the value was not obtained.
		long error = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return error;
		}
		try {
			error = mPlayManagerAIDL.getTotalOffset(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	public void setAdvDownloadListener(final IAdvDownloadListener listener) {
		// A null listener still registers a stub; its single callback checks the listener on each
		// call and drops the event when it is null.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			IAdvDownloadListenerAIDL advAidlltner = new IAdvDownloadListenerAIDL.Stub() {

				@Override
				public void onAllAdvDownloadFinish() throws RemoteException {
					if (listener != null) {
						listener.onAllAdvDownloadFinish();
					}
				}
			};
			// Registration failures are printed and swallowed; the caller is not told whether the
			// remote side holds the stub.
			mPlayManagerAIDL.setAdvDownloadListener(advAidlltner);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void setPlayListener(final IPlayListener listener) {
		// A null listener does not stop registration. The stub below checks it on every callback,
		// so passing null effectively registers a stub that ignores events.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL || listener is null");
			return;
		}

		try {
			// Unlike the stub in startOnlineOrOfflinePlay, every method here checks the captured
			// listener. Its getters return 0 when the listener is null, and this stub also
			// forwards onCurrentPlayCDNURLCallBack.
			IPlayListenerAIDL aidlPlayListener = new IPlayListenerAIDL.Stub() {

				@Override
				public void onPlayProgress(long current, long total) throws RemoteException {
					if (listener != null) {
						listener.onPlayProgress(current, total);
					}
				}

				@Override
				public void onPlayInfoData(int playId, String vinfoXml, String playDataInfo) throws RemoteException {
					if (listener != null) {
						// As in the other stub, the playDataInfo string is wrapped in a new
						// PlayDataInfo for each callback.
						listener.onPlayInfoData(playId, vinfoXml, new PlayDataInfo(playDataInfo));
					}
				}

				@Override
				public void onPlayInfoError(int playId, int errorCode, String vinfoXml) throws RemoteException {
					if (listener != null) {
						listener.onPlayInfoError(playId, errorCode, vinfoXml);
					}
				}

				@Override
				public void onPlayError(int playId, int errorGlobalCode, String errorCodeStr) throws RemoteException {
					if (listener != null) {
						listener.onPlayError(playId, errorGlobalCode, errorCodeStr);
					}
				}

				@Override
				public String getPlayInfo(int type) throws RemoteException {
					return null;
				}

				@Override
				public long getPlayerBufferLength() throws RemoteException {
					// Each numeric getter answers 0 rather than throwing when no listener was
					// given, so the remote side always gets a value.
					return listener == null ? 0l : listener.getPlayerBufferLength();
				}

				@Override
				public long getCurrentPosition() throws RemoteException {
					return listener == null ? 0l : listener.getCurrentPosition();
				}

				@Override
				public int getCurrentPlayClipNo() throws RemoteException {
					return listener == null ? 0 : listener.getCurrentPlayClipNo();
				}

				@Override
				public long getAdvRemainTime() throws RemoteException {
					return listener == null ? 0l : listener.getAdvRemainTime();
				}

				@Override
				public void onCurrentPlayClipDownLoadFinish(int currentPlayClipNo, int velocity) throws RemoteException {
					if (listener != null) {
						listener.onCurrentPlayClipDownLoadFinish(currentPlayClipNo, velocity);
					}
				}

				@Override
				public void onCurrentPlayClipConnectFailed(int currentPlayClipNo) throws RemoteException {
					if (listener != null) {
						listener.onCurrentPlayClipConnectFailed(currentPlayClipNo);
					}
				}

				@Override
				public void onCurrentPlayClipConnectSuccess(int currentPlayClipNo) throws RemoteException {
					if (listener != null) {
						listener.onCurrentPlayClipConnectSuccess(currentPlayClipNo);
					}

				}

				@Override
				public void onCurrentVideoAllDownloadFinish(int playId) throws RemoteException {
					if (listener != null) {
						listener.onCurrentVideoAllDownloadFinish(playId);
					}
				}

				@Override
				public void onLoopVideoStartPlay(String vid) throws RemoteException {
					if (listener != null) {
						listener.onLoopAdvStartPlay(vid);
					}
				}

				@Override
				public void onLoopAdvStartPlay(String vid) throws RemoteException {
					if (listener != null) {
						listener.onLoopAdvStartPlay(vid);
					}
				}

				@Override
				public void onPlayByUrlError(String vid, String url) throws RemoteException {
					if (listener != null) {
						listener.onPlayByUrlError(vid, url);
					}
				}

				@Override
				public void onPlayRequestError(String vid, int errorType) throws RemoteException {
					if (listener != null) {
						listener.onPlayRequestError(vid, errorType);
					}
				}

				@SuppressWarnings("rawtypes")
				@Override
				public void onPlayCallback(int messageType, List ext) throws RemoteException {
					// Same expansion as in startOnlineOrOfflinePlay, skipped entirely when there
					// is no listener: sizes 1 to 3 are padded with null, and other sizes are
					// dropped.
					if(listener!=null&&!ext.isEmpty()){
						if(ext.size()==3){
							listener.onPlayCallback(messageType, ext.get(0), ext.get(1),ext.get(2));
						}else if(ext.size()==2){
							listener.onPlayCallback(messageType, ext.get(0), ext.get(1),null);
						}else if(ext.size()==1){
							listener.onPlayCallback(messageType, ext.get(0), null,null);
						}
					}
				}

				@Override
				public void onCurrentPlayCDNURLCallBack(int playId,String url) throws RemoteException {
					if (listener != null) {
						listener.onCurrentPlayCDNURLCallBack(playId,url);
					}
				}
			};

			// This registration is separate from the listener passed to startOnlineOrOfflinePlay,
			// and mPlayListener is left unchanged here.
			mPlayManagerAIDL.setPlayListener(aidlPlayListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void setPrepareListener(final IPrepareListener prepareListener) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}

		// A null prepare listener is logged but not rejected; registration continues with a stub
		// whose two callbacks both drop their events.
		if (prepareListener == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "prepareListener is null");
		}

		try {
			IPrepareListenerAIDL aidlPrepareListener = new IPrepareListenerAIDL.Stub() {

				@Override
				public void onPrepareOK(int nCopyID) throws RemoteException {
					if (prepareListener != null) {
						prepareListener.onPrepareOK(nCopyID);
					}
				}

				@Override
				public void onPrepareError(int nCopyID) throws RemoteException {
					if (prepareListener != null) {
						prepareListener.onPrepareError(nCopyID);
					}
				}
			};
			// Any failure while registering is printed and swallowed.
			mPlayManagerAIDL.setPrepareListener(aidlPrepareListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public ITimecostReport getTimecostReport(int playId) {
		// Null is returned in three cases: no binder, a null report from the remote side, or a
		// Throwable while fetching or wrapping it.
		ITimecostReport itimecostReport = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return itimecostReport;
		}

		try {
			// The remote report is fetched once. The wrapper below keeps this proxy and queries it
			// again on every getter call, so values are read live, not cached.
			final ITimecostReportAIDL timeCostReportAIDL = mPlayManagerAIDL.getTimecostReport(playId);
			if (timeCostReportAIDL == null) {
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "getTimeCostReport is null");
				return itimecostReport;
			}
			// Each getter below catches any Throwable from the remote report and returns 0 or null
			// instead, so reading the report never throws to the caller.
			itimecostReport = new ITimecostReport() {
				@Override
				public int syncTime() {
					int syncTime = 0;
					try {
						syncTime = timeCostReportAIDL.syncTime();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return syncTime;
				}

				@Override
				public int getvinfo() {
					int getvinfo = 0;
					try {
						getvinfo = timeCostReportAIDL.getvinfo();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getvinfo;
				}

				@Override
				public int getM3U8() {
					int getM3U8 = 0;
					try {
						getM3U8 = timeCostReportAIDL.getM3U8();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getM3U8;
				}

				@Override
				public int getkey() {
					int getkey = 0;
					try {
						getkey = timeCostReportAIDL.getkey();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getkey;
				}

				@Override
				public int getTS(int index) {
					int getTS = 0;
					try {
						// The index is passed through without a range check here; any out-of-range
						// handling is left to the remote report, and a failure yields 0.
						getTS = timeCostReportAIDL.getTS(index);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getTS;
				}

				@Override
				public int getErrorCode(int index) {
					int getErrorCode = 0;
					try {
						getErrorCode = timeCostReportAIDL.getErrorCode(index);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getErrorCode;
				}

				@Override
				public int getDNSTime(int index) {
					int getDNSTime = 0;
					try {
						getDNSTime = timeCostReportAIDL.getDNSTime(index);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getDNSTime;
				}

				@Override
				public int getConnectTime(int index) {
					int getConnectTime = 0;
					try {
						getConnectTime = timeCostReportAIDL.getConnectTime(index);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getConnectTime;
				}

				@Override
				public int getDataRecvTime(int index) {
					int getDataRecvTime = 0;
					try {
						getDataRecvTime = timeCostReportAIDL.getDataRecvTime(index);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getDataRecvTime;
				}

				@Override
				public String getPlayURL() {
					String getPlayURL = null;
					try {
						getPlayURL = timeCostReportAIDL.getPlayURL();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getPlayURL;
				}

				@Override
				public String getCDNID() {
					String getCDNID = null;
					try {
						getCDNID = timeCostReportAIDL.getCDNID();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return getCDNID;
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return itimecostReport;
	}

	@Override
	public void setCookie(String cookie) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}

		try {
			// The cookie is forwarded only and not stored in this class.
			mPlayManagerAIDL.setCookie(cookie);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}

		try {
			// All four values are forwarded only and not kept in this class.
			mPlayManagerAIDL.setOpenApi(openId, accessToken, oauthConsumeKey, pf);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public int getDWType() {
		return 0;
	}

	@Override
	public int setErrorCode(int playId, int errorCode) {
		// Returns the remote result, or 0 when the binder is missing or the call throws.
		int setErrorCode = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return setErrorCode;
		}

		try {
			setErrorCode = mPlayManagerAIDL.setErrorCode(playId, errorCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return setErrorCode;
	}

	@Override
	public String getCurrentPlayCDNURL(int playId)
	{
		// Starts as "" so a missing binder returns an empty string, while a failed call below sets
		// null. Callers can therefore tell the two cases apart.
		String cdnUrl = "";
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return cdnUrl;
		}

		try {
			cdnUrl = mPlayManagerAIDL.getCurrentPlayCDNURL(playId);
		} catch (Throwable e) {
			e.printStackTrace();
			// Overwrites any partial value with null, marking a failed remote call.
			cdnUrl = null;
		}
		return cdnUrl;
	}

	/**
	 * 启动直播播放
	 */
	@Override
	public int startLivePlay(String programId, String pid, String urls, int type, String vinfoJson) {
		// 0 is returned for a missing binder or a failed call, so a caller treating 0 as a failed
		// start covers both cases.
		int startLivePlay = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return startLivePlay;
		}

		try {
			startLivePlay = mPlayManagerAIDL.startLivePlay(programId, pid, urls, type, vinfoJson);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return startLivePlay;
	}

	/**
	 * 终止直播播放
	 */
	@Override
	public void stopLivePlay(int playId) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}

		try {
			// Failures are printed only; no status comes back to the caller.
			mPlayManagerAIDL.stopLivePlay(playId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置直播播放so库的存储路径
	 */
	@Override
	public int setLiveLibraryPath(String path) {
		// Returns the remote status, or 0 when the binder is missing or the call throws.
		int setLiveLibraryPath = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return setLiveLibraryPath;
		}

		try {
			setLiveLibraryPath = mPlayManagerAIDL.setLiveLibraryPath(path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return setLiveLibraryPath;
	}

	/**
	 * 设置直播部分申请的最大内存
	 */
	@Override
	public void setMaxUseMemory(int memorySize) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}

		try {
			// The size is forwarded unchanged; no bounds are checked in this class.
			mPlayManagerAIDL.setMaxUseMemory(memorySize);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前播放的过程中的音视频链接
	 */
	@Override
	public String getCurrentPlayURL() {
		// Null on a missing binder or a failed call, unlike getCurrentPlayCDNURL, which returns ""
		// for a missing binder.
		String getCurrentPlayURL = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return getCurrentPlayURL;
		}

		try {
			getCurrentPlayURL = mPlayManagerAIDL.getCurrentPlayURL();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return getCurrentPlayURL;
	}

	@Override
	public void pauseDownloadOn3G() {
		// The pause and resume calls are forwarded independently, and nothing here tracks whether
		// a pause is in effect.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}

		try {
			mPlayManagerAIDL.pauseDownloadOn3G();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resumeDownloadOn3G() {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			mPlayManagerAIDL.resumeDownloadOn3G();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public int StartPlayByUrl(int playID, int dlType, int taskType, String vid, String format, int duration, boolean ischarge, String guid,
			int startTime, int endTime, String url) {
		// All eleven arguments are forwarded in the same order. The result is 0 when the binder is
		// missing or the call throws.
		int StartPlayByUrl = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return StartPlayByUrl;
		}
		try {
			StartPlayByUrl = mPlayManagerAIDL.StartPlayByUrl(playID, dlType, taskType, vid, format, duration, ischarge, guid, startTime, endTime,
					url);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return StartPlayByUrl;
	}

	@Override
	public int setNextVidByUrl(int dlType, int taskType, String vid, String format, int duration, boolean isCharge, String guid, String url) {
		// Forwards the next-video request as given and returns 0 on a missing binder or a failure.
		int setNextVidByUrl = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return setNextVidByUrl;
		}
		try {
			setNextVidByUrl = mPlayManagerAIDL.setNextVidByUrl(dlType, taskType, vid, format, duration, isCharge, guid, url);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return setNextVidByUrl;
	}

	@Override
	public int GetDownloadSpeed(int dDataID, int type) {
		// Speed query forwarded as is; 0 stands both for a real zero speed and for a failed query.
		int GetDownloadSpeed = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return GetDownloadSpeed;
		}
		try {
			GetDownloadSpeed = mPlayManagerAIDL.GetDownloadSpeed(dDataID, type);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return GetDownloadSpeed;
	}

	@Override
	public void deinit() {
		// Only the remote deinit is called. The binder reference and mPlayListener are left as
		// they are, so later calls on this object still go to the same binder.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			mPlayManagerAIDL.deinit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserData(Map<String, Object> data) {
		Object temp;
		// A null or empty map returns before both the local write and the remote call.
		if (null == data || data.isEmpty()) {
			return;
		}
		// Each entry is written to ProxyConfig in its own try, so one failing entry does not stop
		// the others; entries with null values are skipped locally.
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			try {
				if (entry == null) {
					continue;
				}
				temp = entry.getValue();
				if (temp != null) {
					ProxyConfig.getInstance().setUserData(entry.getKey(), entry.getValue());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The local ProxyConfig write above happens even without a binder; only the remote copy is
		// skipped in that case.
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			// The whole map goes to the binder, including entries whose null values were skipped
			// locally.
			mPlayManagerAIDL.setUserData(data);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setIsVip(boolean IsVip) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			// The flag is forwarded only and not recorded in ProxyConfig or any field here.
			mPlayManagerAIDL.setIsVip(IsVip);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setServerConfig(String serverConfig) {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return;
		}
		try {
			// Forwarded as an opaque string; no parsing happens in this class.
			mPlayManagerAIDL.setServerConfig(serverConfig);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCkeyVer() {
		// 0 means no binder, a failed call, or a remote value of 0.
		int getCkeyVer = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return getCkeyVer;
		}
		try {
			getCkeyVer = mPlayManagerAIDL.getCkeyVer();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return getCkeyVer;
	}

	@Override
	public String getCurrentVersion() {
		// Null when the version could not be obtained from the binder.
		String getCurrentVersion = null;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return getCurrentVersion;
		}
		try {
			getCurrentVersion = mPlayManagerAIDL.getCurrentVersion();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return getCurrentVersion;
	}

	@Override
	public long getCurrentDuration(int playId) {
		return 0;
	}
	
	
	@Override
	public String getPlayInfo(int playId,String keyStr)
	{
		// Starts as "" so a missing binder returns an empty string; a failed remote call returns
		// null instead.
		String ret = "";
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		try {
			ret = mPlayManagerAIDL.getPlayInfo(playId,keyStr);
		} catch (Throwable e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	@Override
	public String getPlayErrorCodeStr(int playId) 
	{
		// Uses the same empty-versus-null convention as getPlayInfo to separate a missing binder
		// from a failed call.
		String ret = "";
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		try {
			ret = mPlayManagerAIDL.getPlayErrorCodeStr(playId);
		} catch (Throwable e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	@Override
	public int getAppCurrentSpeed()
	{
		// Returns the remote speed, or 0 when the binder is missing or the call fails.
		int getCurrentSpeed = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return getCurrentSpeed;
		}
		try {
			getCurrentSpeed = mPlayManagerAIDL.getAppCurrentSpeed();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return getCurrentSpeed;
	}

	@Override
	public int getPlayPropertyInfo(int playId, int propertyId)
	{
		// Returns the remote property value, or 0 on a missing binder or a failure.
		int propertyInfo = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return propertyInfo;
		}
		try {
			propertyInfo = mPlayManagerAIDL.getPlayPropertyInfo(playId, propertyId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return propertyInfo;
	}

	@Override
	public void pushEvent(int event)
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// The event code is forwarded unchanged and no local state is touched.
			mPlayManagerAIDL.pushEvent(event);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
    public void appToBack()
    {
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Forwards the background notice only; appToFront is the matching call, and this class
			// does not track which state is current.
			mPlayManagerAIDL.appToBack();
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void appToFront()
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Counterpart of appToBack, with the same forward-and-print handling.
			mPlayManagerAIDL.appToFront();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isExistP2P()
	{
		// False covers both a remote false and a call that could not be made.
		boolean ret = false;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		try {
			ret = mPlayManagerAIDL.isExistP2P();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public boolean isOfflineRecord(String vid, String format)
	{
		// False is returned for a missing binder or a failure, so callers cannot tell "not
		// recorded" from "unknown".
		boolean ret = false;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		try {
			ret = mPlayManagerAIDL.isOfflineRecord(vid,format);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public int getRecordDuration(String vid,String format)
	{
		// Returns the remote duration, or 0 when it could not be obtained.
		int ret = 0;
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ret;
		}
		try {
			ret = mPlayManagerAIDL.getRecordDuration(vid,format);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	@Override
	public void setUpc(String upc)
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// The value is forwarded to the binder only and not stored locally.
			mPlayManagerAIDL.setUpc(upc);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isCanDonwloadAndPlay(String vid,String format)
	{
		return false;
	}
	
	@Override
	public void setModuleUpdateP2PVersion(String version)
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// The version string is forwarded unchanged to the binder.
			mPlayManagerAIDL.setModuleUpdateP2PVersion(version);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
    public void setConfig(String serverConfig)
    {
    	if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Goes to the remote setConfig, a separate remote method from setServerConfig and
			// setUpdateModleServerConfig, even though all three take a string.
			mPlayManagerAIDL.setConfig(serverConfig);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    @Override
	public int setNextVid(Context context, String vid, String def, boolean isCharge,boolean isNewFirst, boolean isHotSport, long startTime, long endTime, Map<String, String> requestExtParamsMap, Map<String, String> extraParamsMap){
    	// The context is not forwarded. The two maps reach the binder with the request map first,
    	// which is the reverse of how startOnlineOrOfflinePlay passes its maps; the result is 0 on
    	// a missing binder or a failure.
    	int fileID = 0;
    	if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return fileID;
		}
		
		try {
			fileID = mPlayManagerAIDL.setNextVid(vid, def, isCharge, isNewFirst, isHotSport, startTime, endTime, requestExtParamsMap, extraParamsMap);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
    	return fileID;
    
    }
	
	@Override
	public void clearChargeVideoInfo()
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Forwards the clear request and prints any failure.
			mPlayManagerAIDL.clearChargeVideoInfo();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setRemainTime(int taskID, int remainTime)
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Both values are forwarded unchanged to the binder.
			mPlayManagerAIDL.setRemainTime(taskID,remainTime);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void stopAllPlay() {
	}

	@Override
	public void setPlayInfo(int playId, String keyStr, String value) {
	}
	
	@Override
	public void exitSubProcess()
	{
        if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Failures are printed and swallowed, and the binder reference stays set afterwards.
			mPlayManagerAIDL.exitSubProcess();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setPlayingState(int playId, int state)
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// The state value is forwarded unchanged for the given play id.
			mPlayManagerAIDL.setPlayingState(playId, state);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setUpdateModleServerConfig(String serverConfig)
	{
		if (mPlayManagerAIDL == null) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "mPlayManagerAIDL is null");
			return ;
		}
		try {
			// Forwarded to its own remote method, distinct from setServerConfig and setConfig.
			mPlayManagerAIDL.setUpdateModleServerConfig(serverConfig);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
