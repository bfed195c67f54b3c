/*
 * Draws the player's state on a bar of views it builds itself, and keeps that bar current by
 * running work on the main looper. Player listeners and plugin events only post work: mUpdateTask
 * reads the state, position and duration and, while the player plays, posts itself again a second
 * later; mResetTask puts the bar back to its idle look. attachTo must come first, because until
 * then mPlayer is null and updateUI and the button do nothing. The seek bar, postBuffering and
 * updateUI share the flags mIsTracking and mIsBuffering.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.api.IUIController;
import com.tencent.qqlive.mediaplayer.uicontroller.api.PlayerListenerWrapper;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.Locale;

/**
 * The player's controls over the video: a bar at the bottom of the video view with a play/pause
 * button, a seek bar and the time (position / duration). The button starts and pauses the player,
 * the seek bar seeks it; a touch on the video shows or hides the bar. The bar follows the player
 * through PlayerListenerWrapper's listeners and is changed on the main thread only. The views are
 * built in code; the art is plain: a word on the button.
 */
public class UIController implements IUIController {

    private static final String FILE_NAME = "UIController.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Delay between two runs of updateUI while the player is playing.
     */
    private static final long REFRESH_PERIOD_MS = 1000;
    private static final String TEXT_PLAY = "Play";
    private static final String TEXT_PAUSE = "Pause";

    /**
     * Every view change goes through this handler; it is protected so that UIControllerPlugin can
     * post removeUI on it.
     */
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The listeners below are inner classes of this wrapper, so each one is created with
     * mListenerWrapper.new.
     */
    private final PlayerListenerWrapper mListenerWrapper = new PlayerListenerWrapper();
    private final LinearLayout mControlBar;
    private final Button mPlayButton;
    private final SeekBar mSeekBar;
    private final TextView mTimeText;

    private ViewGroup mParent;
    private TVK_IMediaPlayer mPlayer;
    /**
     * True while the user drags the thumb; updateUI then leaves the progress alone, so a refresh
     * does not pull the thumb away from the finger.
     */
    private boolean mIsTracking = false;
    /**
     * Written by postBuffering on the caller's thread and read by updateUI on the main thread,
     * which then adds " Buffering" to the time text.
     */
    private boolean mIsBuffering = false;

    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    private final Runnable mResetTask = new Runnable() {
        @Override
        public void run() {
            // Stops the pending refresh first, so a queued updateUI cannot put a position back
            // after the bar has been reset.
            mMainHandler.removeCallbacks(mUpdateTask);
            mIsBuffering = false;
            mPlayButton.setText(TEXT_PLAY);
            mSeekBar.setMax(0);
            mSeekBar.setProgress(0);
            // With zero for both values the text reads "00:00 / 00:00".
            mTimeText.setText(formatTime(0) + " / " + formatTime(0));
            mControlBar.setVisibility(View.VISIBLE);
        }
    };

