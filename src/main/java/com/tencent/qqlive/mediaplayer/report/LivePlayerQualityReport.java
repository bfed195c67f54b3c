/*
 * Collects quality data for live playback and sends it as key-value events under one event name.
 * Playback callbacks (URL fetched, prepared, start, buffering, error, stop) move a small state
 * machine and add to per-period counters. startLivePeriodReport sends a first report, then
 * schedules one every 60 seconds. retryConnect sends a report out of turn and reschedules the
 * timer; stop, completion and error send a final report and cancel it. Every report is built by
 * getLivePeriodReportProperties, which reads the per-period counters and zeroes them, so each
 * value covers only the time since the previous report. State is written from the caller's thread,
 * a thread pool and a scheduled executor, and only the timer handle is guarded by a lock.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.SystemClockUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直播播放器的质量评测模块
 *
 */

public class LivePlayerQualityReport {
    private static final String TAG = "LivePlayerQualityReport";
    private static final String FILE_NAME = "LivePlayerQualityReport.java";

    /**
     * Event name passed to trackCustomKVEvent for every report this class sends, whatever its cmd
     * value.
     */
    private static final String CMD_LIVE_PLAYER_PROCESS = "boss_cmd_player_hit_tap_process"; //直播过程数据上报

    /**
     * Values for setDownloadType, sent as the use_p2p field.
     */
    public static final int DOWNLOAD_TYPE_NO_USE_P2P = 0;
    public static final int DOWNLOAD_TYPE_USE_P2P = 1;
    /**
     * Values for setVideoEncodec; getLivePeriodReportProperties sets the H.264 bit only for 0 and
     * treats any other value as HEVC.
     */
    public static final int VIDEO_ENCODE_TYPE_H264 = 0;
    public static final int VIDEO_ENCODE_TYPE_HEVC = 1;

    /**
     * Codes returned by updateNetworkType and sent as nettype.
     */
    private static final int NETWORK_TYPE_UNKNOW = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_2G = 2;
    private static final int NETWORK_TYPE_3G = 3;
    private static final int NETWORK_TYPE_4G = 4;
    private static final int NETWORK_TYPE_5G = 5;
    private static final int NETWORK_TYPE_LINE = 100;
    /**
     * Prefixes for the fullecode field, joined to the error code as strings: 10 and "1100" give
     * "101100", not a sum.
     */
    public static final int REPORT_PLATFORM_ANDROID = 10;
    public static final int REPORT_PLATFORM_TV = 50;
    /**
     * Sent as devtype in every report.
     */
    private static final int PLATFORM_ANDROID_PHONE = 2;
    /**
     * Values for mCurrentPlayState and mPlayTargetState; the buffering counters and the prepare
     * timing read these states.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;

    /**
     * cmd values: 205 goes only in the first report, 150 only in a final report that has an error
     * code, and 263 in all others.
     */
    private static final int LIVE_CMD_LOADING_SUCC = 205;
    private static final int LIVE_CMD_FAILED = 150;
    private static final int LIVE_CMD_PLAY = 263;

    /**
     * The current state and the target state are checked as a pair: a prepare is only timed when
     * the current state is PREPARING and the target is PREPARED.
     */
    private int mCurrentPlayState = STATE_IDLE;
    private int mPlayTargetState = STATE_IDLE;

    private String mUin;
    private String mVid = "";
    /**
     * Vid of the previous session, sent as "switch"; reset() copies mVid here, and enterPlayer
     * clears it unless a definition switch is in progress.
     */
    private String mLastVid = "";
    private String mPid = "";
    private String mVersion = "";
    /**
     * Sent as downspeed; reports do not zero it, so the last value set is repeated in each report.
     */
    private int mClspeed = 0; // 下载速度
    private int mMaxSpeed = 0; // 最大下载速度
    private String mGuid = "";
    private String mWxOpenId = "";
    /**
     * Wall-clock ms taken in playWithGetVinfoRet; both loading durations are measured from it.
     */
    private long mAfterFetchPlayUrlTime = 0;
    private long mFirstLoadingDuration = 0; // 首次加载时长,毫秒
    /**
     * Sent as use_p2p through getDownloadType.
     */
    private int mDownloadType = 0;
    private String mLivePid = "";
    private String mViewId = "";
    private TVK_PlayerVideoInfo mVideoInfo = null;
    private TVK_UserInfo mUserInfo = null;

    // 广告时长統計
    private long mPreADAfterFetchPlayUrlTime = 0; // 广告请求时间，毫秒
    /**
     * Set at most once per session by preADfinishPlay; 0 means it has not been measured yet.
     */
    private long mPreADTotalPlayTime = 0;
    private TVK_NetVideoInfo mNetVideoInfo=null;
    private LiveProgInfo mLiveProgInfo = null;
    private String mLiveDsip = "";

    /**
     * Makes startLiveProcessReport run only once until reset() clears it, so repeat calls schedule
     * no second timer.
     */
    private boolean mIsLivePeriodReport = false;
    /**
     * Atomic because reports are built on the caller's thread, the thread pool and the scheduler;
     * it starts at 0 after reset() and each report takes the next value.
     */
    private AtomicInteger mSeq = new AtomicInteger(0);

