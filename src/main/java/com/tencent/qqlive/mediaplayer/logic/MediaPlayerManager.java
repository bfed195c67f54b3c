/*
 * Plays one video at a time through the STATE_* machine. An open first gets play URLs (a vid's CGI
 * through a play manager, the live-info service for play type 1, none for a URL), then creates a
 * player core and waits for it to prepare. Host calls are synchronized. Callbacks from the core,
 * CGI, live service, ads and DRM are posted to one work thread, and handleWorkMessage takes the
 * same lock, so events and host calls never interleave. Answers carry a play id, and those for an
 * earlier play are dropped. A pre-roll may play while the CGI runs. Each play ends in reset.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.live.LiveInfoService;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.plugin.DynamicsLogoMgr;
import com.tencent.qqlive.mediaplayer.plugin.LogoMgr;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;
import com.tencent.qqlive.mediaplayer.plugin.SubTitleMgr;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyUtils;
import com.tencent.qqlive.mediaplayer.qualityreportapi.IReportBase;
import com.tencent.qqlive.mediaplayer.qualityreportapi.ReportFactory;
import com.tencent.qqlive.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.ITVSubtitleNativeCallBack;
import com.tencent.qqlive.mediaplayer.uicontroller.api.IUIController;
import com.tencent.qqlive.mediaplayer.uicontroller.api.UIFactoryCreate;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.videoad.AdPlayUrlInfo;
import com.tencent.qqlive.mediaplayer.videoad.ISuperIvbAdBase;
import com.tencent.qqlive.mediaplayer.videoad.IVideoLoopAdBase;
import com.tencent.qqlive.mediaplayer.videoad.IVideoMidAdBase;
import com.tencent.qqlive.mediaplayer.videoad.VideoLoopAdImpl;
import com.tencent.qqlive.mediaplayer.videoad.VideoMidAdPlayImpl;
import com.tencent.qqlive.mediaplayer.videoad.VideoSuperIvbAdImpl;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.DrmManager;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player a host uses (TVK_IMediaPlayer). A vid is first resolved to play URLs through the play
 * manager GetVodUrlFactory chooses; a URL or a file is opened directly. The player core comes from
 * PlayerBaseFactory (the self-developed one when PlayerStrategy finds it, else the platform's).
 * Player events and CGI answers are handled in order on one work thread: the host hears them
 * through ListenerManager, the plugins through PluginBase.onEvent. A live program (play type 1) is
 * resolved through the live-info CGI, and one LivePlayerQualityReport follows its play.
 */
public class MediaPlayerManager implements TVK_IMediaPlayer, SecondBufferCheck.SecondBufferMsgLis {

    private static final String FILE_NAME = "MediaPlayerManager.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * IDLE, then CGIING while URLs are asked for, PREPARING, PREPARED, RUNNING and PAUSED, ending
     * in COMPLETE or ERROR. A new open is accepted from these two and from IDLE. RELEASED is final
     * and makes the work thread drop every message. The pre-roll's clips reuse PREPARING to PAUSED
     * while the vid waits.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CGIING = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_RUNNING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETE = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_RELEASED = 8;

    /** The error model of a player failure; CGI failures carry VideoInfo's model (111). */
    public static final int ERROR_MODEL_PLAYER = 122;
    private static final int ERROR_MODEL_CGI = 111;
    /** The player could not be created or opened. */
    public static final int ERROR_OPEN_PLAYER = 1001;
    /** A DRM vid's rights were not granted (model ERROR_MODEL_PLAYER, extra: DrmManager's status). */
    public static final int ERROR_DRM = 1002;
    /** Info to the host: each DRM status of a DRM vid (DrmManager.DRM_PROC_STATUS_*, the extra). */
    public static final int INFO_DRM_STATUS = 900008;

    /**
     * Work-thread message ids for the CGI, live, pre-roll and mid-ad answers. They lie from 900000
     * up, apart from the player core's own codes, which handleWorkMessage receives under their own
     * what values.
     */
    private static final int MSG_PLAY_INFO_DATA = 900004;
    private static final int MSG_PLAY_INFO_ERROR = 900005;
    private static final int MSG_LIVE_INFO_DATA = 900006;
    private static final int MSG_LIVE_INFO_ERROR = 900007;
    private static final int MSG_PRE_AD = 900101;
    private static final int MSG_PRE_AD_TIMEOUT = 900102;
    private static final int MSG_MID_AD_PAUSE = 900103;
    private static final int MSG_MID_AD_END = 900104;
    /** The host's mid-ad points in the video info's config map: positions in ms, comma-separated. */
    private static final String CONFIG_MID_AD_POINTS = "mid_ad_points";
    /** Event ids handed to the plugins. */
    private static final int EVENT_VINFO = 0;
    /**
     * These values reach every plugin's onEvent unchanged. Pairs such as GETVINFO/GETVINFO_DONE
     * and AD_CGI/AD_CGI_DONE bracket a request, and the done event's map carries "code", "0" on
     * success.
     */
    private static final int EVENT_LIVE_INFO = 1;
    private static final int EVENT_OPEN = 5;
    private static final int EVENT_USER_INFO = 11;
    private static final int EVENT_VIDEO_INFO = 12;
    private static final int EVENT_AD_CLIP_INFO = 13;
    private static final int EVENT_PLAY_URL = 14;
    private static final int EVENT_FLOW_ID = 15;
    private static final int EVENT_CREATE_PLAYER = 100;
    private static final int EVENT_CREATE_DONE = 101;
    private static final int EVENT_PREPARED = 102;
    private static final int EVENT_START = 103;
    private static final int EVENT_PAUSE = 104;
    private static final int EVENT_COMPLETE = 107;
    private static final int EVENT_STOP = 108;
    private static final int EVENT_SEEK = 109;
    private static final int EVENT_SEEK_COMPLETE = 110;
    private static final int EVENT_BUFFERING_START = 111;
    private static final int EVENT_BUFFERING_END = 112;
    private static final int EVENT_ERROR = 113;
    private static final int EVENT_SEEK_BUFFERING_START = 114;
    private static final int EVENT_SEEK_BUFFERING_END = 115;
    private static final int EVENT_GETVINFO = 200;
    private static final int EVENT_GETVINFO_DONE = 201;
    private static final int EVENT_AD_CGI = 300;
    private static final int EVENT_AD_CGI_DONE = 301;
    private static final int EVENT_AD_LOADING = 500;
    private static final int EVENT_AD_LOADED = 501;
    private static final int EVENT_AD_START = 502;
    private static final int EVENT_AD_END = 503;
    private static final int EVENT_FIRST_LOAD = 600;
    private static final int EVENT_RELEASE = 1000;
    private static final int EVENT_RESET = 2001;
    private static final int EVENT_VIDEO_SIZE = 3000;
    private static final int EVENT_SUBTITLE_OPEN = 5200;
    private static final int EVENT_SUBTITLE_CLOSE = 5201;

    /**
     * The player timer first runs one period after start, then once per period.
     */
    private static final long TIMER_PERIOD_MS = 1000;
    /** The play manager is asked to preload once this little of the video is left. */
    private static final long PRELOAD_REMAIN_MS = 30 * 1000;

    private final Context mContext;
    private final IVideoViewBase mVideoView;
    private final ListenerManager mListenerManager = new ListenerManager();
    /**
     * Copy-on-write, so the dynamic logo, IVB ad and subtitle plugins can be added or removed
     * while notifyPlugins iterates; events reach the plugins in list order.
     */
    private final List<PluginBase> mPlugins = new CopyOnWriteArrayList<PluginBase>();
    private final SecondBufferCheck mSecondBufferCheck = new SecondBufferCheck();
    private final HandlerThread mHandlerThread;
    private final Handler mWorkHandler;

