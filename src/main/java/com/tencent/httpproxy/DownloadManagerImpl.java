/*
 * Wraps a native-backed download facade behind IDownloadManager, so callers start, stop, resume,
 * query and remove offline video downloads and push settings into it. The constructor obtains the
 * facade only when DownloadProxy reports the P2P library present, and it initialises DownloadProxy
 * once. Most methods then check that facade, forward the call, catch any Throwable and fall back
 * to false, null or an empty list. Downloads are addressed by a record ID built from vid and
 * format through Utils.makeRecordID, so every call about one download must pass the same pair. The
 * only other instance state is the last cookie, kept to detect cookie changes.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.api.DownloadParam;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.middleProxy.DownloadTask;
import com.tencent.httpproxy.model.DownloadRecord;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.p2pproxy.DownloadFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerImpl implements IDownloadManager{
	/**
	 * Stays null when the native library is missing, which turns the facade-backed methods into
	 * no-ops that return their default value.
	 */
	private IDownloadFacade downloadFacade = null;
	private static final String FILE_NAME = "DownloadManagerImpl.java";
	private static final String TAG = "downloadProxy";
	/**
	 * Last cookie given to setCookie, with null stored as "", so it is never null; starting at ""
	 * means a first setCookie("") counts as unchanged.
	 */
	private String mCookie = "";
	
	/************************************************************
	 * 描述：DownloadManagerImpl构造器
	************************************************************/
	public DownloadManagerImpl() {
		// Without the library nothing is initialised and the facade stays null; with it,
		// DownloadProxy.initDowload runs only when isInit reports false, so repeated construction
		// does not re-initialise.
		if (!DownloadProxy.isP2PExist()) {
			Utils.printTag(FILE_NAME, 0, Log.ERROR , TAG, "so load failed");
		} else {
			this.downloadFacade = DownloadFacade.instance();
			if (!DownloadProxy.isInit()) {
				DownloadProxy.initDowload();
			}
		}
	}
	
	/************************************************************
	 * 描述：设置全局下载回调接口
	************************************************************/
	@Override
	public void setDownloadListener(IDownloadListener listener) {
		// The listener is saved in DownloadProxy first, then DownloadTask is asked to register the
		// callback; with no facade neither step happens and the listener is dropped.
		if (downloadFacade != null) {
			/*保存下载回调类*/
			DownloadProxy.setDownloadListener(listener);
			/*设置下载回调*/
			DownloadTask.setDownloadLister();
		}
	}
	
	/************************************************************
	 * 描述：开始下载
	************************************************************/
	@Override
	public boolean startDownload(DownloadParam param) {
		boolean ret = false;
		if (null == downloadFacade) {
			return ret;
		} else if(null == param){
			return ret;
		}
		try {
			// Global download type 1 forces DRM off, and a DRM request forces type 1: config 0
			// with isDrm true sends type 1, config 1 with isDrm true clears the flag on the
			// caller's param and sends type 1.
			int downloadType = ProxyConfig.getInstance().getDownloadType();
			if(downloadType == 1)
			{
				param.setDrm(false);
			}
			if(param.isDrm())
			{
				downloadType = 1;
			}
			// The record ID passed here is what stopDownload, removeDownload, resumeDownload and
			// queryDownload later rebuild from the same vid and format.
			ret = downloadFacade.startDownload(param.getGlobalId(), param.getVid(), 
					param.getFormat(), 
					param.isCharge(), 
					param.isDrm(), 
					downloadType,
					Utils.makeRecordID(param.getVid(), param.getFormat()),
					param.getRecordType());
		} catch (Throwable e) {
			// Any Throwable, including a native method the loaded library lacks, is reported as a
			// failed start rather than thrown.
			ret = false;
			e.printStackTrace();			
		}
		return ret;
	}

	/************************************************************
	 * 描述：停止下载
	************************************************************/
	@Override
	public boolean stopDownload(String vid, String format) {
		boolean ret = false;
		if (null != downloadFacade) {
			try {
				// Unlike removeDownload, the ID is not checked for emptiness before it reaches the
				// facade.
				ret = downloadFacade.stopDownload(Utils.makeRecordID(vid, format));				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/************************************************************
	 * 描述：删除下载记录
	************************************************************/
	@Override
	public boolean removeDownload(String vid, String format) {
		boolean ret = false;
		if (null != downloadFacade) {
			// An empty record ID returns false without calling the facade.
			String fileId = Utils.makeRecordID(vid, format);
			if (TextUtils.isEmpty(fileId)) {
				return ret;
			}
			try {
				ret = downloadFacade.removeDownloadRecord(fileId);				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/************************************************************
	 * 描述：重启下载
	************************************************************/
	@Override
	public boolean resumeDownload(DownloadParam param) {
		boolean ret = false;
		if (null != downloadFacade) {
			// An empty ID built from the param's vid and format returns false before
			// resumeDownload is called; the global ID is passed along with it.
			String fileId = Utils.makeRecordID(param.getVid(), param.getFormat());
			if (TextUtils.isEmpty(fileId)) {
				return ret;
			}
			try {
				ret = downloadFacade.resumeDownload(fileId, param.getGlobalId());				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/************************************************************
	 * 描述：获取未完成记录
	************************************************************/
	@Override
	public List<IDownloadRecord> getUnFinishedRecords() {
		List<IDownloadRecord> unFinishedRecords = new ArrayList<IDownloadRecord>();
		if (downloadFacade == null) {
			return unFinishedRecords;
		}
		try {
			// Keyed by record ID only to drop records already seen on an earlier page; the list
			// keeps the facade's order.
			Map<String,DownloadRecord> iRecordMap = new HashMap<String,DownloadRecord>();
			int skipNum = 0;
			// Page size: each facade call asks for at most 50 unfinished records, starting after
			// skipNum.
			int fetchNum = 50;
			while (true) {
			    // Paging trace: 120 unfinished records come back as 50, 50 and 20, and the short
			    // page of 20 ends the loop; exactly 100 needs a third call, which returns nothing
			    // and ends the loop.
			    DownloadRecord[] records = downloadFacade.getAllUnFinishRecordsEx(skipNum, fetchNum);
				if (records != null && records.length != 0) {
					for (int i = 0; i < records.length; i++) {
						if(records[i] != null && iRecordMap.get((records[i]).getRecordId()) == null)
						{
							iRecordMap.put((records[i]).getRecordId(), records[i]);
							unFinishedRecords.add(records[i]);
						}
					}
					if (records.length < fetchNum) {
						break;
					}
					// The offset grows by the number returned, not the number added, so null or
					// duplicate entries still move paging forward.
					skipNum += records.length;
				} else {
					break;
				}
			}
		} catch (Throwable e) {
			// A failure mid-paging keeps whatever pages were already collected and returns them.
			e.printStackTrace();
		}				
		return unFinishedRecords;
	}
	
	/************************************************************
	 * 描述：开启所有下载
	************************************************************/
	@Override
	public void switchOnAllDownload() {
		
	}

	/************************************************************
	 * 描述：关闭所有下载
	************************************************************/
	@Override
	public void switchOffAllDownload() {
		
	}
	
	/************************************************************
	 * 描述：设置下载路径
	************************************************************/
	@Override
	public void setVideoStorage(String storage, String name) {
		if (null != downloadFacade) {
			try {
				downloadFacade.setVideoStorage(storage, name);				
				// After the path is registered under the given name it is marked with state 1; a
				// failure in either call is printed and logged but not reported to the caller.
				downloadFacade.setVideoStorageState(storage, 1);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR , TAG, "setVideoStorage error" + e.toString());				
			} 			
		}
	}
	
	/************************************************************
	 * 描述：切换下载路径
	************************************************************/
	@Override
	public void switchVideoStorage(String name) {
		if (null != downloadFacade) {
			try {
				// Only when the facade reports exactly the version string compared below does
				// DownloadTask.loadSuccess run before the switch; an empty or different version
				// skips it.
				String version = downloadFacade.getVersion();
				if (!TextUtils.isEmpty(version) && "<default>".equals(version)) {
					DownloadTask.loadSuccess();
				}
				downloadFacade.switchVideoStorage(name);				
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR , TAG, "switchVideoStorage error" + e.toString());				
			}
		}		
	}
	@Override
	public boolean restartDownloads() {
		return false;
	}
	
	@Override
	public void removeVideoStorage(String name) {
		if (null != downloadFacade) {
			try {
				downloadFacade.removeVideoStorage(name);
			} catch (Throwable e) {
				e.printStackTrace();
				// A failure is printed and logged, and nothing tells the caller.
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "switchVideoStorage error" + e.toString());
			}
		}
	}

	/************************************************************
	 * 描述：拉取下载文件信息
	************************************************************/
	@Override
	public IDownloadRecord queryDownload(String vid, String format) {
		// Null covers three cases: no facade, an empty record ID, or a failed lookup.
		IDownloadRecord record =  null;
		if (downloadFacade != null) {
			String fileId = Utils.makeRecordID(vid, format);
			if(TextUtils.isEmpty(fileId))
			{
				return record;
			}
			try {
				record = downloadFacade.getRecord(fileId);
			} catch (Throwable e) {
				e.printStackTrace();
			} 		
		}
		return record;
	}
	
	/************************************************************
	 * 描述：判断当前视频是否是本地视频
	************************************************************/
	@Override
	public boolean isLocalRecord(String vid, String format) {
		boolean isLocalRecord = false;
		if (downloadFacade != null) {
			try {				
				// Reuses queryDownload, so the same record ID rules apply; only a record whose
				// state equals 3 yields true, and a missing record, any other state or a failure
				// yields false.
				IDownloadRecord record = queryDownload(vid, format);				
				if (record != null) {
					int state = record.getState();
					if (state == 3) {
						isLocalRecord = true;		
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return isLocalRecord;
	}

	/************************************************************
	 * 描述：按索引更新记录
	************************************************************/
	@Override
	public void startUpdateRecordByIndex(int index) {
		if (downloadFacade != null) {
			try {
				// The index is forwarded unchanged; no range check is made here.
				downloadFacade.startUpdateRecordByIndex(index);				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************
	 * 描述：设置尝试加速
	************************************************************/
	@Override
	public void setTryAccelerate(boolean isAccelerate) {
		if (downloadFacade != null) {
			try {
				downloadFacade.setTryAccelerate(isAccelerate);				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************
	 * 描述：清除缓存
	************************************************************/
	@Override
	public void clearCache() {
		if (downloadFacade != null) {
			try {
				downloadFacade.clearCache();	
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************
	 * 描述：deinit
	************************************************************/
	@Override
	public void deinit() {
		if (downloadFacade != null) {
			try {
				downloadFacade.deinit();				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************
	 * 描述：set userdata
	************************************************************/
	@Override
	public void setUserData(Map<String, Object> userdata) {
		if (downloadFacade != null) {
			try {
				downloadFacade.setUserData(userdata);				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************
	 * 描述：cookie是否改变
	************************************************************/
	private boolean isCookieChanged(String newCookie) {
		// Plain equals is enough because setCookie never stores or passes null here.
		if (mCookie.equals(newCookie)) {
			return false;
		} else {
			return true;
		}
	}
	
	/************************************************************
	 * 描述：设置Cookie
	************************************************************/
	@Override
	public void setCookie(String cookie) {
		if (downloadFacade != null) {
			if (cookie == null) {
				// Null is treated as an empty cookie, so both the comparison and the stored value
				// are non-null.
				cookie = "";
			}
			// The change must be computed before mCookie is overwritten on the next line,
			// otherwise every call would compare the cookie with itself and report no change.
			boolean cookieChanged = isCookieChanged(cookie); 
			mCookie = cookie; 
			try {
				downloadFacade.setCookie(cookie);
				ProxyConfig.getInstance().setCookie(cookie);
				// The cookie goes to both the facade and ProxyConfig on every call, but charge
				// video info is cleared only when the cookie differs from the previous one.
				if (cookieChanged) {
					downloadFacade.clearChargeVideoInfo();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************
	 * 描述：设置vip
	************************************************************/
	@Override
	public void setIsVip(boolean IsVip) {
		if (downloadFacade != null) {
			try {
				// A fresh map carrying only the VIP key is sent, as integer 1 for true and 0 for
				// false.
				Map<String, Object> userData = new HashMap<String, Object>();
				if (IsVip) {
					userData.put("qq_is_vip", 1);
				} else {
					userData.put("qq_is_vip", 0);
				}
				downloadFacade.setUserData(userData);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "setQQIsVip setUserData native method not found");
			}
		}
	}
	@Override
	public void setServerConfig(String serverConfig) {
		if (downloadFacade != null) {
			try {
				// The config is saved through DownloadProxy, yet only when the facade exists.
				DownloadProxy.saveServerConfig(serverConfig);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/************************************************************
	 * 描述：获取ckeyver
	************************************************************/
	@Override
	public int getCkeyVer() {
		// Not guarded by the facade check: the value comes from DownloadProxy even when the
		// library is missing.
		return DownloadProxy.getCkeyVer();
	}
	
	/************************************************************
	 * 描述：获取当前版本
	************************************************************/
	@Override
	public String getCurrentVersion() {
		// Stays null when there is no facade or the native call fails.
		String version = null;
		if (downloadFacade != null) {
			try {
				version = downloadFacade.getVersion();
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "getCurrentVersion native method not found");
			}
		}
		return version;
	}
	
	/************************************************************
	 * 描述：推送事件
	************************************************************/
	@Override
	public void pushEvent(int event) {
		if (downloadFacade != null) {
			try {
				downloadFacade.pushEvent(event);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "pushEvent native method not found");
			}
		}		
	}
	
	@Override
	public void appToBack() {
		if (downloadFacade != null) {
			try {
				// Going to the background is sent as event code 13 through the same channel as
				// pushEvent.
				downloadFacade.pushEvent(13);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "appToBack pushEvent native method not found");
			}
		}		
	}
	
	@Override
	public void appToFront() {
		if (downloadFacade != null) {
			try {
				// Returning to the foreground is sent as event code 14.
				downloadFacade.pushEvent(14);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "appToFront pushEvent native method not found");
			}
		}		
	}

	@Override
	public boolean isExistP2P() {
		// True needs both a facade and the library flag; since the facade is only set when the
		// flag was true at construction, this also rechecks it now.
		if (downloadFacade == null) {
			return false;
		}else{
			return DownloadProxy.isP2PExist();
		}
		
	}
	
	@Override
	public boolean updateDownloadPosition(String vid,String format, int position) {
		boolean result = false;
		if (downloadFacade != null) {
			try{
				// An empty record ID is logged and returns false before the facade is called.
				String fileId = Utils.makeRecordID(vid, format);
				if(TextUtils.isEmpty(fileId))
				{
					Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "recordId is empty");	
					return result;
				}
				// The position is forwarded unchanged with the record ID.
				result = downloadFacade.updateDownloadPosition(fileId, position);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "appToFront pushEvent native method not found");
			}
		}
		return result;
	}

    @Override
    public void setUpc(String upc) {
        if (downloadFacade != null) {
            Map<String, Object> userdata = new HashMap<String, Object>();
            // A null or empty upc is sent as "", so the key is always present in the map.
            if(TextUtils.isEmpty(upc)) {
                userdata.put("carrier_pesudo_code", "");
            } else {
                userdata.put("carrier_pesudo_code", upc);
            }
            // This call sits outside any try, so a Throwable from the facade reaches the caller
            // here, unlike most methods.
            downloadFacade.setUserData(userdata);
        }
    }
    
    @Override
    public void setOfflineDownloadMultCount(int count) {
        if (downloadFacade != null) {
            Map<String, Object> userdata = new HashMap<String, Object>();
            // The count is stored as a boxed Integer under its key and sent alone, again without a
            // try.
            userdata.put("offlineDownloadmultCount", count);
            downloadFacade.setUserData(userdata);
        }
    }

	@Override
	public void setCanDownloadAndPlay(boolean DownloadAndPlay) {
		if (downloadFacade != null) {
			try {
				Map<String, Object> userData = new HashMap<String, Object>();
				// The flag is sent as integer 1 or 0, in a map holding only this key.
				if (DownloadAndPlay) {
					userData.put("download_and_play", 1);
				} else {
					userData.put("download_and_play", 0);
				}
				downloadFacade.setUserData(userData);
			} catch (Throwable e) {
				e.printStackTrace();
				Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "setQQIsVip setUserData native method not found");
			}
		}
		
	}
}