    /**
     * Only the value 2 sets the format bit (bit 4) of live_type; reset() restores 1.
     */
    private int mLiveFortmat = 1;
    private int mVideoEncodeType = 0; //视频编码格式，0表示H.264，1表示Hevc
    private int mVr = 0;
    private int mDolby = 0; //是否支持杜比音效，1表示有杜比音效

    /**
     * Both the initial delay and the interval of the periodic report, in ms.
     */
    private static long LIVE_REPORT_PERIOD = 60000;
    /**
     * Sent as loadingtime in the next report and then zeroed, so only the first report after a
     * prepare carries it.
     */
    private long mFirstLoadingIgnoreSwitch = 0; //首次启动缓冲时长（不包括切换）
    private int preAdPlayTime = 0;

    // 卡顿统计
    private boolean mIsFirstStartBuffering = true;
    /**
     * Start time of the buffering interval that is open; mIsFirstStartBuffering is true when no
     * interval is open.
     */
    private long mStartBufferingTime = 0;
    /**
     * Number of stalls and their total ms since the last report; getLivePeriodReportProperties
     * sends and zeroes both.
     */
    private long mPeriodBufferTimesForLive = 0;
    private long mPeriodBufferDurationForLive = 0;

    /**
     * Handle of the scheduled periodic task; null means no task is scheduled. All reads and writes
     * are made under synchronized(this).
     */
    private Future<?> mLiveProcessReportTimer = null;
    /**
     * Measures the span each report covers; it restarts after each report and is notified on
     * background and foreground changes.
     */
    private SystemClockUtil mLiveClock = null;
    /**
     * Elapsed ms taken from mLiveClock just before a report is built, sent as prdlength in rounded
     * seconds.
     */
    private long mPrdlength = 0;
    private static final int LIVE_REPORT_ALLOW = 1;
    private static final int LIVE_REPORT_FORBID = 2;
    private static final int LIVE_REPORT_NO_INIT = 0;
    /**
     * Sampling result, decided once per session on first use and kept until reset(); while it is
     * FORBID no live report is sent.
     */
    private int mAllowLiveProcessReport = LIVE_REPORT_NO_INIT;
    /**
     * Holds the start timestamp between startFectchUrl and finishFectchUrl, then the elapsed ms;
     * it is sent as geturltime and zeroed.
     */
    private long mFetchUrlCost = 0;
    /**
     * -1 stands for the original play URL and 0 or more for a backup URL index; retryConnect uses
     * it to tell a repeat retry from a switch to another URL.
     */
    private int mLastLiveUrlIndex = -1;
    /**
     * Retries on the same URL since the last report or URL switch, sent as recnncount.
     */
    private int mRetryConnectTimes = 0;
    private int mLastErrCode = 0;
    private String mLivePlayUrl = "";
    private long mPlayTime = 0;
    private int mIsPay = 0;
    private int mIsUserPay = 0;
    /**
     * setCnnTime keeps only the first value per session; the flag is cleared only by reset(),
     * while the value is zeroed after the next report.
     */
    private int mCnnTime = 0;
    private boolean mIsCnnTimeSet = false;
    private String mCdn = "";
    private String mLiveSdtFrom = "";
    /**
     * Sent as retry_type by addCommonReportInfo.
     */
    private int mRetryType = 0;
    /**
     * Stream and sync-frame durations set from outside, sent once and then zeroed.
     */
    private int getStreamDataDuration = 0;
    private int getSyncFrameDuration = 0;
    /**
     * 0 means foreground and 1 means background; in background the periodic and retry reports are
     * built but not sent, while the first and final reports are still sent.
     */
    private int appStatus = 0;


    /**
     * The clock is created once here and reset() does not replace it.
     */
    public LivePlayerQualityReport(Context context) {
        mLiveClock = new SystemClockUtil();
    }

    public void setDolby(int dolby){mDolby = dolby;}

    public void setLiveFormat(int format) {
        mLiveFortmat = format;
    }


    public void setVideoEncodec(int type) {mVideoEncodeType = type;}


    public void setVr(int vr) {mVr = vr;}


    /**
     * Starts a new session; the vid still held by mVid becomes mLastVid and is reported as
     * "switch".
     */
    public void init() {
        reset();
    }

    public void setUin(String uin) {
        mUin = uin;
    }

