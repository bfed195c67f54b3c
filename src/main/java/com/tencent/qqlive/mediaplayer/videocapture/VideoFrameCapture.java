/*
 * Captures decoded video frames without showing them, by driving a muted software player that
 * hands each frame to registered listeners. A capture starts either from a direct URL, which opens
 * the player at once, or from a vid, which first sends a CGI request through a download proxy and
 * then opens the player on the returned URL. Player events and CGI replies are posted to a work
 * thread's handler and dispatched to the handle methods, while frames come straight from the
 * player callback. One atomic state moves IDEL → (CGIING → CGIED) → PREPARING → PREPARED →
 * RUNNING. reset() returns it to IDEL after completion, stop, or a CGI or player error, and
 * release() leaves it RELEASED for good.
 */
package com.tencent.qqlive.mediaplayer.videocapture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IVideoFrameCapture;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.GetVideoInfoWrapper;
import com.tencent.qqlive.mediaplayer.logic.GetVodUrlFactory;
import com.tencent.qqlive.mediaplayer.logic.IGetVideoVinfo;
import com.tencent.qqlive.mediaplayer.logic.PlayerEnumUtil;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.PlayerBaseFactory;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoFrameCapture implements TVK_IVideoFrameCapture {

    /**
     * Source name passed to every log call of this class, while TAG groups those lines under the
     * media player's log tag.
     */
    private static final String FILE_NAME = "VideoFrameCapture.java";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Definition used for a vid capture when the caller passes an empty definition or "auto" in
     * any letter case.
     */
    private static final String DEFAULT_CAPTURE_DEFINITION = "hd";
    /**
     * Message codes for the stop and release requests on the work handler; they differ from the
     * player and CGI codes that the same handler receives.
     */
    public static final int INTERNAL_MSG_STOP = 1000001;
    public static final int INTERNAL_MSG_RELEASE = 1000002;
    /**
     * Capture states held in mState, named for logs by mStateConstantMap. The vid path passes
     * through CGIING and CGIED, while the URL path goes from IDEL straight to PREPARING.
     */
    private static final int CAPTURE_STATE_IDEL = 0;
    private static final int CAPTURE_STATE_CGIING = 1;
    private static final int CAPTURE_STATE_CGIED = 2;
    private static final int CAPTURE_STATE_PREPARING = 3;
    private static final int CAPTURE_STATE_PREPARED = 4;
    private static final int CAPTURE_STATE_RUNNING = 5;
    private static final int CAPTURE_STATE_COMPLETE = 6;
    private static final int CAPTURE_STATE_RELEASED = 7;
    /**
     * Error codes handed to OnCaptureErrorListener, together with the matching name from
     * mErrorConstantMap as the message.
     */
    private static final int CAPTURE_STATE_ERROR = 3;
    private static final int CAPTURE_UNSUPPORT_ERROR = 1;
    private static final int CAPTURE_PARAM_ERROR = 2;
    private static final int CAPTURE_CGI_ERROR = 4;
    private static final int CAPTURE_PLAYER_ERROR = 5;

    /**
     * One list per listener kind. Each list is its own lock for adding, clearing and notifying,
     * and the add methods refuse duplicates.
     */
    private List<OnCaptureFrameOutListener> mOnCaptureFrameOutListeners;
    private List<OnCapturePreparedListener> mOnCapturePreparedListeners;
    private List<OnCaptureErrorListener> mOnCaptureErrorListeners;
    private List<OnCaptureBufferedListener> mOnCaptureBufferedListeners;
    private List<OnCaptureSeekCompleteListener> mOnCaptureSeekCompleteListener;
    private List<OnCaptureCompletionListener> mOnCaptureCompletionListeners;

    /**
     * Integer-to-name tables used for log text; the error names also become the message given to
     * error listeners.
     */
    private Map<Integer, String> mStateConstantMap;
    private Map<Integer, String> mErrorConstantMap;

    /**
     * Read and written from caller threads and from the work thread, hence atomic. Entry methods
     * and handlers check it before acting; release() is the exception.
     */
    private AtomicInteger mState = new AtomicInteger(CAPTURE_STATE_IDEL);
    /**
     * Request of the capture in progress; it is null when idle, because reset() releases and
     * clears it.
     */
    private CaptureInnerParams mRequestParams;
    private Context mContext;
    /**
     * Software player created for each capture by createSoftSelfPlayer and dropped by reset().
     */
    private IPlayerBase mMediaPlayer;
    private PlayerEnumUtil mPlayerEnumUtil;
    /**
     * Thread borrowed from HandlerThreadPool, plus the handler on its looper. When a handler
     * exists, stop() and release() run through it instead of on the caller's thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mWorkThreadHandler;
    /**
     * Player callback: events are posted to the work thread, and frames are handled on whatever
     * thread the player calls from.
     */
    private IPlayerBase.IPlayerBaseCallBack mPlayerBaseCallBack = new IPlayerBase.IPlayerBaseCallBack() {

        // The decryption IO hooks do nothing here and return 0.
        @Override
        public long decryptIOOpen(String url) {
            return 0;
        }

        @Override
        public long decryptIORead(String url, byte[] data, int readSize, long offset) {
            return 0;
        }

        @Override
        public long decryptIOClose(String url) {
            return 0;
        }

        @Override
        public void onEvent(int msgType, int arg1, int arg2, Object obj) {

            // Posting keeps the handling of player events on the work thread, in arrival order.
            // Events are dropped while no handler exists.
            if (mWorkThreadHandler != null) {
                Utils.sendMessage(mWorkThreadHandler, msgType, arg1, arg2, obj);
            }
        }

        @Override
        public void onVideoFrameOut(byte[] buffer, int width, int height, int rotation, long pts) {
            // Called directly, not posted, so frames reach listeners on the player's own thread
            // and never wait in the message queue.
            handleOnFrameOut(buffer, width, height, rotation, pts);
        }
    };
    /**
     * Receives CGI results from the download proxy and posts them to the work thread as 900004
     * (data) or 900005 (error), with the request id in arg1.
     */
    private IGetVideoVinfo mGetVideoInfoListener = new IGetVideoVinfo() {

        @Override
        public String getPlayInfo(int clarity) {
            return null;
        }

        @Override
        public void onPlayInfoData(int requestId, VideoInfo data) {

            // Replies that arrive outside CGIING, for example after a stop or reset, are dropped
            // here before anything is posted.
            if (mState.get() != CAPTURE_STATE_CGIING) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPlayInfoData , state error :" + mStateConstantMap.get(mState.get()));
                return;
            }

            if (mWorkThreadHandler == null) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPlayInfoData , work handler is null .");
                return;
            }

            Message msg = mWorkThreadHandler.obtainMessage(900004);
            msg.arg1 = requestId;
            msg.obj = data;
            mWorkThreadHandler.sendMessage(msg);
        }

        @Override
        public void onPlayInfoError(int requestId, int second, String message) {

            // Same gate as for data, so only replies during CGIING are posted. arg2 carries the
            // numeric code and obj the message.
            if (mState.get() != CAPTURE_STATE_CGIING) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPlayInfoError , state error :" + mStateConstantMap.get(mState.get()));
                return;
            }

            if (mWorkThreadHandler == null) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPlayInfoData , work handler is null .");
                return;
            }

            Message msg = mWorkThreadHandler.obtainMessage(900005);
            msg.arg1 = requestId;
            msg.arg2 = second;
            msg.obj = message;
            mWorkThreadHandler.sendMessage(msg);
        }

        // This overload does nothing and onPlayError only logs, so neither changes the capture
        // state.
        @Override
        public void onPlayInfoError(int requestId, String code, Object obj) {
        }

        @Override
        public void onPlayError(int vid, int error, String codeString) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "onPlayError id:" + vid);
        }
    };

    /**
     * initConstantsMap must run before setVideoCaptureState, whose log line looks up state names
     * in mStateConstantMap. initListeners must run before any add or validation call uses the
     * lists.
     */
    public VideoFrameCapture() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Create VideoFrameCapture .");
        mPlayerEnumUtil = new PlayerEnumUtil();
        initConstantsMap();
        initListeners();
        setVideoCaptureState(CAPTURE_STATE_IDEL);
    }

    @Override
    public void captureVideoByUrl(Context context, String videoPath, long position) {

        // Checks run in the order parameters, device, state, and each failure only notifies error
        // listeners without touching the state. A frame-out listener must already be added, or the
        // parameters count as invalid.
        if (!isValidParamForCaptureByUrl(context, videoPath, position)) {
            handleOnError(CAPTURE_PARAM_ERROR);
            return;
        }

        if (!isDeviceSupport(context)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url , device unsupported !");
            handleOnError(CAPTURE_UNSUPPORT_ERROR);
            return;
        }

        // A capture already in progress, or a released one, gets CAPTURE_STATE_ERROR and is left
        // as it is.
        if (mState.get() != CAPTURE_STATE_IDEL) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url , state error , state :" + mStateConstantMap.get(mState.get()));
            handleOnError(CAPTURE_STATE_ERROR);
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "capture by url | url :" + videoPath + " | start position : " + position);

        // The work handler is created before the player, so the player's first events, such as the
        // prepared message, have a queue to land on.
        createWorkHandler();

        mContext = context;
        // A URL request needs no CGI step, so the state goes straight from IDEL to PREPARING.
        // handlePrepared later accepts the player's prepared event only in PREPARING.
        mRequestParams = new CaptureInnerParams(videoPath, position);
        setVideoCaptureState(CAPTURE_STATE_PREPARING);

        // create soft player , open , set it ready
        boolean result = createSoftSelfPlayer();
        if (!result) {
            handleOnError(CAPTURE_UNSUPPORT_ERROR);
            return;
        }

        // An open failure is a player error, which resets the capture.
        try {
            mMediaPlayer.openPlayerByURL(mRequestParams.getUrl(), null, mRequestParams.getStartPosition(), 0l);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url ,open error: " + e.toString());
            handleOnError(CAPTURE_PLAYER_ERROR);
        }

    }

    @Override
    public void captureVideoByVid(Context context, TVK_UserInfo playerInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition,
            long position) {

        // Same three checks as in captureVideoByUrl; here videoInfo must also carry a vid and a
        // play type of 2 or 3.
        if (!isValidParamForCaptureByVid(context, playerInfo, playerVideoInfo, definition, position)) {
            handleOnError(CAPTURE_PARAM_ERROR);
            return;
        }

        if (!isDeviceSupport(context)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid , device unsupported !");
            handleOnError(CAPTURE_UNSUPPORT_ERROR);
            return;
        }

        if (mState.get() != CAPTURE_STATE_IDEL) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url , state error , state :" + mStateConstantMap.get(mState.get()));
            handleOnError(CAPTURE_STATE_ERROR);
            return;
        }

        createWorkHandler();

        mContext = context;
        // Building the params already resolves the format and download proxy and pushes the user's
        // credentials to that proxy, all on the caller's thread.
        mRequestParams = new CaptureInnerParams(mContext, playerInfo, playerVideoInfo, definition, position);

        String vid = mRequestParams.getVideoInfo().getVid();

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "capture by vid , " + "|  vid :" + vid + " | definition :" + definition
                + " | start position : " + position);
        // CGIING must be set before processCGI sends the request, because processCGI and the reply
        // listener ignore anything outside CGIING. The reply is handled later on the work thread,
        // which moves the state to CGIED and opens the player.
        setVideoCaptureState(CAPTURE_STATE_CGIING);
        processCGI();
    }

    /**
     * Accepted only from PREPARED or RUNNING, so calling it again while running is allowed. If the
     * player fails to start, it is stopped and a player error is reported, which resets the capture.
     */
    @Override
    public void start() {

        if (mState.get() != CAPTURE_STATE_PREPARED && mState.get() != CAPTURE_STATE_RUNNING) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, error state: " + mStateConstantMap.get(mState.get()));
            return;
        }

        if (mMediaPlayer == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, mediaPlayer is null now !");
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Start , state :" + mStateConstantMap.get(mState.get()));

        // RUNNING is set before the player starts, so the first frames pass the RUNNING check in
        // handleOnFrameOut instead of being dropped.
        setVideoCaptureState(CAPTURE_STATE_RUNNING);

        try {
            mMediaPlayer.start();
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, exception happened: " + e.toString());
            // A failing stopAsync is ignored, because the player error reported next resets the
            // capture anyway.
            try {
                mMediaPlayer.stopAsync();
            } catch (Exception e1) {
            }
            handleOnError(CAPTURE_PLAYER_ERROR);
        }
    }

    @Override
    public void pause() {

        // Pause is allowed in any state from CGIING to RUNNING, but before a player exists it
        // returns at the null check. It leaves the state unchanged, so the capture stays PREPARED
        // or RUNNING and a later start() is accepted.
        if (mState.get() == CAPTURE_STATE_IDEL || mState.get() == CAPTURE_STATE_COMPLETE || mState.get() == CAPTURE_STATE_RELEASED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Pause, error state: " + mStateConstantMap.get(mState.get()));
            return;
        }

        if (mMediaPlayer == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Pause, mediaPlayer is null ");
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Pause , state :" + mStateConstantMap.get(mState.get()));

        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Pause, exception happened : " + e.toString());
        }

    }

    @Override
    public void stop() {

        if (mState.get() == CAPTURE_STATE_IDEL || mState.get() == CAPTURE_STATE_COMPLETE || mState.get() == CAPTURE_STATE_RELEASED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Stop, error state: " + mStateConstantMap.get(mState.get()));
            return;
        }

        // With a work handler, the stop is queued behind pending player and CGI messages and
        // carried out by handleStop on the work thread. The else branch runs the same steps
        // synchronously.
        if (mWorkThreadHandler != null) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Stop , async , " + "current state :" + mStateConstantMap.get(mState.get()));
            Message msg = mWorkThreadHandler.obtainMessage(INTERNAL_MSG_STOP);
            mWorkThreadHandler.sendMessage(msg);
        } else {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Stop , sync,  " + "current state :" + mStateConstantMap.get(mState.get()));
            if (mMediaPlayer == null) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "Stop, mediaPlayer is null !!");
                reset();
                return;
            }

            try {
                mMediaPlayer.stopAsync();
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Stop, exception happened :" + e.toString());
            } finally {
                reset();
            }
        }
    }

    @Override
    public void release() {

        // Unlike the other entry points, release is not gated on state. The async path runs
        // handleRelease on the work thread, and the sync path does the same steps here.
        if (mWorkThreadHandler != null) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Release | Async | listeners removed  | workHandler quit | params cleared "
                    + "| constants set null | capture can't be used !");
            Message msg = mWorkThreadHandler.obtainMessage(INTERNAL_MSG_RELEASE);
            mWorkThreadHandler.sendMessage(msg);
        } else {
            QLogUtil.printTag(
                    FILE_NAME,
                    0,
                    40,
                    TAG,
                    "Release | Sync | listeners removed  | workHandler quit | params cleared "
                            + "| constants set null | capture can't be used !");

            // reset() must come before RELEASED is set, because reset() does nothing once the
            // state is RELEASED. After this no capture can start again, since both capture methods
            // require IDEL.
            reset();
            setVideoCaptureState(CAPTURE_STATE_RELEASED);
            removeAllListeners();
            releaseWorkHandler();

            mContext = null;
            mPlayerEnumUtil = null;
        }
    }

    @Override
    public void seekTo(int positionMs) {
        seekTo(positionMs, false);
    }

    @Override
    public void seekToAccuratePos(int positionMs) {
        seekTo(positionMs, true);
    }

    /**
     * Seeks only once the player is prepared. Completion comes back as player message 1 and is
     * passed to seek-complete listeners by handleSeekComplete.
     */
    private void seekTo(int positionMs, boolean isAccurate) {
        if (mState.get() != CAPTURE_STATE_RUNNING && mState.get() != CAPTURE_STATE_PREPARED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "SeekTo, state error: " + mStateConstantMap.get(mState.get()));
            return;
        }

        if (mMediaPlayer == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "SeekTo, mediaPlayer is null .");
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "SeekTo | state: " + mStateConstantMap.get(mState.get()) + " | position : " + positionMs
                + " | isAccurate: " + isAccurate);

        try {
            mMediaPlayer.seekTo(positionMs, isAccurate ? 18 : 2);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "SeekTo, Exception happened: " + e.toString());
        }
    }

    /**
     * Returns true only when the listener is non-null and not already present. At least one
     * frame-out listener is required before either capture method accepts its parameters.
     */
    @Override
    public boolean addOnCaptureFrameOutListener(OnCaptureFrameOutListener listener) {
        boolean isAdded = false;

        if (listener != null) {
            synchronized (mOnCaptureFrameOutListeners) {
                if (!mOnCaptureFrameOutListeners.contains(listener)) {
                    mOnCaptureFrameOutListeners.add(listener);
                    isAdded = true;
                }
            }
        }

        return isAdded;
    }

    /**
     * Prepared listeners change behaviour: with none registered, handlePrepared starts the capture
     * by itself; with one, the caller must call start().
     */
    @Override
    public boolean addOnCapturePreparedListener(OnCapturePreparedListener listener) {
        boolean isAdded = false;

        if (listener != null) {
            synchronized (mOnCapturePreparedListeners) {
                if (!mOnCapturePreparedListeners.contains(listener)) {
                    mOnCapturePreparedListeners.add(listener);
                    isAdded = true;
                }
            }
        }

        return isAdded;
    }

    /**
     * Registering an error listener before calling a capture method is the only way to see
     * parameter, device and state failures, because those only notify.
     */
    @Override
    public boolean addOnCaptureErrorListener(OnCaptureErrorListener listener) {
        boolean isAdded = false;

        if (listener != null) {
            synchronized (mOnCaptureErrorListeners) {
                if (!mOnCaptureErrorListeners.contains(listener)) {
                    mOnCaptureErrorListeners.add(listener);
                    isAdded = true;
                }
            }
        }

        return isAdded;
    }

    /**
     * Buffering listeners are told only while the state is RUNNING.
     */
    @Override
    public boolean addOnCaptureBufferedListener(OnCaptureBufferedListener listener) {
        boolean isAdded = false;

        if (listener != null) {
            synchronized (mOnCaptureBufferedListeners) {
                if (!mOnCaptureBufferedListeners.contains(listener)) {
                    mOnCaptureBufferedListeners.add(listener);
                    isAdded = true;
                }
            }
        }

        return isAdded;
    }

    @Override
    public boolean addOnCaptureSeekCompleteListener(OnCaptureSeekCompleteListener listener) {
        boolean isAdded = false;

        if (listener != null) {
            synchronized (mOnCaptureSeekCompleteListener) {
                if (!mOnCaptureSeekCompleteListener.contains(listener)) {
                    mOnCaptureSeekCompleteListener.add(listener);
                    isAdded = true;
                }
            }
        }

        return isAdded;
    }

    /**
     * Completion listeners are called after reset(), when the state is already IDEL.
     */
    @Override
    public boolean addOnCaptureCompletionListener(OnCaptureCompletionListener listener) {
        boolean isAdded = false;

        if (listener != null) {
            synchronized (mOnCaptureCompletionListeners) {
                if (!mOnCaptureCompletionListeners.contains(listener)) {
                    mOnCaptureCompletionListeners.add(listener);
                    isAdded = true;
                }
            }
        }

        return isAdded;
    }

    /**
     * Called only while releasing, after which the lists stay empty.
     */
    private void removeAllListeners() {

        synchronized (mOnCaptureCompletionListeners) {
            mOnCaptureCompletionListeners.clear();
        }

        synchronized (mOnCaptureFrameOutListeners) {
            mOnCaptureFrameOutListeners.clear();
        }

        synchronized (mOnCapturePreparedListeners) {
            mOnCapturePreparedListeners.clear();
        }

        synchronized (mOnCaptureSeekCompleteListener) {
            mOnCaptureSeekCompleteListener.clear();
        }

        synchronized (mOnCaptureBufferedListeners) {
            mOnCaptureBufferedListeners.clear();
        }

        synchronized (mOnCaptureErrorListeners) {
            mOnCaptureErrorListeners.clear();
        }
    }

    /**
     * Each notify method holds the list's lock while calling the listeners, so an add from another
     * thread waits until every callback has returned.
     */
    private void notifyOnPrepared() {
        synchronized (mOnCapturePreparedListeners) {

            for (OnCapturePreparedListener listener : mOnCapturePreparedListeners) {
                listener.onCapturePrepared(this);
            }
        }
    }

    /**
     * volumePerBit and timestamp come from handleOnFrameOut, which passes 0 and the player's pts
     * divided by 1000.
     */
    private void notifyOnFrameOut(byte[] buffer, int width, int height, int rotation, int volumePerBit, long timestamp) {
        synchronized (mOnCaptureFrameOutListeners) {

            for (OnCaptureFrameOutListener listener : mOnCaptureFrameOutListeners) {
                listener.onVideoFrame(buffer, width, height, rotation, volumePerBit, timestamp);
            }
        }
    }

    private void notifyOnStartBuffering() {
        synchronized (mOnCaptureBufferedListeners) {

            for (OnCaptureBufferedListener listener : mOnCaptureBufferedListeners) {
                listener.onStartBuffering(this);
            }
        }
    }

    private void notifyOnEndOfBuffering() {
        synchronized (mOnCaptureBufferedListeners) {

            for (OnCaptureBufferedListener listener : mOnCaptureBufferedListeners) {
                listener.onEndOfBuffering(this);
            }
        }
    }

    private void notifyOnSeekComplete() {
        synchronized (mOnCaptureSeekCompleteListener) {

            for (OnCaptureSeekCompleteListener listener : mOnCaptureSeekCompleteListener) {
                listener.onCaptureSeekComplete(this);
            }
        }
    }

    private void notifyOnCompletion() {
        synchronized (mOnCaptureCompletionListeners) {

            for (OnCaptureCompletionListener listener : mOnCaptureCompletionListeners) {
                listener.onCaptureCompletion(this);
            }
        }
    }

    /**
     * The message is the code's name, so code 5 yields "CAPTURE_PLAYER_ERROR".
     */
    private void notifyOnError(int errorTypeId) {
        synchronized (mOnCaptureErrorListeners) {

            for (OnCaptureErrorListener listener : mOnCaptureErrorListeners) {
                listener.onError(this, errorTypeId, mErrorConstantMap.get(errorTypeId));
            }
        }
    }

    /**
     * getAndSet returns the old state so that the log shows the transition; the name lookups need
     * mStateConstantMap to exist first.
     */
    private void setVideoCaptureState(int newState) {

        if (mState == null) {
            mState = new AtomicInteger(newState);
        }

        int oldState = mState.getAndSet(newState);

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Set video capture state " + mStateConstantMap.get(oldState) + " | ----> | "
                + mStateConstantMap.get(mState.get()));
    }

    private void initListeners() {
        mOnCaptureFrameOutListeners = new ArrayList<OnCaptureFrameOutListener>();
        mOnCapturePreparedListeners = new ArrayList<OnCapturePreparedListener>();
        mOnCaptureErrorListeners = new ArrayList<OnCaptureErrorListener>();
        mOnCaptureBufferedListeners = new ArrayList<OnCaptureBufferedListener>();
        mOnCaptureSeekCompleteListener = new ArrayList<OnCaptureSeekCompleteListener>();
        mOnCaptureCompletionListeners = new ArrayList<OnCaptureCompletionListener>();
    }

    /**
     * Names for logs and error messages; the keys are the constants declared above.
     */
    private void initConstantsMap() {
        mStateConstantMap = new HashMap<Integer, String>(7);
        mStateConstantMap.put(CAPTURE_STATE_IDEL, "IDEL");
        mStateConstantMap.put(CAPTURE_STATE_CGIING, "CGIING");
        mStateConstantMap.put(CAPTURE_STATE_CGIED, "CGIED");
        mStateConstantMap.put(CAPTURE_STATE_PREPARING, "PREPARING");
        mStateConstantMap.put(CAPTURE_STATE_PREPARED, "PREPARED");
        mStateConstantMap.put(CAPTURE_STATE_RUNNING, "RUNNING");
        mStateConstantMap.put(CAPTURE_STATE_COMPLETE, "COMPLETE");
        mStateConstantMap.put(CAPTURE_STATE_RELEASED, "RELEASED");

        mErrorConstantMap = new HashMap<Integer, String>();
        mErrorConstantMap.put(CAPTURE_UNSUPPORT_ERROR, "CAPTURE_UNSUPPORT_ERROR");
        mErrorConstantMap.put(CAPTURE_PARAM_ERROR, "CAPTURE_PARAM_ERROR");
        mErrorConstantMap.put(CAPTURE_STATE_ERROR, "CAPTURE_STATE_ERROR");
        mErrorConstantMap.put(CAPTURE_CGI_ERROR, "CAPTURE_CGI_ERROR");
        mErrorConstantMap.put(CAPTURE_PLAYER_ERROR, "CAPTURE_PLAYER_ERROR");
    }

    /**
     * Builds a player that is muted, hands frames out through onVideoFrameOut instead of rendering
     * them, and has hardware acceleration forced off. It returns false only when the factory
     * throws, and the extra parameters come from MediaPlayerConfig.
     */
    private boolean createSoftSelfPlayer() {
        boolean createResult = false;

        try {
            mMediaPlayer = PlayerBaseFactory.CreateSelfDevelopedMediaPlayer(mContext, mPlayerBaseCallBack, null);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "create soft self player fail, notify error !");
            return createResult;
        }

        mMediaPlayer.setOutputMute(true);
        mMediaPlayer.setExternalOutput(true);
        mMediaPlayer.setPlayerCallBack(mPlayerBaseCallBack);

        mMediaPlayer.isForcedToShutdownHardwareAcceleration(true);

        mMediaPlayer.setExtraParameters(56, String.valueOf(1));
        // Key 45 gets the timeout scaled by 1000, so a max_play_timeout of 15 is sent as "15000",
        // together with the retry count.
        mMediaPlayer.setExtraParameters(45,
                String.valueOf(MediaPlayerConfig.PlayerConfig.max_play_timeout * 1000),
                String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times), null);
        mMediaPlayer.setExtraParameters(1,
                String.valueOf(MediaPlayerConfig.PlayerConfig.min_buffering_time));
        mMediaPlayer.setExtraParameters(2,
                String.valueOf(MediaPlayerConfig.PlayerConfig.max_buffering_time));

        mMediaPlayer.setExtraParameters(6,
                String.valueOf(MediaPlayerConfig.PlayerConfig.primary_url_retry_times));

        mMediaPlayer.setExtraParameters(7,
                String.valueOf(MediaPlayerConfig.PlayerConfig.bak_url_retry_times));

        mMediaPlayer
                .setExtraParameters(8, String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times_once));

        // Keys 21, 31 and 40 are sent only when their config value is positive or true; otherwise
        // nothing is set for them.
        if (MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0) {
            mMediaPlayer.setExtraParameters(21,
                    String.valueOf(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking));
        }

        if (MediaPlayerConfig.PlayerConfig.hls_keep_alive) {
            mMediaPlayer.setExtraParameters(31, String.valueOf(1));
        }

        if (MediaPlayerConfig.PlayerConfig.is_calculate_sample_diff) {
            mMediaPlayer.setExtraParameters(40, String.valueOf(1));
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "create soft player success , set all params complete .");

        return true;
    }

    /**
     * The previous handler's queue is cleared and its thread returned to the pool before a fresh
     * thread is taken, so messages of an earlier capture are not handled for this one.
     */
    private void createWorkHandler() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "create new work handler , first release it");
        releaseWorkHandler();
        mHandlerThread = HandlerThreadPool.getInstance().obtain("TVK_VideoFrameCapture");
        try {
            mWorkThreadHandler = new EventHandler(mHandlerThread.getLooper());
        } catch (Exception e) {
        }
    }

    /**
     * Removing pending messages first drops any queued player events, CGI replies, and stop or
     * release requests; the thread then goes back to the pool with its handler. reset() also calls
     * this, so a reset on the work thread discards whatever is still queued behind the current
     * message.
     */
    private void releaseWorkHandler() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "release work handler");
        if (mWorkThreadHandler != null) {
            mWorkThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            HandlerThreadPool.getInstance().recycle(mHandlerThread, mWorkThreadHandler);
        }
    }

    /**
     * Runs on the caller's thread from captureVideoByVid and only sends the request; the reply
     * arrives through mGetVideoInfoListener. The three guards make it a no-op unless a vid request
     * is pending in CGIING.
     */
    private void processCGI() {

        if (mState.get() != CAPTURE_STATE_CGIING) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "processCGI  , error state :" + mStateConstantMap.get(mState.get()));
            return;
        }

        if (mRequestParams == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "processCGI , inner request param is null , may be released .");
            return;
        }

        if (mRequestParams.getType() != CaptureInnerParams.REQUEST_TYPE_BY_VID) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "processCGI , inner request param not vid type , may be changed .");
            return;
        }

        TVK_UserInfo playerInfo = mRequestParams.getUserInfo();
        TVK_PlayerVideoInfo playerVideoInfo = mRequestParams.getVideoInfo();
        IPlayManager downloadProxy = mRequestParams.getDownloadProxy();

        // A missing download proxy ends the capture as a CGI error, which resets it to IDEL.
        if (downloadProxy == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "processCGI, download proxy create failed !");
            handleOnError(CAPTURE_CGI_ERROR);
            return;
        }

        // The start position is divided by 1000 with integer division, so 90500 is sent as "90".
        playerVideoInfo.addProxyExtraMap("play_start_time",
                String.valueOf(mRequestParams.getStartPosition() / 1000l));

        // When the proxy is enabled and a global play manager exists, the user's login data and
        // device information go to that manager before the request is sent.
        if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setCookie(mRequestParams.getUserInfo().getLoginCookie());
            FactoryManager.getPlayManager().setOpenApi(mRequestParams.getUserInfo().getOpenId(), playerInfo.getAccessToken(),
                    playerInfo.getOauthConsumeKey(), playerInfo.getPf());
            FactoryManager.getPlayManager().setIsVip(playerInfo.isVip());
            FactoryManager.getPlayManager().pushEvent(6);

            int vodDeviceLevel = MediaPlayerConfig.PlayerConfig.vod_device_level;

            // A configured level of 0 or less is replaced by the level from VcSystemInfo.
            if (vodDeviceLevel <= 0) {
                vodDeviceLevel = VcSystemInfo.getPlayerLevel();
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "processCGI | wxOpenId:" + playerInfo.getWx_openID() + " | playCapacityLevel: "
                    + vodDeviceLevel);

            Map<String, Object> keyValeMap = new HashMap<String, Object>();
            // An empty or null wx open id is sent as an empty string.
            keyValeMap.put("wx_open_id", TextUtils.isEmpty(playerInfo.getWx_openID()) ? "" : playerInfo.getWx_openID());
            keyValeMap.put("pfversion", Build.VERSION.RELEASE);
            keyValeMap.put("ckey_version", String.valueOf(MediaPlayerConfig.PlayerConfig.encrypt_ver));
            keyValeMap.put("play_capacity_level", vodDeviceLevel);
            keyValeMap.put("play_hevc", 0);
            FactoryManager.getPlayManager().setUserData(keyValeMap);
        }

        int usecacheflag = 0;
        GetVideoInfoWrapper downLoadItem = new GetVideoInfoWrapper(mGetVideoInfoListener);

        // usecacheflag defaults to 0 and is parsed from the config map when the key is present, so
        // "1" gives 1.
        if ((playerVideoInfo.getConfigMap() != null) && (playerVideoInfo.getConfigMap().get("usecacheflag") != null)) {
            usecacheflag = Integer.valueOf(playerVideoInfo.getConfigMap().get("usecacheflag"));
        }

        try {
            int playDWID = downloadProxy.startOnlineOrOfflinePlay(mContext, mRequestParams.getFormat(), playerVideoInfo.getCid(),
                    playerVideoInfo.getVid(), mRequestParams.getDefinition(), playerVideoInfo.isNeedCharge(), playerVideoInfo.isDrm(),
                    usecacheflag, downLoadItem, playerVideoInfo.getProxyExtraMap(), playerVideoInfo.getExtraRequestParamsMap());

            // The returned id is stored so that handleOnPlayInfoData and handleOnPlayInfoError can
            // drop replies meant for another request.
            mRequestParams.setCgiPlayId(playDWID);

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "processCGI，send out request | vid=" + playerVideoInfo.getVid() + " | def="
                    + mRequestParams.getDefinition() + " | type=" + mPlayerEnumUtil.enumKey2Value(4, mRequestParams.getFormat())
                    + " | playDWID = " + playDWID + " | use proxy :" + mRequestParams.isUseProxy());

        } catch (Throwable e) {
            // Any Throwable from the proxy, not only an exception, becomes a CGI error and resets
            // the capture.
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "processCGI, download start failed, " + e.toString());
            handleOnError(CAPTURE_CGI_ERROR);
        }
    }

    /**
     * Checks run in order and only the first failure is logged. A position of 0 is valid and -1 is
     * not, and the frame-out list is read under its lock.
     */
    private boolean isValidParamForCaptureByUrl(Context context, String videoPath, long position) {
        boolean isValid = false;
        if (context == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url , context can't be null !");
        } else if (TextUtils.isEmpty(videoPath)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url , url can't be null !");
        } else if (position < 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url, start position can't less than 0L !");
        } else {

            synchronized (mOnCaptureFrameOutListeners) {
                if (mOnCaptureFrameOutListeners.isEmpty()) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by url , must set a onCaptureFrameOutListener !");
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * userInfo and definition are not checked: CaptureInnerParams replaces a null userInfo with an
     * empty one and an empty definition with "hd".
     */
    private boolean isValidParamForCaptureByVid(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
            long startPosition) {
        boolean isValid = false;
        if (context == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid , context can't be null !");
        } else if (videoInfo == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid , videoInfo can't be null !");
        } else if (TextUtils.isEmpty(videoInfo.getVid())) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid, vid can't be null !");
        } else if ((videoInfo.getPlayType() != 2)
                && (videoInfo.getPlayType() != 3)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid, only support player_type_online_vod !");
        } else if (startPosition < 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid, start position can't less than 0L !");
        } else {

            synchronized (mOnCaptureFrameOutListeners) {
                if (mOnCaptureFrameOutListeners.isEmpty()) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid , must set a onCaptureFrameOutListener !");
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Runs on the work thread right after handleOnPlayInfoData has set CGIED. The download proxy
     * builds the main and backup URLs from the stored play id, and the server format is only
     * logged.
     */
    private void captureWithGetRet(VideoInfo result) {

        if (mState.get() != CAPTURE_STATE_CGIED) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "captureWithGetRet error state: " + mStateConstantMap.get(mState.get()));
            return;
        }

        if (mRequestParams == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "captureWithGetRet , request param is null now , maybe stop called or release called .");
            return;
        }

        if (mRequestParams.getDownloadProxy() == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                    "captureWithGetRet , download proxy is null now , may be reset by stop or release called .");
            return;
        }

        String playURL = mRequestParams.getDownloadProxy().buildPlayURLMP4(mRequestParams.getCgiPlayId(), false);

        String[] backupPlayURL = mRequestParams.getDownloadProxy().buildPlayURLMP4Back(mRequestParams.getCgiPlayId());

        int serverPreferredFormat = PlayerStrategy.getServerPreferredFormat(result);

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "captureWithGetRet, Open PlayerCore finally...| format="
                + mPlayerEnumUtil.enumKey2Value(2, serverPreferredFormat) + " | definition :"
                + result.getCurDefinition().getmDefnName() + " | startPos=" + mRequestParams.getStartPosition() + " | ishevc="
                + result.isHevc() + " | url=" + playURL);

        // An empty URL is reported as play-info error 10005 for the same play id.
        // handleOnPlayInfoError accepts this in CGIED and turns it into a CGI error and a reset.
        if (TextUtils.isEmpty(playURL)) {
            handleOnPlayInfoError(mRequestParams.getCgiPlayId(), 10005, "");
            return;
        }

        // From here the vid path follows the same steps as a URL capture, except that the backup
        // URLs are also passed to the player.
        setVideoCaptureState(CAPTURE_STATE_PREPARING);

        // create soft player , open , set it ready
        boolean createResult = createSoftSelfPlayer();
        if (!createResult) {
            handleOnError(CAPTURE_UNSUPPORT_ERROR);
            return;
        }

        try {
            mMediaPlayer.openPlayerByURL(playURL, backupPlayURL, mRequestParams.getStartPosition(), 0l);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "capture by vid ,open error: " + e.toString());
            handleOnError(CAPTURE_PLAYER_ERROR);
        }

    }

    /**
     * Static, so callers can check support before creating a capture; both capture methods also
     * check it and report an unsupported error.
     */
    public static boolean isDeviceSupport(Context context) {
        return PlayerStrategy.isSelfPlayerAvailable(context);
    }

    /**
     * Reached from player message 2. Only PREPARING is accepted, so a late prepared event after a
     * stop or reset is ignored.
     */
    private void handlePrepared() {
        if (mState.get() != CAPTURE_STATE_PREPARING) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePrepared, state error: " + mStateConstantMap.get(mState.get()));
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle prepared .");

        setVideoCaptureState(CAPTURE_STATE_PREPARED);

        // Holding the prepared-list lock keeps the emptiness check and the notify consistent with
        // concurrent adds. Without listeners, start() is called here on the work thread.
        synchronized (mOnCapturePreparedListeners) {
            if (mOnCapturePreparedListeners.isEmpty()) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handlePrepared, have no prepared listener , start directly . ");
                start();
            } else {
                notifyOnPrepared();
            }
        }
    }

    /**
     * Reached from player message 0. COMPLETE is set and then reset() brings the state back to
     * IDEL before listeners are told, so a completion listener can start a new capture.
     */
    private void handleComplete() {
        if (mState.get() == CAPTURE_STATE_IDEL || mState.get() == CAPTURE_STATE_COMPLETE || mState.get() == CAPTURE_STATE_RELEASED) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleComplete, state error: " + mStateConstantMap.get(mState.get()));
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle complete .");

        setVideoCaptureState(CAPTURE_STATE_COMPLETE);

        reset();

        notifyOnCompletion();
    }

    /**
     * Reached from player message 1. A seek that completes outside PREPARED or RUNNING, for
     * example after a stop, is not reported.
     */
    private void handleSeekComplete() {
        if (mState.get() != CAPTURE_STATE_PREPARED && mState.get() != CAPTURE_STATE_RUNNING) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleSeekComplete, state error: " + mStateConstantMap.get(mState.get()));
            return;
        }

        notifyOnSeekComplete();
    }

    /**
     * Buffering messages 21 and 22 are reported only while RUNNING, so buffering during
     * preparation is not passed to listeners.
     */
    private void handleBuffering(int status) {

        if (mState.get() != CAPTURE_STATE_RUNNING) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleBuffering, state error: " + mStateConstantMap.get(mState.get()));
            return;
        }

        if (status == 21) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleStartBuffering");
            notifyOnStartBuffering();
        } else if (status == 22) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleEndOfBuffering");
            notifyOnEndOfBuffering();
        }
    }

    /**
     * The error code decides the cleanup. Player and CGI errors reset the capture to IDEL before
     * listeners are told, so a listener may start a new capture from its callback. Other codes only
     * notify, and the state is left as it was.
     */
    private void handleOnError(int error) {
        QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handleOnError, error : " + mErrorConstantMap.get(error));
        if (error == CAPTURE_PLAYER_ERROR) {
            handlePlayerError();
            notifyOnError(error);
        } else if (error == CAPTURE_CGI_ERROR) {
            reset();
            notifyOnError(error);
        } else {
            notifyOnError(error);
        }

    }

    /**
     * Frames outside RUNNING are dropped, including those while PREPARED before start() and those
     * after completion. The pts is divided by 1000, so 2,500,000 becomes 2500, and volumePerBit is
     * always 0.
     */
    private void handleOnFrameOut(byte[] buffer, int width, int height, int rotation, long timestamp) {

        if (mState.get() == CAPTURE_STATE_RUNNING) {
            notifyOnFrameOut(buffer, width, height, rotation, 0, timestamp / 1000);
        }
    }

    /**
     * In IDEL, COMPLETE or RELEASED there is nothing to reset; handleOnError still notifies the
     * listeners in that case.
     */
    private void handlePlayerError() {
        if (mState.get() == CAPTURE_STATE_IDEL || mState.get() == CAPTURE_STATE_COMPLETE || mState.get() == CAPTURE_STATE_RELEASED) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handlePlayerError, state error: " + mStateConstantMap.get(mState.get()));
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handlePlayerError , current mMgrState: " + mStateConstantMap.get(mState.get()));

        reset();
    }

    /**
     * Reached from message 900004. Stale replies are filtered three ways: wrong state, params
     * already released, or a play id that differs from the one processCGI stored.
     */
    private void handleOnPlayInfoData(int playId, VideoInfo data) {

        if (mState.get() != CAPTURE_STATE_CGIING) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handleOnPlayInfoData , error state :" + mStateConstantMap.get(mState.get())
                    + ", do nothing !");
            return;
        }

        if (mRequestParams == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handleOnPlayInfoData , request param is null now , maybe stop called or release called .");
            return;
        }

        if (mRequestParams.getCgiPlayId() != playId) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handleOnPlayInfoData , CGI ID not equal , requestId:" + mRequestParams.getCgiPlayId()
                    + ",returnId:" + playId);
            return;
        }

        // A null result is treated as play-info error 10005, which ends the capture as a CGI
        // error.
        if (data == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnPlayInfoData , data is null , notify error .");
            handleOnPlayInfoError(playId, 10005, "");
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "process info data, " + "state: " + mStateConstantMap.get(mState.get()) + " playId: "
                + playId + ", data is null : " + (data == null));

        // CGIED must be set before captureWithGetRet is called, because it accepts only that
        // state.
        setVideoCaptureState(CAPTURE_STATE_CGIED);
        captureWithGetRet(data);
    }

    /**
     * Reached from message 900005, or from the null-data and empty-URL paths above. CGIED is
     * accepted as well as CGIING so that those internal paths get through. The error code is only
     * logged, and every accepted reply becomes CAPTURE_CGI_ERROR.
     */
    private void handleOnPlayInfoError(int playId, int errorCode, String errMsg) {

        QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                "handleOnPlayInfoError (playId:" + playId + ", errorCode:-" + errorCode + "-" + mPlayerEnumUtil.enumKey2Value(5, errorCode)
                        + ")");

        if ((mState.get() != CAPTURE_STATE_CGIING) && (mState.get() != CAPTURE_STATE_CGIED)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnPlayInfoError , error state :" + mStateConstantMap.get(mState.get()));
            return;
        }

        if (mRequestParams == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handleOnPlayInfoError , request params is null ,may be stop or release called .");
            return;
        }

        if (mRequestParams.getCgiPlayId() != playId) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handleOnPlayInfoError , CGI ID not equal , requestId:" + mRequestParams.getCgiPlayId()
                    + ",returnId:" + playId);
            return;
        }

        handleOnError(CAPTURE_CGI_ERROR);
    }

    /**
     * Work-thread side of stop(). The finally block runs reset() even if stopAsync throws, so the
     * state returns to IDEL.
     */
    private void handleStop() {

        if (mState.get() == CAPTURE_STATE_IDEL || mState.get() == CAPTURE_STATE_COMPLETE || mState.get() == CAPTURE_STATE_RELEASED) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handle stop, error state: " + mStateConstantMap.get(mState.get()));
            return;
        }

        // During CGIING or CGIED there is no player yet, so only the request is released.
        if (mMediaPlayer == null) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "handle stop, mediaPlayer is null !!");
            reset();
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle stop , current state :" + mStateConstantMap.get(mState.get()));

        try {
            mMediaPlayer.stopAsync();
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle stop, exception happened :" + e.toString());
        } finally {
            reset();
        }
    }

    /**
     * Work-thread side of release(). reset() runs first for the same reason as in the synchronous
     * path, and releaseWorkHandler then clears anything queued after this message.
     */
    private void handleRelease() {

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handleRelease");
        reset();
        setVideoCaptureState(CAPTURE_STATE_RELEASED);
        removeAllListeners();
        releaseWorkHandler();
        mContext = null;
        mPlayerEnumUtil = null;
    }

    /**
     * No-op in IDEL and RELEASED. Otherwise it stops and drops the player, stops the proxy request
     * through CaptureInnerParams.release(), clears the work queue and returns to IDEL. It accepts
     * COMPLETE, which handleComplete relies on.
     */
    private void reset() {

        if (mState.get() == CAPTURE_STATE_IDEL || mState.get() == CAPTURE_STATE_RELEASED) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Reset, state error  : " + mStateConstantMap.get(mState.get()));
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset | " + " state :" + mStateConstantMap.get(mState.get()) + " | player stop "
                + "| request params released .");

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stopAsync();
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Reset , exception happened : " + e.toString());
            }
            // The player reference is dropped even if stopAsync threw, so the next capture always
            // builds a fresh player.
            mMediaPlayer = null;
        }

        if (mRequestParams != null) {
            mRequestParams.release();
            mRequestParams = null;
        }

        releaseWorkHandler();
        setVideoCaptureState(CAPTURE_STATE_IDEL);
    }

    /**
     * Holds one request. The URL constructor fills only url, startPosition and an empty user info,
     * while the vid constructor resolves the format and download proxy up front.
     */
    private class CaptureInnerParams {

        public static final int REQUEST_TYPE_BY_URL = 1;
        public static final int REQUEST_TYPE_BY_VID = 2;
        private int requestType;
        private Context context; // vid only
        private TVK_UserInfo userInfo;
        private TVK_PlayerVideoInfo videoInfo; // vid only
        private String url; // capture by url type only
        private String definition; // vid only
        private long startPosition;
        private int format; // vid only
        private int cgiPlayId; // vid only
        private IPlayManager downloadProxy; // vid only
        private boolean useProxy; // vid only

        public CaptureInnerParams(String url, long startPosition) {
            requestType = REQUEST_TYPE_BY_URL;
            this.url = url;
            this.startPosition = startPosition;
            // An empty TVK_UserInfo, so that getUserInfo() is non-null for URL requests too.
            this.userInfo = new TVK_UserInfo();
        }

        public CaptureInnerParams(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPosition) {
            this.context = context;
            requestType = REQUEST_TYPE_BY_VID;
            this.userInfo = userInfo;
            this.videoInfo = videoInfo;
            this.definition = definition;
            this.startPosition = startPosition;

            // An empty value or "auto" in any case, such as "AUTO", becomes "hd".
            if (TextUtils.isEmpty(definition) || "auto".equalsIgnoreCase(definition)) {
                this.definition = DEFAULT_CAPTURE_DEFINITION;
            }

            // A null userInfo is replaced so that the credential calls below and in processCGI
            // have an object to read.
            if (this.userInfo == null) {
                this.userInfo = new TVK_UserInfo();
            }

            // The format is sent with the CGI request and printed in the logs.
            format = PlayerStrategy.getFirstTryFormatForVOD(this.context, this.videoInfo, this.definition);

            downloadProxy = GetVodUrlFactory.getDownloadManager(this.videoInfo, definition);

            if (downloadProxy != null) {
                // useProxy is false only for the URL-only facade, and it is read only in
                // processCGI's log line.
                if (downloadProxy instanceof DownloadFacadeOnlyGetUrl) {
                    useProxy = false;
                } else {
                    useProxy = true;
                }

                // The proxy gets the user's VIP flag, cookie and open-API credentials before any
                // request is started.
                downloadProxy.setIsVip(this.userInfo.isVip());
                downloadProxy.setCookie(this.userInfo.getLoginCookie());
                downloadProxy.setOpenApi(this.userInfo.getOpenId(), getUserInfo().getAccessToken(), this.userInfo.getOauthConsumeKey(),
                        this.userInfo.getPf());
            }
        }

        public int getType() {
            return requestType;
        }

        public TVK_UserInfo getUserInfo() {
            return userInfo;
        }

        public TVK_PlayerVideoInfo getVideoInfo() {
            return videoInfo;
        }

        public String getUrl() {
            return url;
        }

        public String getDefinition() {
            return definition;
        }

        public long getStartPosition() {
            return startPosition;
        }

        public int getFormat() {
            return format;
        }

        public IPlayManager getDownloadProxy() {
            return downloadProxy;
        }

        public boolean isUseProxy() {
            return useProxy;
        }

        public void setCgiPlayId(int cgiPlayId) {
            this.cgiPlayId = cgiPlayId;
        }

        public int getCgiPlayId() {
            return cgiPlayId;
        }

        /**
         * Stops the proxy request by its play id and detaches its play listener before dropping
         * it, then clears the remaining fields so a released request holds no references.
         */
        public void release() {
            if (downloadProxy != null) {
                downloadProxy.stopPlay(getCgiPlayId());
                downloadProxy.setPlayListener(null);
                downloadProxy = null;
            }
            context = null;
            url = null;
            userInfo = null;
            videoInfo = null;
            definition = null;
            startPosition = 0;
            format = 0;
            cgiPlayId = 0;
        }
    }

    /**
     * Runs on the pooled work thread; every player event, CGI reply and async stop or release
     * passes through here in order.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Logs STOP and RELEASE by name and other codes through mPlayerEnumUtil, and does not
            // log code 27 at all.
            if (msg.what == INTERNAL_MSG_STOP) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "capture, msg arrives: STOP");
            } else if (msg.what == INTERNAL_MSG_RELEASE) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "capture, msg arrives: RELEASE");
            } else if (msg.what != 27) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "capture, msg arrives: " + mPlayerEnumUtil.enumKey2Value(1, msg.what) + ", value: "
                        + msg.what + ", arg1: " + msg.arg1 + ", arg2: " + msg.arg2);
            }

            // Player codes 0, 1, 2, 21 and 22 drive completion, seek completion, preparation and
            // buffering; codes not listed here are ignored.
            switch (msg.what) {
                case 0:
                    handleComplete();
                    break;

                case 1:
                    handleSeekComplete();
                    break;

                case 2:
                    handlePrepared();
                    break;
                case 21:
                case 22:
                    handleBuffering(msg.what);
                    break;

                // player failures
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
                    handleOnError(CAPTURE_PLAYER_ERROR);
                    break;

                // CGI replies posted by mGetVideoInfoListener, with the play id in arg1.
                case 900004:
                    handleOnPlayInfoData(msg.arg1, (VideoInfo) msg.obj);
                    break;

                case 900005:
                    handleOnPlayInfoError(msg.arg1, msg.arg2, (String) msg.obj);
                    break;

                case INTERNAL_MSG_STOP:
                    handleStop();
                    break;

                case INTERNAL_MSG_RELEASE:
                    handleRelease();
                    break;

                default:
                    break;
            }
        }
    }
}
