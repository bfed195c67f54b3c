/*
 * Wraps an android.media.MediaPlayer behind IPlayerBase. Most public calls check mState and post a
 * message to a private HandlerThread, and EventHandler dispatches it to a handleX method, so
 * prepare, start, pause, seek, stop and release run off the caller's thread. Surface and view-size
 * work goes through a main-thread handler. MediaPlayer listeners, view callbacks and scheduled
 * tasks move mState and report integer event codes through sendMsg2Callback. Those tasks cover
 * prepare timeout, no progress after start, buffering by position polling or by info events, and
 * stop timeout. Most failures post RESET_RELEASE_MSG, which releases the player, quits the thread
 * and drops the callback. openPlayerByURL must come first and is accepted only from IDLE or
 * STOPPED.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.opengl.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Fields are touched from the caller's thread, the private handler thread, the main thread and the
 * shared scheduled executor. Only the timer futures, the semaphore release path and the seek,
 * start and pause transitions are taken under locks.
 */
public class SystemMediaPlayer implements IPlayerBase {
    private final String TAG = "MediaPlayerMgr";
    private final String FILE_NAME = "SystemMediaPlayer.java";
    /**
     * Values of msg.what understood by EventHandler.handleMessage; each one maps to a single
     * handler method, and any other value is only logged.
     */
    private static final int OPEN_MSG = 1;
    private static final int START_MSG = 2;
    private static final int PAUSE_MSG = 3;
    private static final int SEEK_MSG = 4;
    private static final int STOP_MSG = 5;
    private static final int RESET_RELEASE_MSG = 6;
    private static final int GET_PROFILE_MSG = 7;
    private static final int OPEN_WITH_SUFACE_MSG = 8;
    private static final int PLAY_SPEED = 9;

    /**
     * Delay in milliseconds after which the stop timer releases the semaphore, so a caller blocked
     * in stop() returns within about 2.5 seconds even if STOP_MSG is never handled.
     */
    private static final int TIMER_CHECK_STOP_TIMEOUT = 2500;
    /**
     * checkBuffingEvent runs every CHECK_BUFFING_TIME ms but does its end and stall checks only
     * when the counter reaches a multiple of this value, so with 400 ms and 4 those checks run
     * about every 1600 ms.
     */
    private static final int CHECK_BUFFER_FREQUENT = 4;
    private static final int CHECK_BUFFING_TIME = 400;

    /**
     * These three fields are static, so every instance in the process reads and writes the same
     * seek target, last polled play position and resume-after-seek flag.
     */
    private static long mLastSeekPos = 0;
    private static long mLastPlayPos = 0;
    private static boolean mIsResumeFromSeek = false;
    private Context mContext = null;
    private MediaPlayer mMediaPlayer;
    private IPlayerBaseCallBack mPlayerBaseCallback;
    private PlayerState mState;
    /**
     * Start offset given to open or to a pre-prepare seek. onPrepared seeks to it,
     * getCurrentPostion reports it while PREPARED, and most failure messages carry it in arg1.
     */
    private int mStartPosition = 0;//milli Second
    /**
     * Length to skip before the end. checkBuffingEvent ends playback with code 0 once the
     * remaining time minus this value is 100 ms or less.
     */
    private long mSkipEndMilsec = 0;
    private HandlerThread mHandlerThread = null;
    private EventHandler mPlayerEventHandler = null;
    private Handler mMainThreadHandler = null;
    /**
     * True for 1000 ms after updateVideoView. An error in that window rebuilds and reopens the
     * player instead of reporting the error.
     */
    private boolean mIsUpdatePlayerView = false;
    private IVideoViewBase mViewBase;
    /**
     * Cached duration in milliseconds. A value of 0 or less means unknown, and getDuration,
     * handleSeek and checkBuffingEvent refetch it lazily from the CGI duration or the player.
     */
    private int mBaseDuration = 0;
    /**
     * Last known position. getSystemCurrentPosition writes polled player values here, and
     * getCurrentPostion may overwrite it with a start, seek or fallback value.
     */
    private int mBasePosition = 0;
    /**
     * The value getCurrentPostion returned last time. It is the fallback when a newly derived
     * position is out of range or equals the auto-seek target.
     */
    private int mLastPosition = 0;
    /**
     * Last position accepted as continuous progress, or the latest seek target. Errors, pause and
     * the buffer-by-info timeout use it as the position to resume from.
     */
    private long mLastLegalPos = 0;
    /**
     * The raw polled position from the previous checkBuffingEvent run. It lets a big jump, such as
     * a seek, be accepted on the next poll.
     */
    private long mLastCheckPos = 0;
    /**
     * Position to report while PAUSED. It is set on pause from mLastLegalPos or on a paused seek
     * from the seek result; zero means fall through to mBasePosition.
     */
    private long mPausePos = 0;
    private int mcheckBufferCount = 0;
    /**
     * True when opened with a positive start offset. It marks the next seek completion as the
     * automatic seek from onPrepared, so no seek-complete event is sent for it.
     */
    private boolean mIsSkipHead = false;
    /**
     * Created with zero permits at each open. An asynchronous stop() blocks on it until
     * handleStop, the stop timer or a message handled while STOPPED releases it.
     */
    private TCSemaphore mRealsePlayerSemaphorere = null;
    /**
     * Set by the stop timer or handleStop and cleared at each open. Only the stop timer reads it,
     * to release the semaphore at most once.
     */
    private volatile boolean isReleased = false;
    private boolean mIsOutputMute = false;
    private boolean mIsLoopback = false;
    private float mAudioGain = 1.0f;
    /**
     * Each lock below guards exactly one timer handle, so start and destroy calls for the same
     * timer cannot both see a null handle and schedule twice.
     */
    private Object mCheckPreparingLock = new Object();
    private Object mCheckTimerLock = new Object();
    private Object mCheckBufferByInfoLock = new Object();
    private Object mCheckBufferTimeoutTimerLock = new Object();
    private Object mCheckBuffingTimerLock = new Object();
    private Object mCheckStopTimerLock = new Object();
    /**
     * False until the reported position first moves away from mStartPosition after start. The
     * no-data check and the auto seek both fire only while it stays false.
     */
    private boolean mIsStartGetCurrentPosChange = false;
    /**
     * The three flags below record what onSurfaceCreated should do once the surface exists: reopen
     * with a surface, retry start, or reattach a new view.
     */
    private boolean mIsNeedStartWhenSurfaceCreated = false;
    private boolean mIsNeedUpdateViewSurfaceCreated = false;
    private boolean mIsNeedOpenSurfaceCreated = false;
    /**
     * True while an automatic seek from start() is pending. getCurrentPostion then hides the seek
     * target, and it is cleared when real progress is seen.
     */
    private boolean mIsUseAutoSeek = false;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Last percent from onBufferingUpdate; getPlayerBufferLen turns it into a buffered length.
     */
    private int mBufferPercent = 0;
    /**
     * Set through extra parameter key 3. When true, position-based buffer detection is off and
     * buffering follows MediaPlayer info events.
     */
    private boolean mIsLive = false;//live
    /**
     * Duration supplied by setCgiDuration; -1 means not set. It replaces the player's duration
     * when vinfo_duration_enable is on, and it is a fallback when the player reports none.
     */
    private long mCgiDuration = -1;
    /**
     * Timeouts in milliseconds. Key 46 overrides the preparing one, and key 44 overrides both the
     * buffering and the prepared-but-no-data timeouts; a change affects only timers scheduled
     * afterwards.
     */
    private int TIMER_INTERVAL_CHECKPREPARING = MediaPlayerConfig.PlayerConfig.time_interval_checkpreparing;
    private int TIMER_INTERVAL_CHECKBUFFERING = 12000;
    private int TIMER_INTERVAL_PREPARED_BUT_NODATA = 10000;

    /**
     * Position when position-based buffering began or the latest seek target during buffering. The
     * buffer timeout task compares against it to decide between end of buffering and error 1009.
     */
    private long beforeBufferPosition = 0;

    /**
     * URL and backups are kept so that onError can reopen the same source at the last legal
     * position.
     */
    private String mUrl;
    private String[] mBackUrls;
    private Map<String, String> mHeader;
    private SparseArray<String> mExtraParamMap;
    private boolean mIsBuffering = false;
    /**
     * Serialises handleStart, handlePause and onSeekComplete so a seek completion cannot
     * interleave with a start or pause transition.
     */
    private Object mStateLock = new Object();