    public String getUin() {
        return mUin;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public String getVid() {
        return mVid;
    }

    public void setClspeed(int clspeed) {
        mClspeed = clspeed;
    }

    public int getClspeed() {
        return mClspeed;
    }

    /**
     * Keeps the largest value seen: calls with 300 then 200 leave 300. reset() does not clear it.
     */
    public void setMaxSpeed(int maxSpeed) {
        if (maxSpeed > mMaxSpeed) {
            mMaxSpeed = maxSpeed;
        }
    }

    public int getMaxSpeed() {
        return mMaxSpeed;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * Returns the value from getStaGuid() on every call and overwrites what setGuid stored.
     */
    public String getGuid() {
        mGuid = TencentVideo.getStaGuid();
        return mGuid;
    }

    public void setPid(String pid) {
        mPid = pid;
    }

    public String getPid() {
        return mPid;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Like getGuid, refreshes the field from PlayerStrategy on every call.
     */
    public String getVersion() {
        mVersion = PlayerStrategy.getPlayerVersion();
        return mVersion;
    }

    public void setRetryType(int retryType) {
        mRetryType = retryType;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setDownloadType(int downloadType) {
        mDownloadType = downloadType;
    }

    public void setLivePid(String livePid) {
        mLivePid = livePid;
    }

    public void setViewId(String viewId) {
        mViewId = viewId;
    }

    /**
     * Clears session fields but not the per-period counters, the URL-derived fields or mMaxSpeed.
     * It only drops the timer reference; destroyPeriodLiveProcessReport is the method that cancels
     * the scheduled task.
     */
    private void reset() {
        mUin = "";
        // Order matters: the old vid must be saved before mVid is cleared.
        mLastVid = mVid;
        mVid = "";
        mLivePid = "";
        mViewId = "";
        mVersion = "";
        mClspeed = 0;
        mLiveProgInfo = null;
        mLiveDsip = "";
        mWxOpenId = "";

        mPreADTotalPlayTime = 0;

        mFirstLoadingDuration = 0;

        mCurrentPlayState = 0;
        mPlayTargetState = 0;
        mLastLiveUrlIndex = -1;
        mLastErrCode = 0;
        mAllowLiveProcessReport = LIVE_REPORT_NO_INIT;
        mIsCnnTimeSet = false;
        mRetryType = 0;
        mDownloadType = 0;
        // The lock matches the one used by startPeriodLiveProcessReport and
        // destroyPeriodLiveProcessReport.
        synchronized (this) {
            mLiveProcessReportTimer = null;
        }

        getStreamDataDuration = 0;
        getSyncFrameDuration = 0;
        mIsLivePeriodReport = false;
        mSeq.set(0);

        mLiveFortmat = 1;
        mVideoEncodeType = 0;
        mVr = 0;
        mDolby = 0;
    }

    /**
     * Copies the pay flags, play time and original URL right away, then derives dsip, cdn, sdtfrom
     * and a numeric vid from the URL on a pool thread. With null input the old program info stays,
     * but the URL index still goes back to -1.
     */
    public void setLiveProgInfo(LiveProgInfo liveProgInfo) {
        // A new program starts again from the original URL, so the next retryConnect(-1) counts as
        // a retry on that URL.
        mLastLiveUrlIndex = -1;
        if (null != liveProgInfo) {
            mLiveProgInfo = liveProgInfo;
            mIsPay = mLiveProgInfo.getNeedPay();
            mIsUserPay = mLiveProgInfo.getIsPay();
            mPlayTime = mLiveProgInfo.getPlayTime();
            mLivePlayUrl = mLiveProgInfo.getOriginalPlayUrl();

            // 域名解析涉及网络访问，放到后台线程执行
            try {
                // These fields are written on the pool thread without a lock, so a report built
                // before the task finishes carries the earlier values.
                ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {

                        if(!TextUtils.isEmpty(mLivePlayUrl)) {
                            mLiveDsip = HttpUtils.changeDomainToIp(mLivePlayUrl);
                            mCdn = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "cdn");
                            mLiveSdtFrom = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "sdtfrom");

                            try {
                                // For a URL such as ".../12345.m3u8?x=1" the first group is
                                // "12345", which replaces the vid; without a match the vid is left
                                // as it is.
                                Pattern p = Pattern.compile("/([0-9]+).m3u8\\?");
                                Matcher m = p.matcher(mLivePlayUrl);
                                if (m.find()) {
                                    setVid(m.group(1));
                                }
                            } catch (Exception e) {
                                QLogUtil.printTag("", 0, 20,
                                        TAG, "setLiveProgInfo" + e.toString());
                            }
                        }

                    }
                });

            } catch (Throwable e) {
                QLogUtil.e(TAG, e);
            }


        }
    }

