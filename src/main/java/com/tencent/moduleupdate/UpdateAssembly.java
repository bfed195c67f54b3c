/*
 * Polls an update service for each queued module on a background thread and turns each usable
 * answer into an entry of the pending-update list. ThreadProc starts a loop that holds
 * mLockAssemblyThread and drains the module queue of mListInfo through GetUpdateInfo.
 * GetUpdateInfo builds a request URL per module with AddUrlInfo, fetches it with fetchTextFromUrl
 * (primary host first, then a prefixed backup host, each with retries), checks it with
 * isValidJsonData and stores it with SaveJsonData. A stored result wakes the thread that waits on
 * mUpdateRev.mLockRevThread. When the queue is empty, the loop waits on mLockAssemblyThread unless
 * the CheckFile add flag, read and cleared under the public lock, shows new work.
 */
package com.tencent.moduleupdate;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.report.HttpReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 发送CGI请求更新信息。
 */
public class UpdateAssembly {
    /**
     * Attempts per host in fetchTextFromUrl: index 0 is the primary host (3 tries) and index 1 is
     * the backup host (2 tries), so one fetch makes at most 5 requests.
     */
    private final static int[] retryTimes = {3, 2};
    /**
     * Indexed by the attempt number within one host, not by the host. Primary tries 1 and 2 use
     * 5000 ms and try 3 uses 10000 ms; the backup host only reaches the first two entries.
     */
    private final static int[] connectTimeOut = {5000, 5000, 10000};
    /**
     * Read timeouts indexed the same way as connectTimeOut: 10000 ms for the first two tries on a
     * host and 15000 ms for a third.
     */
    private final static int[] readTimeOut = {10000, 10000, 15000};
    /**
     * Prepended to the host name to form the backup host in getBkDomain.
     */
    private static final String bakPrefix = "bk";
    private final static String FILENAME = "UpdateAssembly.java";
    /**
     * Name of the module being requested. It is reset at the start of each queue pass so that
     * reports and logs carry the current module.
     */
    private String moduleName = "";
    /**
     * Version sent in the request, copied into every report for the current module.
     */
    private String proxyVerionBefore = "";// 上报用
    /**
     * Version returned by the server. It stays empty until SaveJsonData parses a response.
     */
    private String proxyVersionAfter = "";// 上报用
    private ListInfo mListInfo;
    public Thread thread;
    /**
     * Monitor held by the worker loop for its whole pass, network requests included. The loop
     * parks on it with wait() when there is no work, so other code must notify on this object to
     * resume it.
     */
    public Object mLockAssemblyThread;
    private ReportInfo mReportInfo;
    private LoadConfig mLoadConfig;
    private boolean isClose;
    private CheckFile mCheckFile;
    private UpdateRev mUpdateRev;
    /**
     * Set under lock on each empty-queue pass. True means the add flag was not set and the loop is
     * about to wait.
     */
    public boolean isWait;
    /**
     * Guards the read-and-clear of the CheckFile add flag together with the isWait update, so any
     * other holder of this lock sees them as one step.
     */
    public Lock lock = new ReentrantLock();

    /**
     * 构造函数。
     *
     * @param mUpdateRev 外部class对象
     * @param mConfig    动态配置文件
     * @param mList      升级list列表
     * @param mCheckfile 判断cgi线程的标志类
     */
    public UpdateAssembly(UpdateRev mUpdateRev, LoadConfig mConfig, ListInfo mList,
                          CheckFile mCheckfile) {
        // The shared list object supplies both the request queue read here and the update list
        // that SaveJsonData appends to.
        this.mListInfo = mList;
        this.mLockAssemblyThread = new Object();
        this.isClose = false;
        this.isWait = false;
        this.mReportInfo = ReportInfoFactory.getReportInfo();

        this.mUpdateRev = mUpdateRev;
        this.mCheckFile = mCheckfile;
        mLoadConfig = mConfig;
    }

