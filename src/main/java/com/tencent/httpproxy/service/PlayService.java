/*
 * Exposes a play-management engine to other processes through an Android bound service. Binding
 * hands back one binder stub, and most remote calls on that stub are forwarded to an in-process
 * IPlayManager fetched lazily from FactoryManager. Clients pass in remote listener and utility
 * interfaces, and these are wrapped in adapters that implement the engine's own interfaces: the
 * engine calls plain Java methods, and each adapter turns them into binder calls and swallows any
 * failure. setUtils initializes the download proxy with client-side logging and config callbacks,
 * and onDestroy sends an exit event to the engine once the proxy reports initialized.
 */
package com.tencent.httpproxy.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.DownloadProxy;
import com.tencent.httpproxy.aidl.IAdvDownloadListenerAIDL;
import com.tencent.httpproxy.aidl.IPlayListenerAIDL;
import com.tencent.httpproxy.aidl.IPlayManagerAIDL;
import com.tencent.httpproxy.aidl.IPrepareListenerAIDL;
import com.tencent.httpproxy.aidl.ITimecostReportAIDL;
import com.tencent.httpproxy.aidl.IUtilsAIDL;
import com.tencent.httpproxy.api.IUtils;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IAdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.httpproxy.apiinner.ITimecostReport;
import com.tencent.httpproxy.apiinner.PlayDataInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayService extends Service {
	/**
	 * Created on the first bind and kept for the service's lifetime; it stays null if nothing ever
	 * binds, which is how onDestroy decides whether there is an engine to notify.
	 */
	private IPlayManagerAIDL.Stub playManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same stub, so all clients share one PlayManager and therefore one
		// engine reference and whatever listener state the engine keeps.
		if (playManager == null) {
			playManager = new PlayManager();
		}
		return playManager;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the process is killed after a start request, the system does not
		// recreate the service by itself to redeliver that request.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean stopService(Intent name) {
		// Only logs, then defers to the framework; this is the Context method this object would
		// use to stop a service, not a lifecycle callback of this service.
		Log.d("p2pproxy", "stopService");
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		Log.d("p2pproxy", "onDestroy");
		if (playManager != null) {
			try {
				// Guarded so that a service that was bound but whose proxy never initialized sends
				// nothing. Going through the stub's pushEvent means initPlayManager runs first, so
				// the engine may be fetched here for the first time.
				if(DownloadProxy.isInit()){
					// app exit event
					playManager.pushEvent(100);
				}
			} catch (Throwable e) {
				// Any failure, including one thrown by the engine, is only printed, so
				// super.onDestroy below always runs.
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		Log.d("p2pproxy", "unbindService");
		super.unbindService(conn);
	}

	/**
	 * Binder stub whose methods run on binder threads of this process. Apart from setUtils,
	 * exitSubProcess and the early return in getErrorCode, each method first calls initPlayManager
	 * and then hands its arguments to mPlayManager, so the first remote call of any kind is what
	 * obtains the engine.
	 */
	public class PlayManager extends IPlayManagerAIDL.Stub {
		/**
		 * Engine every call is forwarded to; null until initPlayManager runs, and once non-null it
		 * is never replaced.
		 */
		private IPlayManager mPlayManager = null;

		private void initPlayManager() {
			// Plain null check with no locking; if the factory returns null, the caller's
			// forwarded call fails with a NullPointerException and the fetch is tried again on the
			// next call.
			if (mPlayManager == null)
				mPlayManager = FactoryManager.getPlayManagerService();
		}

		@Override
		public void setPlayCapacity(int playSize) throws RemoteException {
			initPlayManager();
			// Like most forwarders below, engine exceptions are not caught here and propagate out
			// of the binder method as they are.
			mPlayManager.setPlayCapacity(playSize);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public int startOnlineOrOfflinePlay(int iDlType, String cid,
				String vid, String sdtfrom, boolean bCharge, boolean bIsDrm,
				int iDisableP2PPlay, final IPlayListenerAIDL listener,
				Map extraParamsMap,Map requestExtParamsMap) throws RemoteException {
			initPlayManager();
			IPlayListener playListener = null;
			try {
				// With a null listener, playListener stays null and the manager uses the listener
				// set through setPlayListener.
				if (listener != null) {
					// Adapter that turns each engine callback into a binder call on the client's
					// listener. Every forwarding call is wrapped in a catch of Throwable, so a
					// RemoteException from a dead client, or any runtime error, is printed and
					// never reaches the engine thread that made the callback.
					playListener = new IPlayListener() {

						@Override
						public void onPlayProgress(long totalLength,
								long currentLength) {
							try {
								listener.onPlayProgress(totalLength,
										currentLength);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPlayInfoData(int errCode, final String captionXml, final PlayDataInfo playDataInfo) {
							try {
								// playDataInfo is flattened to its JSON string because the remote
								// listener takes a String; if playDataInfo is null, the resulting
								// NullPointerException is caught and the client gets no call.
								listener.onPlayInfoData(errCode, captionXml,playDataInfo.getJson());
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onPlayInfoData(int errCode, final Object captionXml, final PlayDataInfo playDataInfo){
							
						}

						@Override
						public void onPlayInfoError(int errCode,
								int serverErrCode, String errMsg) {
							try {
								listener.onPlayInfoError(errCode,
										serverErrCode, errMsg);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onPlayInfoError(int errCode, String errMsg, Object playInfo){
							
						}

						@Override
						public void onPlayError(int errCode) {
							try {
								// The one-argument form is widened to the three-argument remote
								// call with -1 as the business code and an empty message, so the
								// client has one error callback to handle.
								listener.onPlayError(errCode, -1, "");
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public long getPlayerBufferLength() {
							// Query callbacks return a default when the client cannot answer: 0
							// here, and likewise 0 for position, clip number and ad remaining
							// time, so the engine always receives a number.
							long bufTime = 0;
							try {
								bufTime = listener.getPlayerBufferLength();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							return bufTime;
						}

						@Override
						public long getCurrentPosition() {
							long currentPosition = 0;
							try {
								currentPosition = listener.getCurrentPosition();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							return currentPosition;
						}

						@Override
						public int getCurrentPlayClipNo() {
							int iCurrentPlayClipNo = 0;
							try {
								iCurrentPlayClipNo = listener
										.getCurrentPlayClipNo();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							return iCurrentPlayClipNo;
						}


						@Override
						public long getAdvRemainTime() {
							long advRemainTime = 0;
							try {
								advRemainTime = listener.getAdvRemainTime();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							return advRemainTime;
						}

						@Override
						public void onCurrentPlayClipDownLoadFinish(
								int iPlayingClipNo, int errCode) {
							try {
								listener.onCurrentPlayClipDownLoadFinish(
										iPlayingClipNo, errCode);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCurrentPlayClipConnectFailed(
								int iPlayingClipNo) {
							try {
								listener.onCurrentPlayClipConnectFailed(iPlayingClipNo);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCurrentPlayClipConnectSuccess(
								int iPlayingClipNo) {
							try {
								listener.onCurrentPlayClipConnectSuccess(iPlayingClipNo);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPlayError(int appErrCode,
								int modelBizErrCode, String errMsg) {
							try {
								listener.onPlayError(appErrCode, modelBizErrCode, errMsg);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCurrentVideoAllDownloadFinish(
								int iDownloadErrCode) {
							try {
								listener.onCurrentVideoAllDownloadFinish(iDownloadErrCode);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoopVideoStartPlay(String vid) {
							try {
								listener.onLoopVideoStartPlay(vid);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoopAdvStartPlay(String adid) {
							try {
								listener.onLoopAdvStartPlay(adid);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPlayByUrlError(String url, String errorMsg) {
							try {
								listener.onPlayByUrlError(url, errorMsg);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPlayRequestError(String currentVid,
								int errorcode) {
							try {
								listener.onPlayRequestError(currentVid,
										errorcode);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public Object onPlayCallback(int cb, Object obj1,
								Object obj2, Object obj3) {
							try {
								// The three values are packed in order into one list, nulls
								// included, because the remote method takes a single List; for
								// example onPlayCallback(5, a, null, c) reaches the client as cb 5
								// with [a, null, c].
								List datalist = new ArrayList();
								datalist.add(obj1);
								datalist.add(obj2);
								datalist.add(obj3);
								listener.onPlayCallback(cb, datalist);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							// Whatever the remote call does, this adapter always returns null to
							// the engine.
							return null;
						}

						@Override
						public void onCurrentPlayCDNURLCallBack(
								int iCurrentPlayClipNo, String url) {
							try {
								// A null URL is dropped here and never sent to the client.
								if (url != null) {
									listener.onCurrentPlayCDNURLCallBack(
											iCurrentPlayClipNo, url);
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public String getPlayInfo(int iPlayingClipNo) {
							return null;
						}

					};
				}
				
				// The engine's return value goes straight back to the client; from this entry
				// point the leading argument is always null.
				return mPlayManager.startOnlineOrOfflinePlay(null, iDlType, cid, vid,
						sdtfrom, bCharge, bIsDrm, iDisableP2PPlay,
						playListener, extraParamsMap,requestExtParamsMap);
			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure, checked or not, is printed and converted to a RemoteException,
				// which the method declares; the original cause and message are not attached to
				// it.
				throw new RemoteException();
			}
		}

		@Override
		public int getDlnaUrl(int dlnaPassByType, String cid, String vid,
				String sdtfrom, boolean bCharge, boolean bIsDrm,
				String definition, Map extraParamsMap) throws RemoteException {
			initPlayManager();
			// The engine receives the context held by TencentDownloadProxy rather than this
			// service's own context; setNextVid below does the same.
			Context context = TencentDownloadProxy.getApplicationContext();
			return mPlayManager.getDlnaUrl(context,null, dlnaPassByType, cid, vid,
					sdtfrom, bCharge, bIsDrm, definition, extraParamsMap);
		}
		
		@Override
		public int setNextVid(String currentVid, String nextVid, boolean bCharge, 
				boolean hasPlayedBody,boolean bPaused,
				long timeoutMS, long nextVid_duration,
				Map requestExtParamsMap, Map extraParamsMap) throws RemoteException {
			initPlayManager();
			Context context = TencentDownloadProxy.getApplicationContext();
			return mPlayManager.setNextVid(context,currentVid, nextVid, bCharge,hasPlayedBody, bPaused, timeoutMS, nextVid_duration, requestExtParamsMap, extraParamsMap);
		}
		
		@Override
		public int getPlayPropertyInfo(int iPlayingClipNo, int type) throws RemoteException {
			initPlayManager();
			return mPlayManager.getPlayPropertyInfo(iPlayingClipNo, type);
		}

		@Override
		public String startAdvPlay(String guid) throws RemoteException {
			initPlayManager();
			try {
				// As in startOnlineOrOfflinePlay, any Throwable from the engine is printed and
				// surfaced to the client as a RemoteException.
				return mPlayManager.startAdvPlay(guid);
			} catch (Throwable e) {
				e.printStackTrace();
				throw new RemoteException();
			}
		}

		@Override
		public void stopPlay(int iPlayingClipNo) throws RemoteException {
			initPlayManager();
			mPlayManager.stopPlay(iPlayingClipNo);
		}

		@Override
		public void prepareMP4(int iPlayingClipNo) throws RemoteException {
			initPlayManager();
			mPlayManager.prepareMP4(iPlayingClipNo);
		}

		@Override
		public String buildPlayURLMP4(int nIndex, boolean bForceOnline)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.buildPlayURLMP4(nIndex, bForceOnline);
		}

		@Override
		public String[] buildPlayURLMP4Back(int nIndex) throws RemoteException {
			initPlayManager();
			return mPlayManager.buildPlayURLMP4Back(nIndex);
		}

		@Override
		public String buildCaptureImageURLMP4(int nIndex, boolean forceonline)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.buildCaptureImageURLMP4(nIndex, forceonline);
		}

		@Override
		public int getErrorCode(int playingClipNo) throws RemoteException {
			// Checked before initPlayManager: when FactoryManager reports the service path is not
			// in use, -1 is returned and no engine is fetched.
			if (!FactoryManager.getIsUseService()) {
				return -1;
			}
			initPlayManager();
			return mPlayManager.getErrorCode(playingClipNo);
		}

		@Override
		public boolean isLocalVideo(int nIndex) throws RemoteException {
			initPlayManager();
			return mPlayManager.isLocalVideo(nIndex);
		}

		@Override
		public long getCurrentOffset(int playingClipNo) throws RemoteException {
			initPlayManager();
			return mPlayManager.getCurrentOffset(playingClipNo);
		}

		@Override
		public long getTotalOffset(int playingClipNo) throws RemoteException {
			initPlayManager();
			return mPlayManager.getTotalOffset(playingClipNo);
		}

		@Override
		public void setAdvDownloadListener(
				final IAdvDownloadListenerAIDL listener)
				throws RemoteException {
			initPlayManager();
			// A fresh adapter is built on each call and handed to the engine; because it catches
			// everything, a client that passed null or has died only causes a printed error when
			// onAllAdvDownloadFinish fires.
			IAdvDownloadListener advDownloadListener = new IAdvDownloadListener() {

				@Override
				public void onAllAdvDownloadFinish() {
					try {
						listener.onAllAdvDownloadFinish();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
			mPlayManager.setAdvDownloadListener(advDownloadListener);

		}

		@Override
		public void setPlayListener(final IPlayListenerAIDL listener)
				throws RemoteException {
			initPlayManager();
			// Builds the same kind of adapter as startOnlineOrOfflinePlay, but registers it with
			// the engine through setPlayListener instead of passing it with a play request; a new
			// adapter wraps the given binder on every call.
			IPlayListener playListener = new IPlayListener() {

				@Override
				public void onPlayProgress(long totalLength, long currentLength) {
					try {
						listener.onPlayProgress(totalLength, currentLength);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPlayInfoData(int errCode, String captionXml, PlayDataInfo playDataInfo) {
					try {
						listener.onPlayInfoData(errCode, captionXml,playDataInfo.getJson());
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPlayInfoData(int errCode, Object captionXml, PlayDataInfo playDataInfo) {

				}

				@Override
				public void onPlayInfoError(int errCode, int serverErrCode,
						String errMsg) {
					try {
						listener.onPlayInfoError(errCode, serverErrCode, errMsg);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPlayInfoError(int errCode, String errMsg, Object playInfo) {

				}

				@Override
				public void onPlayError(int errCode) {
					try {
						listener.onPlayError(errCode, -1, "");
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public long getPlayerBufferLength() {
					long bufTime = 0;
					try {
						bufTime = listener.getPlayerBufferLength();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return bufTime;
				}

				@Override
				public long getCurrentPosition() {
					long currentPosition = 0;
					try {
						currentPosition = listener.getCurrentPosition();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return currentPosition;
				}

				@Override
				public int getCurrentPlayClipNo() {
					int iCurrentPlayClipNo = 0;
					try {
						iCurrentPlayClipNo = listener.getCurrentPlayClipNo();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return iCurrentPlayClipNo;
				}


				@Override
				public long getAdvRemainTime() {
					long advRemainTime = 0;
					try {
						advRemainTime = listener.getAdvRemainTime();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return advRemainTime;
				}

				@Override
				public void onCurrentPlayClipDownLoadFinish(
						int iPlayingClipNo, int iFormatID) {
					try {
						listener.onCurrentPlayClipDownLoadFinish(
								iPlayingClipNo, iFormatID);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCurrentPlayClipConnectFailed(int iPlayingClipNo) {
					try {
						listener.onCurrentPlayClipConnectFailed(iPlayingClipNo);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCurrentPlayClipConnectSuccess(int iPlayingClipNo) {
					try {
						listener.onCurrentPlayClipConnectSuccess(iPlayingClipNo);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPlayError(int appErrCode, int modelBizErrCode,
						String errMsg) {
					try {
						listener.onPlayError(appErrCode, modelBizErrCode, errMsg);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCurrentVideoAllDownloadFinish(
						int iDownloadErrCode) {
					try {
						listener.onCurrentVideoAllDownloadFinish(iDownloadErrCode);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoopVideoStartPlay(String preVid) {
					try {
						listener.onLoopVideoStartPlay(preVid);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoopAdvStartPlay(String preVid) {
					try {
						listener.onLoopAdvStartPlay(preVid);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPlayByUrlError(String url, String errorMsg) {
					try {
						listener.onPlayByUrlError(url, errorMsg);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPlayRequestError(String currentVid, int errorcode) {
					try {
						listener.onPlayRequestError(currentVid, errorcode);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public Object onPlayCallback(int cb, Object obj1, Object obj2,
						Object obj3) {
					try {
						List datalist = new ArrayList();
						datalist.add(obj1);
						datalist.add(obj2);
						datalist.add(obj3);
						listener.onPlayCallback(cb, datalist);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onCurrentPlayCDNURLCallBack(
						int iCurrentPlayClipNo, String url) {
					try {
						if (url != null) {
							listener.onCurrentPlayCDNURLCallBack(
									iCurrentPlayClipNo, url);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public String getPlayInfo(int iPlayingClipNo) {
					return null;
				}
			};
			mPlayManager.setPlayListener(playListener);
		}

		@Override
		public void setPrepareListener(final IPrepareListenerAIDL listener)
				throws RemoteException {
			initPlayManager();
			// Prepare callbacks carry only a task id; both are forwarded with any failure printed
			// and swallowed.
			IPrepareListener prepareListener = new IPrepareListener() {
				@Override
				public void onPrepareOK(int nTaskId) {
					try {
						listener.onPrepareOK(nTaskId);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPrepareError(int nTaskId) {
					try {
						listener.onPrepareError(nTaskId);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};

			mPlayManager.setPrepareListener(prepareListener);
		}

		@Override
		public ITimecostReportAIDL getTimecostReport(int playingClipNo)
				throws RemoteException {
			initPlayManager();
			final ITimecostReport timecostReport = mPlayManager
					.getTimecostReport(playingClipNo);
			// A null report from the engine becomes a null return; otherwise the report is wrapped
			// in a Stub so it can cross the binder. The wrapper's methods call straight through
			// with no catch, so an engine exception there propagates out of the binder method.
			return timecostReport == null ? null
					: new ITimecostReportAIDL.Stub() {

						@Override
						public int syncTime() throws RemoteException {
							return timecostReport.syncTime();
						}

						@Override
						public int getvinfo() throws RemoteException {
							return timecostReport.getvinfo();
						}

						@Override
						public int getM3U8() throws RemoteException {
							return timecostReport.getM3U8();
						}

						@Override
						public int getkey() throws RemoteException {
							return timecostReport.getkey();
						}

						@Override
						public int getTS(int clipno) throws RemoteException {
							return timecostReport.getTS(clipno);
						}

						@Override
						public int getErrorCode(int index)
								throws RemoteException {
							return timecostReport.getErrorCode(index);
						}

						@Override
						public int getDNSTime(int index) throws RemoteException {
							return timecostReport.getDNSTime(index);
						}

						@Override
						public int getConnectTime(int index)
								throws RemoteException {
							return timecostReport.getConnectTime(index);
						}

						@Override
						public int getDataRecvTime(int index)
								throws RemoteException {
							return timecostReport.getDataRecvTime(index);
						}

						@Override
						public String getPlayURL() throws RemoteException {
							return timecostReport.getPlayURL();
						}

						@Override
						public String getCDNID() throws RemoteException {
							return timecostReport.getCDNID();
						}
					};
		}

		@Override
		public void setCookie(String cookieValue) throws RemoteException {
			initPlayManager();
			mPlayManager.setCookie(cookieValue);
		}

		@Override
		public void setOpenApi(String pfkey, String openid, String openkey,
				String pf) throws RemoteException {
			initPlayManager();
			mPlayManager.setOpenApi(pfkey, openid, openkey, pf);
		}

		@Override
		public int getDWType() throws RemoteException {
			initPlayManager();
			return mPlayManager.getDWType();
		}

		@Override
		public int setErrorCode(int nMacroErrCode, int nErrorCode)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.setErrorCode(nMacroErrCode, nErrorCode);
		}

		@Override
		public int startLivePlay(String chid, String cid, String liveUrl,
				int bufferTimeS, String playurlinfo) throws RemoteException {
			initPlayManager();
			return mPlayManager.startLivePlay(chid, cid, liveUrl, bufferTimeS,
					playurlinfo);
		}

		@Override
		public void stopLivePlay(int iPlayingClipNo) throws RemoteException {
			initPlayManager();
			mPlayManager.stopLivePlay(iPlayingClipNo);
		}

		@Override
		public int setLiveLibraryPath(String path) throws RemoteException {
			initPlayManager();
			return mPlayManager.setLiveLibraryPath(path);
		}

		@Override
		public void setMaxUseMemory(int j) throws RemoteException {
			initPlayManager();
			mPlayManager.setMaxUseMemory(j);
		}

		@Override
		public String getCurrentPlayURL() throws RemoteException {
			initPlayManager();
			return mPlayManager.getCurrentPlayURL();
		}

		@Override
		public String getCurrentPlayCDNURL(int iPlayingClipNo)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.getCurrentPlayCDNURL(iPlayingClipNo);
		}

		@Override
		public void pauseDownloadOn3G() throws RemoteException {
			initPlayManager();
			mPlayManager.pauseDownloadOn3G();
		}

		@Override
		public void resumeDownloadOn3G() throws RemoteException {
			initPlayManager();
			mPlayManager.resumeDownloadOn3G();
		}

		@Override
		public int StartPlayByUrl(int fileid, int liveurl, int livetype,
				String url, String cdnip, int offset, boolean bAudioOnly,
				String playInfoXML, int httphttpsprefer, int delaylimit,
				String baUin) throws RemoteException {
			initPlayManager();
			return mPlayManager.StartPlayByUrl(fileid, liveurl, livetype, url,
					cdnip, offset, bAudioOnly, playInfoXML, httphttpsprefer,
					delaylimit, baUin);
		}

		@Override
		public int setNextVidByUrl(int liveurl, int livetype, String url,
				String cdnip, int offset, boolean bAudioOnly, String playInfoXML,
				String baUin) throws RemoteException {
			initPlayManager();
			return mPlayManager.setNextVidByUrl(liveurl, livetype, url, cdnip,
					offset, bAudioOnly, playInfoXML, baUin);
		}

		@Override
		public int GetDownloadSpeed(int playingClipNo, int index)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.GetDownloadSpeed(playingClipNo, index);
		}

		@Override
		public void setUserData(Map userData) throws RemoteException {
			initPlayManager();
			mPlayManager.setUserData(userData);
		}

		@Override
		public void deinit() throws RemoteException {
			initPlayManager();
			// deinit is forwarded like any other call and does not clear mPlayManager, so later
			// calls on this stub still reach the same engine instance.
			mPlayManager.deinit();
		}

		@Override
		public void setIsVip(boolean mIsvip) throws RemoteException {
			initPlayManager();
			mPlayManager.setIsVip(mIsvip);
		}

		@Override
		public void setServerConfig(String configStr) throws RemoteException {
			initPlayManager();
			mPlayManager.setServerConfig(configStr);
		}

		@Override
		public int getCkeyVer() throws RemoteException {
			initPlayManager();
			return mPlayManager.getCkeyVer();
		}

		@Override
		public String getCurrentVersion() throws RemoteException {
			initPlayManager();
			return mPlayManager.getCurrentVersion();
		}

		@Override
		public void pushEvent(int iWhat) throws RemoteException {
			initPlayManager();
			// onDestroy sends event 100 through this same method.
			mPlayManager.pushEvent(iWhat);
		}

		@Override
		public void appToBack() throws RemoteException {
			initPlayManager();
			mPlayManager.appToBack();
		}

		@Override
		public void appToFront() throws RemoteException {
			initPlayManager();
			mPlayManager.appToFront();
		}

		@Override
		public boolean isExistP2P() throws RemoteException {
			initPlayManager();
			return mPlayManager.isExistP2P();
		}

		@Override
		public boolean isOfflineRecord(String cid, String vid)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.isOfflineRecord(cid, vid);
		}

		@Override
		public int getRecordDuration(String cid, String vid)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.getRecordDuration(cid, vid);
		}

		@Override
		public long getCurrentDuration(int playingClipNo) throws RemoteException {
			initPlayManager();
			return mPlayManager.getCurrentDuration(playingClipNo);
		}

		@Override
		public boolean isPermitForceOnline(int nIndex) throws RemoteException {
			initPlayManager();
			return mPlayManager.isPermitForceOnline(nIndex);
		}

		@Override
		public void setUpc(String upc) throws RemoteException {
			initPlayManager();
			mPlayManager.setUpc(upc);
		}

		@Override
		public void setModuleUpdateP2PVersion(String p2pVer)
				throws RemoteException {
			initPlayManager();
			mPlayManager.setModuleUpdateP2PVersion(p2pVer);
		}

		@Override
		public void setPlayingState(int format, int state)
				throws RemoteException {
			initPlayManager();
			mPlayManager.setPlayingState(format, state);
		}

		/**
		 * 更新模块服务器配置
		 */
		@Override
		public void setUpdateModleServerConfig(String configStr)
				throws RemoteException {
			initPlayManager();
			mPlayManager.setUpdateModleServerConfig(configStr);
		}

		@Override
		public String getPlayInfo(int playingClipNo, String type) throws RemoteException {
			initPlayManager();
			return mPlayManager.getPlayInfo(playingClipNo, type);
		}

		@Override
		public String getPlayErrorCodeStr(int playingClipNo)
				throws RemoteException {
			initPlayManager();
			return mPlayManager.getPlayErrorCodeStr(playingClipNo);
		}

		@Override
		public int getAppCurrentSpeed() throws RemoteException {
			initPlayManager();
			return mPlayManager.getAppCurrentSpeed();
		}

		@Override
		public void setConfig(String param) throws RemoteException {
			initPlayManager();
			mPlayManager.setConfig(param);
		}

		@Override
		public void clearChargeVideoInfo() throws RemoteException {
			initPlayManager();
			mPlayManager.clearChargeVideoInfo();
		}

		@Override
		public void setRemainTime(int remainTime, int isVIP) throws RemoteException {
			initPlayManager();
			mPlayManager.setRemainTime(remainTime, isVIP);
		}

		@Override
		public void setUtils(final IUtilsAIDL utilsAIDL, String uin, Map userData)
				throws RemoteException {
			// processName and extInfo start empty; extInfo ends up as the name of the running
			// process whose pid matches this one, or the pid in decimal when no name is found.
			String processName = "";
			int pid = android.os.Process.myPid();
			String extInfo = "";
			// The lookup needs a context; if TencentDownloadProxy returns none, the process list
			// is skipped and the pid fallback below applies.
			Context context = TencentDownloadProxy.getApplicationContext();
			if (context != null) {
				ActivityManager mActivityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager
						.getRunningAppProcesses();
				// getRunningAppProcesses can return null, and the loop stops at the first entry
				// whose pid matches this process.
				if (procList != null) {
					for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
						if (appProcess.pid == pid) {
							processName = appProcess.processName;
							break;
						}
					}
				}
			}
			// For example, if no entry matches pid 12345, extInfo becomes "12345"; if a matching
			// entry is named app:proxy, extInfo becomes "app:proxy". An empty name counts as not
			// found.
			if (TextUtils.isEmpty(processName)) {
				extInfo = Integer.toString(pid);
			} else {
				extInfo = processName;
			}
			// Copied into a final local so the anonymous IUtils below can capture it.
			final String extInfo2 = extInfo;
			// Adapter that gives the engine's IUtils a view of the client's IUtilsAIDL. Each
			// getter returns a fixed default (null for strings, 0 for ints, false for
			// isAuthorized) when utilsAIDL is null or the binder call fails, so callers always get
			// a value and never an exception.
			IUtils utils = new IUtils() {

				@Override
				public void printLog(String file, int nLine, int nLeve,
						String pszTag, String sMessage) {
					// With a null utilsAIDL nothing is logged at all, not even to the local log.
					if (utilsAIDL != null) {
						try {
							if (!TextUtils.isEmpty(file)) {
								// Tags the source file with the process label so log lines from
								// several processes can be told apart; for example, Foo.cpp in a
								// process labelled 12345 becomes [12345]Foo.cpp. An empty or null
								// file is left as it is.
								file = "[" + extInfo2 + "]" + file;
							}
							utilsAIDL.printLog(file, nLine, nLeve, pszTag, sMessage);
						} catch (Throwable e) {
							String messgTempe = String.format(
									"[%s:%s] %s", file, Integer
											.toString(nLine), sMessage);
							Log.d(pszTag, messgTempe);
						}
					}
				}

				@Override
				public boolean isAuthorized() {
					boolean res = false;
					try {
						// Returns the client's answer directly; res stays false for a null
						// utilsAIDL or a failed call.
						if (utilsAIDL != null)
							return utilsAIDL.isAuthorized();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return res;
				}

				@Override
				public String getStaGuid() {
					String staGuid = null;
					try {
						if (utilsAIDL != null)
							staGuid = utilsAIDL.getStaGuid();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return staGuid;
				}

				@Override
				public String getPlayerVersion() {
					String version = null;
					try {
						if (utilsAIDL != null) {
							version = utilsAIDL.getPlayerVersion();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return version;
				}

				@Override
				public String getPlatfrom() {
					String platform = null;
					try {
						if (utilsAIDL != null) {
							platform = utilsAIDL.getPlatfrom();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return platform;
				}

				@Override
				public String getOnlineSdtfrom() {
					String sdtfrom = null;
					try {
						if (utilsAIDL != null) {
							sdtfrom = utilsAIDL.getOnlineSdtfrom();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return sdtfrom;
				}

				@Override
				public String getHostConfig() {
					String ret = null;
					try {
						if (utilsAIDL != null) {
							ret = utilsAIDL.getHostConfig();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return ret;
				}

				@Override
				public int getEncryptVer() {
					int ret = 0;
					try {
						if (utilsAIDL != null) {
							ret = utilsAIDL.getEncryptVer();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return ret;
				}

				@Override
				public int getDownloadType() {
					int ret = 0;
					try {
						if (utilsAIDL != null) {
							ret = utilsAIDL.getDownloadType();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return ret;
				}

				@Override
				public int getOTTFlag() {
					int ret = 0;
					try {
						if (utilsAIDL != null) {
							ret = utilsAIDL.getOTTFlag();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return ret;
				}

				@Override
				public String getAppVer() {
					String ret = null;
					try {
						if (utilsAIDL != null) {
							ret = utilsAIDL.getAppVer();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return ret;
				}
			};
			// Initializes the proxy with this service's application context, the client's uin and
			// user data, and the adapter above. setUtils never calls initPlayManager, so it does
			// not fetch the engine itself.
			TencentDownloadProxy.init(PlayService.this.getApplicationContext(),
					uin, utils, userData);
		}

		@Override
		public void exitSubProcess() throws RemoteException {
			// Ends the whole process hosting this service with status 0; every binder this process
			// serves goes with it, so bound clients see their connection drop.
			System.exit(0);
		}


	}

}