    /**
     * Written only under the manager's lock; volatile so a read made outside it still sees the
     * latest state.
     */
    private volatile int mState = STATE_IDLE;
    /**
     * Replaced for each pre-roll clip and for the vid; null between plays and after a failed open.
     */
    private IPlayerBase mPlayer;
    private IPlayManager mPlayManager;
    private TVK_PlayerVideoInfo mVideoInfo;
    /** The DRM vid's answer while its rights are asked. */
    private VideoInfo mDrmVideoInfo;
    /**
     * The current request's id: the play manager's id for a vid, a mLivePlayId value for a live
     * program, -1 for none and for URL plays. Answers with another id are dropped.
     */
    private int mPlayId = -1;
    private String mDefinition;
    private long mStartPosition;
    private long mSkipEndPosition;
    /**
     * Set once dealPreLoad has asked for the preload; cleared by each openPlayer.
     */
    private boolean mIsPreloaded = false;
    /**
     * Wall-clock time of the open, used for the first-load time reported at prepare.
     */
    private long mOpenTime;
    private DynamicsLogoMgr mDynamicsLogoMgr;
    private SubTitleMgr mSubTitleMgr;
    private Timer mTimer;
    private PlayerTimerTask mTimerTask;
    private LivePlayerQualityReport mLiveReport;
    /**
     * Counts live opens and is never reset, so each live request gets an id that no earlier one
     * had.
     */
    private int mLivePlayId = 0;
    private TVK_UserInfo mUserInfo;
    /** The pre-roll, from its request until the vid is opened; its clips once it answered. */
    private VideoLoopAdImpl mLoopAd;
    private List<AdPlayUrlInfo> mAdClips;
    /**
     * The clip now playing; it equals the clip count once the last clip has completed.
     */
    private int mAdIndex;
    private long mAdDuration;
    /** The vid's URLs from the CGI, kept while the pre-roll plays. */
    private String mVideoUrl;
    private String[] mVideoBakUrls;
    private VideoMidAdPlayImpl mMidAd;
    /**
     * Parsed at each vod open, and empty means no mid ad; mMidAdIndex is the next point to reach.
     */
    private String[] mMidAdPoints = new String[0];
    private int mMidAdIndex;
    /** Whether the current mid ad paused the video itself. */
    private boolean mMidAdPaused;
    private VideoSuperIvbAdImpl mIvbAd;