    public UIController(Context context) {
        mControlBar = new LinearLayout(context);
        mControlBar.setOrientation(LinearLayout.HORIZONTAL);
        mControlBar.setGravity(Gravity.CENTER_VERTICAL);
        mControlBar.setBackgroundColor(0x80000000);
        mPlayButton = new Button(context);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TVK_IMediaPlayer player = mPlayer;
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // A click already runs on the main thread, so updateUI is called directly; it also
                // restarts the one-second refresh after start, and after pause it leaves none
                // queued.
                updateUI();
            }
        });
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTracking = false;
                TVK_IMediaPlayer player = mPlayer;
                if (player != null) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "seek bar moved to " + seekBar.getProgress());
                    // The progress is in the same unit as getDuration, because updateUI sets the
                    // bar's max to the duration; for example, a thumb halfway along a 125000 ms
                    // video seeks to 62500.
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        mTimeText = new TextView(context);
        mTimeText.setTextColor(Color.WHITE);
        mControlBar.addView(mPlayButton);
        // A width of 0 with weight 1 lets the seek bar fill whatever width the button and the time
        // text leave.
        mControlBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mControlBar.addView(mTimeText);
        // Runs directly instead of being posted, so the bar has its idle look before it is ever
        // added to a parent.
        mResetTask.run();
    }

    /** Puts the bar at the bottom of the parent, over the video, and follows the player. */
    @Override
    public void attachTo(ViewGroup parent, TVK_IMediaPlayer player) {
        // The player must not be null, because its setters are called right away.
        mParent = parent;
        mPlayer = player;
        // Each listener only posts work to the main thread, so the player may call it from any
        // thread.
        player.setOnVideoPreparedListener(mListenerWrapper.new VideoPreparedListener() {
            @Override
            public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
                postUpdateUI();
            }
        });
        player.setOnSeekCompleteListener(mListenerWrapper.new SeekCompleteListener() {
            @Override
            public void onSeekComplete(TVK_IMediaPlayer mpImpl) {
                postUpdateUI();
            }
        });
        player.setOnCompletionListener(mListenerWrapper.new CompletionListener() {
            @Override
            public void onCompletion(TVK_IMediaPlayer mpImpl) {
                resetUI();
            }
        });
        player.setOnErrorListener(mListenerWrapper.new ErrorListener() {
            @Override
            public void onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detail, Object info) {
                resetUI();
            }
        });
        // Adding views and setting the touch listener are posted, because attachTo may run off the
        // main thread; the new listener takes the place of any touch listener the parent had
        // before.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                readdUI();
                mParent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return ontouchevent(event);
                    }
                });
            }
        });
    }

    /** A touch on the video shows the bar when hidden and hides it when shown. */
    @Override
    public boolean ontouchevent(MotionEvent ev) {
        // Only the down event of a gesture toggles the bar, so one tap toggles it once; returning
        // true for that down keeps the rest of the gesture coming to this listener.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        mControlBar.setVisibility(mControlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        return true;
    }

    @Override
    public void resetUI() {
        // Posted rather than run, so that player callbacks on any thread may call it.
        mMainHandler.post(mResetTask);
    }

    /** Puts the bar back over the video if it was taken off. */
    @Override
    public void readdUI() {
        // Checking for a parent stops the bar from being added twice, which addView would reject;
        // a bar still inside another parent stays where it is.
        if (mParent != null && mControlBar.getParent() == null) {
            mParent.addView(mControlBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** Takes the bar off the video. */
    protected void removeUI() {
        // Stops the refresh so that updates do not go on after the bar has left the screen; this
        // must run on the main thread, which is why the plugin posts it.
        mMainHandler.removeCallbacks(mUpdateTask);
        if (mParent != null) {
            mParent.removeView(mControlBar);
        }
    }

    protected void postUpdateUI() {
        mMainHandler.post(mUpdateTask);
    }

    protected void postBuffering(boolean isBuffering) {
        mIsBuffering = isBuffering;
        postUpdateUI();
    }

    /** Shows the player's state, position and duration; while it plays, again every second. */
    private void updateUI() {
        TVK_IMediaPlayer player = mPlayer;
        // Before attachTo there is no player to read, so nothing is shown.
        if (player == null) {
            return;
        }
        // Removing any queued run first keeps at most one refresh pending, even when several
        // events post updates close together.
        mMainHandler.removeCallbacks(mUpdateTask);
        boolean isPlaying = player.isPlaying();
        int duration = (int) player.getDuration();
        int position = (int) player.getCurrentPostion();
        mPlayButton.setText(isPlaying ? TEXT_PAUSE : TEXT_PLAY);
        mSeekBar.setMax(duration);
        if (!mIsTracking) {
            mSeekBar.setProgress(position);
        }
        mTimeText.setText(formatTime(position) + " / " + formatTime(duration) + (mIsBuffering ? " Buffering" : ""));
        // A paused or stopped player schedules no further refresh; the next event or click starts
        // it again.
        if (isPlaying) {
            mMainHandler.postDelayed(mUpdateTask, REFRESH_PERIOD_MS);
        }
    }

    /**
     * Minutes are not wrapped into hours: 3725000 ms gives 3725 s and so "62:05".
     */
    private static String formatTime(long milsec) {
        long seconds = milsec / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- no flow in this SDK calls these: they do nothing and answer false ----

    @Override
    public void initController(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playInfo,
            String dlnaUrl, long playerCrashPos, long mampingtime) {
    }

    @Override
    public void dealMiniWindow(boolean b) {
    }

    @Override
    public boolean isHaveRec() {
        return false;
    }

    @Override
    public boolean getIsRecommand() {
        return false;
    }

    @Override
    public void InformShowRecommend() {
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onSurfaceDestoryed() {
    }

    @Override
    public void informPreLoad() {
    }

    @Override
    public void informJustStart(boolean isRec) {
    }

    @Override
    public void informJustResume(boolean isRec) {
    }

    @Override
    public void informJustPause(boolean isRec) {
    }
}