    /**
     * Called when playback is entered. On a definition switch the clock keeps running and mLastVid
     * is kept, so the previous vid is still sent as "switch".
     */
    public void enterPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                            String lastDefinition, long startPostionMilsec, long skipEndMilsec, boolean isSwitchDef) {
        setReportUserAndVideoInfo(userInfo, videoInfo, lastDefinition, startPostionMilsec, skipEndMilsec);

        if (null != videoInfo && !isSwitchDef) {
            mLiveClock.reStart();
        }

        if (!isSwitchDef) {
            mLastVid = "";
        }
    }

    /**
     * Sets the loading baseline and the PREPARING/PREPARED pair that both onPrepared methods
     * require before they will time a prepare.
     */
    public void playWithGetVinfoRet() {
        mAfterFetchPlayUrlTime = System.currentTimeMillis();
        QLogUtil.printTag("", 0, 40, TAG,
                "[playWithGetVinfoRet]");
        mCurrentPlayState = STATE_PREPARING;
        mPlayTargetState = STATE_PREPARED;
    }

    /**
     * Does not change the state, so onPrepared can still time the first load afterwards; each call
     * while the pair matches overwrites the value.
     */
    public void onPreparedIgnoreSwitchDefinition() {
        long tmpEndPrepared = System.currentTimeMillis();
        if (STATE_PREPARING == mCurrentPlayState && STATE_PREPARED == mPlayTargetState) {
            mFirstLoadingIgnoreSwitch = tmpEndPrepared - mAfterFetchPlayUrlTime;
        }
    }

    /**
     * 播放就绪后
     *
     */
    public void onPrepared(int model, int what, int dwErrorCode, int extra, String detailInfo) {
        // Times only the first prepare: with the baseline at 1000 and prepared at 3500,
        // mFirstLoadingDuration is 2500, and later calls do nothing while it is nonzero. When
        // called from callOnError the target is already STATE_ERROR, so nothing is recorded there.
        QLogUtil.printTag("", 0, 40, TAG,
                "[onPrepared] mCurrentPlayState = " + mCurrentPlayState);

        // 记录首次加载时长
        if (0 == mFirstLoadingDuration) {
            long tmpEndPrepared = System.currentTimeMillis();
            // 防止非法的prepared调用
            if (STATE_PREPARING == mCurrentPlayState && STATE_PREPARED == mPlayTargetState) {
                mFirstLoadingDuration = tmpEndPrepared - mAfterFetchPlayUrlTime;

                QLogUtil.printTag("", 0, 30, TAG,
                        "首次缓冲时长mFirstLoadingDuration=" + mFirstLoadingDuration);

                // Moving to PREPARED/PLAYING makes a second prepare fail the check even if the
                // duration is still 0.
                mCurrentPlayState = STATE_PREPARED;
                mPlayTargetState = STATE_PLAYING;


            }
        }
    }

    /**
     * Buffering is only tracked once the current state is PLAYING.
     */
    public void start() {
        mCurrentPlayState = STATE_PLAYING;
        mPlayTargetState = STATE_PLAYING;

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                "start");
    }

    /**
     * Takes effect only once per session; see mIsLivePeriodReport.
     */
    public void startLivePeriodReport() {
        startLiveProcessReport(); // 周期上报
    }

    /**
     * Final report with an empty error code, so it goes out with cmd 263 and the periodic timer is
     * cancelled.
     */
    public void stop() {
        mPlayTargetState = STATE_IDLE;
        mCurrentPlayState = STATE_IDLE;

        LastLiveProcessReport("");

    }

    public void onPlayCompletion() {

        mCurrentPlayState = STATE_IDLE;
        mCurrentPlayState = STATE_IDLE;

        LastLiveProcessReport("");

    }

    /**
     * Marks the error target first, so closing the buffering interval below does not return the
     * state to PLAYING and onPrepared records no load time.
     */
    public void callOnError(int model, int what, int dwErrorCode, int extra, String detailInfo, String newErrCode) {
        mPlayTargetState = STATE_ERROR;

        // Closes an open stall so its duration is included in the final report.
        onPlayEndOfBuffering();
        onPrepared(model, what, dwErrorCode, extra, detailInfo);

        // Keeps the first error code of the period; a report sent in between has already reset it
        // to 0.
        if (0 == mLastErrCode) {// 收错误码
            mLastErrCode = what;
        }

        // A non-empty newErrCode switches the final report to cmd 150 and fills fullecode.
        LastLiveProcessReport(newErrCode);

        // Set only after the report, so the report still sees the state before the error.
        mCurrentPlayState = STATE_ERROR;
    }

    public void preADAfterFetchPlayUrl() {
        mPreADAfterFetchPlayUrlTime = System.currentTimeMillis();
        QLogUtil.printTag("", 0, 40, TAG,
                "loadingUrlStartTime:" + mPreADAfterFetchPlayUrlTime);
    }

    public void setADPlayTime(int playTime){
        preAdPlayTime = playTime;
    }

    public int getADPlayTime(){
        return preAdPlayTime;
    }
    /**
     * A nonzero playTime is stored as given. For 0, the time since preADAfterFetchPlayUrl is
     * measured once per session; the value is sent as playad and zeroed after the report.
     */
    public void preADfinishPlay(int playTime) {
        if (0 != playTime){
            setADPlayTime(playTime);
        }
        else{
            // Measured only once; setADPlayTime still overwrites the sent value, and a report can
            // zero it.
            if(0 == mPreADTotalPlayTime){
                mPreADTotalPlayTime = System.currentTimeMillis() - mPreADAfterFetchPlayUrlTime;

                QLogUtil.printTag("", 0, 30, TAG,
                        "广告播放时长mPreADTotalPlayTime =" + mPreADTotalPlayTime);

                // Values above 100000000 or below 0 are clamped to 100000000, which fits in an
                // int. If preADAfterFetchPlayUrl was never called the base is 0, so the difference
                // is the whole epoch time in ms and is clamped.
                if(mPreADTotalPlayTime > 100000000 || mPreADTotalPlayTime < 0){
                    mPreADTotalPlayTime = 100000000;
                }

                setADPlayTime((int)mPreADTotalPlayTime);
            }
        }
    }

    /**
     * The uin is looked up in order: the "uin" cookie value, then "luin", then getUin(). With null
     * userInfo, mUin and mWxOpenId keep their earlier values.
     */
    private void setReportUserAndVideoInfo(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                                           String lastDefinition, long startPostionMilsec, long skipEndMilsec) {
        mUserInfo = userInfo;
        mVideoInfo = videoInfo;
        if (null != mUserInfo) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "userInfo.getUin:" + userInfo.getUin());
            String uin = Utils.getValFromCookie(mUserInfo.getLoginCookie(), "uin");
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "Utils.getValFromCookie" + uin);
            if (TextUtils.isEmpty(uin)) {
                uin = Utils.getValFromCookie(userInfo.getLoginCookie(), "luin");
                if (TextUtils.isEmpty(uin)) {
                    uin = userInfo.getUin();
                }
            }
            // Removes a leading 'o' and the zeros after it: "o0012345" becomes "12345"; a value
            // that does not start with 'o' is unchanged.
            if (!TextUtils.isEmpty(uin)) {
                try {
                    uin = uin.replaceFirst("^o0*", "");
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                            e.toString());
                }
            }
            setUin(uin);

            mWxOpenId = userInfo.getWx_openID();
        }

        // This vid can later be replaced by the digits parsed from the play URL on the pool
        // thread.
        if (null != videoInfo) {
            setVid(videoInfo.getVid());


            // Keys that are absent leave livepid and viewid at their current values, which reset()
            // sets to "".
            if(null != videoInfo.getExtraRequestParamsMap()){
                Map<String, String> extraParasMap = videoInfo.getExtraRequestParamsMap();
                if(extraParasMap.containsKey("livepid")){
                    setLivePid(extraParasMap.get("livepid"));
                }

                if(extraParasMap.containsKey("viewid")){
                    setViewId(extraParasMap.get("viewid"));
                }
            }
        }
    }

    /**
     * Opens a stall interval only from PLAYING; the start time is taken only when no interval is
     * open.
     */
    public void onPlayStartBuffering() {
        if (STATE_PLAYING == mCurrentPlayState) {

            if (true == mIsFirstStartBuffering) {
                mIsFirstStartBuffering = false;
                mStartBufferingTime = System.currentTimeMillis();
            }

            mCurrentPlayState = STATE_BUFFERING;
        }
    }

    /**
     * Closes an open stall: a start at 10000 and an end at 12500 add 1 to the count and 2500 ms to
     * the total. Errors thrown here are logged and do not propagate.
     */
    public void onPlayEndOfBuffering() {
        try {
            if (STATE_BUFFERING == mCurrentPlayState) {

                if (false == mIsFirstStartBuffering) {
                    long mEndBufferingTime = System.currentTimeMillis();
                    mIsFirstStartBuffering = true;
                    long bufferingDuration = mEndBufferingTime - mStartBufferingTime;
                    ++mPeriodBufferTimesForLive;
                    mPeriodBufferDurationForLive += bufferingDuration;
                }

                // Without this check a stall ending after an error would put the state back to
                // PLAYING.
                if (STATE_ERROR != mPlayTargetState) {
                    mCurrentPlayState = STATE_PLAYING; // 出错后不再恢复为播放状态

                }

            }
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }
    }

    /**
     * Checks the cellular class first, so a 4G, 3G or 2G class wins over the network type;
     * otherwise network type 1 maps to WIFI, 5 to LINE, and anything else to UNKNOW.
     */
    private int updateNetworkType() {
        int netWorkClass = VcSystemInfo.getNetworkClass(TencentVideo
                .getApplicationContext());
        int networkType = VcSystemInfo.getNetWorkType(TencentVideo
                .getApplicationContext());

        int type;
        if (NETWORK_TYPE_4G == netWorkClass) {
            type = NETWORK_TYPE_4G;
        } else if (NETWORK_TYPE_3G == netWorkClass) {
            type = NETWORK_TYPE_3G;
        } else if (NETWORK_TYPE_2G == netWorkClass) {
            type = NETWORK_TYPE_2G;
        } else if (networkType == 1) {
            type = NETWORK_TYPE_WIFI;
        } else if (networkType == 5) {
            type = NETWORK_TYPE_LINE;
        } else {
            type = NETWORK_TYPE_UNKNOW;
        }

        return type;
    }
    /**
     * Must be followed by exactly one finishFectchUrl, which turns the stored start time into an
     * elapsed time.
     */
    public void startFectchUrl() {
        mFetchUrlCost = System.currentTimeMillis();
    }
    public void finishFectchUrl() {
        mFetchUrlCost = System.currentTimeMillis() - mFetchUrlCost;
    }

    public void setLastErrCode(int errCode) {
        mLastErrCode = errCode;
    }

    /**
     * Later calls are ignored until reset(), even after a report has zeroed mCnnTime, so later
     * reports carry 0.
     */
    public void setCnnTime(int cnnTime) {
        if (!mIsCnnTimeSet) {
            mCnnTime = cnnTime;
            mIsCnnTimeSet = true;
        }
    }

    /**
     * Only for play type 1. On a pool thread it selects the URL for index (negative means the
     * original, otherwise a backup), counts retries, and sends a report out of turn. An index past
     * the backup list stores the literal text "wrong index" as the URL.
     */
    public void retryConnect(final int index) {
        if (null != mVideoInfo && 1 == mVideoInfo.getPlayType()) {
            // 域名解析涉及网络访问，放到后台线程执行
            try {
                ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (null != mLiveProgInfo) {
                            if (index < 0) {
                                mLivePlayUrl = mLiveProgInfo.getOriginalPlayUrl();
                            } else {
                                String[] backUrl = mLiveProgInfo.getBackPlayUrl();
                                if (null != backUrl && index < backUrl.length) {
                                    mLivePlayUrl = backUrl[index];
                                } else {
                                    mLivePlayUrl = "wrong index";
                                }
                            }
                        }

                        // A negative index counts as the original URL. Retrying -1 twice from a
                        // fresh program gives counts 1 and then 1 again, because each report
                        // zeroes the count. Moving to index 0 stores it, resets the count and
                        // derives dsip, cdn and vid again (not sdtfrom).
                        if ((index < 0 && mLastLiveUrlIndex < 0) || index == mLastLiveUrlIndex) {
                            mRetryConnectTimes++;
                        } else {
                            mLastLiveUrlIndex = index;
                            mRetryConnectTimes = 0;
                            if(!TextUtils.isEmpty(mLivePlayUrl)) {
                                mLiveDsip = HttpUtils.changeDomainToIp(mLivePlayUrl);
                                mCdn = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "cdn");

                                try {
                                    Pattern p = Pattern.compile("/([0-9]+).m3u8\\?");
                                    Matcher m = p.matcher(mLivePlayUrl);
                                    if (m.find()) {
                                        setVid(m.group(1));
                                    }
                                } catch (Exception e) {
                                    QLogUtil.printTag("", 0, 20,
                                            TAG, "setLiveProgInfo" + e.toString());
                                }
                            }
                        }

                        // Reports on every retry and reschedules the timer, so the next periodic
                        // report comes a full period later.
                        middleLiveProcessReport();
                    }
                });

            } catch (Throwable e) {
                QLogUtil.e(TAG, e);
            }
        }
    }

    /**
     * Sampling: a sample rate of 100 always reports, 0 never reports, and otherwise a random 0..99
     * below the rate allows reporting; for example, a rate of 30 with a draw of 42 forbids it.
     * Requires enterPlayer to have stored a non-null video info, because it is dereferenced here.
     */
    private void startLiveProcessReport() {
        if (mIsLivePeriodReport) {
            QLogUtil.printTag(FILE_NAME, 0, 50, TAG,
                    "is Live Period Report, return! ");
        } else {
            mIsLivePeriodReport = true;
            // LIVE数据上报
            if (1 == mVideoInfo.getPlayType()) {
                // Decided only while NO_INIT; LastLiveProcessReport has the same logic for a
                // session that ended before periodic reporting started.
                if (mAllowLiveProcessReport == LIVE_REPORT_NO_INIT) {
                    if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                        mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
                    } else if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 0) {
                        mAllowLiveProcessReport = LIVE_REPORT_FORBID;
                    } else {
                        int randomNum = (int) (Math.random() * 100);
                        QLogUtil.printTag(FILE_NAME, 0, 50, TAG,
                                "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample
                                        + "randomNum = " + randomNum);
                        if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                            mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
                        } else {
                            mAllowLiveProcessReport = LIVE_REPORT_FORBID;
                        }
                    }
                }

                QLogUtil.printTag(FILE_NAME, 0, 50, TAG,
                        "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample
                                + "mAllowLiveProcessReport = " + mAllowLiveProcessReport);

                // At this point the value is ALLOW or FORBID, never NO_INIT.
                if (LIVE_REPORT_FORBID != mAllowLiveProcessReport) {
                    firsPeriodLiveProcessReport();
                    startPeriodLiveProcessReport();
                }
            }
        }
    }

    /**
     * Sends cmd 205 right away, even in background; errors from the send are ignored.
     */
    private void firsPeriodLiveProcessReport() {
        ReportProperties reportParams = getLivePeriodReportProperties(LIVE_CMD_LOADING_SUCC, "");
        try {
            StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS,
                    reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
        } catch (Exception e) {
        }
    }

    private void middleLiveProcessReport() {
        // LIVE数据上报
        if (1 == mVideoInfo.getPlayType() && LIVE_REPORT_FORBID != mAllowLiveProcessReport) {
            // Cancels the timer before taking a snapshot, so the periodic task cannot report the
            // same span twice.
            destroyPeriodLiveProcessReport();
            mPrdlength = mLiveClock.getTimeInMs();
            // Built even in background, so the counters are zeroed then even though nothing is
            // sent.
            ReportProperties reportParams = getLivePeriodReportProperties(LIVE_CMD_PLAY, "");
            if (appStatus == 0) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "### LIVE_CMD_PLAY");
                try {
                    StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS,
                            reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
                } catch (Exception e) {
                }
            }
            mLiveClock.reStart();

            startPeriodLiveProcessReport();
        }
    }

    /**
     * Final report for the session: samples if not yet decided, cancels the timer, sends cmd 263,
     * or 150 when errCode is non-empty, even in background. It does not schedule the timer again.
     */
    private void LastLiveProcessReport(String errCode) {
        if (null != mVideoInfo && 1 == mVideoInfo.getPlayType()) {
            if (mAllowLiveProcessReport == LIVE_REPORT_NO_INIT) {
                if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                    mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
                } else if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 0) {
                    mAllowLiveProcessReport = LIVE_REPORT_FORBID;
                } else {
                    int randomNum = (int) (Math.random() * 100);
                    QLogUtil.printTag("LivePlayerQualityReport.java", 0, 50, "LivePlayerQualityReport",
                            "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample
                                    + "randomNum = " + randomNum);
                    if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                        mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
                    } else {
                        mAllowLiveProcessReport = LIVE_REPORT_FORBID;
                    }
                }
            }
            if (LIVE_REPORT_FORBID != mAllowLiveProcessReport) {
                destroyPeriodLiveProcessReport();
                mPrdlength = mLiveClock.getTimeInMs();
                // With errCode "1100" on Android this sends cmd 150 and fullecode "101100".
                int cmd = LIVE_CMD_PLAY;
                if (!TextUtils.isEmpty(errCode)) {
                    cmd = LIVE_CMD_FAILED;
                }

                ReportProperties reportParams = getLivePeriodReportProperties(cmd, errCode);
                try {
                    StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS,
                            reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
                } catch (Exception e) {
                }
                // Restarts the clock so a later report measures from this point.
                mLiveClock.reStart();
            }
        }
    }

    /**
     * Schedules only if no task exists, under the lock; the clock restarts so the first period is
     * measured from here. The first run comes after 60 s, then one every 60 s.
     */
    private void startPeriodLiveProcessReport() {
        if (1 == mVideoInfo.getPlayType() && LIVE_REPORT_FORBID != mAllowLiveProcessReport) {
            synchronized (this) {
                if (mLiveProcessReportTimer == null) {
                    mLiveClock.reStart();
                    mLiveProcessReportTimer = ThreadUtil.getScheduledExecutorServiceInstance()
                            .scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the scheduler thread and reads and writes the
                                    // counters without the lock.
                                    mPrdlength = mLiveClock.getTimeInMs();

                                    ReportProperties reportParams = getLivePeriodReportProperties(LIVE_CMD_PLAY, "");

                                    if (appStatus == 0) {
                                        try {
                                            StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), CMD_LIVE_PLAYER_PROCESS,
                                                    reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
                                        } catch (Exception e) {
                                        }
                                    }
                                    mLiveClock.reStart();
                                }
                            }, LIVE_REPORT_PERIOD,
                                    LIVE_REPORT_PERIOD, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private void destroyPeriodLiveProcessReport() {
        // Only live play can own a timer; for other play types this is a no-op. With no video
        // info set, any timer is still cancelled.
        if (null == mVideoInfo || 1 == mVideoInfo.getPlayType()) {

            synchronized (this) {
                if (mLiveProcessReportTimer != null) {
                    try {
                        // cancel(true) can interrupt a report that is running at that moment.
                        mLiveProcessReportTimer.cancel(true);
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                    mLiveProcessReportTimer = null;
                }

            }
        }
    }

    /**
     * Starts from a copy of the required common properties and adds the live fields. Each
     * per-period value is read and then zeroed, so it shows up in exactly one report; the speeds,
     * pay flags and URL fields are sent again each time.
     */
    private ReportProperties getLivePeriodReportProperties(int cmd, String errCode) {
        ReportProperties requiredReportProperties = CommonReport.getRequiredReportValue();
        ReportProperties reportParams = new ReportProperties(requiredReportProperties.getProperties());

        addLiveCommonParams(reportParams);

        reportParams.put("blockcount", mPeriodBufferTimesForLive);
        reportParams.put("blocktime", mPeriodBufferDurationForLive);
        mPeriodBufferTimesForLive = 0;
        mPeriodBufferDurationForLive = 0;

        reportParams.put("errorcode", mLastErrCode);
        mLastErrCode = 0;

        reportParams.put("recnncount", mRetryConnectTimes);
        mRetryConnectTimes = 0;

        reportParams.put("cnntime", mCnnTime);

        // 除以1000.0，按四舍五入换算成秒
        reportParams.put("prdlength", Math.round(mPrdlength / 1000.0));
        mPrdlength = 0;

        reportParams.put("downspeed", getClspeed());

        reportParams.put("loadingtime", mFirstLoadingIgnoreSwitch);
        mFirstLoadingIgnoreSwitch = 0;
        reportParams.put("playad", getADPlayTime());
        preAdPlayTime = 0;
        // cnntime was already put above with the same value; it is zeroed only after this put.
        reportParams.put("cnntime", mCnnTime);
        mCnnTime = 0;
        reportParams.put("geturltime", mFetchUrlCost);
        mFetchUrlCost = 0;
        reportParams.put("get_stream_data_duration", getStreamDataDuration);
        getStreamDataDuration = 0;
        reportParams.put("get_sync_frame_duration", getSyncFrameDuration);
        getSyncFrameDuration = 0;

        reportParams.put("cmd", cmd);

        if (!TextUtils.isEmpty(errCode)) {
            // String concatenation: the platform prefix is put in front of the code; with no code
            // the value is "0".
            reportParams.put("fullecode", (PlayerStrategy.IS_TV
                    ? REPORT_PLATFORM_TV + errCode : REPORT_PLATFORM_ANDROID + errCode));
        } else {
            reportParams.put("fullecode", "0");
        }

        reportParams.put("xserverip", "");
        reportParams.put("clientip", "");

        // live_type packs bits: format 2, H.264, vr 0 and dolby 1 give 16|8|1 = 25. mVr and mDolby
        // are used unmasked, so only 0 or 1 keeps each in its own bit.
        int format =0;
        if(mLiveFortmat == 2){
            format = 1;
        }
        int h264 =0,hevc =0;
        if(mVideoEncodeType == 0){
            h264 =1;
        }
        else{
            hevc =1;
        }

        reportParams.put("live_type", String.valueOf((format << 4 | h264 << 3 | hevc << 2 | mVr << 1 | mDolby)));

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                "LIVE Event Msg ==> (" + reportParams.toString() + ")");

        return reportParams;
    }

    /**
     * unicomtype values 0, 1 and 2 map to 10, 11 and 12; any other value, including one optInt
     * cannot parse, falls through. Then any non-empty telcom gives 20; otherwise the result is 0.
     */
    private int getFreeType() {
        int freeType = 0;

        if(TencentVideo.mFreeNetFlowRequestMap != null) {

            String unicomtype = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
            if(unicomtype != null && !TextUtils.isEmpty(unicomtype)){
                // optInt returns -1 for text that cannot be parsed, and -1 matches no case.
                switch (Utils.optInt(unicomtype,-1)) {
                    case 0:
                        freeType = 10;
                        break;
                    case 1:
                        freeType = 11;
                        break;
                    case 2:
                        freeType = 12;
                        break;
                }
            }

            if (0 != freeType) {
                return freeType;
            }

            String telcom = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
            if(telcom != null && !TextUtils.isEmpty(telcom)){
                freeType = 20;
            }
        }

        return freeType;
    }
    /**
     * Adds the fields shared by all live reports; seq advances once per report built, including
     * reports built in background that are never sent.
     */
    private void addLiveCommonParams(ReportProperties reportParams) {

        reportParams.put("seq", mSeq.getAndIncrement());

        reportParams.put("switch", mLastVid);
        reportParams.put("livepid", mLivePid);
        reportParams.put("viewid", mViewId);
        reportParams.put("playtime", mPlayTime);
        reportParams.put("isuserpay", mIsUserPay);
        reportParams.put("ispay", mIsPay);

        reportParams.put("devtype", PLATFORM_ANDROID_PHONE);
        reportParams.put("nettype", updateNetworkType());
        reportParams.put("freetype", getFreeType());

        // getVersion and getGuid refresh their fields from global sources as they are read.
        reportParams.put("fplayerver", getVersion());
        reportParams.put("guid", getGuid());

        reportParams.put("playno", getPid());
        reportParams.put("progid", getVid());

        reportParams.put("iqq", getUin());
        reportParams.put("maxspeed", getMaxSpeed());
        reportParams.put("wx_openid", mWxOpenId);

        reportParams.put("sdtfrom", mLiveSdtFrom);
        reportParams.put("cdn", mCdn);
        reportParams.put("dsip", mLiveDsip);
        reportParams.put("durl", mLivePlayUrl);
        reportParams.put("appver", VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext()));
        reportParams.put("biz", PlayerStrategy.getPlayerChannelId());
        reportParams.put("use_p2p", getDownloadType());
        // extraInfo is added only when non-empty, so the key is missing otherwise.
        if (!TextUtils.isEmpty(TencentVideo.getExtraInfo()))
            reportParams.put("extraInfo", TencentVideo.getExtraInfo());

        reportParams.put("app_package", TencentVideo.getPackageName());

        addCommonReportInfo(reportParams);
    }

    /**
     * Adds retry_type and then every entry of the global report info map; entries with a null key
     * or value are skipped.
     */
    public void addCommonReportInfo(ReportProperties reportProperties) {
        reportProperties.put("retry_type", mRetryType);

        // 添加外部传入的参数
        if (null != TencentVideo.getReportInfoMap()) {
            Map<String, String> reportInfoMap = TencentVideo.getReportInfoMap();
            Iterator<Map.Entry<String, String>> iter = reportInfoMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();

                if (null != key && null != val) {
                    reportProperties.put(key, val);
                }
            }
        }
    }

    /**
     * Cancels the periodic timer without sending a final report; stop() or onPlayCompletion must
     * be called first for that report to go out.
     */
    public void release() {
        destroyPeriodLiveProcessReport();
    }

    public void setGetStreamDataDuration(int getStreamDataDuration) {
        this.getStreamDataDuration = getStreamDataDuration;
    }

    public void setGetSyncFrameDuration(int getSyncFrameDuration) {
        this.getSyncFrameDuration = getSyncFrameDuration;
    }


    /**
     * Only acts on a real change, so repeated calls do not notify the clock twice; while appStatus
     * is 1, periodic and retry reports are built but not sent.
     */
    public void enterBackground(){
        if(appStatus != 1){
            appStatus = 1;
            mLiveClock.enterBackground();
        }

    }
    /**
     * Mirrors enterBackground, so sending resumes with the next periodic or retry report.
     */
    public void returnForeground(){
        if(appStatus != 0){
            appStatus = 0;
            mLiveClock.returnForeground();
        }
    }

}