    /**
     * Runs on the player core's threads. Each event is posted with its own what and args, so every
     * core event is handled in order on the work thread under the lock.
     */
    private final IPlayerBase.IPlayerBaseCallBack mPlayerCallBack = new IPlayerBase.IPlayerBaseCallBack() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            Utils.sendMessage(mWorkHandler, what, arg1, arg2, obj);
        }

        @Override
        public void onVideoFrameOut(byte[] data, int width, int height, int rotation, long pts) {
        }

        // No decrypted IO is served: each hook answers -1.
        @Override
        public long decryptIOOpen(String url) {
            return -1;
        }

        @Override
        public long decryptIORead(String name, byte[] buff, int bufSize, long pos) {
            return -1;
        }

        @Override
        public long decryptIOClose(String url) {
            return -1;
        }
    };

    /**
     * CGI answers come on the play manager's threads and are posted with the play id in arg1, so
     * stale ones can be dropped. The string-coded error is posted with code 0.
     */
    private final IGetVideoVinfo mGetVideoInfoListener = new IGetVideoVinfo() {
        @Override
        public void onPlayInfoData(int playID, VideoInfo videoInfo) {
            Utils.sendMessage(mWorkHandler, MSG_PLAY_INFO_DATA, playID, 0, videoInfo);
        }

        @Override
        public void onPlayInfoError(int playID, int errCode, String errMsg) {
            Utils.sendMessage(mWorkHandler, MSG_PLAY_INFO_ERROR, playID, errCode, errMsg);
        }

        @Override
        public void onPlayInfoError(int playID, String errCodeStr, Object playInfo) {
            Utils.sendMessage(mWorkHandler, MSG_PLAY_INFO_ERROR, playID, 0, errCodeStr);
        }

        @Override
        public void onPlayError(int playID, int errCode, String errMsg) {
            Utils.sendMessage(mWorkHandler, MSG_PLAY_INFO_ERROR, playID, errCode, errMsg);
        }

        @Override
        public String getPlayInfo(int key) {
            // Nothing is answered to the play manager's queries.
            return null;
        }
    };

    /**
     * Live answers are posted the same way, with the live request id in arg1.
     */
    private final LiveInfoService.LiveInfoListener mLiveInfoListener = new LiveInfoService.LiveInfoListener() {
        @Override
        public void onSuccess(int playID, LiveProgInfo info) {
            Utils.sendMessage(mWorkHandler, MSG_LIVE_INFO_DATA, playID, 0, info);
        }

        @Override
        public void onFailure(int playID, int errCode, String errMsg) {
            Utils.sendMessage(mWorkHandler, MSG_LIVE_INFO_ERROR, playID, errCode, errMsg);
        }
    };

    /** The pre-roll's answer, from the main thread to the work thread. */
    private final IVideoLoopAdBase.VideoLoopAdListener mLoopAdListener = new IVideoLoopAdBase.VideoLoopAdListener() {
        @Override
        public void onReceivedAd(List<AdPlayUrlInfo> playUrlList, long allDuration) {
            // The total duration is narrowed to an int (ms) in arg2, and the clips go in obj.
            Utils.sendMessage(mWorkHandler, MSG_PRE_AD, 0, (int) allDuration, playUrlList);
        }

        @Override
        public void onGetAdError(int errCode, boolean isNeedReport) {
            // An error is posted with its code in arg1 and no clips, so handlePreAd ends the
            // pre-roll just as it does for an empty answer.
            Utils.sendMessage(mWorkHandler, MSG_PRE_AD, errCode, 0, null);
        }

        @Override
        public Object onCustomCommand(String command, Object param) {
            return mListenerManager.onAdCustonCommand(MediaPlayerManager.this, command, param);
        }
    };

    /** The mid ad's countdown and clicks go to the host; its start and end move the video on the work thread. */
    private final IVideoMidAdBase.VideoMidAdListener mMidAdListener = new IVideoMidAdBase.VideoMidAdListener() {
        // Countdowns and clicks only concern the host, so they go straight to the listeners;
        // nothing of the player changes.
        @Override
        public void onReceivedAd(List<String> urlList, long allDuration, int countDown) {
            mListenerManager.onMidAdStartCountdown(MediaPlayerManager.this, countDown, allDuration);
        }

        @Override
        public void onGetAdError(int errCode, boolean isNeedReport) {
            // Arg1 1 means the ad played or was skipped, and the host then hears
            // onMidAdPlayCompleted; 0 means it failed, and the video only resumes.
            Utils.sendMessage(mWorkHandler, MSG_MID_AD_END, 0, 0, null);
        }

        @Override
        public void onAdCountDown(int countDown) {
            mListenerManager.onMidAdCountDown(MediaPlayerManager.this, countDown);
        }

        @Override
        public void onAdCountDownCompletion() {
            // The countdown has ended, so the work thread pauses the video for the ad.
            Utils.sendMessage(mWorkHandler, MSG_MID_AD_PAUSE, 0, 0, null);
        }

        @Override
        public void onAdPrepared(int index, long allDuration) {
        }

        @Override
        public void onAdStartPlay() {
        }

        @Override
        public void onAdCompletion(int playTime) {
            Utils.sendMessage(mWorkHandler, MSG_MID_AD_END, 1, 0, null);
        }

        @Override
        public void onPlayAdError(int errCode, int playTime) {
            Utils.sendMessage(mWorkHandler, MSG_MID_AD_END, 0, 0, null);
        }

        @Override
        public void onClickSkip(int playTime, boolean isSkipped, boolean isWarnerVideo) {
            mListenerManager.onAdSkipClick(MediaPlayerManager.this, isWarnerVideo);
            // A skip ends the ad as played; a click that did not skip only tells the host.
            if (isSkipped) {
                Utils.sendMessage(mWorkHandler, MSG_MID_AD_END, 1, 0, null);
            }
        }

        @Override
        public void onReturnClick(int playTime) {
            mListenerManager.onAdReturnClick(MediaPlayerManager.this);
        }

        @Override
        public void onExitFullScreenClick() {
            mListenerManager.onAdExitFullScreenClick(MediaPlayerManager.this);
        }

        @Override
        public void onFullScreenClick() {
            mListenerManager.onAdFullScreenClick(MediaPlayerManager.this);
        }

        @Override
        public void onClickDetail() {
        }

        @Override
        public void onLandingViewClosed() {
            mListenerManager.onLandingViewClosed(MediaPlayerManager.this);
        }

        @Override
        public void onWarnerTipClick() {
            mListenerManager.onAdWarnerTipClick(MediaPlayerManager.this);
        }
    };

    /** The IVB ad over the video: it may pause and resume the video and asks for its position. */
    private final ISuperIvbAdBase.VideoSuperIvbAdListener mIvbAdListener = new ISuperIvbAdBase.VideoSuperIvbAdListener() {
        @Override
        public void onReceivedAd() {
        }

        @Override
        public void onGetAdError(int errCode, boolean isNeedReport) {
        }

        @Override
        public void onAdCompletion() {
        }

        @Override
        public void onPauseAdApplied() {
            // These call the public pause and start, so they take the lock and obey the state
            // checks: start resumes only from PAUSED or PREPARED.
            pause();
        }

        @Override
        public void onResumeAdApplied() {
            start();
        }

        @Override
        public void onLandingViewWillPresent() {
        }

        @Override
        public void onLandingViewClosed() {
            mListenerManager.onLandingViewClosed(MediaPlayerManager.this);
        }

        @Override
        public long onReportPlayPosition() {
            // The position comes from the player core, 0 when there is none.
            return getCurrentPostion();
        }

        @Override
        public Object onCustomCommand(String command, Object param) {
            return mListenerManager.onAdCustonCommand(MediaPlayerManager.this, command, param);
        }
    };

    private final DrmManager.OnDrmStatusListener mDrmStatusListener = new DrmManager.OnDrmStatusListener() {
        @Override
        public void onStatusInfo(DrmManager dm, int status) {
            // The status goes in arg1 and is handled by handleDrmStatus on the work thread.
            Utils.sendMessage(mWorkHandler, INFO_DRM_STATUS, status, 0, null);
        }
    };

    public MediaPlayerManager(Context context, IVideoViewBase videoView) {
        // The application context is kept, so the manager holds no activity.
        mContext = context.getApplicationContext();
        mVideoView = videoView;
        // The work thread is borrowed from HandlerThreadPool and given back in release.
        mHandlerThread = HandlerThreadPool.getInstance().obtain("TVK_MediaPlayerMgr");
        mWorkHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkMessage(msg);
            }
        };
        // SecondBufferCheck is both a plugin that sees player events and the source of the
        // buffering callbacks further down.
        mSecondBufferCheck.registerCallback(this);
        mPlugins.add(mSecondBufferCheck);
        mPlugins.add(new LogoMgr(mContext));
        // The private report is optional and is added only when the factory gives one.
        mPlugins.add((PluginBase) ReportFactory.createReporter(mContext));
        IReportBase privateReport = ReportFactory.createPrivateReport(mContext);
        if (privateReport != null) {
            mPlugins.add((PluginBase) privateReport);
        }
        // The UI controller needs a ViewGroup to attach to; any other view gets no controller
        // plugin.
        if (videoView instanceof ViewGroup) {
            PluginBase controller = UIFactoryCreate.createMediaControllerPlugin(context, (ViewGroup) videoView);
            if (controller != null) {
                ((IUIController) controller).attachTo((ViewGroup) videoView, this);
                mPlugins.add(controller);
            }
        }
    }

    // ---- opening ----

    @Override
    public synchronized void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
            String definition, long startPositionMilsec, long skipEndMilsec) {
        // Refused, with only a log line, unless the state is IDLE, COMPLETE or ERROR and a vid is
        // given; a playing manager must be stopped first.
        if (!isReadyToOpen() || videoInfo == null || TextUtils.isEmpty(videoInfo.getVid())) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayer, refused, state: " + mState + ", info: " + videoInfo);
            return;
        }
        mStartPosition = startPositionMilsec;
        mSkipEndPosition = skipEndMilsec;
        mVideoInfo = videoInfo;
        // CGIING is set before the branch: live answers are accepted only in this state, and vod
        // answers in this state or while a pre-roll is pending.
        mState = STATE_CGIING;
        // Play type 1 is a live program; none of the vod steps below apply to it.
        if (videoInfo.getPlayType() == 1) {
            openLive(userInfo, videoInfo, definition);
            return;
        }
        // Added for each vod play and removed by reset.
        mDynamicsLogoMgr = new DynamicsLogoMgr(mContext, this);
        mPlugins.add(mDynamicsLogoMgr);
        mListenerManager.onVideoPreparing(this);
        notifyOpen(videoInfo, definition);
        if (userInfo != null) {
            notifyPlugins(EVENT_USER_INFO, 0, 0, null, userInfo);
        }
        mPlayManager = GetVodUrlFactory.getDownloadManager(videoInfo, definition);
        HashMap<String, Object> getVinfo = new HashMap<String, Object>();
        getVinfo.put("downloadkit", mPlayManager.getDWType());
        notifyPlugins(EVENT_GETVINFO, 0, 0, null, getVinfo);

        // The definition asked for may differ from the host's; the pre-roll, IVB ad and mid ad use
        // mDefinition too.
        mDefinition = PlayerStrategy.getPlayerDef(mContext, videoInfo, definition);
        int format = PlayerStrategy.getFirstTryFormatForVOD(mContext, videoInfo, mDefinition);
        mUserInfo = userInfo == null ? new TVK_UserInfo() : userInfo;
        String midAdPoints = videoInfo.getConfigMapValue(CONFIG_MID_AD_POINTS, "");
        // The isEmpty check is needed because "".split(",") gives one empty point. "30000,60000"
        // gives two points.
        mMidAdPoints = midAdPoints.isEmpty() ? new String[0] : midAdPoints.split(",");
        mMidAdIndex = 0;
        // The pre-roll is requested before the CGI, so both run at once. Whichever finishes last
        // opens the vid: endPreAd when the URL is already stored, otherwise openVod.
        if (mListenerManager.isHavaOnPreAdListener()) {
            loadPreAd();
        }
        if (userInfo != null) {
            mPlayManager.setCookie(userInfo.getLoginCookie());
            mPlayManager.setIsVip(userInfo.isVip());
        }
        // The proxy gets the start position in whole seconds: 90500 ms becomes "90".
        videoInfo.addProxyExtraMap("play_start_time", String.valueOf(startPositionMilsec / 1000));
        try {
            // Answers go through GetVideoInfoWrapper to mGetVideoInfoListener and then to the work
            // thread, so they are handled only once this lock is released.
            mPlayId = mPlayManager.startOnlineOrOfflinePlay(mContext, format, videoInfo.getCid(), videoInfo.getVid(),
                    mDefinition, videoInfo.isNeedCharge(), videoInfo.isDrm(), 0,
                    new GetVideoInfoWrapper(mGetVideoInfoListener), videoInfo.getProxyExtraMap(),
                    videoInfo.getExtraRequestParamsMap());
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openMediaPlayer, vid: " + videoInfo.getVid() + ", def: " + mDefinition
                    + ", playId: " + mPlayId);
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayer, start failed: " + e.toString());
            // mPlayId is still -1 here, the value from start or from reset. handlePlayInfoError
            // therefore accepts this post, and the play fails with model 111, code 0.
            Utils.sendMessage(mWorkHandler, MSG_PLAY_INFO_ERROR, mPlayId, 0, e.toString());
        }
    }

    /** A live play: its vid is the program id the live-info CGI is asked for. */
    private void openLive(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition) {
        // Live opens skip the play manager, pre-roll, dynamic logo and mid ads. One
        // LivePlayerQualityReport follows the play from here until reset.
        mListenerManager.onVideoPreparing(this);
        notifyOpen(videoInfo, definition);
        if (userInfo != null) {
            notifyPlugins(EVENT_USER_INFO, 0, 0, null, userInfo);
        }
        mLiveReport = new LivePlayerQualityReport(mContext);
        mLiveReport.init();
        mLiveReport.enterPlayer(userInfo, videoInfo, definition, mStartPosition, mSkipEndPosition, false);
        mLiveReport.startFectchUrl();
        // Each live request gets a new id, so answers to an earlier live open no longer match
        // mPlayId.
        mPlayId = ++mLivePlayId;
        LiveInfoService.getInstance().getLiveInfo(mPlayId, videoInfo.getVid(), definition, userInfo, mLiveInfoListener);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openLive, program: " + videoInfo.getVid() + ", def: " + definition);
    }

    @Override
    public synchronized void openMediaPlayerByUrl(Context context, String url, long startPositionMilsec, long skipEndMilsec) {
        // A URL play has no CGI and goes straight to PREPARING, with an empty video info and no
        // play manager. mPlayId stays -1, so the timer's play-manager calls are skipped.
        if (!isReadyToOpen() || TextUtils.isEmpty(url)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openMediaPlayerByUrl, refused, state: " + mState + ", url: " + url);
            return;
        }
        mStartPosition = startPositionMilsec;
        mSkipEndPosition = skipEndMilsec;
        mListenerManager.onVideoPreparing(this);
        mVideoInfo = new TVK_PlayerVideoInfo();
        notifyOpen(mVideoInfo, "");
        // The caching proxy may give its own URL; when it gives none, the host's URL is opened as
        // is.
        String proxyUrl = VideoProxyUtils.getProxyThirdPartUrl(mContext, mVideoInfo, url, null, null);
        openPlayer(TextUtils.isEmpty(proxyUrl) ? url : proxyUrl, null);
    }

    /** A new play: its flow id, its video info and its definition. */
    private void notifyOpen(TVK_PlayerVideoInfo videoInfo, String definition) {
        mOpenTime = System.currentTimeMillis();
        // Plugins get a fresh flow id first, then the video info, then the open event with the
        // definition as its extra.
        notifyPlugins(EVENT_FLOW_ID, 0, 0, null, UUID.randomUUID().toString());
        notifyPlugins(EVENT_VIDEO_INFO, 0, 0, null, videoInfo);
        notifyPlugins(EVENT_OPEN, 0, 0, definition, null);
    }

    private boolean isReadyToOpen() {
        return mState == STATE_IDLE || mState == STATE_COMPLETE || mState == STATE_ERROR;
    }

    /** Creates the player core and opens the URL; a failure is an error of the player model. */
    private void openPlayer(String url, String[] bakUrls) {
        // Any earlier preload request belonged to another URL, so the flag starts over.
        mState = STATE_PREPARING;
        mIsPreloaded = false;
        notifyPlugins(EVENT_CREATE_PLAYER, 0, 0, null, null);
        try {
            // The self-developed core is used when PlayerStrategy finds it, else the platform's;
            // the choice is reported as playertype 1 or 0.
            boolean isSelfPlayer = PlayerStrategy.isSelfPlayerAvailable(mContext);
            if (isSelfPlayer) {
                mPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mContext, mPlayerCallBack, mVideoView);
            } else {
                mPlayer = PlayerBaseFactory.CreateSystemMediaPlayer(mContext, mPlayerCallBack, mVideoView);
            }
            HashMap<String, Object> created = new HashMap<String, Object>();
            created.put("playertype", isSelfPlayer ? 1 : 0);
            created.put("code", "0");
            notifyPlugins(EVENT_CREATE_DONE, 0, 0, null, created);
            notifyPlugins(EVENT_FIRST_LOAD, 0, 0, null, null);
            notifyPlugins(EVENT_PLAY_URL, 0, 0, null, url);
            // Later core events come through mPlayerCallBack: what 2 leads to handlePrepared, and
            // what 0 leads to handleCompletion.
            mPlayer.openPlayerByURL(url, bakUrls, mStartPosition, mSkipEndPosition);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openPlayer, failed: " + e.toString());
            // Posted rather than handled here. The work thread's default case takes 1001 as a
            // player error: failed(122, 1001, 0, ...), or the end of the pre-roll when a clip was
            // playing.
            Utils.sendMessage(mWorkHandler, ERROR_OPEN_PLAYER, 0, 0, null);
        }
    }

    // ---- the pre-roll ----

    /** Requests the pre-roll beside the video info; no answer within get_ad_timeout plays the vid. */
    private void loadPreAd() {
        // mLoopAd stays non-null until the pre-roll ends, and the CGI handlers use that to accept
        // the vid's answer outside CGIING.
        mLoopAd = new VideoLoopAdImpl(mContext, mVideoView);
        mLoopAd.setVideoAdListener(mLoopAdListener);
        notifyPlugins(EVENT_AD_CGI, 0, 0, null, null);
        mListenerManager.onPreAdPreparing(this);
        mLoopAd.loadAd(mVideoInfo, mDefinition, mUserInfo);
        // The timeout is the ad config's get_ad_timeout for this cid, in seconds: 5 gives 5000 ms.
        // An answer removes it; if it fires first, endPreAd(null) drops the pre-roll.
        Utils.sendMessageDelay(mWorkHandler, MSG_PRE_AD_TIMEOUT, 0, 0, null,
                MediaPlayerConfig.getAdConfig(mVideoInfo.getCid()).get_ad_timeout * 1000);
    }

    /** The pre-roll's answer: its clips play one after another, no clips or an error play the vid. */
    private void handlePreAd(int errCode, int duration, List<AdPlayUrlInfo> clips) {
        // Ignored once the pre-roll has ended (mLoopAd null) or once clips were already taken (a
        // second answer).
        if (mLoopAd == null || mAdClips != null) {
            return;
        }
        mWorkHandler.removeMessages(MSG_PRE_AD_TIMEOUT);
        HashMap<String, Object> adCgi = new HashMap<String, Object>();
        adCgi.put("code", String.valueOf(errCode));
        adCgi.put("etime", System.currentTimeMillis());
        notifyPlugins(EVENT_AD_CGI_DONE, 0, 0, null, adCgi);
        // An error arrives with no clips and ends here like an empty answer: no EVENT_AD_END is
        // sent, and the vid plays.
        if (clips == null || clips.isEmpty()) {
            endPreAd(null);
            return;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handlePreAd, clips: " + clips.size() + ", duration: " + duration);
        mAdClips = clips;
        mAdIndex = 0;
        mAdDuration = duration;
        notifyPlugins(EVENT_AD_LOADING, 0, 0, null, null);
        for (int i = 0; i < clips.size(); i++) {
            HashMap<String, Object> clip = new HashMap<String, Object>();
            clip.put("Index", i);
            // Durations go to the plugins in seconds: 15000 ms as 15.0.
            clip.put("duration", clips.get(i).getDuration() / 1000f);
            notifyPlugins(EVENT_AD_CLIP_INFO, 0, 0, null, clip);
        }
        // The clips then follow one another through handleCompletion, which advances mAdIndex.
        openAdClip();
    }

    /** Plays the pre-roll's clip mAdIndex on a new player core. */
    private void openAdClip() {
        // Each clip gets a fresh core, and the previous clip's core is stopped first.
        stopAdPlayer();
        mState = STATE_PREPARING;
        try {
            mPlayer = PlayerStrategy.isSelfPlayerAvailable(mContext)
                    ? PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mContext, mPlayerCallBack, mVideoView)
                    : PlayerBaseFactory.CreateSystemMediaPlayer(mContext, mPlayerCallBack, mVideoView);
            mPlayer.openPlayerByURL(mAdClips.get(mAdIndex).getPlayUrl(), null, 0, 0);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openAdClip, failed: " + e.toString());
            Utils.sendMessage(mWorkHandler, ERROR_OPEN_PLAYER, 0, 0, null);
        }
    }

    /** The pre-roll ends (code null: it had no clips); the vid plays once the CGI has given its URL. */
    private void endPreAd(String code) {
        if (code != null) {
            // Played time is the sum of the finished clips plus the position in the clip still
            // playing. After the last clip completes, mAdIndex equals the size, so only the sum
            // counts. Clips of 15000 ms with an error 5000 ms into clip 1 give 20000, reported as
            // 20.0.
            long played = mAdIndex < mAdClips.size() ? getCurrentPostion() : 0;
            for (int i = 0; i < mAdIndex; i++) {
                played += mAdClips.get(i).getDuration();
            }
            HashMap<String, Object> adEnd = new HashMap<String, Object>();
            adEnd.put("code", code);
            adEnd.put("playduration", played / 1000f);
            notifyPlugins(EVENT_AD_END, 0, 0, null, adEnd);
        }
        mWorkHandler.removeMessages(MSG_PRE_AD_TIMEOUT);
        // Once mLoopAd is null the pre-roll is over, and the CGI handlers again accept the vid's
        // answer only in CGIING.
        mLoopAd.release();
        mLoopAd = null;
        mAdClips = null;
        stopAdPlayer();
        // Back to CGIING so that a vid answer still pending is accepted; if it already came, its
        // stored URL opens now.
        mState = STATE_CGIING;
        if (mVideoUrl != null) {
            openPlayer(mVideoUrl, mVideoBakUrls);
        }
    }

    /**
     * Stop errors are only logged, and the core is dropped either way.
     */
    private void stopAdPlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.stopAsync();
            }
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "stopAdPlayer, failed: " + e.toString());
        }
        mPlayer = null;
    }

    // ---- control ----

    @Override
    public synchronized void start() {
        // Only a prepared or paused core can start. In CGIING or PREPARING the call is only
        // logged, so the host must wait for onVideoPrepared or onPreAdPrepared.
        if (mPlayer == null || (mState != STATE_PREPARED && mState != STATE_PAUSED)) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "start, refused in state " + mState);
            return;
        }
        try {
            mPlayer.start();
            // The state changes only after the core accepted the start; an exception leaves the
            // previous state.
            mState = STATE_RUNNING;
            if (mLiveReport != null) {
                mLiveReport.start();
                mLiveReport.startLivePeriodReport();
            }
            // For a pre-roll clip only the ad start is reported; the IVB ad, the vid's start
            // events and the timer wait for the vid. handlePrepared also calls start for each clip
            // after the first.
            if (mLoopAd != null) {
                notifyPlugins(EVENT_AD_START, 0, 0, null, null);
                return;
            }
            // Made once per vod play, at its first start; URL and live plays have no play manager
            // and get none.
            if (mIvbAd == null && mPlayManager != null) {
                mIvbAd = new VideoSuperIvbAdImpl(mContext, mVideoView, "");
                mIvbAd.setVideoIvbAdLisntener(mIvbAdListener);
                mPlugins.add(mIvbAd);
                mIvbAd.loadAd(mVideoInfo, mDefinition, mUserInfo);
            }
            notifyPlugins(EVENT_START, 0, 0, null, null);
            notifyPlugins(EVENT_VIDEO_SIZE, getVideoWidth(), getVideoHeight(), null, mVideoView);
            // While the video runs, the timer drives the play manager's state, the preload and the
            // mid-ad check.
            startTimer();
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, failed: " + e.toString());
        }
    }

    @Override
    public synchronized void pause() {
        if (mPlayer == null || mState != STATE_RUNNING) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "pause, refused in state " + mState);
            return;
        }
        try {
            mPlayer.pause();
            mState = STATE_PAUSED;
            notifyPlugins(EVENT_PAUSE, 0, 0, null, null);
            // Pausing stops the timer, so neither the mid-ad check nor the preload runs while
            // paused.
            stopTimer();
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "pause, failed: " + e.toString());
        }
    }

    @Override
    public synchronized void seekTo(int positionMilsec) {
        // Seeks are taken only in PREPARED, RUNNING or PAUSED; the core later reports the end as
        // what 1.
        if (mPlayer == null || (mState != STATE_PREPARED && mState != STATE_RUNNING && mState != STATE_PAUSED)) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "seekTo, refused in state " + mState);
            return;
        }
        try {
            // Plugins hear the seek, with the target in arg1, before the core gets it.
            notifyPlugins(EVENT_SEEK, positionMilsec, 0, null, new HashMap<String, Object>());
            mPlayer.seekTo(positionMilsec, 2);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekTo, failed: " + e.toString());
        }
    }

    @Override
    public synchronized void stop() {
        // There is nothing to stop before an open or after release.
        if (mState == STATE_IDLE || mState == STATE_RELEASED) {
            return;
        }
        if (mLiveReport != null) {
            mLiveReport.stop();
        }
        // finish reads the position before reset drops the core, so 125400 ms is reported as
        // 125.4.
        notifyPlugins(EVENT_STOP, 0, 0, null, finish("0"));
        reset();
    }

    @Override
    public synchronized void release() {
        if (mState == STATE_RELEASED) {
            return;
        }
        // reset runs first so the plugins and the host are done with the play. RELEASED then makes
        // handleWorkMessage drop every later message, and the thread returns to the pool.
        reset();
        mState = STATE_RELEASED;
        notifyPlugins(EVENT_RELEASE, 0, 0, null, null);
        mSecondBufferCheck.unRegisterCallback();
        mListenerManager.release();
        HandlerThreadPool.getInstance().recycle(mHandlerThread, mWorkHandler);
    }

    /** Stops the player core and the CGI request; the manager can open again afterwards. */
    private void reset() {
        stopTimer();
        mDrmVideoInfo = null;
        VideoProxyUtils.stopProxy(mVideoInfo);
        if (mLiveReport != null) {
            mLiveReport.release();
            mLiveReport = null;
        }
        // Plugins reset with the video view before the subtitle, logo and ads leave the list.
        notifyPlugins(EVENT_RESET, 0, 0, null, mVideoView);
        closeSubtitle();
        if (mDynamicsLogoMgr != null) {
            mPlugins.remove(mDynamicsLogoMgr);
            mDynamicsLogoMgr = null;
        }
        if (mLoopAd != null) {
            mLoopAd.release();
            mLoopAd = null;
        }
        if (mMidAd != null) {
            mMidAd.closeAd();
            mMidAd = null;
        }
        if (mIvbAd != null) {
            mPlugins.remove(mIvbAd);
            mIvbAd.closeAd();
            mIvbAd.release();
            mIvbAd = null;
        }
        // Ad messages still queued would act on the next play, so they go with the ads.
        mWorkHandler.removeMessages(MSG_PRE_AD);
        mWorkHandler.removeMessages(MSG_PRE_AD_TIMEOUT);
        mWorkHandler.removeMessages(MSG_MID_AD_PAUSE);
        mWorkHandler.removeMessages(MSG_MID_AD_END);
        mAdClips = null;
        mVideoUrl = null;
        if (mPlayer != null) {
            try {
                mPlayer.stopAsync();
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "reset, stop failed: " + e.toString());
            }
            mPlayer = null;
        }
        if (mPlayManager != null) {
            // Ends the play manager's request; answers still in flight then fail the id check
            // because mPlayId becomes -1.
            mPlayManager.stopPlay(mPlayId);
            mPlayManager = null;
        }
        mPlayId = -1;
        // Completion, failure and release overwrite IDLE right after this.
        mState = STATE_IDLE;
    }

    @Override
    public synchronized void setExternalSubtitlePath(String subtitlePath, final int subtitleID) {
        // The subtitle is a plugin until the next reset or the next call here.
        closeSubtitle();
        mSubTitleMgr = new SubTitleMgr(mContext, this, (ViewGroup) mVideoView, subtitlePath);
        // The load result reaches the host with the host's subtitle id and true or false.
        mSubTitleMgr.setLoadListener(new ITVSubtitleNativeCallBack() {
            @Override
            public void onSuccLoaded(String fileName) {
                mListenerManager.onExternalSubtitleInfo(MediaPlayerManager.this, true, subtitleID);
            }

            @Override
            public void onFailedLoaded(String fileName) {
                mListenerManager.onExternalSubtitleInfo(MediaPlayerManager.this, false, subtitleID);
            }
        });
        mPlugins.add(mSubTitleMgr);
        // Only the subtitle plugin gets the open event.
        mSubTitleMgr.onEvent(EVENT_SUBTITLE_OPEN, 0, 0, null, null);
    }

    /** The host's subtitle lasts one play: it is closed at stop and reset, or when the host gives another. */
    private void closeSubtitle() {
        if (mSubTitleMgr != null) {
            mSubTitleMgr.onEvent(EVENT_SUBTITLE_CLOSE, 0, 0, null, null);
            mPlugins.remove(mSubTitleMgr);
            mSubTitleMgr = null;
        }
    }

    // ---- state ----

    @Override
    public boolean isPlaying() {
        // These getters take no lock, so the core is copied to a local first and a reset on
        // another thread cannot null it between check and call; with no core they answer false or
        // 0.
        IPlayerBase player = mPlayer;
        return player != null && player.isPlaying();
    }

    @Override
    public long getCurrentPostion() {
        IPlayerBase player = mPlayer;
        return player == null ? 0 : player.getCurrentPostion();
    }

    @Override
    public long getDuration() {
        IPlayerBase player = mPlayer;
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        IPlayerBase player = mPlayer;
        return player == null ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        IPlayerBase player = mPlayer;
        return player == null ? 0 : player.getVideoHeight();
    }

    // ---- events, on the work thread ----

    private void handleWorkMessage(Message msg) {
        // The manager's lock is held here too, so a message never interleaves with a host call.
        synchronized (this) {
            if (mState == STATE_RELEASED) {
                return;
            }
            switch (msg.what) {
                // Ids from 900000 up are CGI, live, DRM and ad answers. The small cases and the
                // default are the core's events posted by mPlayerCallBack, together with
                // ERROR_OPEN_PLAYER.
                case MSG_PLAY_INFO_DATA:
                    handlePlayInfoData(msg.arg1, (VideoInfo) msg.obj);
                    break;
                case MSG_PLAY_INFO_ERROR:
                    handlePlayInfoError(msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case INFO_DRM_STATUS:
                    handleDrmStatus(msg.arg1);
                    break;
                case MSG_LIVE_INFO_DATA:
                    handleLiveInfo(msg.arg1, (LiveProgInfo) msg.obj);
                    break;
                case MSG_LIVE_INFO_ERROR:
                    handleLiveInfoError(msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case MSG_PRE_AD:
                    handlePreAd(msg.arg1, msg.arg2, (List<AdPlayUrlInfo>) msg.obj);
                    break;
                case MSG_PRE_AD_TIMEOUT:
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "pre-roll, no answer in time");
                    endPreAd(null);
                    break;
                case MSG_MID_AD_PAUSE:
                    if (mMidAd != null) {
                        // Records whether the ad paused a running video, so endMidAd resumes only
                        // what it paused and a video the user paused stays paused.
                        mMidAdPaused = mState == STATE_RUNNING;
                        pause();
                        mListenerManager.onMidAdEndCountdown(this, mMidAd.getDuration());
                    }
                    break;
                case MSG_MID_AD_END:
                    endMidAd(msg.arg1 == 1);
                    break;
                // what 0: the core reached the end.
                case 0:
                    handleCompletion();
                    break;
                // what 1: a seek finished.
                case 1:
                    notifyPlugins(EVENT_SEEK_COMPLETE, 0, 0, null, new HashMap<String, Object>());
                    mListenerManager.onSeekComplete(this);
                    break;
                // what 2: the core is prepared.
                case 2:
                    handlePrepared();
                    break;
                // what 3: the new video size in arg1 and arg2.
                case 3:
                    notifyPlugins(EVENT_VIDEO_SIZE, msg.arg1, msg.arg2, null, mVideoView);
                    mListenerManager.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                    break;
                // 21 and 22 go to the host unchanged as info codes; a live play also reports the
                // buffering start and end.
                case 21:
                    if (mLiveReport != null) {
                        mLiveReport.onPlayStartBuffering();
                    }
                    mListenerManager.onInfo(this, msg.what, null);
                    break;
                case 22:
                    if (mLiveReport != null) {
                        mLiveReport.onPlayEndOfBuffering();
                    }
                    mListenerManager.onInfo(this, msg.what, null);
                    break;
                case 28:
                    // the player moved to its backup URL arg1
                    if (mLiveReport != null) {
                        mLiveReport.retryConnect(msg.arg1);
                    }
                    break;
                default:
                    // Codes from 1000 up are errors unless the play was already reset; lower codes
                    // with no case are dropped.
                    if (msg.what >= 1000 && mState != STATE_IDLE) {
                        handlePlayerError(msg.what, msg.arg1);
                    }
                    break;
            }
        }
    }

    private void handlePlayInfoData(int playId, VideoInfo videoInfo) {
        // Accepted in CGIING or while a pre-roll is pending, and only for the current id with a
        // play manager present; anything else is stale.
        if ((mState != STATE_CGIING && mLoopAd == null) || playId != mPlayId || mPlayManager == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handlePlayInfoData, dropped, state: " + mState + ", id: " + playId);
            return;
        }
        HashMap<String, Object> getVinfoDone = new HashMap<String, Object>();
        getVinfoDone.put("code", "0");
        notifyPlugins(EVENT_GETVINFO_DONE, 0, 0, null, getVinfoDone);
        notifyPlugins(EVENT_VINFO, 0, 0, null, videoInfo);
        mListenerManager.onNetVideoInfo(this, videoInfo);
        // The play manager builds the URL for this id; an empty URL fails the play as CGI code
        // 10005.
        String url = mPlayManager.buildPlayURLMP4(playId, false);
        if (TextUtils.isEmpty(url)) {
            handlePlayInfoError(playId, 10005, "no play url");
            return;
        }
        // A DRM vid waits for its rights: it registers first if needed, then calls
        // ProcessDrmRight. Its answer is parked in mDrmVideoInfo until handleDrmStatus continues.
        if (mVideoInfo.isDrm()) {
            mDrmVideoInfo = videoInfo;
            DrmManager drm = DrmManager.getDrmManagerInstance();
            drm.setOnDrmStatusListener(mDrmStatusListener);
            if (drm.isRegisterOk()) {
                drm.ProcessDrmRight(videoInfo);
            } else {
                drm.registerDrmInfo();
            }
            return;
        }
        openVod(videoInfo, url);
    }

    /** Registered: asks the rights; rights granted: opens the player; else the play fails. */
    private void handleDrmStatus(int status) {
        VideoInfo videoInfo = mDrmVideoInfo;
        // Acceptance is the same as for the CGI answer; reset clears mDrmVideoInfo, so late
        // statuses are dropped.
        if ((mState != STATE_CGIING && mLoopAd == null) || videoInfo == null) {
            return;
        }
        // Every status reaches the host as INFO_DRM_STATUS, with the status as extra.
        mListenerManager.onInfo(this, INFO_DRM_STATUS, status);
        if (status == DrmManager.DRM_PROC_STATUS_REGISTER_SUCCESS) {
            DrmManager.getDrmManagerInstance().ProcessDrmRight(videoInfo);
            return;
        }
        // Any status but a successful registration ends the wait. Granted rights open the vid;
        // every other status fails the play with model 122, code 1002 and the status as extra.
        mDrmVideoInfo = null;
        if (status == DrmManager.DRM_PROC_STATUS_RIGHTS_SUCCESS) {
            openVod(videoInfo, mPlayManager.buildPlayURLMP4(mPlayId, false));
        } else {
            failed(ERROR_MODEL_PLAYER, ERROR_DRM, status, "drm status " + status);
        }
    }

    /** Opens the player on the vid's play URL, or on the caching proxy's URL for it when the proxy gives one. */
    private void openVod(VideoInfo videoInfo, String url) {
        String proxyUrl = VideoProxyUtils.getProxyUrl(mContext, mVideoInfo, videoInfo, url, null);
        if (!TextUtils.isEmpty(proxyUrl)) {
            url = proxyUrl;
        }
        // The host sees the URL that will be opened, the proxy's when there is one.
        if (mListenerManager.isHaveOnGetVideoPlayUrlListener()) {
            mListenerManager.onGetVideoPlayUrl(this, url);
        }
        // Stored so that endPreAd can open it once a pre-roll still playing ends.
        mVideoUrl = url;
        mVideoBakUrls = mPlayManager.buildPlayURLMP4Back(mPlayId);
        if (mLoopAd == null) {
            openPlayer(mVideoUrl, mVideoBakUrls);
        }
    }

    private void handlePlayInfoError(int playId, int errCode, String errMsg) {
        if ((mState != STATE_CGIING && mLoopAd == null) || playId != mPlayId) {
            return;
        }
        // The play manager's error string for the id is preferred; with no manager, or when that
        // string is empty, the posted message is used.
        String detail = mPlayManager == null ? errMsg : mPlayManager.getPlayErrorCodeStr(playId);
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePlayInfoError, code: " + errCode + ", detail: " + detail);
        HashMap<String, Object> getVinfoDone = new HashMap<String, Object>();
        getVinfoDone.put("code", String.valueOf(errCode));
        notifyPlugins(EVENT_GETVINFO_DONE, 0, 0, null, getVinfoDone);
        failed(ERROR_MODEL_CGI, errCode, 0, TextUtils.isEmpty(detail) ? errMsg : detail);
    }

    private void handleLiveInfo(int playId, LiveProgInfo info) {
        // Dropped unless this is the live request still waiting.
        if (mState != STATE_CGIING || playId != mPlayId || mLiveReport == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handleLiveInfo, dropped, state: " + mState + ", id: " + playId);
            return;
        }
        // The report records the end of the fetch and the program before the core opens the
        // program's URL with its backup URLs.
        mLiveReport.finishFectchUrl();
        mLiveReport.setLiveProgInfo(info);
        notifyPlugins(EVENT_LIVE_INFO, 0, 0, null, info);
        mListenerManager.onNetVideoInfo(this, info);
        if (mListenerManager.isHaveOnGetVideoPlayUrlListener()) {
            mListenerManager.onGetVideoPlayUrl(this, info.getOriginalPlayUrl());
        }
        mLiveReport.playWithGetVinfoRet();
        openPlayer(info.getOriginalPlayUrl(), info.getBackPlayUrl());
    }

    private void handleLiveInfoError(int playId, int errCode, String errMsg) {
        if (mState != STATE_CGIING || playId != mPlayId || mLiveReport == null) {
            return;
        }
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleLiveInfoError, code: " + errCode + ", msg: " + errMsg);
        mLiveReport.finishFectchUrl();
        // Live CGI failures carry the report's live-CGI model instead of 111.
        failed(IReportBase.REPORT_MODULE_ONLINE_CGI_LIVECGI, errCode, 0, errMsg);
    }

    private void handlePrepared() {
        // Only one prepare per opened core counts.
        if (mState != STATE_PREPARING) {
            return;
        }
        mState = STATE_PREPARED;
        if (mLoopAd != null) {
            // The first clip waits for the host: plugins hear the ad loaded, and the host gets the
            // total duration and must call start. Later clips start at once.
            if (mAdIndex > 0) {
                start();
            } else {
                notifyPlugins(EVENT_AD_LOADED, 0, 0, null, null);
                mListenerManager.onPreAdPrepared(this, mAdDuration);
            }
            return;
        }
        HashMap<String, Object> firstLoad = new HashMap<String, Object>();
        // Time from the open to prepared, in ms, CGI included: an open at 1000 and a prepare at
        // 3500 give 2500.
        firstLoad.put("bufferduration", (int) (System.currentTimeMillis() - mOpenTime));
        firstLoad.put("readheadertime", String.valueOf(mPlayer.getOpenFileTime()));
        notifyPlugins(EVENT_PREPARED, 0, 0, null, firstLoad);
        if (mLiveReport != null) {
            mLiveReport.onPreparedIgnoreSwitchDefinition();
            mLiveReport.onPrepared(0, 0, 0, 0, "");
        }
        mListenerManager.onVideoPrepared(this);
    }

    private void handleCompletion() {
        if (mState != STATE_RUNNING && mState != STATE_PAUSED) {
            return;
        }
        if (mLiveReport != null) {
            mLiveReport.onPlayCompletion();
        }
        if (mLoopAd != null) {
            // Moves to the next clip; past the last one the pre-roll ends with "0", and the vid
            // opens if its URL has arrived.
            if (++mAdIndex < mAdClips.size()) {
                openAdClip();
            } else {
                endPreAd("0");
            }
            return;
        }
        HashMap<String, Object> complete = new HashMap<String, Object>();
        notifyPlugins(EVENT_COMPLETE, 0, 0, null, complete);
        // reset sets IDLE, then COMPLETE is set so that a new open is accepted and start is
        // refused; the host hears the completion last.
        reset();
        mState = STATE_COMPLETE;
        mListenerManager.onCompletion(this);
    }

    private void handlePlayerError(int what, int extra) {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePlayerError, what: " + what + ", extra: " + extra);
        // While clips play, a player error only ends the pre-roll with the code as a string, and
        // the vid still plays. Otherwise the play fails with the core's version as detail.
        if (mAdClips != null) {
            endPreAd(String.valueOf(what));
            return;
        }
        failed(ERROR_MODEL_PLAYER, what, extra, PlayerStrategy.getPlayerVersion());
    }

    private void failed(int model, int what, int extra, String detail) {
        if (mLiveReport != null) {
            // The failure code is model.what, e.g. 122.1001 or 111.10005, for both the live report
            // and the plugins.
            mLiveReport.callOnError(model, what, 0, extra, detail, model + "." + what);
        }
        // finish is built before reset so it can still read the position.
        notifyPlugins(EVENT_ERROR, what, extra, detail, finish(model + "." + what));
        reset();
        // ERROR is set after reset so that a new open is accepted; the host hears the error last.
        mState = STATE_ERROR;
        mListenerManager.onError(this, model, what, extra, detail, null);
    }

    /** The end of a play for the reports: its code and how long it played, in seconds. */
    private HashMap<String, Object> finish(String code) {
        HashMap<String, Object> finish = new HashMap<String, Object>();
        finish.put("code", code);
        finish.put("playduration", getCurrentPostion() / 1000f);
        return finish;
    }

    private void notifyPlugins(int eventId, int arg1, int arg2, String extra, Object obj) {
        for (PluginBase plugin : mPlugins) {
            // A failing plugin is logged, and the rest still get the event.
            try {
                plugin.onEvent(eventId, arg1, arg2, extra, obj);
            } catch (Throwable e) {
                QLogUtil.e(TAG, e);
            }
        }
    }

    // ---- the timer while shown ----

    private void startTimer() {
        // One daemon timer per running stretch; a start while it exists only marks the task
        // visible again.
        if (mTimer == null) {
            mTimer = new Timer("TVK_PlayerTimer", true);
            mTimerTask = new PlayerTimerTask(this);
            mTimer.schedule(mTimerTask, TIMER_PERIOD_MS, TIMER_PERIOD_MS);
        }
        mTimerTask.setVisible(true);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimerTask.setVisible(false);
            // A cancelled java.util.Timer cannot schedule again, so a later start makes a new one.
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    /** Tells the play manager how the play goes and how much of it is left, in seconds. */
    void timingTask() {
        // Only checkMidAd takes the lock; the rest reads the core through the getters that take
        // none.
        checkMidAd();
        IPlayManager playManager = mPlayManager;
        if (playManager != null && mPlayId >= 0) {
            playManager.setPlayingState(mPlayId, isPlaying() ? 1 : 0);
            // Remaining time in whole seconds: a duration of 600000 at position 570000 gives 30.
            playManager.setRemainTime(mPlayId, (int) ((getDuration() - getCurrentPostion()) / 1000));
        }
        VideoProxyUtils.setPlayState(mVideoInfo, isPlaying() ? 1 : 0);
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "cached: " + VideoProxyUtils.getDownloadPercent(mContext, mVideoInfo) + "%");
    }

    /** Logs the play manager's download speed for this play. */
    void checkNetworkSpeed() {
        IPlayManager playManager = mPlayManager;
        if (playManager != null && mPlayId >= 0) {
            QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "download speed: " + playManager.GetDownloadSpeed(mPlayId, 0));
        }
    }

    /** Asks the play manager to preload once, when the end of the video is near. */
    void dealPreLoad() {
        IPlayManager playManager = mPlayManager;
        if (playManager != null && mPlayId >= 0 && !mIsPreloaded && getDuration() > 0
                && getDuration() - getCurrentPostion() < PRELOAD_REMAIN_MS) {
            mIsPreloaded = true;
            playManager.prepareMP4(mPlayId);
        }
    }

    /** Loads a new mid ad play_mid_ad_countdown_time before the next mid-ad point, when the host allows it. */
    private synchronized void checkMidAd() {
        // Runs only while running, with no mid ad in progress, on a vod play, and while points are
        // left.
        if (mState != STATE_RUNNING || mMidAd != null || mPlayManager == null || mMidAdIndex >= mMidAdPoints.length) {
            return;
        }
        long countdown = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid()).play_mid_ad_countdown_time * 1000L;
        // Loading starts the countdown before the point: point 30000 with a 5-second countdown is
        // reached at position 25000.
        if (getCurrentPostion() < Utils.optLong(mMidAdPoints[mMidAdIndex].trim(), Integer.MAX_VALUE) - countdown) {
            return;
        }
        // The point is used up whether or not the host allows the ad, so each point is tried once,
        // and loadAd gets 1 for the first point.
        mMidAdIndex++;
        if (mListenerManager.onMidAdRequest(this)) {
            mMidAdPaused = false;
            mMidAd = new VideoMidAdPlayImpl(mContext, mVideoView);
            mMidAd.setVideoAdListener(mMidAdListener);
            mMidAd.loadAd(mMidAdIndex, mVideoInfo, mDefinition, mUserInfo);
        }
    }

    /** The mid ad played, failed or was skipped: it is closed and the video it paused plays on. */
    private void endMidAd(boolean isPlayed) {
        // Only the first end counts; later ends for a closed ad are ignored.
        if (mMidAd == null) {
            return;
        }
        mMidAd.closeAd();
        mMidAd = null;
        // Resumes only when this ad paused the video and the video is still paused.
        if (mMidAdPaused && mState == STATE_PAUSED) {
            start();
        }
        mMidAdPaused = false;
        if (isPlayed) {
            mListenerManager.onMidAdPlayCompleted(this);
        }
    }

    // ---- SecondBufferCheck's callback ----

    @Override
    public void secondBufferStart(long realTime, long curPos) {
        HashMap<String, Object> buffering = new HashMap<String, Object>();
        buffering.put("stime", realTime);
        buffering.put("position", curPos);
        // Positions are narrowed to int in arg1, while the map keeps the full values.
        notifyPlugins(EVENT_BUFFERING_START, (int) curPos, 0, null, buffering);
    }

    @Override
    public void secondBufferStop(long curPos) {
        notifyPlugins(EVENT_BUFFERING_END, (int) curPos, 0, null, new HashMap<String, Object>());
    }

    @Override
    public void seekBufferStart(long curPos) {
        notifyPlugins(EVENT_SEEK_BUFFERING_START, (int) curPos, 0, null, null);
    }

    @Override
    public void seekBufferStop(long curPos) {
        notifyPlugins(EVENT_SEEK_BUFFERING_END, (int) curPos, 0, null, null);
    }

    @Override
    public long getCurrentPos() {
        return getCurrentPostion();
    }

    // ---- listeners ----

    @Override
    public void setOnPreAdListener(OnPreAdListener lis) {
        // Each setter hands its listener to ListenerManager, through which the host hears every
        // event.
        mListenerManager.addOnPreAdListener(lis);
    }

    @Override
    public void setOnMidAdListener(OnMidAdListener lis) {
        mListenerManager.addOnMidAdListener(lis);
    }

    @Override
    public void setOnPostrollAdListener(OnPostrollAdListener lis) {
        mListenerManager.addOnPostrollAdListener(lis);
    }

    @Override
    public void setOnScrollAdListener(OnScrollAdListener lis) {
        mListenerManager.addScrollAdListener(lis);
    }

    @Override
    public void setOnAdCustonCommandListener(OnAdCustonCommandListener lis) {
        mListenerManager.addCustonCommandListener(lis);
    }

    @Override
    public void setOnAdClickedListener(OnAdClickedListener lis) {
        mListenerManager.addOnAdClickedListener(lis);
    }

    @Override
    public void setOnVideoPreparingListener(OnVideoPreparingListener lis) {
        mListenerManager.addOnVideoPreparingListener(lis);
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener lis) {
        mListenerManager.addOnVideoPreparedListener(lis);
    }

    @Override
    public void setOnNetVideoInfoListener(OnNetVideoInfoListener lis) {
        mListenerManager.addOnNetVideoInfoListener(lis);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener lis) {
        mListenerManager.addOnCompletionListener(lis);
    }

    @Override
    public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener lis) {
        mListenerManager.addOnPermissionTimeoutListener(lis);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener lis) {
        mListenerManager.addOnSeekCompleteListener(lis);
    }

    @Override
    public void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener lis) {
        mListenerManager.addOnGetVideoPlayUrlListener(lis);
    }

    @Override
    public void setOnCaptureImageListener(OnCaptureImageListener lis) {
        mListenerManager.addOnCaptureImageListener(lis);
    }

    @Override
    public void setOnErrorListener(OnErrorListener lis) {
        mListenerManager.addOnErrorListener(lis);
    }

    @Override
    public void setOnInfoListener(OnInfoListener lis) {
        mListenerManager.addOnInfoListener(lis);
    }

    @Override
    public void setOnLogoPositonlistener(OnLogoPositonlistener lis) {
        mListenerManager.addOnLogoPositonlistener(lis);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis) {
        mListenerManager.addOnVideoSizeChangedListener(lis);
    }

    @Override
    public void setOnExternalSubtitleInfoListener(OnExternalSubtitleInfoListener lis) {
        mListenerManager.addOnExternalSubtitleInfoListener(lis);
    }
}
