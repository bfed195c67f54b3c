/*
 * Maps the IPlayManager interface onto a download facade so player code can start, query and stop
 * download-and-play tasks. The constructor gets the facade only when DownloadProxy reports the
 * library present, and it initialises DownloadProxy once. Nearly every method then goes through
 * isInitDownloadProxy and returns a fixed default (0, -1, -2, null or "") when that check fails or
 * the facade call throws. Play tasks are named by integer ids from the facade, and later calls
 * such as prepareMP4, buildPlayURLMP4, the getters and stopPlay take those ids. On TV builds,
 * starting a play first generates an id and registers a per-id listener and request extras in
 * CGIConfig, and stopPlay cancels the CGI request under that same id. The cookie and login values
 * are cached in fields so that only a real change clears the facade's charge video info.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.IAdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.httpproxy.apiinner.ITimecostReport;
import com.tencent.httpproxy.utils.ConfigStorage;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.httpproxy.vinfo.CGIConfig;
import com.tencent.httpproxy.vinfo.CGIManager;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one facade reference plus the last cookie and login values. Only pauseDownloadOn3G and
 * resumeDownloadOn3G are synchronized; the cached fields are read and written without locking.
 */
public class PlayManagerImpl implements IPlayManager {
    /**
     * Label passed to Utils.printTag by most log calls here; the calls tagged "PlayManager" pass
     * null instead.
     */
    private static final String FILE_NAME = "PlayManagerImp.java";
    private static final String TAG = "downloadProxy";

    /**
     * Assigned only in the constructor and only when the library is present. While it stays null,
     * isInitDownloadProxy fails and the guarded methods return their defaults.
     */
    private IDownloadFacade downloadFacade = null;
    /**
     * Last listener registered globally through setPlayListener. The TV start path falls back to
     * it for a new play id when the caller passes no listener.
     */
    private IPlayListener mListener;
    /**
     * Last cookie sent, kept non-null so isCookieChanged can call equals on it. It starts empty,
     * so the first non-empty cookie counts as a change.
     */
    private String mCookie = "";

    /**
     * Last login values from setOpenApi, normalised to empty strings. isOpenApiChanged compares
     * only mOpenId and mAccessToken against the new values.
     */
    private String mOpenId = "";
    private String mAccessToken = "";
    private String mOauthConsumeKey = "";
    private String mPf = "";

