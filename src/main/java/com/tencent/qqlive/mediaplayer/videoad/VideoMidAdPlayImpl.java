/*
 * Plays a mid-roll video ad over the main video and reports its progress to a VideoMidAdListener.
 * Public calls, ad SDK callbacks from mAdListener, surface callbacks from mViewLis and player
 * events from mPlayerBaseCallBack are all turned into messages on one private HandlerThread, and
 * EventHandler dispatches them to handle* methods that move mAdState through a state machine while
 * holding mLock. The normal path is loadAd, the ad CGI request, onReceiveAd, a countdown of
 * 200-step ticks, then handleOpenAd, which picks joint or per-clip playback and opens the player,
 * followed by the prepared event, start and completion. When the surface is lost, the ad is parked
 * in State_Sleep with its player stopped and its state and position remembered, and it is reopened
 * when the surface is created again. The failure paths release the CGI object and the player, set
 * State_Err and pass an error code to the listener.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdCountView;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdView.SkipCause;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.AdConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdUtils.DwReturnVInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoMidAdPlayImpl implements IVideoMidAdBase {
    private final static String FILE_NAME = "VideoMidAdPlayImpl.java";
    private final static String TAG = "MediaPlayerMgr";

    /**
     * Current ad state, one of the State_ constants. handleOnVolumeChange compares it numerically
     * (mAdState <= State_PREPARING), so the relative order of those constants is part of the
     * behaviour. The public getters read it under mLock.
     */
    private int mAdState = State_IDLE;

    /**
     * CGI and ad view object for the current ad. adRelease releases it and sets it to null, so the
     * later reads that check for null (played duration, warner flag, request id) fall back to
     * their defaults.
     */
    private VideoMidAdCgiImpl mAd;
    /**
     * Player for the URL currently open. playerReset and playerCreate replace it with a new
     * instance for each URL. playerRelease only stops it and keeps the reference, so code that
     * runs after a release still calls into the stopped player.
     */
    private IPlayerBase mMediaPlayer;
    /**
     * loadAd stores these request parameters under mLock, and the inner thread reads them later in
     * handleLoadAd. The cid of mVideoInfo selects the AdConfig that is read in several handlers.
     */
    private int mMidIndex;
    private String mDef;
    private TVK_PlayerVideoInfo mVideoInfo;
    private TVK_UserInfo mUserInfo;

    private Context mCtx;
    private IVideoViewBase mDispView;
    /**
     * Private thread that runs every handle* method. The handler is built on its looper, so all
     * message handling is serialised on this one thread.
     */
    private HandlerThread mInnerThr;
    private Handler mEvHandler;
    private VideoMidAdListener mVideoAdListener;

    /**
     * playerCreate applies these to each new player, which keeps mute and gain across player
     * recreation. The gain comes from the ad SDK's volume callback, and the default of 1.0 skips
     * the setAudioGainRatio call.
     */
    private boolean mIsOutputMute = false;
    private float mAudioGain = 1.0f;

    /**
     * The ad items from the CGI and the sum of their durations. handleOnReceiveAd adds each item's
     * duration to mAllDuration. The sum is returned by getDuration and passed to onReceivedAd and
     * onAdPrepared.
     */
    private AdVideoItem[] mAdItemArray;
    private long mAllDuration = 0L;

    /**
     * Per-clip URLs for single play, built by VideoAdUtils.PackUrlForSinglePlay and indexed by
     * mCurPlayIndex. It stays null in joint play.
     */
    private ArrayList<AdPlayUrlInfo> mPlayUrlList;

    /**
     * Period of the countdown. It is both the delay of every Event_DownCount message and the
     * amount subtracted from mMidPlayCountdownTimes on each tick.
     */
    private static final int DownCountInterval = 200;
    /**
     * Remaining countdown, set from the config value times 1000: a config value of 5 gives 5000.
     * handleStopPlay leaves it untouched, so after a sleep the countdown continues from where it
     * stopped.
     */
    private int mMidPlayCountdownTimes;
    /**
     * When true, all clips are packed into one URL and played in a single player session.
     * handleOpenAd clears it when joint play is not possible, and then each clip in mPlayUrlList
     * is opened in turn.
     */
    private boolean mUseJointPlay  = true;
    /**
     * Set by handleOnFailed for error codes 101 and 200. It gates the reports sent from
     * onClickReturn and onClickPlay.
     */
    private boolean mIsNeedCallAdReport = false;
    /**
     * Index of the clip playing in single play. It starts at 0 and moves forward on completion or
     * on a force skip of one clip. getAdPosition sums the durations of the clips before it.
     */
    private int mCurPlayIndex = 0;
    /**
     * Set by handleResumePlayer so that the next prepared event calls onAdCountDownCompletion once
     * and then clears the flag.
     */
    private boolean mResumePlayer = false;
    /**
     * Player type used by playerCreate: 1 is the system player, 2 the self player, 3 the self
     * player with hardware acceleration shut off. playerReset picks it, and handleResumePlayer
     * reuses it so the reopened player matches the one that was released.
     */
    private int curPlayerID = 1;

    /**
     * Exists only when PlayerStrategy.IS_USE_OWN_MIDAD_COUNTDOWN is set. It is closed and set to
     * null when the countdown ends or in closeAd.
     */
    private AdCountView mAdCountdownView;

    // ad states, starting from IDLE
    private static final int State_IDLE         = 1;
    private static final int State_CGIING       = 2;    // CGI request sent
    private static final int State_CGIED        = 3;    // CGI data received
    private static final int State_PREPARING    = 4;
    private static final int State_PREPARED     = 5;
    private static final int State_PLAYING      = 6;
    private static final int State_PAUSE        = 7;
    private static final int State_ONCOMPLETE   = 8;
    private static final int State_STOP         = 9;
    /**
     * Set after each failure, together with adRelease. closeAd is what puts the instance back into
     * State_IDLE.
     */
    private static final int State_Err          = 10;
    /**
     * While in this state, EventHandler ignores every message except Event_OnReceiveAd,
     * Event_OnFailed and Event_ResumePlayer.
     */
    private static final int State_Sleep        = 11;   // surface destroyed, player released, previous state kept in mLastState


    /**
     * Internal event codes. They share EventHandler's switch with the player's own event numbers
     * (0 to 26 and 1000 to 2042 there), so every one of them must stay distinct from those.
     */
    private static final int Event_openAd     = 305419917;
    private static final int Event_OnVolumeChange  = 305419898;

    private static final int Event_OnPauseApplied  = 305419904;
    private static final int Event_OnResumeApplied = 305419905;
    private static final int Event_OnReceiveAd     = 305419897;
    private static final int Event_OnFullScreenClicked = 305419901;
    private static final int Event_OnFailed            = 305419900;
    private static final int Event_OnReturnClicked     = 305419906;
    private static final int Event_DownCount         = 305420168;

    private static final int Event_LoadAd            = 305419914;
    private static final int Event_SkipAd            = 305419916;
    private static final int Event_SeekTo            = 305419915;
    private static final int Event_OnSeekAd          = 305419912;

    private static final int Event_StartPlay     = 305419918;
    private static final int Event_PausePlay     = 305419919;
    private static final int Event_BreakPlayer   = 305419920;
    private static final int Event_ResumePlayer  = 305419921;

    private static final int Event_OnLandingViewWillPresent    = 305419903;
    private static final int Event_OnForceSkipAd     = 305419911;
    private static final int Event_OnSkipAdClicked     = 305419907;
    private static final int Event_OnWarnerTipClick    = 305419908;
    private static final int Event_OnLandingViewClosed = 305419902;

    private static final int Event_Base = (0x12345678);


    // callbacks from the ad CGI, forwarded to the inner thread
    private AdListener mAdListener = new AdListener() {

        @Override
        public void onReceiveAd(AdVideoItem[] adItemArray, int resultCode) {
            sendMessage(Event_OnReceiveAd, resultCode, 0, adItemArray);
        }

        @Override
        public void onReceiveAdSelector(int adType) {

        }

        @Override
        public void onVolumnChange(float gain) {
            sendMessage(Event_OnVolumeChange, 0, 0, gain);
        }

        @Override
        public Object onCustomCommand(String cmdID, Object info) {
            return null;
        }

        @Override
        public int getDevice() {
            return VcSystemInfo.getPlayerLevel();
        }

        @Override
        public void onFailed(ErrorCode errorCode) {
            sendMessage(Event_OnFailed, 0, 0, errorCode);
        }

        @Override
        public void onFullScreenClicked() {
            sendMessage(Event_OnFullScreenClicked, 0, 0, null);
        }

        @Override
        public void onLandingViewClosed() {
            sendMessage(Event_OnLandingViewClosed, 0, 0, null);
        }

        @Override
        public void onLandingViewPresented() {
        }

        @Override
        public void onLandingViewWillPresent() {
            sendMessage(Event_OnLandingViewWillPresent, 0, 0, null);
        }

        @Override
        public void onPauseApplied() {
            sendMessage(Event_OnPauseApplied, 0, 0, null);
        }

        @Override
        public void onResumeApplied() {
            sendMessage(Event_OnResumeApplied, 0, 0, null);
        }

        @Override
        public void onReturnClicked() {
            sendMessage(Event_OnReturnClicked, 0, 0, null);
        }

        @Override
        public void onSkipAdClicked() {
            sendMessage(Event_OnSkipAdClicked, 0, 0, null);
        }

        @Override
        public void onWarnerTipClick() {
            sendMessage(Event_OnWarnerTipClick, 0, 0, null);
        }

        @Override
        public int reportPlayPosition() {
            int curPos = getAdPosition();
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "reportPlayPosition, pos: " + curPos);
            return curPos;
        }

        @Override
        public void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList) {
        }

        @Override
        public void onIvbDestoryed() {
        }

        @Override
        public void onForceSkipAd(boolean skipAll) {
            // The boolean is boxed into msg.obj, and handleOnForceSkipAd unboxes it.
            sendMessage(Event_OnForceSkipAd, 0, 0, skipAll);
        }

        @Override
        public void onSeekAd(int position) {
            // The position goes in arg1 and the value 2 goes in arg2. handleSeekTo passes both
            // unchanged to the player's seekTo.
            sendMessage(Event_OnSeekAd, position, 2, null);
        }
    };

    // surface callbacks: put the ad to sleep on destroy, resume on create
    private IVideoViewBase.IVideoViewCallBack mViewLis = new IVideoViewBase.IVideoViewCallBack() {
        @Override
        public void onSurfaceCreated(Object holder) {
            sendMessage(Event_ResumePlayer, 0, 0, null);
        }

        @Override
        public void onSurfaceDestory(Object holder) {
            sendMessage(Event_BreakPlayer, 0, 0, null);
        }

        @Override
        public void onSurfaceChanged(Object holder) {
        }

        @Override
        public void onVideoViewSize(int width, int height, int max_width,
                int max_height) {
        }
    };

    // ad player callbacks, forwarded to the inner thread
    private IPlayerBase.IPlayerBaseCallBack mPlayerBaseCallBack = new IPlayerBase.IPlayerBaseCallBack() {

        @Override
        public void onEvent(int type, int arg1, int arg2, Object obj) {
            Utils.sendMessage(mEvHandler, type, arg1, arg2, obj);
        }

        @Override
        public void onVideoFrameOut(byte[] yuv, int w, int h, int pixelFormat,
                long timeMs) {

        }

        @Override
        public long decryptIOOpen(String url) {
            return 0;
        }

        @Override
        public long decryptIORead(String url, byte[] buffer, int max_len,
                long offset) {
            return 0;
        }

        @Override
        public long decryptIOClose(String url) {
            return 0;
        }
    };
    /**
     * URL most recently opened, in either joint or single play. handleResumePlayer reopens it
     * after a sleep.
     */
    private String mCurrentCdnUrl = null;

    /**
     * State saved by handleStopPlay when the ad enters State_Sleep. handleResumePlayer restores it
     * and then sets this back to State_IDLE.
     */
    private int mLastState = State_IDLE;
    /**
     * Playback position saved when the surface is lost during PLAYING or PAUSE. It becomes the
     * start position when handleResumePlayer reopens the URL.
     */
    private long mBreakPosition = 0L;

    /**
     * Guards the state and fields shared between caller threads, SDK callbacks and the inner
     * thread.
     */
    private final Object mLock = new Object();

    /**
     * Registers the surface callback, creates the CGI object with mAdListener as its listener, and
     * starts the inner thread. The ad begins in State_IDLE, and nothing happens until loadAd.
     */
    public VideoMidAdPlayImpl(Context context, IVideoViewBase dispView) {

        this.mCtx = context;
        this.mDispView = dispView;
        if (null != mDispView)
        {
            mDispView.addViewCallBack(mViewLis);
        }
        mAd = new VideoMidAdCgiImpl(mCtx, mAdListener);

        mAdState = State_IDLE;
        mInnerThr = new HandlerThread("TVK_VideoMidAdPlayImpl");
        // start() must run before getLooper(), because HandlerThread.getLooper() returns null for
        // a thread that has not been started.
        mInnerThr.start();
        mEvHandler = new EventHandler(mInnerThr.getLooper()); // own thread, not the public message queue

        if (PlayerStrategy.IS_USE_OWN_MIDAD_COUNTDOWN) {
            mAdCountdownView = new AdCountView(context);
        }

    }

    /**
     * Accepted only in State_IDLE. Any other state releases the ad and reports get-ad error 1001.
     * On success it moves to State_CGIING and reads the countdown length before requesting the ad.
     */
    private void handleLoadAd(Message msg) {
        synchronized (mLock) {
            if (mAdState != State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleLoadAd, state: " + mAdState);
                adRelease(SkipCause.OTHER_REASON);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onGetAdError(1001, false);
                }
            } else {
                mAdState = State_CGIING;
                AdConfig mAdConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
                mMidPlayCountdownTimes = mAdConfig.play_mid_ad_countdown_time * 1000;
                // The result arrives asynchronously through mAdListener.onReceiveAd or onFailed,
                // which post Event_OnReceiveAd or Event_OnFailed.
                mAd.loadAd(mMidIndex, mVideoInfo, mDef, mUserInfo);
            }
        }
    }

    /**
     * Marks the ad complete and releases it with USER_SKIP. No listener callback is made here.
     */
    private void handleSkipAd(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleSkipAd, state: " + mAdState);
            } else {
                mAdState = State_ONCOMPLETE;
                adRelease(SkipCause.USER_SKIP);
            }
        }
    }
    /**
     * Seeks only when a player is open and prepared, playing or paused. Exceptions from the player
     * are logged and the state is left as it was.
     */
    private void handleSeekTo(Message msg) {
        synchronized (mLock) {
            if ((mAdState != State_PREPARED) && (mAdState != State_PLAYING) && (mAdState != State_PAUSE)) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleSeekTo, state: " + mAdState);
            } else {
                try {
                    mMediaPlayer.seekTo(msg.arg1, msg.arg2);
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
            }
        }
    }

    /**
     * Handles every player error code listed in EventHandler. It reads the played duration and the
     * player's last error before adRelease, because adRelease sets mAd to null and stops the
     * player.
     */
    private void handlePlayerError(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePlayerError, state: " + mAdState);
            } else {
                int  playTime = 0;
                if (mAd != null) {
                    playTime = mAd.getAdPlayedDuration();
                    // The error codes listed here are reported to the ad as PLAY_STUCK. Every
                    // other error code is reported as PLAY_FAILED.
                    switch (msg.what) {
                        case 2042:
                        case 2041:
                        case 1011:
                        case 1010:
                        case 1009:
                        case 1016:
                            mAd.informAdSkipped(SkipCause.PLAY_STUCK);
                            break;
                        default:
                            mAd.informAdSkipped(SkipCause.PLAY_FAILED);
                            break;
                    }
                }

                if (mVideoAdListener != null) {
                    int errCode = 0;
                    if (mMediaPlayer != null) {
                        errCode = mMediaPlayer.getLastErrNO();
                    }
                    mVideoAdListener.onPlayAdError(errCode, playTime);
                }

                adRelease(SkipCause.PLAY_FAILED);

                mAdState = State_Err;
            }
        }
    }

    /**
     * Finishes the whole ad in joint play, or when the last single-play clip completes. Otherwise
     * it advances to the next clip. On finish it reads the played duration before adRelease(null),
     * which reports no skip cause.
     */
    private void handleOnComplete(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnComplete, state: " + mAdState);
            } else {
                // Example with three single-play clips: completing index 0 or 1 goes to the else
                // branch, and only completing index 2 (size 3 minus 1) ends the ad.
                if (mUseJointPlay || mUseJointPlay == false && mCurPlayIndex == (mPlayUrlList.size() - 1)) {
                    int playTime = 0;
                    if (mAd != null) {
                        playTime = mAd.getAdPlayedDuration();
                        mAd.informAdFinished();
                    }

                    adRelease(null);

                    mAdState = State_ONCOMPLETE;
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdCompletion(playTime);
                    }
                } else { // single play: go on with the next url
                    // Moving back to State_CGIED is required because doPlayForSinglePlay only
                    // opens a URL from that state.
                    mCurPlayIndex++;
                    mAdState = State_CGIED;
                    doPlayForSinglePlay();
                }
            }
        }
    }

    /**
     * Returns 0 when the caller should go on to handleStartPlay, and -1 when the ad failed or the
     * clip was already started here. A prepared event that arrives outside State_PREPARING is
     * treated as an error and reported with code 1002.
     */
    private int handleAdOnPrepared(Message msg) {
        int ret = 0;

        synchronized (mLock) {
            if (mAdState != State_PREPARING) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleAdOnPrepared, state: " + mAdState);
                int playTime = mAd.getAdPlayedDuration();
                adRelease(SkipCause.PLAY_FAILED);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(1002, playTime);
                }
                ret = -1;
            } else {
                mAdState = State_PREPARED;
                // mResumePlayer is set only by handleResumePlayer, so this completion callback
                // fires only on the first prepare after waking from a sleep.
                if (mResumePlayer && mVideoAdListener != null) { // reopened after sleep
                    mVideoAdListener.onAdCountDownCompletion();
                    mResumePlayer = false;
                }
                // onAdPrepared is sent once per ad: in joint play for the single session, and in
                // single play only for clip 0.
                if (mUseJointPlay) {
                    mAd.informAdPrepared();
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdPrepared(0, mAllDuration);
                    }
                } else {
                    if (mCurPlayIndex == 0) {
                        mAd.informAdPrepared();
                        if (mVideoAdListener != null) {
                            mVideoAdListener.onAdPrepared(0, mAllDuration);
                        }
                    } else { // multi-clip, play ad directly
                        // Clips after the first start at once without onAdPrepared, and ret is -1
                        // so handleStartPlay is not run for them.
                        try {
                            mMediaPlayer.start();
                            mAdState = State_PLAYING;
                        } catch (Exception e) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Ad start exception! " + e.toString());
                            int playTime = mAd.getAdPlayedDuration();

                            adRelease(SkipCause.PLAY_FAILED);

                            mAdState = State_Err;
                            if (mVideoAdListener != null) {
                                mVideoAdListener.onPlayAdError(1002, playTime);
                            }
                        }
                        ret = -1;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Stops the previous player, ignoring its errors, then creates a new player of the configured
     * type and replaces the old reference. The self player is used unless it is unavailable or the
     * config names the system player.
     */
    private void playerReset() throws Exception {
        try {
            if (null != mMediaPlayer)
                mMediaPlayer.stop();
        } catch (Exception e) {
        }

        int which_tpye_player = 0;
        if (!PlayerStrategy.isSelfPlayerAvailable(mCtx)) {
            which_tpye_player = 1;
        }
        else if ("system".equalsIgnoreCase(AdConfig.mid_ad_single_player)) { //(1: system player, 2: self player, 3: self player without hardware acceleration)
             which_tpye_player = 1;
        }
        else if ("self".equalsIgnoreCase(AdConfig.mid_ad_single_player)) {
             which_tpye_player = 2;
        }
        else if("soft_self".equalsIgnoreCase(AdConfig.mid_ad_single_player)){
        	which_tpye_player = 3;
        }
        else {// anything else uses the self player
            which_tpye_player = 2;
        }

        curPlayerID = which_tpye_player;
        playerCreate(curPlayerID);
    }

    /**
     * Creates the player for curPlayerID with this class's callback and display view. It then
     * pushes buffer, retry and timeout settings from the config through setExtraParameters.
     * Timeout values are multiplied by 1000 before being passed, and the keys inside the if blocks
     * are sent only when their config flag is set.
     */
    private void playerCreate(int which_tpye_player) throws Exception {

        if (1 == which_tpye_player) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createPlayer, create system player");
            mMediaPlayer = PlayerBaseFactory
                    .CreateSystemMediaPlayer(mCtx, mPlayerBaseCallBack, mDispView);
        } else if (3 == which_tpye_player){
			mMediaPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mCtx, mPlayerBaseCallBack, mDispView);
			// Type 3 is the self player with hardware acceleration forced off.
			mMediaPlayer.isForcedToShutdownHardwareAcceleration(true);
        }else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createPlayer, create self player");
            mMediaPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mCtx, mPlayerBaseCallBack, mDispView);
        }

        AdConfig  mAdConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
        mMediaPlayer.setExtraParameters(14, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_pool_ad));
        mMediaPlayer.setExtraParameters(45, String.valueOf(mAdConfig.max_adplay_timeout * 1000), String.valueOf(mAdConfig.max_adretry_times), null);
		mMediaPlayer.setExtraParameters(44, String.valueOf(mAdConfig.max_adplay_timeout * 1000));
		mMediaPlayer.setExtraParameters(46, String.valueOf(mAdConfig.max_adloading_timeout * 1000));
		mMediaPlayer.setExtraParameters(3, String.valueOf(99));
        mMediaPlayer.setExtraParameters(1, String.valueOf(PlayerConfig.min_buffering_time));
        mMediaPlayer.setExtraParameters(2, String.valueOf(PlayerConfig.max_buffering_time));
		mMediaPlayer.setExtraParameters(6, String.valueOf(PlayerConfig.ad_primary_url_retry_times));
		mMediaPlayer.setExtraParameters(7, String.valueOf(PlayerConfig.ad_bak_url_retry_times));
		mMediaPlayer.setExtraParameters(8, String.valueOf(PlayerConfig.ad_max_retry_times_once));
        if (MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0) {
            mMediaPlayer.setExtraParameters(21, String.valueOf(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking));
        }
        if (MediaPlayerConfig.PlayerConfig.hls_keep_alive) {
            mMediaPlayer.setExtraParameters(31, String.valueOf(1));
        }
        if(MediaPlayerConfig.PlayerConfig.is_calculate_sample_diff) {
            mMediaPlayer.setExtraParameters(40, String.valueOf(1));
        }
        if(!MediaPlayerConfig.PlayerConfig.is_mid_ad_use_ha){
        	mMediaPlayer.isForcedToShutdownHardwareAcceleration(true); //广告使用软解码
        }
        // Reapplies mute and gain, because each call creates a fresh player that would otherwise
        // start with its defaults.
        if(mIsOutputMute){
        	mMediaPlayer.setOutputMute(mIsOutputMute);
        }
        if(mAudioGain != 1.0f){
        	mMediaPlayer.setAudioGainRatio(mAudioGain);
        }
    }

    /**
     * Tells the ad about the skip only when a cause is given; natural completion passes null. It
     * then releases and clears mAd and stops the player. Calling it a second time only stops the
     * player again, because mAd is already null.
     */
    private void adRelease(SkipCause skipCause) {
        if (mAd != null) {
            if (skipCause != null) {
                mAd.informAdSkipped(skipCause);
            }
            mAd.release();
            mAd = null;
        }

        playerRelease();
    }

    /**
     * Only stops the player. Errors are logged, and the reference is kept.
     */
    private void playerRelease() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
            }
        }
    }

    /**
     * Opens the packed joint URL. It needs a non-empty URL and State_CGIED. The error codes sent
     * to the listener are 1000 for an empty URL, 1001 for the wrong state, and 1002 when creating
     * or opening the player throws.
     */
    private void doPlayForJointPlay(String url) {
        if (!TextUtils.isEmpty(url) && mAdState == State_CGIED) {
            mCurrentCdnUrl = url;// for resume use
            try {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "doPlayForJointPlay, Ad doPlay");

                playerReset();

                // The state is set to PREPARING before openPlayerByURL. The prepared event is
                // posted to this same inner thread and is handled after this method returns, and
                // handleAdOnPrepared accepts it only in State_PREPARING.
                mAdState = State_PREPARING;
				mMediaPlayer.openPlayerByURL(url, null, 0, 0);

            } catch (Exception e) {
                QLogUtil.e(TAG, e);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "doPlayForJointPlay, exception happed " + e.toString());

                int playTime = mAd.getAdPlayedDuration();

                adRelease(SkipCause.PLAY_FAILED);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(1002, playTime);
                }
            }
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForJointPlay, adstate:" + mAdState);
            int playTime = mAd.getAdPlayedDuration();

            adRelease(SkipCause.OTHER_REASON);

            mAdState = State_Err;
            if (mVideoAdListener != null) {
                if (TextUtils.isEmpty(url)) {
                    mVideoAdListener.onPlayAdError(1000, playTime);
                } else {
                    mVideoAdListener.onPlayAdError(1001, playTime);
                }
            }
        }
    }

    /**
     * Opens mPlayUrlList at mCurPlayIndex. It needs State_CGIED, a list, and an index inside the
     * list. An empty clip URL is thrown as an exception so that it takes the 1002 path. Outside
     * those conditions it reports 1000 when the list is missing or the index has run past its end,
     * and 1001 otherwise.
     */
    private void doPlayForSinglePlay() {
        if (mAdState == State_CGIED && mPlayUrlList != null && mCurPlayIndex < mPlayUrlList.size()) {
            try {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "doPlayForSinglePlay, Ad doPlay");
                if (TextUtils.isEmpty(mPlayUrlList.get(mCurPlayIndex).getPlayUrl())) {
                    throw new Exception("url is NULL");
                }

                playerReset();

                mAdState = State_PREPARING;
                mCurrentCdnUrl = mPlayUrlList.get(mCurPlayIndex).getPlayUrl();
				mMediaPlayer.openPlayerByURL(mCurrentCdnUrl, null, 0, 0);

            } catch (Exception e) {
                QLogUtil.e(TAG, e);
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForSinglePlay, exception happed " + e.toString());

                int playTime = mAd.getAdPlayedDuration();

                adRelease(SkipCause.PLAY_FAILED);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(1002, playTime);
                }
            }
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "doPlayForSinglePlay, adstate:" + mAdState + ", index:" + mCurPlayIndex);

            adRelease(SkipCause.PLAY_FAILED);

            mAdState = State_Err;
            if (mVideoAdListener != null) {
                if (mPlayUrlList == null || mCurPlayIndex >= mPlayUrlList.size()) {
                    mVideoAdListener.onPlayAdError(1000, 0);
                } else {
                    mVideoAdListener.onPlayAdError(1001, 0);
                }
            }
        }
    }

    /**
     * Runs on the CGI result. A wrong state, a null item array or an empty item array ends the ad
     * as a completion with 0 played, not as an error. A return of 0 makes EventHandler start the
     * countdown.
     */
    private int handleOnReceiveAd(Message msg) {
        synchronized (mLock) {
            mAdItemArray = (AdVideoItem []) msg.obj;
            if (mAdState != State_CGIING || mAdItemArray == null || mAdItemArray.length <= 0) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnReceiveAd, state: " + mAdState);
                adRelease(SkipCause.OTHER_REASON);

                mAdState = State_ONCOMPLETE;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onAdCompletion(0);
                }

                return -1;
            }

            mAdState = State_CGIED;

            int i = 0;
            List<String> retUrlList = new ArrayList<String>();
            // Only the first URL of each item is listed for the listener. The durations are added
            // onto mAllDuration.
            for (i = 0; i < mAdItemArray.length; i++) {
                mAllDuration += mAdItemArray[i].getDuration();
                retUrlList.add(mAdItemArray[i].getUrlList().get(0));
            }

            if (mVideoAdListener != null) {
                AdConfig mAdConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
                // The listener receives the countdown as the config value times 1000, the same
                // value handleLoadAd stored in mMidPlayCountdownTimes.
                int count_s = mAdConfig.play_mid_ad_countdown_time * 1000;
                mVideoAdListener.onReceivedAd(retUrlList, mAllDuration, count_s);
            }
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnReceiveAd, finish.");
        return 0;
    }

    /**
     * Leaves State_Sleep by restoring mLastState. A restored CGIED state restarts the countdown
     * tick when time remains. A player state recreates a player of the same type and reopens
     * mCurrentCdnUrl at mBreakPosition in State_PREPARING, so the usual prepared-then-start path
     * runs again.
     */
    private void handleResumePlayer(Message msg) {
        if (mAdState == State_Sleep) {
            mAdState = mLastState;
            mLastState = State_IDLE;

            switch (mAdState) {
                case State_CGIED: {
                    if (mMidPlayCountdownTimes > 0) {
                        Utils.sendMessageDelay(mEvHandler, Event_DownCount, 0, 0, null, DownCountInterval);
                    }
                }
                break;
                case State_PREPARING:
                case State_PREPARED:
                case State_PLAYING:
                case State_PAUSE: {
                    // For PREPARING and PREPARED, mBreakPosition was not updated at sleep, so it
                    // keeps whatever value it held before.
                    mResumePlayer = true;
                    try {
                        playerCreate(curPlayerID);
                        mAdState = State_PREPARING;
                        mMediaPlayer.openPlayerByURL(mCurrentCdnUrl, null, mBreakPosition, 0);
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "doPlayForJointPlay, exception happed " + e.toString());
                        int playTime = mAd.getAdPlayedDuration();

                        adRelease(SkipCause.PLAY_FAILED);

                        mAdState = State_Err;
                        if (mVideoAdListener != null) {
                            mVideoAdListener.onPlayAdError(1002, playTime);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Enters State_Sleep and remembers the previous state. In CGIED it cancels the pending
     * countdown tick. In PLAYING and PAUSE it saves the position and then falls through to stop
     * the player. In PREPARING and PREPARED it only stops the player. Other states just go to
     * sleep.
     */
    private void handleStopPlay(Message msg) {
        mLastState = mAdState; // remember the state to restore on resume
        mAdState = State_Sleep;

        switch (mLastState) {
            case State_CGIED: {
                if (null != mEvHandler) {
                    mEvHandler.removeMessages(Event_DownCount);
                }
            }
            break;
            case State_PLAYING:
            case State_PAUSE: {
                if (null != mMediaPlayer) {
                    mBreakPosition = mMediaPlayer.getCurrentPostion();
                }
            }
            // fall through
            case State_PREPARING:
            case State_PREPARED: {
                playerRelease();
            }
            break;
        }
    }

    /**
     * The first call shows the countdown view and reports the full count. Each later tick
     * subtracts 200 and reschedules itself. Example with 5000: 25 ticks bring it to 0, the 26th
     * tick sees 0, closes the view, reports completion and returns 1, and the caller then opens
     * the ad without scheduling another tick.
     */
    private int handleDownCount(boolean bFirst)
    {
        synchronized (mLock) {
            if (bFirst) {
                // show the countdown view
                if (mAdCountdownView != null && PlayerStrategy.IS_USE_OWN_MIDAD_COUNTDOWN) {
                    // The view is never given less than 1000, even when the configured countdown
                    // is shorter. The listener still receives the raw value.
                    mAdCountdownView.setCountDown((mMidPlayCountdownTimes >= 1000) ? mMidPlayCountdownTimes : 1000);
                    mAdCountdownView.attachTo((ViewGroup) mDispView);
                }

                if (mVideoAdListener != null) {
                    mVideoAdListener.onAdCountDown(mMidPlayCountdownTimes);
                }
            } else {
                if (mMidPlayCountdownTimes <= 0) {
                    if (mAdCountdownView != null && PlayerStrategy.IS_USE_OWN_MIDAD_COUNTDOWN) {
                        mAdCountdownView.close();
                        mAdCountdownView = null;
                    }

                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdCountDownCompletion();
                    }

                    return 1;
                }

                mMidPlayCountdownTimes -= DownCountInterval;

                if (mAdCountdownView != null && PlayerStrategy.IS_USE_OWN_MIDAD_COUNTDOWN) {
                    mAdCountdownView.setCountDown((mMidPlayCountdownTimes < 1000) ? 1000 : mMidPlayCountdownTimes);
                }

                if (mVideoAdListener != null) {
                    mVideoAdListener.onAdCountDown(mMidPlayCountdownTimes);
                }
            }

            // schedule the next tick
            if (null != mEvHandler) {
                Utils.sendMessageDelay(mEvHandler, Event_DownCount, 0, 0, null,
                        DownCountInterval);
            }

            return 0;
        }
    }

    /**
     * Runs when the countdown ends. It decides between joint play and per-clip play, and between
     * the original URLs and URLs from the download proxy, then opens the first URL. Any state
     * other than State_CGIED releases the ad and reports 1001.
     */
    private void handleOpenAd() {
        synchronized (mLock) {
            if (mAdState != State_CGIED) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOpenAd, state: " + mAdState);
                adRelease(SkipCause.OTHER_REASON);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(1001, 0);
                }
                return;
            }

            int i = 0;
            List<String> retUrlList = new ArrayList<String>();
            boolean isLocalFileForAll = true;
            for (i = 0; i < mAdItemArray.length; i++) {
                retUrlList.add(mAdItemArray[i].getUrlList().get(0));
                if (!mAdItemArray[i].isCache()) {
                    isLocalFileForAll = false;
                }
            }

            // An ad counts as live only when there is exactly one item and it is streaming. A live
            // ad always disables joint play.
            boolean islive = (mAdItemArray.length == 1 && mAdItemArray[0].isStreaming());

            AdConfig mAdConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
            // Joint play stays on only when the config names the self player, the self player is
            // available, use_joint_play is set, and the ad is not live.
            if (!AdConfig.mid_ad_player.equalsIgnoreCase("self")
                    || !PlayerStrategy.isSelfPlayerAvailable(mCtx)
                    || !AdConfig.use_joint_play || islive) {
                mUseJointPlay = false;
            }

            try {
                // The original URLs are used directly when every item is cached, the download
                // setting is off, the proxy is off, there is no play manager or no P2P, or the
                // platform is TV. Otherwise the URLs go through the download proxy.
                if (isLocalFileForAll || !mAdConfig.is_use_download
                        || !PlayerConfig.use_proxy
                        || (FactoryManager.getPlayManager() == null)
                        || !FactoryManager.getPlayManager().isExistP2P()
                        || PlayerStrategy.IS_TV) {

                    if (mUseJointPlay) {
                        String url = VideoAdUtils.PackUrlForJointPlay(mAdItemArray);

                        doPlayForJointPlay(url);
                        return;
                    } else {
                        mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(mAdItemArray);

                        doPlayForSinglePlay();
                        return;
                    }
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "use download local proxy ");

                    // Starts proxy playback for the first single-play URL. When the play manager
                    // returns a non-empty URL, it replaces that clip's URL before playback.
                    if (PlayerStrategy.IS_TV && islive
                            && null != FactoryManager.getPlayManager()) {//platform is TV and Ad is HLS
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "TV & HLS");
                        FactoryManager.getPlayManager().setCookie(mUserInfo.getLoginCookie());
                        FactoryManager.getPlayManager().pushEvent(6);
                        mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(mAdItemArray);
                        int requestId = FactoryManager.getPlayManager().StartPlayByUrl(0,
                                3,
                                2,
                                "",
                                "",
                                0,
                                false,
                                TencentVideo.getStaGuid(),
                                0,
                                0,
                                mPlayUrlList.get(0).getPlayUrl()
                        );

                        String playVideoInfo = FactoryManager.getPlayManager().buildPlayURLMP4(requestId, false);
                        if (!TextUtils.isEmpty(playVideoInfo)) {
                            mPlayUrlList.get(0).setPlayUrl(playVideoInfo);
                        }

                        doPlayForSinglePlay();
                    } else {
                        if (null != FactoryManager.getPlayManager()) {

                            FactoryManager.getPlayManager().setCookie(mUserInfo.getLoginCookie());
                            FactoryManager.getPlayManager().pushEvent(6);
                            String packOnlineUrl = VideoAdUtils.PackOnlineUrlForDW(mAdItemArray);

                            // The proxy returns a string that parseDwXml turns into per-item URL
                            // info. An empty result falls back to packing the items' own URLs.
                            String url = FactoryManager.getPlayManager().startAdvPlay(packOnlineUrl);
                            if (mUseJointPlay) {
                                String packetUrl;
                                if (TextUtils.isEmpty(url)) {// no url from the download proxy, use the original ones
                                    packetUrl = VideoAdUtils.PackUrlForJointPlay(mAdItemArray);
                                } else {
                                    ArrayList<DwReturnVInfo> playUrlList = VideoAdUtils.parseDwXml(url);
                                    packetUrl = VideoAdUtils.PackUrlForJointPlay(mAdItemArray, playUrlList);
                                }
                                doPlayForJointPlay(packetUrl);
                            } else {
                                if (TextUtils.isEmpty(url)) {
                                    mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(mAdItemArray);
                                } else {
                                    ArrayList<DwReturnVInfo> playUrlList = VideoAdUtils.parseDwXml(url);
                                    mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(mAdItemArray, playUrlList);
                                }
                                doPlayForSinglePlay();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "onReceiveAd, pack Exception");
                adRelease(SkipCause.PLAY_FAILED);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(999, 0);
                }
            }
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOpenAd, finish.");
    }

    /**
     * Starts the player from PREPARED or PAUSE and reports onAdStartPlay. PLAYING does nothing.
     * Any other state releases the ad and reports 1001.
     */
    private void handleStartPlay() {
        synchronized (mLock) {
            if (mAdState == State_PLAYING) {
                // already playing
            } else if (mAdState == State_PREPARED || mAdState == State_PAUSE) {
                if (mDispView != null && mDispView instanceof ViewGroup) {
                    // The ad and view are copied into locals because the runnable runs later on
                    // the main thread, when closeAd may already have set the fields to null.
                    final VideoMidAdCgiImpl tmpAd = mAd;
                    final IVideoViewBase tmpView = mDispView;
                    ThreadUtil.postRunnableOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Attaches the ad's view to the display view and paints the
                                // background opaque black. Exceptions are swallowed so a view
                                // problem does not stop the posted task.
                                tmpAd.attachTo((ViewGroup) tmpView);
                                ((ViewGroup) tmpView).setBackgroundColor(0xFF000000);
                            } catch (Exception ex) {}
                        }
                    });
                }

                // The state becomes PLAYING before start(). If start throws, the exception is only
                // logged and the state stays PLAYING.
                mAdState = State_PLAYING;
                try {
                    mMediaPlayer.start();
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
                if (mVideoAdListener != null) {
                    mVideoAdListener.onAdStartPlay();
                }
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleStartPlay, state: " + mAdState);
                adRelease(SkipCause.OTHER_REASON);
                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPlayAdError(1001, 0);
                }
            }
        }
    }

    /**
     * skipAll ends the whole ad as a completion with 0 played. Otherwise only the current clip is
     * skipped: joint play asks the player to seek to its next clip, and single play moves the
     * index forward and either finishes or opens the next URL.
     */
    private void handleOnForceSkipAd(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnForceSkipAd, state: " + mAdState);
            } else {
                boolean skipAll = (Boolean) msg.obj;
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnForceSkipAd: skipAll: " + skipAll);

                if (skipAll) {
                    if (mAdState == State_PLAYING) {
                        try {
                            mMediaPlayer.pause();
                        } catch (Exception e) {
                            QLogUtil.e(TAG, e);
                        }
                    }

                    mAdState = State_ONCOMPLETE;
                    adRelease(SkipCause.FORCE_SKIP);
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onAdCompletion(0);
                    }
                } else {
                    if (mUseJointPlay) {
                        if (mMediaPlayer != null) {
                            try {
                                mMediaPlayer.seekToNextClip();
                            } catch (Exception e) {
                                QLogUtil.e(TAG, e);
                            }
                        }
                    } else {
                        // Example with two clips at index 1: the index becomes 2, which equals the
                        // size, so the ad finishes. At index 0 the index becomes 1 and clip 1 is
                        // opened.
                        mCurPlayIndex++;
                        if (mCurPlayIndex == mPlayUrlList.size()) {
                            int playTime = 0;
                            if (mAd != null) {
                                playTime = mAd.getAdPlayedDuration();
                                mAd.informAdFinished();
                            }

                            mAdState = State_ONCOMPLETE;
                            adRelease(SkipCause.FORCE_SKIP);
                            if (mVideoAdListener != null) {
                                mVideoAdListener.onAdCompletion(playTime);
                            }
                        } else {
                            mAdState = State_CGIED;
                            doPlayForSinglePlay();
                        }
                    }
                }
            }
        }
    }

    private void handleOnWarnerTipClick(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnWarnerTipClick, state: " + mAdState);
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnWarnerTipClick.");
                if (mVideoAdListener != null) {
                    mVideoAdListener.onWarnerTipClick();
                }
            }
        }
    }

    /**
     * Decides whether the skip is allowed by comparing the main video's duration with
     * min_videosize_for_can_skip_video. The second argument of onClickSkip tells the listener
     * whether the ad actually stopped. The ad object and player are not released here.
     */
    private void handleOnSkipAdClicked(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnSkipAdClicked, state: " + mAdState);
            } else {
                AdConfig mAdConfig = MediaPlayerConfig.getAdConfig(mVideoInfo.getCid());
                if (mAdConfig == null) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnSkipAdClicked, config is null ");
                } else {
                    int videoDuration = 0;
                    if (mAd != null) {
                        videoDuration = mAd.getVideoDuration();
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnSkipAdClicked, videoDuration: " + videoDuration
                            + "minvideosize_skip: " + mAdConfig.min_videosize_for_can_skip_video);

                    int playTime = 0;
                    if (mAd != null) {
                        playTime = mAd.getAdPlayedDuration();
                    }
                    // A main video shorter than the configured minimum allows a skip. A warner
                    // video with isSpecielDealForSkipWarner set still reports false and keeps
                    // playing. Other ads report USER_SKIP, pause the player and report true.
                    if (videoDuration < mAdConfig.min_videosize_for_can_skip_video) {
                        if (mAd != null && mAd.isWarnerVideo() && mAdConfig.isSpecielDealForSkipWarner) {
                            if (mVideoAdListener != null) {
                                mVideoAdListener.onClickSkip(playTime, false, mAd.isWarnerVideo());
                            }
                        } else {
                            if (mAd != null) {
                                mAd.informAdSkipped(SkipCause.USER_SKIP);
                            }
                            try {
                                mMediaPlayer.pause();
                            } catch (Exception e) {}

                            if (mVideoAdListener != null) {
                                mVideoAdListener.onClickSkip(playTime, true, mAd != null && mAd.isWarnerVideo());
                            }
                        }
                    } else {
                        if (mVideoAdListener != null && mAd != null) {
                            mVideoAdListener.onClickSkip(playTime, false, mAd.isWarnerVideo());
                        }
                    }
                }
            }
        }
    }

    /**
     * In landscape the return key exits full screen. Otherwise the listener gets onReturnClick
     * with the played duration.
     */
    private void handleOnReturnClicked(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnResumeApplied, state: " + mAdState);
            } else {
                if (mCtx != null
                        && mCtx.getResources() != null
                        && mCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape: exit fullscreen
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnReturnClicked ORIENTATION_LANDSCAPE, exit fullscreen");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onExitFullScreenClick();
                    }
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnReturnClicked, return");

                    int playTime = 0;
                    // The finally block makes sure the listener is always called. If mAd is
                    // already null, the exception is logged and playTime stays 0.
                    try {
                        playTime = mAd.getAdPlayedDuration();
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    } finally {
                        if (mVideoAdListener != null) {
                            mVideoAdListener.onReturnClick(playTime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resumes only a paused ad. The state changes to PLAYING only when start() succeeds.
     */
    private void handleOnResumeApplied(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnResumeApplied, state: " + mAdState);
            } else if (mAdState == State_PAUSE) {
                try {
                    mMediaPlayer.start();
                    mAdState = State_PLAYING;
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
            }
        }
    }

    /**
     * Pauses only a playing ad. The state changes to PAUSE only when pause() succeeds.
     */
    private void handleOnPauseApplied(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnPauseApplied, state: " + mAdState);
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnPauseApplied, state:" + mAdState);

                if (mAdState == State_PLAYING) {
                    try {
                        mMediaPlayer.pause();
                        mAdState = State_PAUSE;
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Tells the listener about the detail click before the landing page opens, and pauses playback
     * if it was playing.
     */
    private void handleOnLandingViewWillPresent(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnLandingViewWillPresent, state: " + mAdState);
            } else {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onClickDetail();
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnLandingViewWillPresent, state:" + mAdState);
                if (mAdState == State_PLAYING) {
                    try {
                        mMediaPlayer.pause();
                        mAdState = State_PAUSE;
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Resumes playback that was paused, for example by the landing page, and then tells the
     * listener the landing view closed.
     */
    private void handleOnLandingViewClosed(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnLandingViewClosed, state: " + mAdState);
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleOnLandingViewClosed, state:" + mAdState);
                if (mAdState == State_PAUSE) {
                    try {
                        mMediaPlayer.start();
                        mAdState = State_PLAYING;
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }

                if (mVideoAdListener != null) {
                    mVideoAdListener.onLandingViewClosed();
                }
            }
        }
    }

    private void handleOnFullScreenClicked(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnFullScreenClicked, state: " + mAdState);
            } else {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFullScreenClick();
                }
            }
        }
    }

    /**
     * Any CGI failure outside State_IDLE releases the ad and reports the SDK's error code. The
     * second argument is true only for code 200. Codes 101 and 200 also set mIsNeedCallAdReport.
     */
    private void handleOnFailed(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnFailed, state: " + mAdState);
                return;
            } else {
                ErrorCode errCode = (ErrorCode) msg.obj;
                if (errCode.getCode() == 101 || errCode.getCode() == 200) {
                    mIsNeedCallAdReport = true;
                }

                adRelease(SkipCause.OTHER_REASON);

                mAdState = State_Err;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onGetAdError(errCode.getCode(), errCode.getCode() == 200);
                }
            }
        }
    }

    /**
     * Always stores the gain so the next player created picks it up. It is applied to the current
     * player only once mAdState is numerically above State_PREPARING, because before then no
     * prepared player exists.
     */
    private void handleOnVolumeChange(Message msg) {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnVolumeChange, state: " + mAdState);
            } else {
                mAudioGain = (Float) msg.obj;
                if (mAdState <= State_PREPARING){
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePause, state: " + mAdState);
                } else {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setAudioGainRatio(mAudioGain);
                    }
                }
            }
        }
    }

    /**
     * Called for pauseAd(). Only a playing ad is paused, and the state changes before pause(), so
     * it stays PAUSE even if pause throws.
     */
    private void handlePause() {
        synchronized (mLock) {
            if(mAdState == State_PLAYING){
                mAdState = State_PAUSE;
                try {
                    mMediaPlayer.pause();
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
            }
            else{
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePause, state: " + mAdState);
            }
        }
    }

    /**
     * Posts a message to the inner thread. It returns -1 once closeAd has set mEvHandler to null,
     * so calls made after closing are dropped.
     */
    private int sendMessage(final int type, final int arg1, final int arg2, final Object obj) {
        synchronized (mLock) {
            if (mEvHandler == null) {
                return -1;
            }

            Utils.sendMessage(mEvHandler, type, arg1, arg2, obj);

            return 0;
        }
    }

    /**
     * Reports 0 before playback starts. In single play it adds the durations of the clips already
     * played to the player's position. Example: clips of 15000 and 10000 before index 2, with the
     * player at 3000, give 28000.
     */
    private int getAdPosition() {
        synchronized (mLock) {
            int iPosition = 0;
            if (mAdState == State_PLAYING || mAdState == State_PAUSE
                    || mAdState == State_ONCOMPLETE) {
                if (mUseJointPlay) {
                    iPosition = (int) mMediaPlayer.getCurrentPostion();
                } else {
                    int i = 0;
                    long allDuration = 0;
                    for (i = 0; i < mCurPlayIndex; i++) {
                        allDuration += mPlayUrlList.get(i).getDuration();
                    }
                    iPosition = (int) allDuration + (int) mMediaPlayer.getCurrentPostion();
                }
            }

            return iPosition;
        }
    }

    /**
     * Stores the request parameters under mLock and then queues Event_LoadAd. handleLoadAd reads
     * the parameters on the inner thread.
     */
    @Override
    public void loadAd(int midIndex, TVK_PlayerVideoInfo videoInfo, String defn,
            TVK_UserInfo userInfo) {
        synchronized (mLock) {
            this.mDef = defn;
            this.mMidIndex = midIndex;
            this.mVideoInfo = videoInfo;
            this.mUserInfo = userInfo;

            sendMessage(Event_LoadAd, 0, 0, null);
        }
    }

    @Override
    public void updateUserInfo(TVK_UserInfo userInfo) {
        synchronized (mLock) {
            this.mUserInfo = userInfo;
        }
    }

    /**
     * EventHandler acts on Event_StartPlay only in State_PAUSE, so this resumes a paused ad. The
     * first start follows the player's prepared event.
     */
    @Override
    public void startAd() {
        sendMessage(Event_StartPlay, 0, 0, null);
    }
    @Override
    public void pauseAd() {
        sendMessage(Event_PausePlay, 0, 0, null);
    }
    @Override
    public void resumeCountdown() {

    }
    @Override
    public void pauseCountdown() {

    }
    @Override
    public void release() {
        closeAd();
    }

    @Override
    public boolean setOutputMute(boolean bOutputMute) {
        return false;
    }

    @Override
    public boolean getOutputMute() {
        return false;
    }

    @Override
    public void setAudioGainRatio(float val) {
    }

    @Override
    public void closeAdVideoBySurfaceDestroy() {
    }
    /**
     * From State_IDLE it only quits the thread. From any other state it releases the ad and
     * player, drops the listener, clears queued messages, stops the thread, closes the countdown
     * view and returns to State_IDLE. After that, mEvHandler is null and sendMessage returns -1.
     */
    @Override
    public void closeAd() {
        synchronized (mLock) {
            if (mAdState == State_IDLE) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "closeAd, state: " + mAdState);
                if (mInnerThr != null) {
                    mInnerThr.quit();
                    mInnerThr = null;
                }
            } else {
                adRelease(SkipCause.OTHER_REASON);

                mVideoAdListener = null;

                if (mEvHandler != null) {
                    mEvHandler.removeCallbacksAndMessages(null);
                    mEvHandler = null;
                }

                if (mInnerThr != null) {
                    mInnerThr.quit();
                    mInnerThr = null;
                }

                this.mCtx = null;
                this.mDispView = null;

                if (mAdCountdownView != null)
                {
                    mAdCountdownView.close();
                    mAdCountdownView = null;
                }

                this.mAdState = State_IDLE;
            }
        }
    }
    @Override
    public void skipAd() {
        sendMessage(Event_SkipAd, 0, 0, null);
    }
    @Override
    public void onSurfaceCreate() {

    }
    @Override
    public boolean isAdMidPagePresent() {
        return false;
    }
    @Override
    public void removeAdMidPage() {

    }
    @Override
    public boolean isContinuePlaying() {
        return false;
    }
    @Override
    public boolean isFirstPlaying() {
        return false;
    }
    @Override
    public boolean isPauseState() {
        synchronized (mLock) {
            return (mAdState == State_PAUSE);
        }
    }

    @Override
    public boolean isPlayState() {
        synchronized (mLock) {
            return (mAdState == State_PLAYING);
        }
    }
    @Override
    public boolean isReadyToStart() {
        return false;
    }
    /**
     * The USER_RETURN report is sent only after a failure with code 101 or 200 set
     * mIsNeedCallAdReport, and only while the ad object still exists.
     */
    @Override
    public void onClickReturn() {
        synchronized (mLock) {
            if (mAd != null && mIsNeedCallAdReport) {
                QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "onClickReturn");
                mAd.informAdSkipped(SkipCause.USER_RETURN);
            }
        }
    }
    /**
     * Same gate as onClickReturn: it reports that the main video was played only after a 101 or
     * 200 failure.
     */
    @Override
    public void onClickPlay() {
        synchronized (mLock) {
            if (mAd != null && mIsNeedCallAdReport) {
                QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "onClickPlay");
                mAd.informVideoPlayed();
            }
        }
    }

    /**
     * Read without mLock. It is 0 until handleOnReceiveAd has summed the item durations.
     */
    @Override
    public long getDuration() {
        return mAllDuration;
    }

    @Override
    public long getAdCurrentPosition() {
        return getAdPosition();
    }
    @Override
    public boolean isCopyRightForWarner() {
        synchronized (mLock) {
            boolean ret = false;

            if (mAd != null) {
                ret = mAd.isWarnerVideo();
            }

            return ret;
        }
    }
    /**
     * Returns "NONE" when there is no ad object, either before one exists or after adRelease.
     */
    @Override
    public String getRequestID() {
        synchronized (mLock) {
            String requestID = "NONE";

            if (mAd != null) {
                requestID = mAd.getRequestId();
            }

            return requestID;
        }
    }

    @Override
    public int captureImageInTime(int snapshotWidth, int snapshotHeight)
            throws IllegalStateException, IllegalArgumentException,
            IllegalAccessException {
        return 0;
    }

    @Override
    public void setRealTimeStrategy(Map<String, Object> strategy) {
        synchronized (mLock) {
            if (mAd != null) {
                mAd.triggerInstantUIStrategy(strategy);
            }
        }
    }

    /**
     * Moves the surface callback from the old view to the new one so that sleep and resume follow
     * the new view, and points an existing player at it. A null view is ignored.
     */
    @Override
    public void updatePlayerView(IVideoViewBase view) {
        synchronized (mLock) {
            if (null != view) {
                if (mDispView != null) {
                    mDispView.removeViewCallBack(mViewLis);
                }

                mDispView = view;
                mDispView.addViewCallBack(mViewLis);

                if (mMediaPlayer != null) {
                    mMediaPlayer.updateVideoView(view);
                }
            }
        }

    }

    @Override
    public void setEnableClick(boolean enabled) {
        synchronized (mLock) {
            if (mAd != null) {
                mAd.setEnableClick(enabled);
            }
        }
    }

    /**
     * Passes the key event to the ad view. When there is no ad object, it returns false so the
     * caller handles the key.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onKeyEvent");

        synchronized (mLock) {
            if (mAd != null) {
                return mAd.onKeyEvent(event);
            }
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mAdView is null");

        return false;
    }

    @Override
    public void setVideoAdListener(VideoMidAdListener listener) {
        synchronized (mLock) {
            this.mVideoAdListener = listener;
        }
    }

    @Override
    public void setDisplay(Object holder) {
        synchronized (mLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }
    }

    /**
     * Dispatches every queued message on the inner thread. Player event numbers and the internal
     * Event_ codes share one switch.
     */
    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VideoMidAdPlayImpl, EventHandler, msg.what: " + msg.what);

            // While asleep, only CGI results, CGI failures and the resume event get through. Every
            // other message, including the player's own events and countdown ticks, is dropped.
            if (mAdState == State_Sleep && (msg.what != Event_OnReceiveAd) && (msg.what != Event_OnFailed) && (msg.what != Event_ResumePlayer)) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mid ad sleeping, no response, msg.what: " + msg.what);
                return;
            }
            switch (msg.what) {
                // player messages
                case 2: // prepared
                {
                    // A prepared player is started only when handleAdOnPrepared returns 0, which
                    // means the first prepare of joint play or of clip 0.
                    if (handleAdOnPrepared(msg) == 0) {
                        handleStartPlay();
                    }
                }
                break;
                case 0: // completed
                {
                    handleOnComplete(msg);
                }
                break;
                case 1:
                {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VideoMidAdPlayImpl Ad PLAYER_SEEK_COMPLETED arrives: " + msg.what);
                }
                break;
                case 3:
                {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VideoMidAdPlayImpl Ad PLAYER_SIZE_CHANGE arrives: " + msg.what);
                }
                break;
                case 4: {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VideoMidAdPlayImpl Ad PLAYER_BASE_PERMISSION_TIMEOUT arrives: " + msg.what);
                }
                break;

                // player errors
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1008:
                case 1009:
                case 1010:
                case 1011:
                case 1012:
                case 1013:
                case 1014:
                case 1016:
                case 2000:
                case 2001:
                case 2005:
                case 2006:
                case 2007:
                case 2011:
                case 2012:
                case 2013:
                case 2041:
                case 2042:
                {
                    handlePlayerError(msg);
                }
                break;
                case 20:
                case 21:
                case 22:
                case 23: {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VideoMidAdPlayImpl Ad Info arrives: " + msg.what);
                }
                break;
                case 26: {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VideoMidAdPlayImpl Ad PLAYER_INFO_NOMORE_DATA arrive, ");
                }
                break;

                case Event_DownCount: {
                    // The tick that finds the countdown finished opens the ad.
                    if (handleDownCount(false) > 0) {
                        handleOpenAd();
                    }
                }
                break;
                // ad messages
                case Event_OnReceiveAd: {
                    // The countdown starts only when the CGI result was accepted.
                    if (handleOnReceiveAd(msg) == 0) {
                        handleDownCount(true);
                    }
                }
                break;
                case Event_OnVolumeChange: {
                    handleOnVolumeChange(msg);
                }
                break;

                case Event_OnPauseApplied: {
                    handleOnPauseApplied(msg);
                }
                break;
                case Event_OnResumeApplied: {
                    handleOnResumeApplied(msg);
                }
                break;
                case Event_OnLandingViewWillPresent: {
                    handleOnLandingViewWillPresent(msg);
                }
                break;
                case Event_OnLandingViewClosed: {
                    handleOnLandingViewClosed(msg);
                }
                break;

                case Event_OnFullScreenClicked: {
                    handleOnFullScreenClicked(msg);
                }
                break;
                case Event_OnReturnClicked: {
                    handleOnReturnClicked(msg);
                }
                break;
                case Event_OnSkipAdClicked: {
                    handleOnSkipAdClicked(msg);
                }
                break;
                case Event_OnWarnerTipClick: {
                    handleOnWarnerTipClick(msg);
                }
                break;
                case Event_OnForceSkipAd: {
                    handleOnForceSkipAd(msg);
                }
                break;
                case Event_OnSeekAd: {
                    handleSeekTo(msg);
                }
                break;
                case Event_OnFailed:
                    handleOnFailed(msg);
                    break;

                // interface calls and surface events
                case Event_LoadAd: {
                    handleLoadAd(msg);
                }
                break;
                case Event_SkipAd: {
                    handleSkipAd(msg);
                }
                break;
                case Event_StartPlay: {
                    // Only a paused ad is restarted here, because handleStartPlay would turn a
                    // call in any other non-prepared state into an error.
                    if (mAdState == State_PAUSE) {
                        handleStartPlay();
                    }
                    break;
                }
                case Event_PausePlay: {
                    handlePause();
                    break;
                }
                case Event_BreakPlayer: {
                    handleStopPlay(msg);
                    break;
                }
                case Event_ResumePlayer: {
                    handleResumePlayer(msg);
                    break;
                }

                default:
                    break;
            }

            if (mAdState == State_Sleep && (msg.what == Event_OnReceiveAd) && (msg.what == Event_OnFailed) && (msg.what == Event_ResumePlayer)) {
                mLastState = mAdState;
            }
        }
    }
}