    /**
     * 关闭AssemblyThread线程标志
     */
    public void SetClose() {
        // isClose is only checked at the top of each loop pass. A thread parked in wait() sees the
        // new value only after it is notified.
        isClose = true;
    }

    /**
     * 接收CGI反馈升级文件信息(包括模块名，版本信息，md5值，包体地址等。)
     */
    public void ThreadProc() throws InterruptedException {
        // 发送CGI请求更新文件
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass re-enters the monitor, so the close check, the queue drain and the
                // wait all happen while holding mLockAssemblyThread.
                while (true) {
                    synchronized (mLockAssemblyThread) {
                        if (isClose) {
                            return;
                        } else {
                            try {
                                // A non-empty queue is drained completely in one GetUpdateInfo
                                // call before the loop looks at the add flag again.
                                if (!mListInfo.getModuleInfos().isEmpty()) {
                                    GetUpdateInfo();// 把CgI请求回来的数据存储到UpdateMode
                                } else {
                                    try {
                                        // 加锁
                                        lock.lock();
                                        isWait = false;
                                        // If new work was flagged since the last check, the loop
                                        // skips the wait and makes another pass. This avoids
                                        // sleeping on a signal that arrived while the queue was
                                        // being drained.
                                        if (!mCheckFile.isAddCgi()) {
                                            isWait = true;
                                        }
                                        // The flag is cleared on every empty-queue pass, so a
                                        // later addition must set it again to prevent a wait.
                                        mCheckFile.setAddCGI(false);
                                    } catch (Exception e) {
                                    } finally {
                                        //释放锁
                                        lock.unlock();
                                    }
                                    if (isWait) {
                                        ModuleUpdateLog.printTag(
                                                FILENAME,
                                                0,
                                                4,
                                                "ModuleUpdate",
                                                "CGI队列为空，设置cgi线程为wait状态");
                                        // wait() releases mLockAssemblyThread until another thread
                                        // calls notify on it. After waking, the loop rechecks
                                        // isClose and the queue.
                                        mLockAssemblyThread.wait();
                                    }
                                }
                            } catch (InterruptedException e) {
                                // An interrupt during wait is logged and the loop carries on, so
                                // interrupting the thread does not stop it; only isClose does.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });

        if (null == thread) {
            mReportInfo.Report(12288,
                    2,
                    1, 0, "", "", "", 0);
            ModuleUpdateLog.printTag(FILENAME, 0,
                    4,
                    "ModuleUpdate",
                    "thread create failed");
        } else {
            // Starts the worker loop. ThreadProc itself returns at once.
            thread.start();
        }
    }

    /**
     * 发送CGI请求更新文件
     */
    private void GetUpdateInfo() throws InterruptedException {
        String urlAddress = "";
        if (!mListInfo.getModuleInfos().isEmpty()) {
            // Local settings are saved once per drain, before any request URL is built from them.
            mLoadConfig.SaveLocalInfo();// 保存本地配置信息
            // Every outcome of a pass removes the head entry, either here or inside SaveJsonData.
            // This is what lets the loop empty the queue instead of retrying the same module.
            while (mListInfo.getModuleInfos().size() > 0) {
                try {
                    this.moduleName = "";
                    this.proxyVerionBefore = "";
                    this.proxyVersionAfter = "";
                    if (mListInfo.getModuleInfos().size() > 0) {
                        ModuleInfo info = mListInfo.getModuleInfos().get(0);
                        // Entries with no name or no version are dropped without a request or a
                        // report.
                        if (info == null
                                || TextUtils.isEmpty(info.getModuleNameString())
                                || TextUtils.isEmpty(info
                                .getModuleVersionString())) {
                            mListInfo.getModuleInfos().remove(0);
                            continue;
                        }
                        urlAddress = AddUrlInfo(
                                info.getModuleNameString(),
                                info.getModuleVersionString());
                        moduleName = info.getModuleNameString();
                        proxyVerionBefore = info.getModuleVersionString();
                    }

                    if (TextUtils.isEmpty(urlAddress)) {
                        //不应该进入这里
                        if (mListInfo.getModuleInfos().size() > 0) {
                            mListInfo.getModuleInfos().remove(0);
                        }
                        continue;
                    }
                    String responseJson = fetchTextFromUrl(urlAddress);
                    // An empty fetch result, unparsable JSON, or a non-zero "ret" or "code" all
                    // end here. The module is dropped and reported with the before and after
                    // versions known so far.
                    if (!isValidJsonData(responseJson)) {
                        if (mListInfo.getModuleInfos().size() > 0) {
                            mListInfo.getModuleInfos().remove(0);
                        }
                        ModuleUpdateLog.printTag(
                                FILENAME,
                                0,
                                4,
                                "ModuleUpdate",
                                "GetUpdateInfo(): 模块 " + moduleName +
                                        " 无效json：" + responseJson);
                        mReportInfo
                                .Report(286,
                                        1,
                                        4,
                                        3,
                                        proxyVerionBefore, proxyVersionAfter,
                                        moduleName, 0);
                        continue;
                    }

                    // Each false return from SaveJsonData has already removed the head entry, so
                    // the true branch is the only one that removes it here.
                    boolean ret = SaveJsonData(responseJson);
                    if (ret) {
                        // 唤醒RevThread线程
                        synchronized (mUpdateRev.mLockRevThread) {
                            // Wakes the consumer waiting on the update list. The notify must
                            // happen inside a block synchronized on that same monitor, or Java
                            // throws IllegalMonitorStateException.
                            mUpdateRev.mLockRevThread.notify();
                        }
                        if (mListInfo.getModuleInfos().size() > 0) {
                            mListInfo.getModuleInfos().remove(0);
                        }
                        mReportInfo
                                .Report(16385,
                                        2,
                                        4,
                                        1,
                                        proxyVerionBefore, proxyVersionAfter,
                                        moduleName, 0);
                        HttpReporter.reportDuration(null, 10014,
                                urlAddress, 0, 0, 1, 200);
                    }
                } catch (final Throwable e) {
                    // Any failure in a pass, including one inside the request, drops the current
                    // module so the loop still moves on.
                    if (mListInfo.getModuleInfos().size() > 0) {
                        mListInfo.getModuleInfos().remove(0);
                    }
                    ModuleUpdateLog.printTag(
                            FILENAME,
                            0,
                            4,
                            "ModuleUpdate",
                            "GetUpdateInfo(): " + "CGI request failed"
                                    + e.toString());
                    mReportInfo.Report(512,
                            1,
                            4,
                            2, proxyVerionBefore,
                            proxyVersionAfter, moduleName, 0);
                    HttpReporter.reportException(10014, urlAddress, e, false, 1);
                }

            }
        }
    }

    /**************************************************************************
     * 取出平台回传的关于模块的信息。
     * @return 返回true表示成功保存;false表示失败
     */
    private boolean SaveJsonData(String jsonstring) {
        try {
            // compatRet
            String removeStr = "QZOutputJson=";
            // The response may be wrapped as an assignment such as QZOutputJson={...}. replace
            // removes every occurrence of the prefix, leaving the bare JSON object.
            if (jsonstring.startsWith(removeStr)) {
                jsonstring = jsonstring.replace(removeStr, "");
            }
            JSONObject mJsonObject = new JSONObject(jsonstring);
            String errorMsg = mJsonObject.optString("error_msg");
            // optString returns an empty string for a missing key, so only an explicit "no record"
            // message takes this branch.
            if (errorMsg.equals("no record")) {
                // 没有升级信息
                ModuleUpdateLog.printTag(FILENAME,
                        0,
                        4,
                        "ModuleUpdate",
                        "GetUpdateInfo(): 模块 " + moduleName + " 无对应的升级信息");
                // 移除CgI请求到的数据
                if (mListInfo.getModuleInfos().size() > 0) {
                    mListInfo.getModuleInfos().remove(0);
                }
                return false;
            } else {
                UpdateMode updateConfig = new UpdateMode();
                String url = mJsonObject.optString("c_so_url");
                // This local shadows the field. The success log prints the server's module name,
                // while the report in the failure branch uses this.moduleName, the name that was
                // requested.
                String moduleName = mJsonObject.optString("c_so_name");
                String version = mJsonObject.optString("c_so_update_ver");
                String md5 = mJsonObject.optString("c_so_md5");
                // isValidJsonData has already rejected a non-zero "ret". A response without a
                // "ret" key still passes there but fails the non-empty check below, so only a ret
                // of 0 is stored.
                String isNeedUpdate = mJsonObject.optString("ret");
                // Recorded before the field check, so a failure report still carries whatever
                // version the server returned.
                proxyVersionAfter = version;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(moduleName)
                        && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(md5)
                        && !TextUtils.isEmpty(isNeedUpdate)) {
                    updateConfig.setUpdateUrl(url);
                    updateConfig.setModuleNameString(moduleName);
                    updateConfig.setModuleVersionString(version);
                    updateConfig.setModuleMD5String(md5);
                    updateConfig.setIsNeedUpdateString(isNeedUpdate);
                    // Adds the module to the list that the thread woken in GetUpdateInfo consumes.
                    mListInfo.addUpdateModuleList(updateConfig);// 即将更新的文件存于list
                    // 中
                    ModuleUpdateLog.printTag(
                            FILENAME,
                            0,
                            4,
                            "ModuleUpdate",
                            "SaveJsonData(): " + "CGI 接收到有更新文件模块名："
                                    + moduleName + "；可以更新的版本号："
                                    + version);
                    return true;
                } else {
                    ModuleUpdateLog.printTag(FILENAME,
                            0,
                            4,
                            "ModuleUpdate",
                            "SaveJsonData(): json invalid");
                    if (mListInfo.getModuleInfos().size() > 0) {
                        mListInfo.getModuleInfos().remove(0);
                    }
                    mReportInfo
                            .Report(275,
                                    1,
                                    4,
                                    3,
                                    proxyVerionBefore, proxyVersionAfter,
                                    this.moduleName, 0);
                }
            }
        } catch (final Throwable e) {
            // Parse errors count as invalid data and also drop the head entry, keeping the
            // caller's rule that every false return has already removed it.
            if (mListInfo.getModuleInfos().size() > 0) {
                mListInfo.getModuleInfos().remove(0);
            }
            mReportInfo.Report(275,
                    1, 4,
                    3, proxyVerionBefore,
                    proxyVersionAfter, moduleName, 0);
        }
        return false;
    }

    /**
     * 网络请求，如果主域名连接失败会使用备份域名发起请求；
     * 单个域名不成功会按retryTimes中配置的次数重试。
     * @param urlAddress 主域名CGI请求地址
     * @return 返回网络请求到内容，可以可为"";
     */
    private String fetchTextFromUrl(String urlAddress) {
        // Sets process-wide properties, so keep-alive and the connection limit also apply to any
        // other HttpURLConnection in the process.
        setHttpProPerty();
        String urlString = urlAddress;
        int responseCode = -1;
        String remark = "";
        Throwable reportThrowable = null;
        int reportRetryTimes = 0;

        // Pass 0 uses the given URL and pass 1 uses the backup host from getBkDomain.
        for (int i = 0; i < 2; i++) {
            urlString = urlAddress;
            if (i != 0) {
                urlString = getBkDomain(urlAddress);
                ModuleUpdateLog.printTag(FILENAME, 0,
                        4,
                        "ModuleUpdate",
                        "请求备份域名:" + urlString);
            }

            // Example: if every try fails, requests run primary tries 1 to 3 and then backup tries
            // 1 and 2 before "" is returned.
            for (int times = 0; times < retryTimes[i]; times++) {
                ModuleUpdateLog.printTag(FILENAME, 0,
                        4,
                        "ModuleUpdate",
                        " 第" + (times + 1) + " 次CGI请求:" + urlString);
                long startTime = System.currentTimeMillis();

                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url = new URL(urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    // Like the status check below, continue runs the finally block but skips the
                    // duration report and moves to the next try.
                    if (conn == null) {
                        continue;
                    }
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(connectTimeOut[times]);
                    conn.setReadTimeout(readTimeOut[times]);
                    responseCode = conn.getResponseCode();
                    // Status codes 301 and above count as failures without reading a body. Codes
                    // up to 300 are read.
                    if (responseCode > 300) {
                        ModuleUpdateLog.printTag(FILENAME, 0,
                                4,
                                "ModuleUpdate",
                                " 返回代码code：" + responseCode + " 不可用");
                        continue;
                    }
                    is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader bufferReader = new BufferedReader(isr);
                    String inputLine = "";
                    while ((inputLine = bufferReader.readLine()) != null) {
                        // remark is declared outside both loops, so the body read by the first
                        // successful try is what gets returned.
                        remark += inputLine + "\n";
                    }
                    ModuleUpdateLog.printTag(FILENAME, 0,
                            4,
                            "ModuleUpdate",
                            "【connect】连接时间：" + (System.currentTimeMillis() - startTime) + "返回数据：" + remark);
                } catch (MalformedURLException e) {
                    mReportInfo.Report(4352,
                            1,
                            4,
                            2, proxyVerionBefore,
                            proxyVersionAfter, moduleName, 0);
                    reportThrowable = e;
                    // Counts failed tries across both hosts. It is sent with the final success
                    // report.
                    reportRetryTimes++;
                    ModuleUpdateLog.printTag(FILENAME,
                            0,
                            4,
                            "ModuleUpdate",
                            "CGI请求失败:【ClientProtocolException】"
                                    + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    mReportInfo.Report(4354,
                            1,
                            4,
                            2, proxyVerionBefore,
                            proxyVersionAfter, moduleName, 0);
                    reportThrowable = e;
                    reportRetryTimes++;
                    ModuleUpdateLog.printTag(FILENAME,
                            0,
                            4,
                            "ModuleUpdate",
                            "CGI请求失败:【IOException】" + e.toString());
                    e.printStackTrace();
                } catch (final Throwable e) {
                    e.printStackTrace();
                    mReportInfo.Report(4355,
                            1,
                            4,
                            2, proxyVerionBefore,
                            proxyVersionAfter, moduleName, 0);
                    reportThrowable = e;
                    reportRetryTimes++;
                    ModuleUpdateLog.printTag(FILENAME,
                            0,
                            4,
                            "ModuleUpdate",
                            "CGI请求失败:【Throwable】" + e.toString());
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Any non-empty body ends the fetch. The report carries the last error seen (null
                // if the first try worked) and the number of earlier failures.
                if (!remark.isEmpty()) {
                    HttpReporter.reportException(10013, urlString,
                            reportThrowable, true, reportRetryTimes);
                    return remark;
                }
                // 本次请求未取到数据，上报耗时后重试
                HttpReporter.reportDuration(null, 10013, urlString,
                        (int) (System.currentTimeMillis() - startTime), 0, times, 200);
            }
        }

        // An empty string means every try failed. isValidJsonData treats it as invalid.
        return "";
    }

    /**
     * 根据主域名，生成备份域名
     */
    private String getBkDomain(String urlAddress) {
        // An empty input produces an empty backup URL.
        if (TextUtils.isEmpty(urlAddress)) {
            return "";
        }

        try {
            Uri uri = Uri.parse(urlAddress);
            String domain = uri.getHost();
            if (domain != null) {
                String reDomain = bakPrefix + domain;
                urlAddress = urlAddress.replace(domain, reDomain);
            }
        } catch (final Throwable e) {

        }
        // If parsing fails or the URL has no host, the original URL is returned unchanged, so the
        // backup pass repeats the primary address.
        return urlAddress;
    }

    private void setHttpProPerty() {
        System.setProperty("http.keepAlive", "true");// 设置连接池
        System.setProperty("http.maxConnections", "100");
    }

    /**
     * Returns false for empty text, text that is not a JSON object, a non-zero "ret", or, when
     * "ret" is absent, a non-zero "code". An object with neither key counts as valid.
     */
    private boolean isValidJsonData(String data) {
        boolean ret = true;
        try {
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            // compatRet
            String removeStr = "QZOutputJson=";
            if (data.startsWith(removeStr)) {
                data = data.replace(removeStr, "");
            }

            JSONObject mJsonObject = new JSONObject(data);
            if (mJsonObject.has("ret")) {
                // optInt falls back to 0 when the value cannot be read as a number, so such a
                // "ret" passes this check.
                int returnCode = mJsonObject.optInt("ret", 0);
                if (returnCode != 0) {
                    ret = false;
                }
            } else if (mJsonObject.has("code")) {
                int code = mJsonObject.optInt("code", 0);
                if (code != 0) {
                    ret = false;
                }
            }
        } catch (final Throwable e) {
            ret = false;
            ModuleUpdateLog.printTag(FILENAME,
                    0,
                    4,
                    "ModuleUpdate",
                    "[isValidJsonData] when close stream, throw exception = "
                            + e.toString());
        }

        return ret;
    }

    /**
     * 为发送CGI请求添加请求参数
     *
     * @param SoName    模块名
     * @param soVersion 模块版本号
     */
    private String AddUrlInfo(String SoName, String soVersion) {
        // Nothing here adds a query separator, since every parameter starts with "&". Any "?" must
        // therefore come from the configured server path.
        String urlAddress = "http://"
                + mLoadConfig.getLocalInfo().getRequestURLString()
                + mLoadConfig.getLocalInfo().getSrvPathString()
                + "&app_version_name="
                + mLoadConfig.getLocalInfo().getAppVersionNameString()
                + "&app_version_build="
                + mLoadConfig.getLocalInfo().getAppVersionBuildString()
                + "&so_name=" + SoName + "&so_ver=" + soVersion + "&app_id="
                + mLoadConfig.getLocalInfo().getAppIDString() + "&sdk_version="
                + mLoadConfig.getLocalInfo().getSdkVersionString() + "&imei="
                + mLoadConfig.getLocalInfo().getImeiString() + "&imsi="
                + mLoadConfig.getLocalInfo().getImsiString() + "&mac="
                + mLoadConfig.getLocalInfo().getMacString() + "&numofcpucore="
                + mLoadConfig.getLocalInfo().getNumofcpucoreString()
                + "&cpufreq="
                + mLoadConfig.getLocalInfo().getCpufreqString() + "&cpuarch="
                + mLoadConfig.getLocalInfo().getCpuarchString() + "&market_id="
                + mLoadConfig.getLocalInfo().getMarketIDString() + "&randnum="
                + mLoadConfig.getLocalInfo().getRandnum() + "&model="
                + mLoadConfig.getLocalInfo().getModelString() + "&sysver="
                + mLoadConfig.getLocalInfo().getSysverString() + "&qq="
                + mLoadConfig.getLocalInfo().getQqString() + "&device_id="
                + mLoadConfig.getLocalInfo().getDeviceIDString() + "&guid="
                + mLoadConfig.getLocalInfo().getGuidString() + "&platform="
                + mLoadConfig.getLocalInfo().getPlatformString()
                + "&sdtfrom="
                + mLoadConfig.getLocalInfo().getSdtformString();
        ModuleUpdateLog.printTag(FILENAME,
                0,
                4,
                "ModuleUpdate",
                "添加请求CGI：" + urlAddress);
        return urlAddress;
    }
}