    /**
     * Only onSurfaceCreated acts. It runs at most one pending action per surface creation,
     * choosing open, then start, then view update in that order. Each action is posted 50 ms later
     * on the main handler, and a flag left set waits for the next creation.
     */
    private IVideoViewBase.IVideoViewCallBack mViewCallBack = new IVideoViewBase.IVideoViewCallBack() {
        @Override
        public void onSurfaceCreated(Object holder) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSurfaceCreated, mIsNeedStartWhenSurfaceCreated: "
                    + mIsNeedStartWhenSurfaceCreated + ", needupdateview: " + mIsNeedUpdateViewSurfaceCreated);
            if (mIsNeedOpenSurfaceCreated) {
                mIsNeedOpenSurfaceCreated = false;
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openAndPreparedWithSurface();
                    }
                }, 50);
            } else if (mIsNeedStartWhenSurfaceCreated) {
                mIsNeedStartWhenSurfaceCreated = false;
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            start();
                        } catch (Exception e) {
                            QLogUtil.e(TAG, e);
                        }
                    }
                }, 50);
            } else if (mIsNeedUpdateViewSurfaceCreated) {
                mIsNeedUpdateViewSurfaceCreated = false;
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoView(mViewBase);
                    }
                }, 50);
            }

        }

        @Override
        public void onSurfaceDestory(Object holder) {
        }

        @Override
        public void onSurfaceChanged(Object holder) {
        }

        @Override
        public void onVideoViewSize(int width, int height, int oldw, int oldh) {
        }
    };

    //监听到在线视频准备状态的改变
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            // A prepared event outside PREPARING, for example after a reset already moved the
            // state to STOPPED, is logged and ignored.
            if (PlayerState.PREPARING != mState) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onPrepared() is called in a wrong situation, mState="
                        + String.valueOf(mState));
            } else {
                // The preparing timer is cancelled before the state changes, so its task, which
                // only checks for PREPARING, cannot post timeout 1001 for a player that is ready.
                destroyCheckPreparingTimer();
                mState = PlayerState.PREPARED;

                if (mPlayerEventHandler != null) {
                    // Size and duration are read on the handler thread through GET_PROFILE_MSG
                    // rather than in this listener.
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = GET_PROFILE_MSG;
                    msg.sendToTarget();
                }

                // This duration is only logged; mBaseDuration is set later by handleGetProfile or
                // handleStart.
                int duration = 0;
                if (mMediaPlayer != null) {
                    if (MediaPlayerConfig.PlayerConfig.vinfo_duration_enable) {
                        duration = (int) mCgiDuration;
                    } else {
                        duration = mMediaPlayer.getDuration();
                    }
                }

                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onPrepared() , mStartPosition=" + mStartPosition
                        + ", duration: " + duration);

                // In surface-on-open mode the view is sized now; otherwise sizing waits for render
                // start or a size change in a later state.
                if (mViewBase != null && MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {
                    updateViewSize(mVideoWidth, mVideoHeight);
                }
                if (mStartPosition > 0) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onPrepared(), and seekto:" + mStartPosition);

                    try {
                        // The resulting onSeekComplete sees mIsSkipHead and PREPARED, so it sets
                        // mBasePosition to mStartPosition and sends no seek event.
                        mp.seekTo(mStartPosition);
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }

                    // Set at once so positions read before the seek completes already show the
                    // start offset.
                    mBasePosition = mStartPosition;
                }

                // setOutputMute called before a player existed only stored the flag, so the mute
                // is applied here once the player is prepared.
                if (mIsOutputMute) {
                    mp.setVolume(0f, 0f);
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onPrepared, setOutputMute, true");
                }

                sendMsg2Callback(2, 0, 0, null);
                // If a buffering-start info arrived during preparing while info-driven buffering
                // is in use, code 21 is sent again after code 2 so the listener sees buffering
                // after it sees prepared.
                if (mIsBuffering && !isAllowCheckBufferByPosition()) {
                    sendMsg2Callback(21, 0, 0, null);
                }
            }
        }
    };

    //在线视频播放完毕监听函数
    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onCompletion(),mState=" + String.valueOf(mState)
                    + ", position: " + mBasePosition + "duration:" + getDuration());
            // Completion counts only in PREPARED, STARTED, PAUSED or a seeking state; after a stop
            // or reset it is logged and dropped.
            if ((PlayerState.PREPARED != mState) && (PlayerState.STARTED != mState) && (PlayerState.PAUSED != mState)
                    && PlayerState.STARTED_SEEKING != mState && PlayerState.PAUSED_SEEKING != mState) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called in a wrong situation, mState="
                        + String.valueOf(mState));
            } else {
                // A negative player duration falls back to the CGI duration, which may itself
                // still be -1.
                long duration = getDuration();
                if (duration < 0) {
                    duration = mCgiDuration;
                }

                // Completion far from both ends counts as an early stop: with a threshold of 5000,
                // duration 600000 and position 120000, both gaps exceed 5000, so 1015 is posted
                // with the position and state for resuming. At position 598000 the end gap is
                // 2000, so the normal path is taken.
                if (getCurrentPostion() > MediaPlayerConfig.PlayerConfig.on_completion_threshold
                        && duration > 0
                        && (duration - getCurrentPostion()) > MediaPlayerConfig.PlayerConfig.on_completion_threshold) {
                    int lastState = mState.ordinal();
                    if (mPlayerEventHandler != null) {
                        Message msg = Message.obtain(mPlayerEventHandler);
                        msg.what = RESET_RELEASE_MSG;
                        msg.arg1 = (int) getCurrentPostion();
                        msg.arg2 = lastState;
                        msg.obj = 1015;
                        msg.sendToTarget();
                    }
                } else {
                    // Code 0 makes handleResetAndRelease call stop() before release and then
                    // forward event 0 to the callback.
                    if (mPlayerEventHandler != null) {
                        Message msg = Message.obtain(mPlayerEventHandler);
                        msg.what = RESET_RELEASE_MSG;
                        msg.obj = 0;
                        msg.sendToTarget();
                    }
                }
            }
        }
    };

    //在线视频播放错误事件监听函数
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        //对在线视频播放错误进行处理，重置播放器，重新播放
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnError: mState= " + String.valueOf(mState) + " what = " + what
                    + " extra = " + extra + ", position: " + mLastLegalPos);
            // The position-based buffer timeout is cancelled first so it cannot post a second
            // reset after this error's reset.
            destroyCheckBufferTimer();
            int mLastState = mState.ordinal();
            int msgID = 1000;
            // The reset or reopen uses the last continuous position, not the raw player position,
            // which may be invalid after an error.
            int position = (int) mLastLegalPos;

            // extra is checked first, and IO, timeout, -1003 and -1005 all become 1016. Only when
            // extra matches none of them does what decide, and an unmatched what keeps the default
            // 1000.
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    msgID = 1007;
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    msgID = 1006;
                    break;
                case -1005:
                case MediaPlayer.MEDIA_ERROR_IO:
                case -1003:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    msgID = 1016;
                    break;
                default:
                    switch ((what)) {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            msgID = 1000;
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            msgID = 1011;
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            msgID = 1008;
                            break;
                    }
            }

            // Normal case: the release and the error report happen on the handler thread with the
            // resume position and the state ordinal before the error.
            if (!mIsUpdatePlayerView) {
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.arg1 = position;
                    msg.arg2 = mLastState;
                    msg.obj = msgID;
                    msg.sendToTarget();
                }
            } else {
                // This reset clears mPlayerBaseCallback and the handler thread. The callback is
                // restored, and the reopen that follows creates a new handler thread.
                IPlayerBaseCallBack savedCallback = mPlayerBaseCallback;
                // Inside the view-update window the reset runs here synchronously, and the player
                // is rebuilt and reopened at the last legal position with the same URLs, skip-end
                // value and callback.
                handleResetAndRelease(null);
                mPlayerBaseCallback = savedCallback;
                mState = PlayerState.IDLE;
                mMediaPlayer = new MediaPlayerImpl();
                try {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "reopen systemplayer, position: " + position);
                    openPlayerByURL(mUrl, mBackUrls, position, mSkipEndMilsec);
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OnError," + e.toString());
                    if (mPlayerEventHandler != null) {
                        Message msg = Message.obtain(mPlayerEventHandler);
                        msg.what = RESET_RELEASE_MSG;
                        msg.arg1 = position;
                        msg.arg2 = mLastState;
                        msg.obj = 1000;
                        msg.sendToTarget();
                    }
                }
            }
            // Returning true marks the error as handled, so MediaPlayer does not follow it with
            // onCompletion.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onInfo, what: " + what + ", extra: " + extra);
            int msgID;
            // Maps the three info types that matter to codes 23, 21 and 22; every other info
            // becomes 20 and is never forwarded.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    msgID = 23;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    msgID = 21;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    msgID = 22;
                    break;
                default:
                    msgID = 20;
                    break;
            }

            //buffering start
            if (21 == msgID && !isAllowCheckBufferByPosition()) {
                if (mState.ordinal() >= PlayerState.PREPARING.ordinal()
                        && mState.ordinal() < PlayerState.STOPPED.ordinal()) {
                    mIsBuffering = true;
                    startCheckBufferTimerByInfo();
                }
            } else if (22 == msgID && !isAllowCheckBufferByPosition()) {
                if (mState.ordinal() >= PlayerState.PREPARING.ordinal()
                        && mState.ordinal() < PlayerState.STOPPED.ordinal()) {
                    mIsBuffering = false;
                    destroyCheckBufferTimerByInfo();
                }
            }

            // With info-driven buffering, codes 21, 22 and 23 are forwarded. With position polling
            // only 23 is forwarded, because buffering events then come from checkBuffingEvent and
            // handleSeek.
            if (20 != msgID) {
                if (!isAllowCheckBufferByPosition()) {
                    if (21 == msgID
                            && mState.ordinal() >= PlayerState.PREPARING.ordinal()
                            && mState.ordinal() < PlayerState.STOPPED.ordinal()) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onInfo, msg id:" + msgID);
                    }

                    sendMsg2Callback(msgID, 0, 0, null);
                } else {
                    if (23 == msgID) {
                        sendMsg2Callback(msgID, 0, 0, null);
                    }
                }
            }
            // On render start the real size is read; code 3 and a view resize happen only when the
            // size changed and both sides are positive.
            if (msgID == 23) {
                int w = mp.getVideoWidth();
                int h = mp.getVideoHeight();
                if ((h != mVideoHeight || w != mVideoWidth) && h > 0 && w > 0) {
                    mVideoHeight = h;
                    mVideoWidth = w;
                    sendMsg2Callback(3, w, h, null);
                    updateViewSize(mVideoWidth, mVideoHeight);
                }
            }
            return true;
        }
    };

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            synchronized (mStateLock) {
                if (null != mMediaPlayer) {
                    // Captured before the flag is cleared so that the event decision below still
                    // knows this completion is the automatic start seek.
                    boolean firstAutoSeek = mIsSkipHead;
                    if (mIsSkipHead) {
                        mIsSkipHead = false;
                        mBasePosition = mStartPosition;
                    } else {
                        // In seeking states getCurrentPostion returns mLastSeekPos unless an auto
                        // seek is running, so this usually records the requested target.
                        mBasePosition = (int) getCurrentPostion();
                    }
                    if ((PlayerState.PAUSED_SEEKING != mState) && (PlayerState.STARTED_SEEKING != mState) && (PlayerState.PREPARED != mState)) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSeekComplete() is called in a wrong situation, mState="
                                + String.valueOf(mState) + ", position:" + mBasePosition);
                    } else {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSeekComplete(), and position:" + mBasePosition);

                        // The stall check compares later polls against this, so a position that
                        // has not yet moved after the seek is not counted as progress.
                        mLastPlayPos = getCurrentPostion();
                        if (PlayerState.PAUSED_SEEKING == mState) {
                            // With position polling, the buffering state that handleSeek started
                            // is ended here with code 22.
                            if (isAllowCheckBufferByPosition()) {
                                mIsBuffering = false;
                                destroyCheckBufferTimer();
                                sendMsg2Callback(22, 0, 0, null);
                            }
                            // Makes getCurrentPostion report the seek result while paused.
                            mPausePos = mBasePosition;
                            if (MediaPlayerConfig.PlayerConfig.seek_complete_pause && mPlayerEventHandler != null) {
                                Message msg = Message.obtain(mPlayerEventHandler);
                                msg.what = PAUSE_MSG;
                                msg.sendToTarget();
                            }
                            mState = PlayerState.PAUSED;
                        } else if (PlayerState.STARTED_SEEKING == mState) {
                            if (isAllowCheckBufferByPosition()) {
                                mIsBuffering = false;
                                destroyCheckBufferTimer();
                                sendMsg2Callback(22, 0, 0, null);
                            }
                            // Lets checkBuffingEvent skip one stall detection, since playback may
                            // not have advanced yet right after a seek.
                            mIsResumeFromSeek = true;
                            mState = PlayerState.STARTED;
                        }
                        // Code 1 is sent for user seeks only; the automatic start seek and seeks
                        // completing while PREPARED are silent.
                        if (!firstAutoSeek && PlayerState.PREPARED != mState) {
                            sendMsg2Callback(1, 0, 0, null);
                        }
                    }
                }
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored only; getBufferPercent and getPlayerBufferLen read it.
            mBufferPercent = percent;
        }
    };

    //onVideoSizeChanged
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            try {
                // Compared before the fields are overwritten, so code 3 goes out only on a real
                // change, including a change to 0.
                if (width != mVideoWidth || height != mVideoHeight) {
                    sendMsg2Callback(3, width, height, null);
                }
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, e.toString());
            }

            mVideoWidth = width;
            mVideoHeight = height;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onVideoSizeChanged(), width:" + width + " height:" + height
                    + ", system player state:" + String.valueOf(mState));
            // The view is resized only with a view, a positive size and a state past INITIALIZED
            // and before STOPPED. During PREPARING or PREPARED it is resized only in
            // surface-on-open mode, since otherwise start() attaches the surface later.
            if (null != mViewBase
                    && mState != PlayerState.IDLE
                    && mState != PlayerState.INITIALIZED
                    && mState != PlayerState.STOPPED
                    && mVideoWidth > 0
                    && mVideoHeight > 0) {
                if (MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open
                        || mState != PlayerState.PREPARING && mState != PlayerState.PREPARED) {
                    updateViewSize(mVideoWidth, mVideoHeight);
                }
            }
        }
    };

    private Future<?> mCheckPlayTask = null;
    private Future<?> CheckPreparingTask = null;
    private Future<?> mCheckBufferTimeoutTimer = null;
    private Future<?> mCheckBuffingTimer = null;
    private Timer mCheckStopTimer = null;
    private Future<?> mCheckBufferTimer = null;
    /**
     * Requested speed, applied by handleStart after each start and kept when a speed change
     * arrives before the player can take it.
     */
    private float mPlaySpeed = 1.0f;

    /**
     * A null callback throws NullPointerException. The main looper normally exists, so
     * mMainThreadHandler is bound to the main thread and carries surface and view work.
     */
    public SystemMediaPlayer(Context context, IPlayerBaseCallBack cb, IVideoViewBase view) {
        if (cb != null) {
            mState = PlayerState.IDLE;
            mViewBase = view;
            mPlayerBaseCallback = cb;
            mContext = context;
            Looper looper;
            looper = Looper.getMainLooper();
            if (looper != null) {
                mMainThreadHandler = new EventHandler(looper);
            } else {
                looper = Looper.myLooper();
                if (looper != null) {
                    Looper.prepare();
                    mMainThreadHandler = new EventHandler(looper);
                    Looper.loop();
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "MediaPlayerManager, mEventHandler is NULL");
                    mMainThreadHandler = null;
                }
            }

            // The player is created at once; openPlayerByURL creates another only if a reset has
            // left this null.
            mMediaPlayer = new MediaPlayerImpl();
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "SystemMediaPlayer cb is null");
            throw new NullPointerException("cb is null");
        }
    }

    @Override
    public void setDisplay(Object holder) {
        // Ignored once stopped. Otherwise the holder is applied on the handler thread, and before
        // open or after a reset, when there is no handler, the call does nothing.
        if (PlayerState.STOPPED == mState) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setDisplay in STOPPED, ignore");
        } else {
            final Object disHolder = holder;
            if (mPlayerEventHandler != null) {
                mPlayerEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null && disHolder != null && mViewBase != null) {
                            try {
                                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setDisplay");
                                // SurfaceHolder uses setDisplay, while Surface and SurfaceTexture
                                // use setSurface, the latter wrapped in a new Surface each time.
                                if (disHolder instanceof SurfaceHolder) {
                                    mMediaPlayer.setDisplay((SurfaceHolder) disHolder);

                                } else if (disHolder instanceof Surface) {
                                    mMediaPlayer.setSurface((Surface) disHolder);
                                } else if (disHolder instanceof SurfaceTexture) {
                                    Surface disSurface = new Surface((SurfaceTexture) disHolder);
                                    mMediaPlayer.setSurface(disSurface);
                                }
                            } catch (Exception e) {
                                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "setDisplay:" + e.toString());
                            }

                        }
                    }
                });
            }
        }
    }

    private void DealDisplaySurfaceView() throws Exception {
        if (mViewBase != null) {
            // Asks the view to switch to display view 1 before the render object is read; callers
            // run this on the main thread.
            mViewBase.chooseDisplayView(1);
        }
    }

    @Override
    public void openPlayerByURL(String url, String[] bakUrl, long startPostionMilsec, long skipEndMilsec) throws Exception {
        // Only IDLE or STOPPED may open; any other state, or an empty URL, throws without changing
        // any field.
        if (mState != PlayerState.IDLE && mState != PlayerState.STOPPED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL errPlayerState:" + mState);
            throw new Exception("OpenPlayerByURL:player error state: " + mState);
        } else if (TextUtils.isEmpty(url)) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL:emptyURL: " + url);
        } else {

            // INITIALIZED is set before the handler exists, so seekTo calls from here until
            // prepared only update the start offset.
            mState = PlayerState.INITIALIZED;
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayerImpl();
            }

            mIsUpdatePlayerView = false;
            mUrl = url;
            mBackUrls = bakUrl;
            // Narrowed to int, so offsets beyond the int millisecond range wrap.
            mStartPosition = (int) startPostionMilsec;
            mSkipEndMilsec = skipEndMilsec;
            mIsSkipHead = (mStartPosition > 0);

            // A previous handler thread is quit so only the new thread's handler receives
            // messages.
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }

            try {
                mHandlerThread = new HandlerThread("TVK_SystemMediaPlayerThread");
                mHandlerThread.start();
            } catch (Throwable e) {
                throw new Exception("OpenPlayerByURL failed, err: " + e.toString());
            }

            mPlayerEventHandler = new EventHandler(mHandlerThread.getLooper());
            mBaseDuration = 0;
            mBasePosition = 0;
            mLastCheckPos = 0;
            mPausePos = 0;
            // Until progress is seen, errors and pauses resume from the requested start offset.
            mLastLegalPos = startPostionMilsec;
            mcheckBufferCount = 0;
            mIsStartGetCurrentPosChange = false;
            mRealsePlayerSemaphorere = new TCSemaphore(0);
            isReleased = false;

            // Surface-on-open mode attaches the surface before prepare through
            // OPEN_WITH_SUFACE_MSG. The other mode sends OPEN_MSG to prepare without a surface and
            // attaches one in start().
            if (MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {

                // 等待surface准备好之后
                if (null != mViewBase && !mViewBase.isSurfaceReady()) {
                    // Opening is deferred until onSurfaceCreated, which calls
                    // openAndPreparedWithSurface on the main thread 50 ms later.
                    mIsNeedOpenSurfaceCreated = true;
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openPlayerByURL, surface not ready, so wait, : "
                            + mState);
                    mViewBase.addViewCallBack(mViewCallBack);
                } else {
                    // chooseDisplayView is called on the main thread, so it is posted there when
                    // open is called from another thread; prepare itself still runs on the handler
                    // thread.
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DealDisplaySurfaceView();
                                    if (mPlayerEventHandler != null) {
                                        Message msg = Message.obtain(mPlayerEventHandler);
                                        msg.what = OPEN_WITH_SUFACE_MSG;
                                        msg.sendToTarget();
                                    }
                                } catch (Exception e) {
                                    QLogUtil.e(TAG, e);
                                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openAndPreparedWithSurface() Exception: "
                                            + e.toString());

                                    // A failure while choosing the view is reported as 1013 with
                                    // the start offset and PREPARING, through the normal reset
                                    // path.
                                    if (mPlayerEventHandler != null) {
                                        Message msg = Message.obtain(mPlayerEventHandler);
                                        msg.what = RESET_RELEASE_MSG;
                                        msg.obj = 1013;
                                        msg.arg1 = mStartPosition;
                                        msg.arg2 = PlayerState.PREPARING.ordinal();
                                        msg.sendToTarget();
                                    }
                                }
                            }
                        });
                    } else {
                        try {
                            DealDisplaySurfaceView();
                            if (mPlayerEventHandler != null) {
                                Message msg = Message.obtain(mPlayerEventHandler);
                                msg.what = OPEN_WITH_SUFACE_MSG;
                                msg.sendToTarget();
                            }
                        } catch (Exception e) {
                            QLogUtil.e(TAG, e);
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openAndPreparedWithSurface() Exception: "
                                    + e.toString());

                            if (mPlayerEventHandler != null) {
                                Message msg = Message.obtain(mPlayerEventHandler);
                                msg.what = RESET_RELEASE_MSG;
                                msg.obj = 1013;
                                msg.arg1 = mStartPosition;
                                msg.arg2 = PlayerState.PREPARING.ordinal();
                                msg.sendToTarget();
                            }
                        }
                    }
                }
            } else {
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = OPEN_MSG;
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public void openPlayerByURL(String url, String[] bakUrl, long startPostionMilsec, long skipEndMilsec, boolean isExternalIO) throws Exception {
        // This player cannot read through external IO, so that request throws; otherwise it
        // behaves as the four-argument open.
        if (isExternalIO) {
            throw new Exception("OpenPlayerByURL, system mediaplayer cannot support external io");
        } else {
            openPlayerByURL(url, bakUrl, startPostionMilsec, skipEndMilsec);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void updateVideoView(IVideoViewBase dispView) {
        // Swaps the target view. Inside a 1000 ms window any player error reopens the player
        // instead of failing, and the surface is attached now or after the new view's surface is
        // created.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateVideoView, dispView is null: " + (dispView == null));
        if (mViewBase != null) {
            // Detaches the callback from the old view so its surface events no longer trigger
            // deferred actions.
            mViewBase.removeViewCallBack(mViewCallBack);
        }

        IVideoViewBase lastView = mViewBase;
        mViewBase = dispView;
        mIsUpdatePlayerView = true;

        // Clears the reopen-on-error window after one second on the shared executor.
        ThreadUtil.getScheduledExecutorServiceInstance().schedule(new Runnable() {

            @Override
            public void run() {
                mIsUpdatePlayerView = false;
            }
        }, 1000, TimeUnit.MILLISECONDS);

        if (null != mViewBase && !mViewBase.isSurfaceReady()) {
            mIsNeedUpdateViewSurfaceCreated = true;
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "updateVideoView, surface not ready, so wait, : " + mState);
            mViewBase.addViewCallBack(mViewCallBack);
            // While waiting, output is detached from the old surface, but only when there was a
            // previous view and the new render object is a SurfaceHolder or a Surface.
            if (null != mMediaPlayer && null != lastView && mViewBase.getRenderObject() != null && mViewBase.getRenderObject() instanceof SurfaceHolder) {
                mMediaPlayer.setDisplay(null);
            } else if (Build.VERSION.SDK_INT >= 14 && null != mMediaPlayer &&
                    null != lastView && mViewBase.getRenderObject() != null && mViewBase.getRenderObject() instanceof Surface) {
                mMediaPlayer.setSurface(null);
            }
        } else {
            try {
                if (null != mViewBase && null != mMediaPlayer) {
                    mViewBase.chooseDisplayView(1);
                    Object renderObject = mViewBase.getRenderObject();
                    // Same attach rules as in open and start: a SurfaceHolder uses setDisplay, and
                    // a SurfaceTexture or Surface uses setSurface on API 14 and above. Invalid
                    // surfaces are only logged.
                    if (renderObject != null && renderObject instanceof SurfaceHolder) {
                        mMediaPlayer.setDisplay((SurfaceHolder) renderObject);
                        if (((SurfaceHolder) renderObject).getSurface() == null || !((SurfaceHolder) renderObject).getSurface().isValid()) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getSurfaceHolder is invalid");
                        }
                    } else if (Build.VERSION.SDK_INT >= 14
                            && renderObject != null && renderObject instanceof SurfaceTexture) {
                        Surface renderSurface = new Surface((SurfaceTexture) renderObject);
                        mMediaPlayer.setSurface(renderSurface);
                        if (renderSurface == null || !renderSurface.isValid()) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid for surfaceTexture");
                        }
                    } else if (Build.VERSION.SDK_INT >= 14 && renderObject != null
                            && renderObject instanceof Surface) {
                        Surface renderSurface = (Surface) renderObject;
                        mMediaPlayer.setSurface(renderSurface);
                        if (renderSurface == null || !renderSurface.isValid()) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid");
                        }
                    }
                    // setFixedSize runs only on the main thread and only once the video size is
                    // known.
                    if (Looper.myLooper() == Looper.getMainLooper()  && mVideoWidth > 0 && mVideoHeight > 0) {
                        mViewBase.setFixedSize(mVideoWidth, mVideoHeight);
                    }

                }

                // A null new view detaches the player's display.
                if (null == mViewBase) {
                    mMediaPlayer.setDisplay(null);
                }
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
            }
        }
    }

    @SuppressLint("NewApi")
    private void openAndPreparedWithSurface() {
        // Registers all listeners, sets the data source, attaches the current view's surface and
        // starts asynchronous prepare. Every exception becomes a RESET_RELEASE_MSG with its own
        // code.
        if (mMediaPlayer == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openAndPreparedWithSurface() error, null pointer: ");
        } else {
            try {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface()");
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "url = " + mUrl);
                // Without headers the plain string URL is used; headers are passed only through
                // the Uri overload on API 14 and above, and older systems drop them.
                if (null == mHeader || mHeader.size() < 1) {
                    /** set dataSource to system player*/
                    mMediaPlayer.setDataSource(mUrl);
                } else if (Build.VERSION.SDK_INT >= 14) {
                    Uri mUri = Uri.parse(mUrl);
                    /** set dataSource to system player*/
                    mMediaPlayer.setDataSource(mContext, mUri, mHeader);
                } else {
                    mMediaPlayer.setDataSource(mUrl);
                }

                // Surface errors here are logged but do not stop preparing, so the player may
                // prepare with no output attached.
                try {
                    if (mViewBase != null && null != mMediaPlayer) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface, set display or surface");
                        Object renderObject = mViewBase.getRenderObject();
                        if (renderObject != null && renderObject instanceof SurfaceHolder) {
                            mMediaPlayer.setDisplay((SurfaceHolder) renderObject);
                            if (((SurfaceHolder) renderObject).getSurface() == null || !((SurfaceHolder) renderObject).getSurface().isValid()) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getSurfaceHolder is invalid");
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && renderObject != null && renderObject instanceof SurfaceTexture) {
                            Surface renderSurface = new Surface((SurfaceTexture) renderObject);
                            mMediaPlayer.setSurface(renderSurface);
                            if (renderSurface == null || !renderSurface.isValid()) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid for surfaceTexture");
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && renderObject != null && renderObject instanceof Surface) {
                            Surface renderSurface = (Surface) renderObject;
                            mMediaPlayer.setSurface(renderSurface);
                            if (renderSurface == null || !renderSurface.isValid()) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid");
                            }
                        }

                    } else {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "start Error, view is null");
                    }
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "openAndPreparedWithSurface(), " + e.toString());
                }

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // PREPARING must be set before prepareAsync, because onPrepared ignores the event
                // in any other state.
                mState = PlayerState.PREPARING;
                mMediaPlayer.prepareAsync();
                if (mIsLoopback) {
                    mMediaPlayer.setLooping(mIsLoopback);
                }
                // Armed after prepareAsync. If the state is still PREPARING after
                // TIMER_INTERVAL_CHECKPREPARING, the task posts timeout 1001.
                startCheckPreparingTimer();
            } catch (IllegalStateException ex) {
                // IllegalStateException maps to 1003, IllegalArgumentException to 1004,
                // SecurityException to 1005, IOException to 1012 and anything else to 1013. Each
                // carries the start offset and PREPARING.
                destroyCheckPreparingTimer();
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface() IllegalStateException: "
                        + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1003;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }

            } catch (IllegalArgumentException ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface() IllegalArgumentException: "
                        + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1004;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }

            } catch (SecurityException ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface() SecurityException: "
                        + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1005;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }

            } catch (IOException ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface() IOException: "
                        + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1012;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (Exception ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPreparedWithSurface() Exception: "
                        + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1013;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            }
        }
    }


    /**
     * Same sequence as openAndPreparedWithSurface but without attaching a surface; start()
     * attaches it after prepare.
     */
    private void openAndPrepared() {
        if (null == mMediaPlayer) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "openAndPrepared() error, null pointer: ");
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openAndPrepared()");
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
            try {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mUrl = " + mUrl);
                if (null == mHeader || mHeader.size() < 1) {
                    /** set dataSource to system player*/
                    mMediaPlayer.setDataSource(mUrl);
                } else if (Build.VERSION.SDK_INT >= 14) {
                    Uri mUri = Uri.parse(mUrl);
                    /** set dataSource to system player*/
                    mMediaPlayer.setDataSource(mContext, mUri, mHeader);
                } else {
                    mMediaPlayer.setDataSource(mUrl);
                }
                // As in the surface variant, PREPARING is set before prepareAsync so the prepared
                // callback is accepted.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mState = PlayerState.PREPARING;
                mMediaPlayer.prepareAsync();
                if (mIsLoopback) {
                    mMediaPlayer.setLooping(mIsLoopback);
                }
                startCheckPreparingTimer();
            } catch (IllegalStateException ex) {
                destroyCheckPreparingTimer();
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalStateException: " + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1003;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }

            } catch (IllegalArgumentException ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalArgumentException: " + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1004;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }

            } catch (SecurityException ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() SecurityException: " + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1005;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }

            } catch (IOException ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IOException: " + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1012;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            } catch (Exception ex) {
                QLogUtil.e(TAG, ex);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() Exception: " + ex.toString());
                if (mPlayerEventHandler != null) {
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = RESET_RELEASE_MSG;
                    msg.obj = 1013;
                    msg.arg1 = mStartPosition;
                    msg.arg2 = PlayerState.PREPARING.ordinal();
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public void pause() throws Exception {
        // Only a playing or play-seeking player is paused; calls in any other state are ignored
        // without a log.
        if ((mState == PlayerState.STARTED) || (mState == PlayerState.STARTED_SEEKING)) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "pause");
            if (mPlayerEventHandler != null) {
                Message msg = Message.obtain(mPlayerEventHandler);
                msg.what = PAUSE_MSG;
                msg.sendToTarget();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void start() throws Exception {
        // Outside surface-on-open mode start re-posts itself to the main thread, since it may
        // touch the view and surface.
        if (Looper.myLooper() != Looper.getMainLooper() && !MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        start();
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }
            });
            return;
        }

        // First start after prepare attaches the surface, posts START_MSG, starts the 400 ms
        // poller and, with position polling, the no-data timer and auto seek. From PAUSED or
        // PAUSED_SEEKING only START_MSG is sent, and other states are ignored.
        if (mState == PlayerState.PREPARED) {
            if (!MediaPlayerConfig.PlayerConfig.system_player_set_surface_on_open) {
                // 等待surface准备好之后
                if (null != mViewBase && !mViewBase.isSurfaceReady()) {
                    mIsNeedStartWhenSurfaceCreated = true;
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, surface not ready, so wait, : "
                            + mState);
                    mViewBase.addViewCallBack(mViewCallBack);
                    return;
                }
                DealDisplaySurfaceView();

                try {

                    if (mViewBase != null && null != mMediaPlayer) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "start, set display or surface");
                        Object renderObject = mViewBase.getRenderObject();
                        if (renderObject != null && renderObject instanceof SurfaceHolder) {
                            mMediaPlayer.setDisplay((SurfaceHolder) renderObject);
                            if (((SurfaceHolder) renderObject).getSurface() == null || !((SurfaceHolder) renderObject).getSurface().isValid()) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getSurfaceHolder is invalid");
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && renderObject != null && renderObject instanceof SurfaceTexture) {
                            Surface renderSurface = new Surface((SurfaceTexture) renderObject);
                            mMediaPlayer.setSurface(renderSurface);
                            if (renderSurface == null || !renderSurface.isValid()) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid for surfaceTexture");
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && renderObject != null && renderObject instanceof Surface) {
                            Surface renderSurface = (Surface) renderObject;
                            mMediaPlayer.setSurface(renderSurface);
                            if (renderSurface == null || !renderSurface.isValid()) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid");
                            }
                        }
                    } else {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "start Error");
                    }
                } catch (IllegalStateException ex) {
                    // Only IllegalStateException is caught here; other surface errors propagate to
                    // the caller of start().
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPrepared(), " + ex.toString());
                }
            }

            // set the display again on Konka devices
            if (null != mMainThreadHandler && ("rtd299x".equalsIgnoreCase(VcSystemInfo.getCpuHarewareName())
                            || "rtd299o".equalsIgnoreCase(VcSystemInfo.getCpuHarewareName()))) {
                // On the two listed CPU hardware names the SurfaceHolder is attached a second time
                // from the main thread.
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mViewBase) {
                            try {
                                Object renderObject = mViewBase.getRenderObject();
                                if (renderObject != null && renderObject instanceof SurfaceHolder) {
                                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Konka setDisplay again");
                                    mMediaPlayer.setDisplay((SurfaceHolder) renderObject);
                                    if (((SurfaceHolder) renderObject).getSurface() == null || !((SurfaceHolder) renderObject).getSurface().isValid()) {
                                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getSurfaceHolder is invalid");
                                    }
                                }
                            } catch (Exception e) {
                                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "setDisplay:" + e.toString());
                            }

                        }
                    }
                });
            }

            if (mPlayerEventHandler != null) {
                Message msg = Message.obtain(mPlayerEventHandler);
                msg.what = START_MSG;
                msg.sendToTarget();
            }
            // Cleared so that progress is measured from this start.
            mIsStartGetCurrentPosChange = false;

            startCheckBufferingEventTimer();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "start(), isAllowCheckBufferByPosition = "
                    + isAllowCheckBufferByPosition());
            // With position polling, the no-data timer posts 1002 if the position never leaves the
            // start offset.
            if (isAllowCheckBufferByPosition()) {
                startCheckPlayStatusTimer();
                mPlayerEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fires only if no progress was seen and the no-data timeout was raised
                        // above 10000 through key 44. It seeks 500 ms past the last legal
                        // position, for example from 30000 to 30500 in mode 2.
                        if (!mIsStartGetCurrentPosChange
                                && TIMER_INTERVAL_PREPARED_BUT_NODATA > 10000) {
                            mIsUseAutoSeek = true;
                            handleSeek((int) (mLastLegalPos + 500), 2);
                        }
                    }
                }, MediaPlayerConfig.PlayerConfig.start_auto_seek_delay_time);
            }
        } else if ((mState == PlayerState.PAUSED) || (mState == PlayerState.PAUSED_SEEKING)) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Resume");
            if (mPlayerEventHandler != null) {
                Message msg = Message.obtain(mPlayerEventHandler);
                msg.what = START_MSG;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Runs on the handler thread: starts playback, reapplies the stored speed, caches the
     * duration, and keeps a pending paused seek marked as seeking.
     */
    private void handleStart() {
        synchronized (mStateLock) {
            mMediaPlayer.start();
            handlePlaySpeed(mPlaySpeed);
            if (MediaPlayerConfig.PlayerConfig.vinfo_duration_enable) {
                mBaseDuration = (int) mCgiDuration;
            } else {
                mBaseDuration = mMediaPlayer.getDuration();
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mBaseDuration=" + mBaseDuration);
            if (mState == PlayerState.PAUSED_SEEKING) {
                mState = PlayerState.STARTED_SEEKING;
            } else {
                mState = PlayerState.STARTED;
            }
        }
    }

    private void handlePause() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handlePause");
        synchronized (mStateLock) {
            // A pause during a seek becomes PAUSED_SEEKING, so onSeekComplete finishes it as
            // PAUSED. A plain pause records mLastLegalPos as the position to report.
            if (mState == PlayerState.STARTED_SEEKING) {
                mState = PlayerState.PAUSED_SEEKING;
            } else {
                /** Save pause position here.*/
                mPausePos = mLastLegalPos;
                /** Note down pause position.*/
                mState = PlayerState.PAUSED;
            }
            // The state is changed even if MediaPlayer.pause throws; the failure is only logged.
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "[handlPause] " + e.toString());
            }
        }
    }

    @Override
    public void stop() throws Exception {
        // A second stop is only logged. In async mode stop posts STOP_MSG and blocks on the
        // semaphore; otherwise handleStop runs on the caller's thread.
        if (mState == PlayerState.STOPPED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Stop:error state: " + mState);
        } else {
            if (MediaPlayerConfig.PlayerConfig.sys_player_asyn_stop) {
                if (mPlayerEventHandler != null) {
                    // The stop timer is armed before posting, so the blocking wait ends after 2500
                    // ms even if the handler thread is stuck.
                    startCheckStopTimer();
                    Message msg = Message.obtain(mPlayerEventHandler);
                    msg.what = STOP_MSG;
                    msg.sendToTarget();
                    // Blocks the caller until handleStop, the stop timer or a message handled
                    // while STOPPED releases the semaphore.
                    mRealsePlayerSemaphorere.sem_acquire();
                }
            } else {
                handleStop();
            }
        }
    }

    @Override
    public void stopAsync() throws Exception {
        stop();
    }

    private void handleStop() {
        if (mState == PlayerState.STOPPED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Stop:error state: " + mState);
        }

        // STOPPED is set before the release so pollers and listeners stop acting.
        mState = PlayerState.STOPPED;
        try {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleStop()");
            // A null message makes the reset call stop() before release and send no event to the
            // callback.
            handleResetAndRelease(null);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "stop_Async exception: ");
        }

        if (MediaPlayerConfig.PlayerConfig.sys_player_asyn_stop) {
            // The stop timer is no longer needed once the stop has run, and the release below
            // wakes the waiting stop() caller.
            destroyCheckStopTimer();
            if (mRealsePlayerSemaphorere != null) {
                synchronized (mRealsePlayerSemaphorere) {
                    // isReleased is set here and in the timer, and it is cleared at each open.
                    // Only the timer path tests it before releasing.
                    if (!isReleased) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleResetAndRelease.release");
                        isReleased = true;
                    }
                    mRealsePlayerSemaphorere.sem_realse();
                }
            }
        }
    }

    @Override
    public void seekTo(int value, int mode) throws Exception {
        // Before prepare nothing is queued. Only an absolute seek, mode 2, is kept, as the new
        // start offset for onPrepared and as the resume position; other modes are dropped.
        if ((PlayerState.IDLE == mState) || (PlayerState.INITIALIZED == mState) || (PlayerState.PREPARING == mState)) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "system player seekto state:" + mState + ", value" + value);
            if (2 == mode) {
                //set start postion if player is not prepared.
                mLastLegalPos = value;
                mStartPosition = value;
            }
        } else if (mPlayerEventHandler != null) {
            Message msg = Message.obtain(mPlayerEventHandler);
            msg.what = SEEK_MSG;
            msg.arg1 = value;
            msg.arg2 = mode;
            msg.sendToTarget();
        }
    }

    @Override
    public void seekToNextClip() throws Exception {
        //systemplayer do nothing
    }

    private void handleSeek(int value, int mode) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "system player handleSeek state:" + mState + ", value" + value);
        // Allowed from PREPARED, playing, paused or a seeking state. Playing states move to
        // STARTED_SEEKING, paused ones to PAUSED_SEEKING, and PREPARED stays PREPARED.
        if ((mState != PlayerState.STARTED)
                && (mState != PlayerState.PAUSED)
                && (mState != PlayerState.STARTED_SEEKING)
                && (mState != PlayerState.PAUSED_SEEKING)
                && (mState != PlayerState.PREPARED)) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "SeekTo:error state:" + mState);
        } else {
            if ((mState == PlayerState.STARTED) || (mState == PlayerState.STARTED_SEEKING)) {
                mState = PlayerState.STARTED_SEEKING;
            } else if ((mState == PlayerState.PAUSED) || (mState == PlayerState.PAUSED_SEEKING)) {
                mState = PlayerState.PAUSED_SEEKING;
            }

            // The duration is fetched lazily here because percentage seeks need it.
            if (mBaseDuration <= 0) {
                if (MediaPlayerConfig.PlayerConfig.vinfo_duration_enable) {
                    mBaseDuration = (int) mCgiDuration;
                } else {
                    mBaseDuration = mMediaPlayer.getDuration();
                }
            }

            //use cgi duration when using sys player
            int duration = mBaseDuration;
            // If neither source gave a positive duration, a positive CGI duration is still used
            // for the percentage calculation.
            if (duration <= 0 && mCgiDuration > 0) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleSeek: system duration :" + duration + ", use cgi duration: " + mCgiDuration);
                duration = (int) mCgiDuration;
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo: value= " + value + " mode= " + mode + " duration= "
                    + duration);
            /** if used Percentage mode, calculate seek position via percentage here.*/
            if ((mode == 2) || (mode == 16)) {
                mLastLegalPos = value;
                mLastSeekPos = value;
                mMediaPlayer.seekTo(value);

                // Already buffering: only the comparison baseline moves. Otherwise, with position
                // polling, buffering starts with code 21 and the buffer timeout is armed.
                if (mIsBuffering) {
                    beforeBufferPosition = value;
                } else {
                    if (isAllowCheckBufferByPosition()) {
                        mIsBuffering = true;
                        sendMsg2Callback(21, 0, 0, null);
                        startCheckBufferTimer();
                    }
                }

            } else if (mode == 4) {
                // Percentage of the duration in int arithmetic: duration 600000 and value 25 give
                // 150000. The product must fit in an int, so duration times value must stay below
                // 2^31.
                int seekPostion = duration * value / 100;
                mLastSeekPos = seekPostion;
                mLastLegalPos = seekPostion;
                mMediaPlayer.seekTo(seekPostion);

                if (mIsBuffering) {
                    beforeBufferPosition = seekPostion;
                } else {
                    if (isAllowCheckBufferByPosition()) {
                        mIsBuffering = true;
                        sendMsg2Callback(21, 0, 0, null);
                        startCheckBufferTimer();
                    }
                }
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Wrong Seek Mode: " + mode);
            }
        }
    }

    @Override
    public long getDuration() {
        // The cached value is refreshed only once playing, paused or seeking. In earlier states
        // and after stop the cached value, possibly 0, is returned.
        if (null != mMediaPlayer && PlayerState.IDLE != mState && PlayerState.INITIALIZED != mState && PlayerState.PREPARING != mState && PlayerState.PREPARED != mState
                && PlayerState.STOPPED != mState) {

            if (mBaseDuration <= 0) {
                try {
                    if (MediaPlayerConfig.PlayerConfig.vinfo_duration_enable) {
                        mBaseDuration = (int) mCgiDuration;
                    } else {
                        mBaseDuration = mMediaPlayer.getDuration();
                    }
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }
            }

            return mBaseDuration;
        } else {
            return mBaseDuration;
        }
    }

    @Override
    public long getCurrentPostion() {
        /** Get current position in millisecond.*/
        if ((null != mMediaPlayer) && (mState != PlayerState.IDLE) && (mState != PlayerState.INITIALIZED) && (mState != PlayerState.PREPARING)
                && (mState != PlayerState.STOPPED)) {
            // The player is never queried here; the position comes from cached fields. PREPARED
            // reports the start offset, a seek reports its target unless it is an auto seek, and a
            // pause reports mPausePos when positive.
            if (mState == PlayerState.PREPARED) {
                mBasePosition = mStartPosition;
            } else if (mState == PlayerState.STARTED_SEEKING || mState == PlayerState.PAUSED_SEEKING) {
                if (!mIsUseAutoSeek) {
                    mBasePosition = (int) mLastSeekPos;
                }
            } else if (mState == PlayerState.PAUSED) {
                if (mPausePos > 0) {
                    return mPausePos;
                }
            }
        }

        // A position past a known duration is treated as bogus and replaced by the last returned
        // value.
        if (mBasePosition > mBaseDuration && mBaseDuration > 0) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getCurrentPostion, position error , posi: "
                    + mBasePosition + ", lastPosi: " + mLastPosition + ", duration: " + mBaseDuration);
            mBasePosition = mLastPosition;
        }

        // During an auto seek the synthetic target is hidden: if it equals mLastSeekPos, for
        // example 30500, the previous value is returned instead.
        if (mIsUseAutoSeek && mBasePosition == (int) mLastSeekPos) {
            mBasePosition = mLastPosition;
        }
        mLastPosition = mBasePosition;

        return mLastPosition;
    }

    @Override
    public int getPlayedTime() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        int width = 0;
        // Width is read from the player only while it is still unknown; in IDLE, INITIALIZED,
        // PREPARING or STOPPED, 0 is returned.
        if (null != mMediaPlayer && PlayerState.IDLE != mState && PlayerState.INITIALIZED != mState && PlayerState.PREPARING != mState && PlayerState.STOPPED != mState) {
            if (mVideoWidth <= 0) {
                mVideoWidth = mMediaPlayer.getVideoWidth();
            }
            width = mVideoWidth;
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getVideoWidth() is called in improper situation: " + mState);
        }
        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = 0;
        // Height follows the same rule as width: read lazily once past PREPARING, otherwise 0.
        if ((null != mMediaPlayer) && (PlayerState.IDLE != mState) && (PlayerState.INITIALIZED != mState) && (PlayerState.PREPARING != mState) && (PlayerState.STOPPED != mState)) {
            if (mVideoHeight <= 0) {
                mVideoHeight = mMediaPlayer.getVideoHeight();
            }
            height = mVideoHeight;
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getVideoHeight() is called in improper situation: " + mState);
        }
        return height;
    }

    @Override
    public boolean isPlaying() {
        boolean ret = false;
        if (null == mMediaPlayer) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isPlaying() is called when mMediaPlayer is null!");
        } else if ((mState == PlayerState.STARTED) || (mState == PlayerState.STARTED_SEEKING)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isPauseing() {
        return PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState;
    }

    private void updateViewSize(final int width, final int height) {
        // Non-positive sizes are ignored. setFixedSize always runs on the main thread, posted
        // there when needed, and the view is read again at run time.
        if (width > 0 && height > 0) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mViewBase) {
                            mViewBase.setFixedSize(width, height);
                        }
                    }
                });
            } else if (null != mViewBase) {
                mViewBase.setFixedSize(width, height);
            }
        }
    }

    @Override
    public int getPlayerDescriptionId() {
        return 1;
    }

    private void startCheckPlayStatusTimer() {
        synchronized (mCheckTimerLock) {
            // One-shot check scheduled only if none is pending. After
            // TIMER_INTERVAL_PREPARED_BUT_NODATA, if the position still equals the start offset,
            // has never changed, the duration is known and the player is not paused, it posts
            // 1002.
            if (mCheckPlayTask == null) {
                mCheckPlayTask = ThreadUtil.getScheduledExecutorServiceInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mMediaPlayer) {

                            if ((getCurrentPostion() == mStartPosition)
                                    && (!mIsStartGetCurrentPosChange)
                                    && getDuration() > 0
                                    && mState != PlayerState.PAUSED) {
                                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                        "mCheckStatus, post PLAYER_SYSPLAYER_PREPARED_BUT_NODATA");
                                if (mPlayerEventHandler != null) {
                                    Message msg = Message.obtain(mPlayerEventHandler);
                                    msg.what = RESET_RELEASE_MSG;
                                    msg.obj = 1002;
                                    msg.arg1 = mStartPosition;
                                    msg.arg2 = PlayerState.STARTED.ordinal();
                                    msg.sendToTarget();
                                }
                            }
                        }
                    }
                }, TIMER_INTERVAL_PREPARED_BUT_NODATA, TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void destroyCheckPlayStatusTimer() {
        synchronized (mCheckTimerLock) {
            // cancel(true) also interrupts the task if it is running; the handle is nulled so the
            // next start can schedule again.
            if (mCheckPlayTask != null) {
                mCheckPlayTask.cancel(true);
                mCheckPlayTask = null;
            }
        }
    }

    private void startCheckPreparingTimer() {
        synchronized (mCheckPreparingLock) {
            // One-shot timeout: if the state is still PREPARING after
            // TIMER_INTERVAL_CHECKPREPARING, it posts 1001 with the start offset.
            if (CheckPreparingTask == null) {
                CheckPreparingTask = ThreadUtil.getScheduledExecutorServiceInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == PlayerState.PREPARING) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mCheckPreparingStatus, post PLAYER_SYSPLAYER_PREPARE_TIMEOUT");
                            if (mPlayerEventHandler != null) {
                                Message msg = Message.obtain(mPlayerEventHandler);
                                msg.what = RESET_RELEASE_MSG;
                                msg.obj = 1001;
                                msg.arg1 = mStartPosition;
                                msg.arg2 = PlayerState.PREPARING.ordinal();
                                msg.sendToTarget();
                            }
                        }
                    }
                }, TIMER_INTERVAL_CHECKPREPARING, TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void destroyCheckPreparingTimer() {
        synchronized (mCheckPreparingLock) {
            if (CheckPreparingTask != null) {
                CheckPreparingTask.cancel(true);
                CheckPreparingTask = null;
            }
        }
    }

    private void startCheckBufferTimer() {

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "startCheckBufferTimer");
        // The baseline is the current derived position; 0 falls back to the start offset, so a
        // buffer right after a start seek compares against the right place.
        beforeBufferPosition = getCurrentPostion();
        if (0 == beforeBufferPosition) {
            beforeBufferPosition = mStartPosition;
        }

        mIsBuffering = true;
        synchronized (mCheckBufferTimeoutTimerLock) {
            if (mCheckBufferTimeoutTimer == null) {
                // After TIMER_INTERVAL_CHECKBUFFERING: if the position moved, buffering ends with
                // 22. If paused, the flag is only cleared. Otherwise it posts 1009 with the
                // baseline position.
                mCheckBufferTimeoutTimer = ThreadUtil.getScheduledExecutorServiceInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (beforeBufferPosition != getCurrentPostion()) {
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus, position not equal");
                            destroyCheckBufferTimer();
                            mLastPlayPos = getCurrentPostion();
                            mIsBuffering = false;
                            sendMsg2Callback(22, 0, 0, null);
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus: PLAYER_INFO_ENDOF_BUFFERING.");
                        } else if (PlayerState.PAUSED == mState) {
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus, paused state");
                            mIsBuffering = false;
                        } else {
                            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus post error");
                            if (mPlayerEventHandler != null) {
                                Message msg = Message.obtain(mPlayerEventHandler);
                                msg.what = RESET_RELEASE_MSG;
                                msg.obj = 1009;
                                msg.arg1 = (int) beforeBufferPosition;
                                msg.arg2 = mState.ordinal();
                                msg.sendToTarget();
                            }
                            mIsBuffering = false;
                        }
                    }
                }, TIMER_INTERVAL_CHECKBUFFERING, TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void destroyCheckBufferTimer() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "destroyCheckBufferTimer");

        // Clearing mIsBuffering here means every cancellation also ends buffering, including the
        // one in onError.
        mIsBuffering = false;
        synchronized (mCheckBufferTimeoutTimerLock) {
            if (mCheckBufferTimeoutTimer != null) {
                mCheckBufferTimeoutTimer.cancel(true);
                mCheckBufferTimeoutTimer = null;
            }
        }
    }

    private void startCheckBufferingEventTimer() {
        synchronized (mCheckBuffingTimerLock) {
            if (mCheckBuffingTimer == null) {
                // Starts immediately and repeats every 400 ms until the reset path cancels it;
                // only one is created.
                mCheckBuffingTimer = ThreadUtil.getScheduledExecutorServiceInstance().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        checkBuffingEvent();
                    }
                }, 0, CHECK_BUFFING_TIME, TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void destroyCheckBuffingTimer() {
        synchronized (mCheckBuffingTimerLock) {
            if (mCheckBuffingTimer != null) {
                mCheckBuffingTimer.cancel(true);
                mCheckBuffingTimer = null;
            }
        }
    }

    private void checkBuffingEvent() {
        // Polls the real player position, then accepts it as legal progress only if it moved, is
        // positive and is within 1500 ms of the last legal or previous raw poll. From 10000, a
        // poll of 10400 is accepted. A jump to 60000 is rejected once, then 60400 is accepted
        // because it is within 1500 of 60000.
        mBasePosition = (int) getSystemCurrentPosition();
        if (mBasePosition != mLastLegalPos && mBasePosition > 0
                && (mBasePosition - mLastLegalPos < 1500 || (mLastCheckPos > 0 && mBasePosition - mLastCheckPos < 1500))) {
            mLastLegalPos = mBasePosition;
        }
        mLastCheckPos = mBasePosition;

        long curPosition = getCurrentPostion();
        // Nothing is checked until a positive position or a change from the start offset has been
        // seen, and only once a duration is known.
        if (mMediaPlayer != null && (curPosition > 0 || mIsStartGetCurrentPosChange)) {
            if (getDuration() > 0) {
                // The first move away from the start offset marks real progress and ends any
                // auto-seek mode.
                if (!mIsStartGetCurrentPosChange && curPosition != mStartPosition) {
                    mIsStartGetCurrentPosChange = true;
                    if (mIsUseAutoSeek) {
                        mIsUseAutoSeek = false;
                    }
                }
                mcheckBufferCount++;
                if (mcheckBufferCount % CHECK_BUFFER_FREQUENT == 0) {
                    mcheckBufferCount = 0;

                    //check end
                    if (mBaseDuration > 0 && mSkipEndMilsec > 0 && (mBaseDuration - curPosition - mSkipEndMilsec) <= 100) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "checkBuffingEvent, skip end, mBaseDuration: " + mBaseDuration + ", curPosition:" + curPosition + ", mSkipEndMilsec:" + mSkipEndMilsec);
                        if (mPlayerEventHandler != null) {
                            Message msg = Message.obtain(mPlayerEventHandler);
                            msg.what = RESET_RELEASE_MSG;
                            msg.obj = 0;
                            msg.sendToTarget();
                        }
                    }
                    //check buffering
                    else if (isAllowCheckBufferByPosition()) {
                        if (mIsBuffering) {
                            // While buffering, states outside playback end buffering at once with
                            // 22. Seeking states leave it to onSeekComplete, and STARTED ends it
                            // only once the position differs from the last poll.
                            if (mState == PlayerState.IDLE ||
                                    mState == PlayerState.INITIALIZED
                                    || mState == PlayerState.PREPARING
                                    || mState == PlayerState.PREPARED
                                    || mState == PlayerState.PAUSED
                                    || mState == PlayerState.STOPPED
                                    ) {
                                destroyCheckBufferTimer();
                                mLastPlayPos = curPosition;
                                mIsBuffering = false;
                                sendMsg2Callback(22, (int) curPosition, 0, null);
                                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent in status " + mState);
                            } else if (PlayerState.PAUSED_SEEKING == mState || PlayerState.STARTED_SEEKING == mState) {
                                //SEEKING will be sent in onSeekComplete.
                                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): SEEKING's END_OF_BUFFERING will be sent in onSeekComplete, status " + mState);
                            } else if (mState == PlayerState.STARTED) {
                                if (mLastPlayPos != curPosition) {
                                    destroyCheckBufferTimer();
                                    mLastPlayPos = curPosition;
                                    mIsBuffering = false;
                                    sendMsg2Callback(22, 0, 0, null);
                                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent because pos is changed.");
                                }
                            } else {
                                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "checkBuffing(): We find a unproceeded status " + mState);
                            }
                        } else {
                            if (mState == PlayerState.IDLE
                                    || mState == PlayerState.INITIALIZED
                                    || mState == PlayerState.PREPARING
                                    || mState == PlayerState.PREPARED
                                    || mState == PlayerState.PAUSED
                                    || mState == PlayerState.STOPPED
                                    || mState == PlayerState.PAUSED_SEEKING
                                    || mState == PlayerState.STARTED_SEEKING
                                    ) {
                                // do nothing
                            } else if (mState == PlayerState.STARTED) {
                                // Not buffering and STARTED: an unchanged non-zero position since
                                // the last check, about 1600 ms earlier, counts as a stall, except
                                // the first check after a seek resume, which only clears that
                                // flag.
                                if (mLastPlayPos == curPosition && curPosition != 0) {
                                    if (mIsResumeFromSeek) {
                                        mIsResumeFromSeek = false;
                                    } else {
                                        if (0 == mBaseDuration) {
                                            try {
                                                if (MediaPlayerConfig.PlayerConfig.vinfo_duration_enable) {
                                                    mBaseDuration = (int) mCgiDuration;
                                                } else {
                                                    mBaseDuration = mMediaPlayer.getDuration();
                                                }
                                            } catch (Exception e) {
                                                QLogUtil.e(TAG, e);
                                            }
                                        }
                                        // A position equal to the duration is playback at the end,
                                        // not a stall, so no buffering is raised.
                                        if (mBaseDuration != curPosition) {
                                            mIsBuffering = true;
                                            sendMsg2Callback(21, 0, 0, null);
                                            startCheckBufferTimer();
                                        }
                                    }
                                } else {
                                    // The position moved, so it becomes the baseline for the next
                                    // stall check.
                                    mLastPlayPos = curPosition;
                                }
                            } else {
                                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "checkBuffing(): We find a unproceeded status " + mState);
                            }
                        }
                    }
                }
            }
        }
    }

    private void startCheckStopTimer() {
        synchronized (mCheckStopTimerLock) {
            if (mCheckStopTimer == null) {
                // A java.util.Timer with its own thread fires once after 2500 ms. It releases the
                // semaphore only if nothing else has marked the player released.
                mCheckStopTimer = new Timer("TVK_SystemMediaPlayer.startCheckStopTimer");
                TimerTask stopCheckTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mRealsePlayerSemaphorere != null) {
                            synchronized (mRealsePlayerSemaphorere) {
                                if (!isReleased) {
                                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "startCheckStopTimer.release");
                                    isReleased = true;
                                    mRealsePlayerSemaphorere.sem_realse();
                                }
                            }
                        }

                    }
                };

                mCheckStopTimer.schedule(stopCheckTask, TIMER_CHECK_STOP_TIMEOUT);
            }
        }
    }

    private synchronized void destroyCheckStopTimer() {
        synchronized (mCheckStopTimerLock) {
            if (mCheckStopTimer != null) {
                mCheckStopTimer.cancel();
                mCheckStopTimer = null;
            }
        }
    }

    /**
     * Dispatches msg.what values to the handle methods. The instance on mHandlerThread receives
     * all messages; the main-thread instance only runs posted Runnables.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "EventHandler msg msg.what: " + msg.what + ", value: " + msg.what + ", arg1: "
                    + msg.arg1 + ", arg2: " + msg.arg2);
            // While STOPPED every message releases the semaphore once, so a stop() waiting on it
            // also wakes when any queued message is handled after the stop.
            if (mState == PlayerState.STOPPED) {
                mRealsePlayerSemaphorere.sem_realse();
            }
            switch (msg.what) {
                case OPEN_MSG:
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler OPEN_MSG");
                    openAndPrepared();
                    break;
                case START_MSG:
                    handleStart();
                    break;
                case PAUSE_MSG:
                    handlePause();
                    break;
                case SEEK_MSG:
                    handleSeek(msg.arg1, msg.arg2);
                    break;
                case STOP_MSG:
                    handleStop();
                    break;
                case RESET_RELEASE_MSG:
                    handleResetAndRelease(msg);
                    break;
                case GET_PROFILE_MSG:
                    handleGetProfile();
                    break;
                case OPEN_WITH_SUFACE_MSG:
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler OPEN_WITH_SUFACE_MSG");
                    openAndPreparedWithSurface();
                    break;
                case PLAY_SPEED:
                    // msg.obj must hold a Float here; any other type throws ClassCastException on
                    // the handler thread.
                    handlePlaySpeed((Float) msg.obj);
                    break;
                default:
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
                    break;
            }
        }
    }

    @Override
    public int getBufferPercent() {
        return mBufferPercent;
    }

    /**
     * Add an external subtitle source file like *.srt etc.
     *
     * @param path external file path.
     */
    @Override
    public boolean setExternalSubtitlePath(String path, String encodetype, int subtitleID) {
        //System player do nothing
        return false;
    }

    //system player do nothing
    @Override
    public String[] getSubtitleList() {
        return null;
    }

    //system player do nothing
    @Override
    public boolean setCurrentSubtitle(int index) {
        return false;
    }

    //system player do nothing
    @Override
    public String[] getAudioTrackList() {
        return null;
    }

    //system player do nothing
    @Override
    public boolean setCurrentAudioTrack(int index) {
        return false;
    }

    @Override
    public long getPlayerBufferLen() {
        // Buffered length ahead of playback: duration 600000 at 50% minus position 120000 gives
        // 180000. It can be negative when the percent lags the position.
        return getDuration() * getBufferPercent() / 100 - getCurrentPostion();
    }

    //system player do nothing
    @Override
    public int getPlayingSliceNO() {
        return 0;
    }

    //system player do nothing
    @Override
    public String getCurrentSubText() {
        return "";
    }

    //system player do nothing
    @Override
    public int getLastErrNO() {
        return 0;
    }

    //system player do nothing
    @Override
    public int getFirstTryDecoderMode() {
        return 0;
    }

    //system player do nothing
    @Override
    public int getLastTryDecoderMode() {
        return 0;
    }

    //system player do nothing
    @Override
    public int getStrategyReturnCode() {
        return 0;
    }

    //system player do nothing
    @Override
    public int getPlayerErrorCode() {
        return 0;
    }

    //system player do nothing
    @Override
    public void isForcedToShutdownHardwareAcceleration(boolean val) {
    }

    @Override
    public void setPlayerCallBack(IPlayerBaseCallBack cb) {

    }

    //system player do nothing
    @Override
    public void setExternalOutput(boolean isExternalOutput) {
    }

    @Override
    public void setExtraParameters(int type, String value) {
        setExtraParameters(type, value, null, null);
    }

    @Override
    public void setExtraParameters(int key, String value, String ext_1, String ext_2) {
        // Every key and value is stored, with append replacing duplicates. Only keys 44, 3 and 46
        // change behaviour, and each applies to timers or streams started afterwards.
        if (null == mExtraParamMap) {
            mExtraParamMap = new SparseArray<String>();
        }
        mExtraParamMap.append(key, value);

        if (44 == key) {
            try {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT: " + value);
                // A non-numeric value leaves both timeouts unchanged. Otherwise one value sets
                // both the buffering timeout and the no-data timeout.
                int timeout = Integer.valueOf(value);
                TIMER_INTERVAL_CHECKBUFFERING = timeout;
                TIMER_INTERVAL_PREPARED_BUT_NODATA = timeout;
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setExtraParameters() PLAYER_BASE_KEY_BUFFER_TIMEOUT, exception");
            }

        }else if (3 == key){
            // Value 1 or 2 marks the stream as live and turns off position-based buffer detection;
            // any other value, including an unparseable one read as 0, clears it.
            int tType = Utils.optInt(value,0);
            if (tType == 1 || tType == 2){
                mIsLive = true;
            }else{
                mIsLive = false;
            }

        } else if (46 == key) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setExtraParameters() PLAYER_BASE_KEY_PREPARING_TIMEOUT: " + value);
            // A value that cannot be parsed resets the preparing timeout to the configured
            // default.
            TIMER_INTERVAL_CHECKPREPARING = Utils.optInt(value, MediaPlayerConfig.PlayerConfig.time_interval_checkpreparing);
        }
    }

    @Override
    public void setHttpHeader(Map<String, String> header) {
        // A non-empty header map is used on the next open through the Uri data-source overload.
        mHeader = header;
    }

    //system player do nothing
    @Override
    public String getHlsTagInfo(String tagName) {
        return "";
    }

    //system player do nothing
    @Override
    public void switchDefForURL(String url, String[] bakUrl) {

    }

    //system player do nothing
    @Override
    public long getOpenFileTime() {
        /** Get timestamp for time consumption of OpenInputStream procedure.*/
        return 0;
    }

    @Override
    public int setPlaySpeedRatio(float speedRatio) {
        int ret = 0;
        // Below API 23 this returns -1 and nothing is stored. Otherwise the speed is queued on the
        // handler thread, or, with no handler, stored for the next start.
        if (Build.VERSION.SDK_INT < 23) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "os version is too low: " + Build.VERSION.SDK_INT);
            ret = -1;
            return ret;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setPlaySpeedRatio play speed:" + speedRatio);
        if (mPlayerEventHandler != null) {
            Utils.sendMessage(mPlayerEventHandler, PLAY_SPEED, 0, 0, speedRatio);
        } else {
            mPlaySpeed = speedRatio;
        }
        return ret;
    }

    @TargetApi(23)
    private void handlePlaySpeed(float speedRatio) {
        // Before a player is prepared, or after stop, the speed is only stored; handleStart
        // applies it later.
        if (mState == PlayerState.STOPPED || mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED) {
            mPlaySpeed = speedRatio;
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handlePlaySpeed, state error:" + mState);
            return;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handlePlaySpeed play speed:" + speedRatio);
        if (Build.VERSION.SDK_INT < 23) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "os version is too low: " + Build.VERSION.SDK_INT);
            return;
        }
        mPlaySpeed = speedRatio;
        try {
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            // setPlaybackParams is called only when the speed actually differs, and any exception
            // is logged.
            if (params.getSpeed() != speedRatio) {
                params.setSpeed(speedRatio);
                mMediaPlayer.setPlaybackParams(params);
            }
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }

    }

    //handle message.
    private void handleResetAndRelease(Message msg) {
        // STOPPED is set first so listeners, pollers and timers that check the state stop acting
        // while the release runs.
        mState = PlayerState.STOPPED;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleResetAndRelease()");
        int callBackNum = 0;
        // The message object carries the event code to report; a null message, as from stop or the
        // onError reopen, reports nothing.
        if (msg != null && msg.obj != null) {
            callBackNum = (Integer) msg.obj;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "msg.obj = " + callBackNum);
        }
        if (null != mMediaPlayer) {
            try {
                // on these models, drop the listeners and clear the A2DP handler before release
                if ("N1W".equalsIgnoreCase(Build.MODEL) || "X909T".equalsIgnoreCase(Build.MODEL)
                        || "X909".equalsIgnoreCase(Build.MODEL) || "N1T".equalsIgnoreCase(Build.MODEL)) {
                    mMediaPlayer.setOnPreparedListener(null);
                    mMediaPlayer.setOnCompletionListener(null);
                    mMediaPlayer.setOnErrorListener(null);
                    mMediaPlayer.setOnInfoListener(null);
                    mMediaPlayer.setOnBufferingUpdateListener(null);
                    mMediaPlayer.setOnSeekCompleteListener(null);
                    mMediaPlayer.setOnVideoSizeChangedListener(null);
                    // Reads the private field "mA2dpHandler" by reflection. On a device without
                    // it, getDeclaredField throws. The inner catch absorbs that, so stop() and
                    // release() still run.
                    try {
                        Field field = MediaPlayer.class.getDeclaredField("mA2dpHandler");
                        field.setAccessible(true);
                        Handler handler = (Handler) field.get(mMediaPlayer);
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "exception = " + e.toString());
                    }
                }
                // stop() runs only for a null message, code 0, or the timeouts 1009, 1001 and
                // 1002; for listener-reported errors the player goes straight to release.
                if (msg == null || msg.obj == null || callBackNum == 0
                        || 1009 == callBackNum
                        || 1001 == callBackNum
                        || 1002 == callBackNum) {
                    mMediaPlayer.stop();
                }

                try {
                    // Waits 100 ms between stop and release on the current thread, which blocks
                    // the handler thread or the stop() caller.
                    Thread.sleep(100);
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "exception = " + e.toString());
                }

                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "release before");
                mMediaPlayer.release();
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "release, after");
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "exception = " + e.toString());
            }
            // Nulled even if release threw, so the next open creates a fresh player.
            mMediaPlayer = null;
        }
        // All five timers are cancelled so none can post into the handler that is about to be
        // cleared.
        mcheckBufferCount = 0;
        destroyCheckPlayStatusTimer();
        destroyCheckPreparingTimer();
        destroyCheckBufferTimer();
        destroyCheckBuffingTimer();
        destroyCheckBufferTimerByInfo();
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "callback is" + (null == mPlayerBaseCallback));
        if (null != msg && null != msg.obj) {
            // The code goes out with arg1, the resume position, and arg2, the state ordinal before
            // the failure, while the callback is still set.
            sendMsg2Callback((Integer) msg.obj, msg.arg1, msg.arg2, null);
        }

        // Without the handler, later pause, seek and setDisplay calls do nothing until the next
        // open; quitting the thread from its own handler ends the loop after this message.
        mPlayerEventHandler = null;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        mIsUpdatePlayerView = false;
        // Clears the deferred-start flag and detaches the view callback so a later surface
        // creation does not start a released player.
        mIsNeedStartWhenSurfaceCreated = false;
        if (mViewBase != null) {
            mViewBase.removeViewCallBack(mViewCallBack);
        }

        // Outside the reopen in onError, the callback is never restored; setPlayerCallBack is
        // empty. After any other reset or release, this instance sends no further events, even if
        // it is reopened.
        mPlayerBaseCallback = null;
    }

    private void handleGetProfile() {
        try {
            // Runs after prepare on the handler thread. It caches the duration and reports code 3
            // when a positive size differs from the stored one.
            if (mMediaPlayer != null) {
                int w = mMediaPlayer.getVideoWidth();
                int h = mMediaPlayer.getVideoHeight();
                if (MediaPlayerConfig.PlayerConfig.vinfo_duration_enable) {
                    mBaseDuration = (int) mCgiDuration;
                } else {
                    mBaseDuration = mMediaPlayer.getDuration();
                }

                if ((h != mVideoHeight || w != mVideoWidth) && h > 0 && w > 0) {
                    mVideoHeight = h;
                    mVideoWidth = w;
                    sendMsg2Callback(3, w, h, null);
                }
            }
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleGetProfile() : " + e.toString());
        }
        return;
    }

    private long getSystemCurrentPosition() {
        // Queries the real player. PREPARED returns the start offset, and only a reading between 0
        // and the duration replaces mBasePosition; when the duration is 0, any positive reading is
        // rejected.
        if ((null != mMediaPlayer) && (mState != PlayerState.IDLE) && (mState != PlayerState.INITIALIZED) && (mState != PlayerState.PREPARING)
                && (mState != PlayerState.STOPPED)) {
            if (mState == PlayerState.PREPARED) {
                return mStartPosition;
            } else {
                try {
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    if (currentPosition >= 0 && currentPosition <= getDuration()) {
                        mBasePosition = currentPosition;
                    }
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "SystemMediaPlayer.getSystemCurrentPosition =" + e.toString());
                }

            }
        }
        return mBasePosition;
    }

    @Override
    public boolean setOutputMute(boolean isOutputMute) {
        boolean result = false;
        // With no player only the flag is stored, and onPrepared applies it; the method returns
        // true only when the volume was actually set.
        if (null == mMediaPlayer) {
            /** Note that player is not created, mute output before onPrepared.*/
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, player is null");
            mIsOutputMute = isOutputMute;
        } else {
            try {
                if (isOutputMute) {
                    mMediaPlayer.setVolume(0f, 0f);
                    mIsOutputMute = true;
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, true");
                } else {
                    // Unmuting restores the gain ratio and clears mIsOutputMute.
                    mMediaPlayer.setVolume(mAudioGain, mAudioGain);
                    mIsOutputMute = false;
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, false, mAudioGain: " + mAudioGain);
                }
                result = true;
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute, Exception: " + e.toString());
            }
        }
        return result;
    }

    @Override
    public void setAudioGainRatio(float gainRatio) {
        // The gain is kept for unmuting and applied now if a player exists; an
        // IllegalStateException from setVolume is only logged.
        mAudioGain = gainRatio;
        try {
            if (null != mMediaPlayer) {
                mMediaPlayer.setVolume(mAudioGain, mAudioGain);
            }
        } catch (IllegalStateException ex) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAudioGainRatio ex : " + ex.toString());
        }
    }

    @Override
    public void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setLoopback : " + isLoopback);
        // Only applies while a player exists and the value changes. The stored flag is reapplied
        // after prepareAsync on later opens; the loop start and end positions are not used.
        if (null != mMediaPlayer) {
            if (mIsLoopback != isLoopback) {
                mIsLoopback = isLoopback;
                mMediaPlayer.setLooping(isLoopback);
            }
        }
    }

    @Override
    public boolean isOutputMute() {
        return mIsOutputMute;
    }

    private boolean isAllowCheckBufferByPosition() {
        // Position polling is used only for non-live streams whose duration is known or whose
        // state is not yet playing, and only when the platform is not 210603 and the config flag
        // is on. For example, a non-live stream in STARTED with mBaseDuration 0 uses info events.
        boolean b = !mIsLive && (mBaseDuration > 0 ||
                !(mState == PlayerState.STARTED || mState == PlayerState.PAUSED
                        || mState == PlayerState.PAUSED_SEEKING
                        || mState == PlayerState.STARTED_SEEKING));

        return b && !PlayerStrategy.getPlatform().equalsIgnoreCase("210603") && MediaPlayerConfig.PlayerConfig.check_buffer_by_position;
    }

    @Override
    public String getStreamDumpInfo() {
        return "";
    }

    @Override
    public void setCgiDuration(long duration) {
        // Used instead of the player's duration when vinfo_duration_enable is on, and as a
        // fallback in completion and seek handling.
        mCgiDuration = duration;
    }

    private void startCheckBufferTimerByInfo() {
        synchronized (mCheckBufferByInfoLock) {
            // One-shot timeout for info-driven buffering: if the player is still buffering and not
            // paused after TIMER_INTERVAL_CHECKBUFFERING, it posts 1014 with the last legal
            // position and STARTED.
            if (mCheckBufferTimer == null) {
                mCheckBufferTimer = ThreadUtil.getScheduledExecutorServiceInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (mState != PlayerState.PAUSED && mIsBuffering) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "startCheckBufferTimerByInfo, buffer last too long");

                            if (mPlayerEventHandler != null) {
                                Utils.sendMessage(mPlayerEventHandler, RESET_RELEASE_MSG, (int) mLastLegalPos, PlayerState.STARTED.ordinal(),
                                        1014);
                            }
                        }
                    }
                }, TIMER_INTERVAL_CHECKBUFFERING, TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void destroyCheckBufferTimerByInfo() {
        synchronized (mCheckBufferByInfoLock) {
            if (mCheckBufferTimer != null) {
                mCheckBufferTimer.cancel(true);
                mCheckBufferTimer = null;
            }
        }
    }

    private void sendMsg2Callback(int msgId, int ext0, int ext1, Object obj) {
        try {
            // No event is sent once the reset path has cleared the callback. Exceptions from the
            // listener are logged so the calling thread keeps running.
            if (mPlayerBaseCallback != null) {
                mPlayerBaseCallback.onEvent(msgId, ext0, ext1, obj);
            }
        } catch (Throwable e) {
            QLogUtil.e(TAG, e);
        }
    }
}