    public PlayManagerImpl() {
        // Calls initDowload only when DownloadProxy is not yet initialised, so building several
        // managers does not repeat it. When the library check fails, nothing is initialised and
        // only an error is logged.
        if (DownloadProxy.isP2PExist()) {
            downloadFacade = DownloadFacade.instance();
            if (!DownloadProxy.isInit()) {
                DownloadProxy.initDowload();
            }
        } else {
            Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "so load failed");
        }
    }

    /**
     * Guard used by nearly all methods: true only when the facade was obtained and DownloadProxy
     * is initialised. Each failure logs an error.
     */
    private boolean isInitDownloadProxy() {
        boolean bInit = true;
        if (downloadFacade == null || !DownloadProxy.isInit()) {
            bInit = false;
            Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "downloadFacade is null || DownloadProxy not init");
        }
        return bInit;
    }

    @Override
    public void setPlayCapacity(int capacity) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.setPlayCapacity(capacity);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "setPlayCapacity native method not found");
            }
        }
    }

    /**
     * Returns the play id from the facade, or -2 when the proxy is not initialised or starting
     * fails inside the try block. A missing authorization is handled differently: it throws to the
     * caller after any listener and hevclv value have already been applied.
     */
    @Override
    public int startOnlineOrOfflinePlay(Context context, int dlItype, String cid, String vid, String format,
                                        boolean isCharge, boolean isDrm, int useCacheFlag, IPlayListener listener,
                                        Map<String, String> extraMap, Map<String,String> reqExtMap) throws Throwable {
        int Id = -2;
        // reqExtMap加入log
        if (reqExtMap != null) {
            Utils.printTag(FILE_NAME, 68, Log.INFO, TAG, "startPlay requestExtParamsMap:" + reqExtMap.toString());
        }

        if (isInitDownloadProxy()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("upc", UserDataManager.getInstance().getUserDataUPC());
            map.put("vid", vid);
            map.put("format", format);
            map.put("ischarge", Boolean.toString(isCharge));
            map.put("dltype", Integer.toString(dlItype));
            if (isDrm) {
                map.put("isDrm", Boolean.toString(isDrm));
            }
            map.put("cookie", ProxyConfig.getInstance().getCookie());

            // A requested hevclv value is also pushed to the facade's user data as last_hevclv, at
            // once and before the authorization check.
            if (reqExtMap != null && reqExtMap.containsKey("hevclv")) {
                map.put("hevclv", reqExtMap.get("hevclv"));
                Map<String, Object> map2 = new HashMap<>();
                map2.put("last_hevclv", reqExtMap.get("hevclv"));
                setUserData(map2);
            }

            // A non-empty previd forces useCacheFlag to 2; an absent or empty previd keeps the
            // caller's flag. The override comes before the log line below, so the log shows the
            // effective flag.
            if (reqExtMap != null && reqExtMap.containsKey("previd") && !TextUtils.isEmpty(reqExtMap.get("previd"))) {
                useCacheFlag = 2;
            }

            // 空指针处理
            if (reqExtMap == null) {
                // The TV branch writes toushe and from_platform into this map, so the map must
                // exist even when the caller passed none.
                reqExtMap = new HashMap<String, String>();
            }

            // A non-null listener is registered globally before the authorization check, so it
            // stays installed even when the method throws.
            if (listener != null) {
                setPlayListener(listener);
            }
            if (!ProxyConfig.getInstance().isAuthorized()) {
                // Thrown outside the try block below, so it is not turned into -2; it propagates
                // through the declared throws Throwable.
                throw new Exception();
            }
            Utils.printTag(FILE_NAME, 68, Log.INFO, TAG,
                    "startPlay vid: " + vid + ", format: " + format + ", useCacheFlag:" + useCacheFlag + ", isCharge: "
                            + isCharge + ", dlType:" + dlItype);

            try {
                // TV path: reads the start time, end time, sequence id and task type from extraMap
                // as strings, and each falls back to a default when absent, empty or unparsable.
                if (DownloadProxy.isTv) {
                    // When extraMap is null these defaults stay: start 0, end -1, task type 0,
                    // empty sequence id. When extraMap lacks a key, get returns null, which
                    // TextUtils.isEmpty treats as empty, so the numeric defaults hold while the
                    // sequence id becomes null.
                    long nStartTime = 0;
                    long nEndTime = -1;
                    int nTaskType = 0;
                    String videoStartTime = "";
                    String videoEndTime = "";
                    String nPlaySequenceId = "";
                    String taskType = "";
                    if (extraMap != null) {
                        videoStartTime = extraMap.get("play_start_time");
                        videoEndTime = extraMap.get("play_end_time");
                        nPlaySequenceId = extraMap.get("play_sequence_id");
                        taskType = extraMap.get("tv_task_type");
                        if (!TextUtils.isEmpty(videoStartTime)) {
                            try {
                                // For example, play_start_time "1500" gives 1500, while "1.5s"
                                // throws and resets the start to 0.
                                nStartTime = Long.parseLong(videoStartTime);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                nStartTime = 0;
                            }
                        }
                        if (!TextUtils.isEmpty(videoEndTime)) {
                            try {
                                nEndTime = Long.parseLong(videoEndTime);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                nEndTime = -1;
                            }
                        }
                        // Catches Exception rather than only NumberFormatException, so any parse
                        // failure leaves the task type at 0.
                        if (!TextUtils.isEmpty(taskType)) { // taskType不能为空
                            try{
                                nTaskType = Integer.parseInt(taskType);
                            } catch (Exception e) {
                                e.printStackTrace();
                                nTaskType = 0;
                            }
                        }
                    }

                    // 将来源渠道信息传给下载网关
                    if (extraMap != null && extraMap.containsKey("toushe")) {
                        reqExtMap.put("toushe", extraMap.get("toushe"));
                    }

                    // Copied only when the key exists in extraMap, like toushe above. These extras
                    // reach the request through the CGIConfig registration below.
                    if (extraMap != null && extraMap.containsKey("from_platform")) {
                        reqExtMap.put("from_platform", extraMap.get("from_platform"));
                    }

                    // The play id is generated first so the listener and request extras can be
                    // registered under it before startPlayByVid begins the task.
                    int playid = downloadFacade.genPlayId(nTaskType);
                    try {
                        // The per-play listener is the caller's when given; otherwise it is
                        // mListener, which is still null if setPlayListener never succeeded. A
                        // failure here is printed and the start continues.
                        if (listener != null) {
                            downloadFacade.setPlayListener(playid, listener);
                        } else {
                            downloadFacade.setPlayListener(playid, mListener);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    CGIConfig config = CGIConfig.getInstance();
                    // Keyed by the play id as a decimal string; stopPlay cancels the CGI request
                    // under the same string key.
                    config.setRequestExtParam(Integer.toString(playid), reqExtMap);
                    // The returned Id is used from here on, and the sequence id is attached to it
                    // rather than to playid. A failure to attach the sequence id does not fail the
                    // start.
                    Id = downloadFacade.startPlayByVid(playid, dlItype, vid, format, isCharge, nStartTime, nEndTime, nTaskType, useCacheFlag);
                    try {
                        downloadFacade.setPlaySequenceId(Id, nPlaySequenceId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // The non-TV path hands extraMap straight to the facade. reqExtMap, toushe,
                    // from_platform and the per-id listener are not used on this path.
                    Id = downloadFacade.startPlayEx_V5(dlItype, cid, vid, format, isCharge, isDrm, useCacheFlag, extraMap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any Throwable from either branch, including from genPlayId or startPlayByVid,
                // resets the result to -2.
                Id = -2;
            }
        }
        return Id;
    }

    @Override
    public String startAdvPlay(String playInfo) throws Exception {
        String ret = null;
        if (isInitDownloadProxy()) {
            try {
                // Converts the facade's byte array to a String. The method returns null when not
                // initialised or when the call fails; despite the throws clause, it rethrows
                // nothing.
                ret = Utils.byteArrayToString(downloadFacade.startPlayMutliPlay(playInfo));
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "startAdvPlay native method not found");
            }

        }
        return ret;
    }

    @Override
    public void stopPlay(int playID) {
        if (isInitDownloadProxy()) {
            Utils.printTag(FILE_NAME, 68, Log.INFO, TAG, "stopPlay, playid:" + playID);
            try {
                // Cancels this id's CGI request first, then stops the task and drops its listener.
                // If an earlier step throws, the later ones are skipped.
                CGIManager.getInstance().stopCgiRequest(Integer.toString(playID));
                downloadFacade.stopPlay(playID);
                downloadFacade.removePlayListener(playID);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "stopPlay native method not found");
            }
        }
    }

    @Override
    public void stopAllPlay() {

    }

    @Override
    public void prepareMP4(int playID) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.prepareMP4(playID);
                // On TV the current ad remaining time is pushed to the facade after preparing, in
                // that order.
                if (DownloadProxy.isTv) {
                    downloadFacade.setCurAdvRemainTime();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "prepareMP4 native method not found");
            }
        }
    }

    @Override
    public String buildPlayURLMP4(int playID, boolean bForceHttp) {
        String ret = "";
        if (isInitDownloadProxy()) {
            try {
                // Returns an empty string rather than null when not initialised or when the call
                // fails; bForceHttp is passed through unchanged.
                ret = Utils.byteArrayToString(downloadFacade.buildPlayURLMP4(playID, bForceHttp));
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "buildPlayURLMP4 native method not found");
            }
        }
        return ret;
    }

    @Override
    public String[] buildPlayURLMP4Back(int playID) {
        return null;
    }

    @Override
    public String buildCaptureImageURLMP4(int playID, boolean bForceHttp) {
        return null;
    }

    @Override
    public int getErrorCode(int playID) {
        // 0 is returned both when not initialised and when the call fails, so these cases look the
        // same as a facade result of 0.
        int code = 0;
        if (isInitDownloadProxy()) {
            try {
                code = downloadFacade.getErrorCode(playID);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "getErrorCode native method not found");
            }
        }
        return code;
    }

    @Override
    public boolean isLocalVideo(int playID) {
        boolean isLocal = false;
        if (isInitDownloadProxy()) {
            try {
                isLocal = downloadFacade.isLocalVideo(playID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isLocal;
    }

    @Override
    public boolean isPermitForceOnline(int playID) {
        boolean ret = false;
        if (isInitDownloadProxy()) {
            try {
                // Failures are swallowed here without printing and yield false.
                ret = downloadFacade.isPermitForceOnline(playID);
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    @Override
    public long getCurrentOffset(int playID) {
        // This getter and getTotalOffset both return 0 when not initialised or when the call
        // fails.
        long offset = 0;
        if (isInitDownloadProxy()) {
            try {
                offset = downloadFacade.getCurrentOffset(playID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return offset;
    }

    @Override
    public long getTotalOffset(int playID) {
        long total = 0;
        if (isInitDownloadProxy()) {
            try {
                total = downloadFacade.getTotalOffset(playID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    @Override
    public void setAdvDownloadListener(IAdvDownloadListener listener) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.setAdvDownloadListener(listener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPlayListener(IPlayListener listener) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.setPlayListener(listener);
                // mListener changes only after the facade accepts the listener. A failed call
                // leaves the previous fallback in place for the TV start path.
                mListener = listener;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPrepareListener(IPrepareListener listener) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.setPrepareListener(listener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int setErrorCode(int playID, int errcode) {
        try {
            // Acts only on TV builds and has no init guard. Any Throwable is printed, and the
            // result is 0 in every case.
            if (DownloadProxy.isTv) {
                downloadFacade.setPlayDataError(playID, errcode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public ITimecostReport getTimecostReport(int playID) {
        return null;
    }

    /**
     * Cookie是否变化
     */
    private boolean isCookieChanged(String cookie) {
        // Compares against the stored cookie; a null argument would count as changed, but
        // setCookie never passes null.
        if (!mCookie.equals(cookie)) {
            return true;
        }
        return false;
    }

    /**
     * 设置cookie
     */
    @Override
    public void setCookie(String cookie) {
        if (isInitDownloadProxy()) {
            if (cookie == null) {
                cookie = "";
            }
            // changed must be computed before mCookie is overwritten. The new cookie is stored
            // even if the facade call below then fails.
            boolean changed = isCookieChanged(cookie);
            mCookie = cookie;
            try {
                downloadFacade.setCookie(cookie);
                // ProxyConfig keeps the copy that startOnlineOrOfflinePlay reads. Charge info is
                // cleared only on a real change, for example "a" to "b", not when "a" is sent
                // again.
                ProxyConfig.getInstance().setCookie(cookie);
                if (changed) {
                    downloadFacade.clearChargeVideoInfo();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "setCookie native method not found");
            }
        }
    }

    /**
     * 判断参数是否发生变化 pf，OauthConsumeKey未被使用
     */
    private boolean isOpenApiChanged(String openId, String accessToken,
            String OauthConsumeKey, String pf) {
        // True when the open id or access token differs, except when the open id is unchanged and
        // non-empty and both the old and new tokens are non-empty. Example: stored ("u", "t1") and
        // new ("u", "t2") gives false; new ("v", "t1") gives true; stored ("u", "") and new ("u",
        // "t") gives true.
        if (!(mOpenId.equals(openId)
                && mAccessToken.equals(accessToken))
                && !((!TextUtils.isEmpty(mOpenId))
                && mOpenId.equals(openId) && !TextUtils.isEmpty(mAccessToken)
                && !TextUtils.isEmpty(accessToken))) {
            return true;
        }
        return false;
    }

    /**
     * 设置登录需要的参数
     */
    @Override
    public void setOpenApi(String openid, String accessToken, String OauthConsumeKey, String pf) {
        if (isInitDownloadProxy()) {
            // Null arguments become empty strings, so the comparison and the stored fields never
            // hold null. The log masks a non-empty token as ***.
            String _openid = (openid != null) ? openid : "";
            String _accessToken = (accessToken != null) ? accessToken : "";
            String _key = (OauthConsumeKey != null) ? OauthConsumeKey : "";
            String _pf = (pf != null) ? pf : "";
            Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "setOpenApi, openID: " + _openid
                    + "accessToken: " + (_accessToken.isEmpty() ? "" : "***") + "key: " + _key + "pf: " + _pf);
            // Computed before the fields are overwritten. The fields are updated even if the
            // facade call below fails.
            boolean changed = isOpenApiChanged(_openid, _accessToken, _key, _pf);
            mOpenId = _openid;
            mAccessToken = _accessToken;
            mOauthConsumeKey = _key;
            mPf = _pf;
            try {
                downloadFacade.setOpenApi(_openid, _accessToken, _key, _pf);
                if (changed) {
                    downloadFacade.clearChargeVideoInfo();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDWType() {
        int nRet = 0;
        if (isInitDownloadProxy()) {
            try {
                nRet = downloadFacade.getDWType();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return nRet;
    }

    @Override
    public int startLivePlay(String strUrl, String strHeaders, String strAuth, int dwType, String strVid) {
        int ret = 0;
        // Returns 0 when not initialised and -1 when the call throws, so a caller can tell the two
        // apart; otherwise it returns the facade's live id.
        if (!isInitDownloadProxy()) {
            return ret;
        }
        try {
            ret = downloadFacade.startLivePlay(strUrl, strHeaders, strAuth, dwType, strVid);
        } catch (Throwable e) {
            e.printStackTrace();
            ret = -1;
            Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "stopLivePlay native method not found");
        }
        return ret;
    }

    @Override
    public void stopLivePlay(int nLiveId) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.stopLivePlay(nLiveId);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "stopLivePlay native method not found");
            }
        }
    }

    @Override
    public int setLiveLibraryPath(String path) {
        // -1 is returned when not initialised or when the call fails.
        int nRet = -1;
        if (isInitDownloadProxy()) {
            try {
                nRet = downloadFacade.setLiveLibraryPath(path);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return nRet;
    }

    /**
     * 设置播放器缓存设置
     */
    @Override
    public void setMaxUseMemory(int memorySize) {
        if (isInitDownloadProxy()) {
            try {
                Utils.printTag(null, 30, Log.INFO, "PlayManager", "set memorySize: " + memorySize);
                Map<String, Object> map = new HashMap<String, Object>();
                // The size goes to the facade as a decimal string under max_use_memory, through
                // the same user-data channel as setUserData.
                map.put("max_use_memory", Integer.toString(memorySize));
                downloadFacade.setUserData(map);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 通过url下载
    @Override
    public int StartPlayByUrl(int nPlayID, int item, int taskType, String vid, String format, int recordDuration,
            boolean isCharge, String strGuid, int startPos, int endPos, String strUrl) {
        int id = -1;
        if (isInitDownloadProxy()) {
            try {
                // Creates the task first, then applies the charge flag, guid and play window to
                // the returned id. If any of these throws, -1 is returned even when StartPlayByUrl
                // itself succeeded.
                id = downloadFacade.StartPlayByUrl(nPlayID, item, taskType, vid, format, recordDuration, strUrl);
                downloadFacade.SetIsCharge(id, isCharge);
                downloadFacade.SetGuid(id, strGuid);
                downloadFacade.SetPlayTime(id, startPos, endPos);
            } catch (Throwable e) {
                id = -1;
            }
        }
        return id;
    }

    @Override
    public int GetDownloadSpeed(int nDataID, int speed_type) {
        int id = -1;
        if (isInitDownloadProxy()) {
            try {
                // The variable named id holds the speed reported by the facade; -1 means not
                // initialised or a failed call.
                id = downloadFacade.GetDownloadSpeed(nDataID, speed_type);
                Utils.printTag(null, 30, Log.INFO, "PlayManager",
                        "GetDownloadSpeed dataid: " + nDataID + ",type: " + speed_type + ",speed: " + id);
            } catch (Throwable e) {
                id = -1;
            }
        }
        return id;
    }

    @Override
    public void deinit() {
        if (isInitDownloadProxy()) {
            try {
                // Only asks the facade to deinit; downloadFacade and the cached fields are not
                // cleared here.
                downloadFacade.deinit();
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "deinit native method not found");
            }
        }
    }

    @Override
    public void setUserData(Map<String, Object> map) {
        if (isInitDownloadProxy()) {
            try {
                // Passes the map through as given. setMaxUseMemory, setIsVip, setUpc and the
                // hevclv step also reach the facade through setUserData.
                downloadFacade.setUserData(map);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "setUserData native method not found");
            }
        }
    }

    @Override
    public void setIsVip(boolean isVip) {
        if (isInitDownloadProxy()) {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                if (isVip) {
                    // Sent as Integer 1 or 0 under qq_is_vip, while setMaxUseMemory sends a string
                    // value.
                    map.put("qq_is_vip", 1);
                } else {
                    map.put("qq_is_vip", 0);
                }
                downloadFacade.setUserData(map);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "setQQIsVip setUserData native method not found");
            }
        }
    }

    @Override
    public void setServerConfig(String serverConfig) {
        if (isInitDownloadProxy()) {
            // Hands the string to DownloadProxy.saveServerConfig. Unlike setConfig, it does not
            // call the facade here.
            DownloadProxy.saveServerConfig(serverConfig);
        }
    }

    @Override
    public int getCkeyVer() {
        // No init guard: DownloadProxy answers even when the facade is null.
        return DownloadProxy.getCkeyVer();
    }

    @Override
    public String getCurrentVersion() {
        String ret = null;
        if (isInitDownloadProxy()) {
            try {
                // Returns null when not initialised or when the call fails.
                ret = downloadFacade.getVersion();
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "getCurrentVersion native method not found");
            }
        }
        return ret;
    }

    @Override
    public void setModuleUpdateP2PVersion(String version) {
    }

    @Override
    public void pushEvent(int eventId) {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.pushEvent(eventId);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "pushEvent native method not found");
            }
        }
    }

    @Override
    public void appToBack() {
        if (isInitDownloadProxy()) {
            try {
                // Sends fixed event code 13 through pushEvent; appToFront sends 14, and the 3G
                // pause and resume methods send 11 and 12.
                downloadFacade.pushEvent(13);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "appToBack pushEvent native method not found");
            }
        }
    }

    @Override
    public void appToFront() {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.pushEvent(14);
            } catch (Throwable e) {
                e.printStackTrace();
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "appToFront pushEvent native method not found");
            }
        }
    }

    @Override
    public void setConfig(String config) {
        if (isInitDownloadProxy()) {
            try {
                if (DownloadProxy.isInit()) {
                    // A non-empty argument is sent directly. A null or empty argument falls back
                    // to the config saved by ConfigStorage, and nothing is sent if no application
                    // context is available or the saved config is missing or empty.
                    if ((config != null) && !config.equals("")) {
                        downloadFacade.setServerConfig(config);
                    } else {
                        Context context = TencentDownloadProxy.getApplicationContext();
                        if (context != null) {
                            String downconfig = ConfigStorage.getDownProxyConfig(context);
                            if ((downconfig != null) && !downconfig.equals("")) {
                                downloadFacade.setServerConfig(downconfig);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isExistP2P() {
        if (!isInitDownloadProxy()) {
            return false;
        }
        // The guard already requires a facade, which exists only when isP2PExist was true at
        // construction; this line queries the library check again.
        return DownloadProxy.isP2PExist();
    }

    @Override
    public boolean isOfflineRecord(String vid, String format) {
        if (!isInitDownloadProxy()) {
            return false;
        }
        return false;
    }

    @Override
    public int getRecordDuration(String vid, String format) {
        if (!isInitDownloadProxy()) {
            return 0;
        }
        return 0;
    }

    @Override
    public void setUpc(String upc) {
        if (isInitDownloadProxy()) {
            Map<String, Object> map = new HashMap<String, Object>();
            // A null or empty upc is sent as an empty string, so the facade always receives the
            // key. There is no try block here, so a Throwable from setUserData reaches the caller.
            if (TextUtils.isEmpty(upc)) {
                map.put("carrier_pesudo_code", "");
            } else {
                map.put("carrier_pesudo_code", upc);
            }
            downloadFacade.setUserData(map);
        }
    }

    @Override
    public long getCurrentDuration(int playId) {
        // Returns -1, not the 0 that the offset getters use, when not initialised or when the call
        // fails.
        long offset = -1;
        if (isInitDownloadProxy()) {
            try {
                offset = downloadFacade.getCurrentDuration(playId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return offset;
    }

    @Override
    public int setNextVidByUrl(int item, int taskType, String vid, String format, int recordDuration, boolean isCharge,
            String strGuid, String strUrl) {
        int id = 0;
        if (isInitDownloadProxy()) {
            try {
                Utils.printTag(null, 30, Log.INFO, "PlayManager", "setNextVidByUrl: " + vid + ", " + format + ", " + strUrl);
                // Passes -1 as the play id, sets no play window, and prepares the returned task at
                // once through prepareMP4. A failure before that returns 0, where StartPlayByUrl
                // returns -1; prepareMP4 catches its own errors.
                id = downloadFacade.StartPlayByUrl(-1, item, taskType, vid, format, recordDuration, strUrl);
                downloadFacade.SetIsCharge(id, isCharge);
                downloadFacade.SetGuid(id, strGuid);
                prepareMP4(id);
            } catch (Throwable e) {
                id = 0;
            }
        }
        return id;
    }

    @Override
    public String getCurrentPlayURL() {
        String ret = null;
        if (isInitDownloadProxy()) {
            try {
                // Queries the facade without a play id, while getCurrentPlayCDNURL below asks
                // about a specific one. Both return null on failure.
                ret = Utils.byteArrayToString(downloadFacade.getCurrentPlayCDNURL());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public String getCurrentPlayCDNURL(int playId) {
        String ret = null;
        if (isInitDownloadProxy()) {
            try {
                ret = Utils.byteArrayToString(downloadFacade.getCurrentPlayCDNURLEx(playId));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int getDlnaUrl(Context context, IPlayListener listener, int dlItype, String cid, String vid, String format,
            boolean isCharge, boolean isDrm, String upc, Map<String, String> map) {
        return 0;
    }

    @Override
    public synchronized void pauseDownloadOn3G() {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.pushEvent(11);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void resumeDownloadOn3G() {
        if (isInitDownloadProxy()) {
            try {
                downloadFacade.pushEvent(12);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPlayingState(int playId, int state) {
        if (isInitDownloadProxy()) {

        }
    }

    @Override
    public void setUpdateModleServerConfig(String serverConfig) {
        UpdateLibHelper.setServerConfig(serverConfig, TencentDownloadProxy.getApplicationContext());
    }

    @Override
    public void exitSubProcess() {

    }

    @Override
    public String getPlayInfo(int taskID, String key) {
        String ret = "";
        if (isInitDownloadProxy()) {
            try {
                // Returns an empty string when not initialised or on failure; otherwise the
                // facade's byte array is converted by Utils.byteArrayToString.
                ret = Utils.byteArrayToString(downloadFacade.getPlayInfo(taskID, key));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void setPlayInfo(int taskID, String key, String value) {

    }

    @Override public String getPlayErrorCodeStr(int taskID) {
        String ret = "";
        if (isInitDownloadProxy()) {
            try {
                // Failures are swallowed silently here and in the two int getters below, which
                // return "" or 0.
                ret = Utils.byteArrayToString(downloadFacade.getPlayErrorCodeStr(taskID));
            } catch (Throwable e) {}
        }
        return ret;
    }

    @Override
    public int getAppCurrentSpeed() {
        int ret = 0;
        if (isInitDownloadProxy()) {
            try {
                ret = downloadFacade.getAppCurrentSpeed();
            } catch (Throwable e) {}
        }
        return ret;
    }

    @Override
    public int getPlayPropertyInfo(int taskID, int type) {
        int ret = 0;
        if (isInitDownloadProxy()) {
            try {
                ret = downloadFacade.getPlayPropertyInfo(taskID, type);
            } catch (Throwable e) {}
        }
        return ret;
    }

    @Override
    public boolean isCanDonwloadAndPlay(String vid, String format){
        return false;
    }

    /**
     * Resolves the download type and format for the next vid through PlayerStrategy, then either
     * starts a TV task or calls the facade's setNextVid. It returns the facade's result, or 0 when
     * not initialised or on any failure.
     */
    @Override public int setNextVid(Context context, String nextVid, String def, boolean isCharge, boolean isNewFirst,
            boolean isHotSport, long nStartPos, long nEndPos, Map<String, String> requestExtParamsMap,
            Map<String, String> extraMap) {
        int ret = 0;
        if (isInitDownloadProxy()) {
            // reqExtMap加入log
            if (requestExtParamsMap != null) {
                Utils.printTag(FILE_NAME, 68, Log.INFO, TAG, "setNextVid requestExtParamsMap:" + requestExtParamsMap.toString());
            }

            Utils.printTag(null, 30, Log.INFO, "PlayManager", "PlayManager setNextVid:" + nextVid + "," + def);
            try {
                // A video info with type 2 and an empty third argument is built only so
                // PlayerStrategy can pick the first download type and the player format.
                TVK_PlayerVideoInfo vinfo = new TVK_PlayerVideoInfo(2, nextVid, "");
                int dlItype = PlayerStrategy.getFirstTryFormatForVOD(context, vinfo, def);
                String formatNew = PlayerStrategy.getPlayerDef(context, vinfo, def);
                // The TV path uses fixed task type 5, registers the request extras under the new
                // play id as startOnlineOrOfflinePlay does, and starts with useCacheFlag 0. It
                // passes the caller's def, while the other branch passes formatNew, and it
                // registers requestExtParamsMap as given, with no null replacement.
                if (DownloadProxy.isTv) {
                    int taskType = 5;
                    int playId = downloadFacade.genPlayId(taskType);
                    CGIConfig config = CGIConfig.getInstance();
                    config.setRequestExtParam(Integer.toString(playId), requestExtParamsMap);
                    ret = downloadFacade.startPlayByVid(playId, dlItype, nextVid, def, isCharge, nStartPos, nEndPos, taskType, 0);
                } else {
                    ret = downloadFacade.setNextVid(dlItype, nextVid, formatNew, isCharge, isNewFirst);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public void clearChargeVideoInfo() {
        try {
            Utils.printTag(null, 30, Log.INFO, "PlayManager", " clearChargeVideoInfo()");
            // No init guard: any Throwable from this call, including one from a null facade, is
            // caught and printed.
            downloadFacade.clearChargeVideoInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRemainTime(int taskID, int remainTime) {
        try {
            // Follows the same unguarded pattern as clearChargeVideoInfo: any Throwable is caught
            // and printed.
            downloadFacade.setRemainTime(taskID, remainTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
