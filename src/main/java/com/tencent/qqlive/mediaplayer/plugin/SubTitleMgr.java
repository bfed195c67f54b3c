/*
 * Draws timed subtitles over a video view. Player events reach onEvent and become messages that
 * run on a HandlerThread. There they ask the shared native subtitle engine to load the subtitle
 * address, seek it, or close it. When the engine reports a successful load, a polling thread
 * starts. Every 150 ms it reads the player position, asks the engine for the text at that time,
 * and posts that text to the main thread, where it is split across two stroked TextViews. The
 * layout sizes are static fields that every constructor overwrites from the TV or non-TV config,
 * so the newest instance's values apply to all instances.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.ITVSubtitleNativeCallBack;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.TVSubtitleNative;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubTitleMgr  implements PluginBase{
    //外部上层来的字幕相关 
    private Context mContext;
    /**
     * Player passed in as Object and cast here; it supplies the playback position and the video
     * size used for scaling.
     */
    private TVK_IMediaPlayer mMediaPlayer;
    /**
     * Host view for the overlay; it is cast to IVideoViewBase wherever it is attached or detached,
     * and a SUBTITLE_UPDATE_VIEW message can replace it.
     */
    private ViewGroup mVideoView;
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "SubTitleMgr.java";
    private static final int SUBTITLE_OPEN = 1001;
    private static final int SUBTITLE_CLOSE = 1002;
    private static final int SUBTITLE_UPDATE_INFO = 1003;
    private static final int SUBTITLE_SIZE_CHANGE = 1004;
    private static final int SUBTITLE_STOP = 1005;
    private static final int SUBTITLE_SEEK = 1006;
    private static final int SUBTITLE_UPDATE_VIEW = 1007;

    /**
     * Polling thread that runs _subtitleShow; a new one starts on each successful load and on each
     * SUBTITLE_UPDATE_VIEW that carries a view.
     */
    private Thread mSubtitleTid = null;
    /**
     * Set true by destroySubtitleThread to end both polling loops; cleared again when a thread is
     * created and after the join.
     */
    private boolean mSubtitleAbort;
    /**
     * Last player position the poller handled; it is used to skip unchanged positions and to
     * detect jumps that need an engine seek.
     */
    private long mLastPos = 0;
    /**
     * The engine writes the current text into this buffer and returns the byte count.
     */
    private byte[] mSubtitleBuf = new byte[4096];
    //字幕相关变量
    private static final int TIMER_INTERVAL_CHECKBUFFERING = 150;
    private TextView mTopTextView;
    private FrameLayout topLayout;


    private static int SUB_TITLE_IDLE = 0;
    /**
     * Default sizes come from the TV config on every device; initView applies them, and
     * updataCalculatePos replaces them once view and video sizes are known.
     */
    private static float mDefaultTextSize = UIconfig.SubTitleTVConfig.mTextSize;
    private static float mDefaultEnTextSize = UIconfig.SubTitleTVConfig.mEnTextSize;
    /**
     * These values are static, so they are shared by every instance and set again by each
     * constructor.
     */
    private static  int mTextSize;
    private static  int mEnTextSize;
    private static  int mTextSpace;
    private static  int mTextAlignBotton;
    private static  int mTextAlignLeft;
    private static  int mTextAlignRight;
    private static  int mRefWidth;
    /**
     * Reference width minus 200.
     */
    private static  int mFrameLayoutWidht;
    /**
     * Character counts above which the first or second text is broken onto two lines.
     */
    private static int MAX_COUNT;
    private static int MAX_EN_COUNT;

    private static int SUB_TITLE_PLAYING = 1;
    private static int SUB_TITLE_PAUSED = 2;
    private static int SUB_TITLE_SEEKING = 3;
    private static int SUB_TITLE_BUFFERING = 4;
    private static int SUB_TITLE_STOP = 5;
    /**
     * One engine instance shared by all managers; each loaded file is addressed by the id kept in
     * mSubtitleId.
     */
    private static TVSubtitleNative mSubtitleNative = TVSubtitleNative.getTVSubtitleInstance();
    private HandlerThread mSubTitleThread;
    private EventHandler mSubtitleHandler;
    private ArrayList<SubTitle> mSubTitleList = new ArrayList<SubTitle>();
    private int mSubTitleState = SUB_TITLE_IDLE;
    private String mSubtitleAddr;
    /**
     * Zero means nothing is loaded. subTitleInit loads only while it is zero, and subTitleClose
     * sets it back to zero.
     */
    private long mSubtitleId = 0;
    /**
     * Root of the overlay; null means it is not attached yet, which lets initView build it again.
     */
    private FrameLayout mSubtitleLayout;
    /**
     * mSubText shows the first part of each cue and mEnSubText shows the part after the first line
     * break.
     */
    private StrokeTextView mSubText ;//字幕
    private StrokeTextView mEnSubText ;//字幕


    /**
     * The engine calls this when loading finishes. Success starts the polling thread before the
     * outside listener hears of it; failure is only forwarded.
     */
    private ITVSubtitleNativeCallBack mCallBack = new ITVSubtitleNativeCallBack() {

        @Override
        public void onSuccLoaded(String url) {
            createSubtitleThread();
            if (mLoadListener != null) {
                mLoadListener.onSuccLoaded(url);
            }
        }

        @Override
        public void onFailedLoaded(String url) {
            if (mLoadListener != null) {
                mLoadListener.onFailedLoaded(url);
            }
        }
    };

    /** Hears the load result of the subtitle file after SubTitleMgr's own callback. */
    private ITVSubtitleNativeCallBack mLoadListener;

    /**
     * May be null. The field is read when the load finishes, so set it before the open event to
     * hear the result.
     */
    public void setLoadListener(ITVSubtitleNativeCallBack listener) {
        mLoadListener = listener;
    }

    private class UIPARAMS {
        public float width, textsize, textspace, alignbotton;
    }

    ;

    /**
     * Stores the player, host view and address but loads nothing; loading waits for an open event.
     * The reference width is the screen width, or the config width when that is not positive.
     */
    public SubTitleMgr(Context context, Object player, ViewGroup videoview, String addr) {
        mContext = context;
        mMediaPlayer = (TVK_IMediaPlayer) player;
        mVideoView = videoview;
        mSubtitleAddr = addr;

        mSubTitleState = SUB_TITLE_IDLE;

        mRefWidth = Utils.getsWidth(mContext);
        if (PlayerStrategy.IS_TV) {
            mTextSize = UIconfig.SubTitleTVConfig.mTextSize;
            mEnTextSize = UIconfig.SubTitleTVConfig.mEnTextSize;
            mTextSpace = UIconfig.SubTitleTVConfig.mTextSpace;
            mTextAlignBotton = UIconfig.SubTitleTVConfig.mTextAlignBotton;
            mTextAlignLeft = UIconfig.SubTitleTVConfig.mTextAlignLeft;
            mTextAlignRight = UIconfig.SubTitleTVConfig.mTextAlignRight;

            if (mRefWidth <= 0) {
                mRefWidth = UIconfig.SubTitleTVConfig.mRefWidth;
            }

            mFrameLayoutWidht = mRefWidth - 200;
            MAX_COUNT = UIconfig.SubTitleTVConfig.MAX_COUNT;
            MAX_EN_COUNT = UIconfig.SubTitleTVConfig.MAX_EN_COUNT;
        } else {

            mTextSize = UIconfig.SubTitleConfig.mTextSize;;
            mEnTextSize = UIconfig.SubTitleConfig.mEnTextSize;
            mTextSpace = UIconfig.SubTitleConfig.mTextSpace;
            mTextAlignBotton = UIconfig.SubTitleConfig.mTextAlignBotton;
            mTextAlignLeft = UIconfig.SubTitleConfig.mTextAlignLeft;
            mTextAlignRight = UIconfig.SubTitleConfig.mTextAlignRight;


            if (mRefWidth <= 0) {
                mRefWidth = UIconfig.SubTitleConfig.mRefWidth;
            }

            mFrameLayoutWidht = mRefWidth - 200;
            MAX_COUNT = UIconfig.SubTitleConfig.MAX_COUNT;
            MAX_EN_COUNT = UIconfig.SubTitleConfig.MAX_EN_COUNT;

        }
    }


    /**
     * Takes the address from the first list entry, so an empty list throws
     * IndexOutOfBoundsException here. The list is kept as given.
     */
    public SubTitleMgr(Context context, Object player, ViewGroup videoview, ArrayList<SubTitle> list) {
        mContext = context;
        mMediaPlayer = (TVK_IMediaPlayer) player;
        mVideoView = videoview;
        mSubTitleList = list;
        mSubTitleState = SUB_TITLE_IDLE;
        mSubtitleAddr = mSubTitleList.get(0).getmUrl();

        mRefWidth = Utils.getsWidth(mContext);

        if (PlayerStrategy.IS_TV) {
            mTextSize = UIconfig.SubTitleTVConfig.mTextSize;
            mEnTextSize = UIconfig.SubTitleTVConfig.mEnTextSize;
            mTextSpace = UIconfig.SubTitleTVConfig.mTextSpace;
            mTextAlignBotton = UIconfig.SubTitleTVConfig.mTextAlignBotton;
            mTextAlignLeft = UIconfig.SubTitleTVConfig.mTextAlignLeft;
            mTextAlignRight = UIconfig.SubTitleTVConfig.mTextAlignRight;

            if (mRefWidth <= 0) {
                mRefWidth = UIconfig.SubTitleTVConfig.mRefWidth;
            }

            mFrameLayoutWidht = mRefWidth - 200;
            MAX_COUNT = UIconfig.SubTitleTVConfig.MAX_COUNT;
            MAX_EN_COUNT = UIconfig.SubTitleTVConfig.MAX_EN_COUNT;
        } else {

            mTextSize = UIconfig.SubTitleConfig.mTextSize;;
            mEnTextSize = UIconfig.SubTitleConfig.mEnTextSize;
            mTextSpace = UIconfig.SubTitleConfig.mTextSpace;
            mTextAlignBotton = UIconfig.SubTitleConfig.mTextAlignBotton;
            mTextAlignLeft = UIconfig.SubTitleConfig.mTextAlignLeft;
            mTextAlignRight = UIconfig.SubTitleConfig.mTextAlignRight;


            if (mRefWidth <= 0) {
                mRefWidth = UIconfig.SubTitleConfig.mRefWidth;
            }

            mFrameLayoutWidht = mRefWidth - 200;
            MAX_COUNT = UIconfig.SubTitleConfig.MAX_COUNT;
            MAX_EN_COUNT = UIconfig.SubTitleConfig.MAX_EN_COUNT;
        }
    }

    /**
     * Runs only once initView has created the text views and only when all four sizes are
     * positive; otherwise nothing changes. Config sizes are scaled by the displayed video width
     * over the reference width, and the margins are converted from dp to px by the density.
     */
    private void updataCalculatePos(int vieww, int viewh, int videoW, int videoH) {
        if (mSubText != null && mEnSubText != null)

        {
            if ((vieww > 0) && (viewh > 0) && (videoW > 0) && (videoH > 0)) {

                // True when the video is narrower than the view relative to its height, so it
                // fills the height and the displayed width is videoW*viewh/videoH. For a 1920x1080
                // view, a 1440x1080 video and a reference of 1920, the factor is 1 *
                // (1440*1080)/(1080*1920) = 0.75.
                if (videoW * viewh < videoH * vieww) {

                    float textsize = mTextSize * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));
                    float entextsize = mEnTextSize * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));
                    ;
                    float textSpace = mTextSpace * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));
                    float alignbotton = mTextAlignBotton * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));
                    float frameLayoutWidth = mFrameLayoutWidht * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));


                    float alignleft = mTextAlignLeft * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));;

                    mSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                    mEnSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, entextsize);
                    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
                    layout.setMargins((int) ((alignleft) * Utils.getDensity(mContext)), 0, (int) ((alignleft) * Utils.getDensity(mContext)), (int) ((alignbotton) * Utils.getDensity(mContext)));
                    topLayout.setLayoutParams(layout);
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "alignbotton## = " + alignbotton + "videow=" + videoW + "videoH=" + videoH + "viewW=" + vieww + "viewH=" + viewh);
                } else {
                    float textsize = mTextSize * ((float) vieww / (float) mRefWidth);
                    float entextsize = mEnTextSize * ((float) vieww / (float) mRefWidth);
                    ;
                    float textSpace = mTextSpace * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));
                    // The video fills the width here, so half of the empty vertical space,
                    // converted to dp, is added to the bottom margin. A 1920x800 video in a
                    // 1920x1080 view leaves (1080-800)/2 = 140 px.
                    float alignbotton = mTextAlignBotton * ((float) vieww / (float) mRefWidth) + (viewh - vieww / (float) videoW * videoH) / 2 / Utils.getDensity(mContext);
                    float frameLayoutWidth = mFrameLayoutWidht * (((float) vieww / (float) mRefWidth) * (((float) (videoW * viewh)) / (videoH * vieww)));

                    mSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                    mEnSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, entextsize);

                    float alignleft = mTextAlignLeft * ((float) vieww / (float) mRefWidth);;

                    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
                    layout.setMargins((int) ((alignleft) * Utils.getDensity(mContext)), 0, (int) ((alignleft) * Utils.getDensity(mContext)), (int) ((alignbotton) * Utils.getDensity(mContext)));
                    topLayout.setLayoutParams(layout);
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "alignbotton##2 = " + alignbotton + "aligin=" + (viewh - vieww / (float) videoW * videoH) / 2 + "videow=" + videoW + "videoH=" + videoH + "viewW=" + vieww + "viewH=" + viewh);

                }

            }
        }
    }


    /**
     * The main-thread hop is needed because view sizes are read and layout params changed. The
     * SUBTITLE_SIZE_CHANGE message runs 300 ms after its event.
     */
    private void viewSizeChange() {
        ThreadUtil.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                updataCalculatePos(mVideoView.getWidth(), mVideoView.getHeight(), mMediaPlayer.getVideoWidth()
                        , mMediaPlayer.getVideoHeight());
            }
        });

    }

    /**
     * Polling loop. It returns only on abort or when the player is null, and createSubtitleThread
     * then calls it again after one second.
     */
    private void _subtitleShow() {
        while (!mSubtitleAbort && mMediaPlayer != null) {
            long curPos = mMediaPlayer.getCurrentPostion();

            // A position that is not positive, or unchanged (for example while paused), asks
            // nothing of the engine and waits one interval.
            if (curPos <= 0 || curPos == mLastPos) {
                try {
                    Thread.sleep(TIMER_INTERVAL_CHECKBUFFERING);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                // large position jump: reposition the subtitle stream
                if (Math.abs(curPos - mLastPos) >= 1200) {
                    // It continues without sleeping, so the next round reads the position again
                    // right away. Because mLastPos starts at 0, the first position of 1200 or more
                    // always takes this seek path.
                    mSubtitleNative.subtitleSeekTo(mSubtitleId, curPos * 1000, 0);
                    mLastPos = curPos;
                    continue;
                } else {
                    mLastPos = curPos;
                }
            }

            int ret = 0;
            // The engine takes positions 1000 times the player's value; the return value is the
            // text length in bytes, or negative when there is no text.
            ret = mSubtitleNative.subtitleText(mSubtitleId, curPos * 1000, 0, mSubtitleBuf);

            if (ret < 0) {
                // Only -101 and -102 clear both lines; other negative results leave the current
                // text on screen.
                switch (ret) {
                    case -102:
                    case -101:
                        ThreadUtil.postRunnableOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mSubText != null) {
                                    mSubText.setViewText("");
                                }
                                if (mEnSubText != null) {
                                    mEnSubText.setViewText("");
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

                try {
                    Thread.sleep(TIMER_INTERVAL_CHECKBUFFERING);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Bytes are decoded with the platform default charset.
            String temp = new String(mSubtitleBuf, 0, ret);
            updateSubTitle(temp);
            try {
                Thread.sleep(TIMER_INTERVAL_CHECKBUFFERING);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A text starting with "Dialogue:" is split into at most five parts and keeps the fifth. For
     * "Dialogue:a,b,c,d,rest,more" it keeps "rest,more"; an empty fifth part keeps the whole line.
     */
    private void updateSubTitle(String text) {
        if (text.startsWith("Dialogue:")) {
            String[] ss = text.split(",", 5);
            if (ss != null && ss.length == 5) {
                if (!TextUtils.isEmpty(ss[4])) {
                    text = ss[4];
                }
            }
        }
        final String finalS = text;
        // Text that starts with {\an8} or contains any brace block clears both lines instead of
        // being shown.
        if (!text.startsWith("{\\an8}") && !dealPattern(text)) {
            ThreadUtil.postRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalS)) {
                        // The two characters backslash-N mark a line break and become a real
                        // newline before splitting.
                        String finalS2 = finalS.replace("\\N", "\n");
                        String[] mText = finalS2.split("\n");


                        String mChinese;

                        String mEnglish = "";
                        // With three or more lines, the first two are joined and HTML-stripped for
                        // the first view. The second view gets the raw text after the stripped
                        // length plus one, which skips the joining newline. With one or two lines,
                        // "Hi\nBye" gives "Hi" and "Bye".
                        if (mText.length > 2) {
                            mChinese = stripHtml(mText[0] + "\n" + mText[1]);
                            mEnglish = finalS2.substring(mChinese.length() + 1);

                        } else {
                            mChinese = mText[0];
                            if (mText.length > 1) {
                                mEnglish = mText[1];
                            }
                        }
                        if (mSubText != null) {
                            // Text longer than MAX_COUNT is shown on two lines, with a newline
                            // placed at index MAX_COUNT-1.
                            if (!TextUtils.isEmpty(mChinese) && mChinese.length() > MAX_COUNT) {
                                mSubText.setLines(2);
                                mChinese = insertString(mChinese, "\n", MAX_COUNT - 1);
                            } else {
                                mSubText.setLines(1);
                            }

                            mSubText.setViewText(mChinese);
                        }
                        if (mEnSubText != null) {
                            if (mText.length > 1) {
                                if (TextUtils.isEmpty(mEnglish)) {
                                    // An empty second line hides the view but keeps its space in
                                    // the vertical layout, because INVISIBLE is used rather than
                                    // GONE.
                                    mEnSubText.setVisibility(View.INVISIBLE);
                                } else {
                                    if (mEnglish.length() > MAX_EN_COUNT) {
                                        mEnSubText.setVisibility(View.VISIBLE);
                                        mEnglish = insertString(mEnglish, "\n", MAX_EN_COUNT - 1);
                                        mEnSubText.setLines(2);

                                    } else {
                                        mEnSubText.setVisibility(View.VISIBLE);
                                        mEnSubText.setLines(1);

                                    }
                                }

                                mEnSubText.setViewText(mEnglish);
                            }

                        }
                    }
                }
            });
        } else {
            // Brace-tagged or {\an8} cues clear both views on the main thread.
            ThreadUtil.postRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mSubText != null) {
                        mSubText.setViewText("");
                    }
                    if (mEnSubText != null) {
                        mEnSubText.setViewText("");
                    }
                }
            });
        }
    }

    /**
     * Returns true when the text has any '{' followed later by '}' with no '}' between them.
     * "{\i1}hi" gives true and "hi" gives false; an exception gives false.
     */
    private boolean dealPattern(String text) {
        try {
            String regEx = "\\{[^}]*\\}"; // 要验证的正则表达式
            Pattern pattern = Pattern.compile(regEx); // 编译正则表达式
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Parses the string as HTML and returns its plain text, using FROM_HTML_MODE_LEGACY on API 24
     * and above, where the one-argument form is deprecated.
     */
    public String stripHtml(String htmlStr) {
        String dealStr = "";
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            dealStr = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            dealStr = Html.fromHtml(htmlStr).toString();
        }
        return dealStr;
    }

    /**
     * Replaces the character at index len with str rather than inserting before it.
     * insertString("abcdef", "\n", 2) returns "ab\ndef". Callers pass a length below the string
     * length minus one, so both substrings are in range.
     */
    public String insertString(String src, String str, int len) {
        String s1 = src.substring(0, len);
        String s2 = src.substring(len + 1, src.length());
        return s1 + str + s2;
    }

    /**
     * Builds the overlay once, and must run on the main thread. Two text views sit in a vertical
     * LinearLayout inside topLayout, which is placed bottom-centre in mSubtitleLayout. The overlay
     * goes into the host's mid layout when there is one, otherwise into the host itself, and is
     * then scaled to the current sizes.
     */
    private void initView(Context context) {
        if (mSubtitleLayout == null) {
            mSubtitleLayout = new FrameLayout(context);
            topLayout = new FrameLayout(context);
            LinearLayout mTextLayout = new LinearLayout(context);

            mSubText = new StrokeTextView(context);
            mSubText.setLines(1);
            mSubText.setEllipsize(TextUtils.TruncateAt.END);
            mSubText.setGravity(Gravity.CENTER);
            mSubText.setTextColor(Color.WHITE);
            mSubText.setLineSpacing(5, 1);
            mSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDefaultTextSize);
            mSubText.setViewText("");

            mEnSubText = new StrokeTextView(context);
            mEnSubText.setLines(1);
            mEnSubText.setEllipsize(TextUtils.TruncateAt.END);
            mEnSubText.setGravity(Gravity.CENTER);
            mEnSubText.setTextColor(Color.WHITE);
            mEnSubText.setLineSpacing(5, 1);
            mEnSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDefaultEnTextSize);
            mEnSubText.setViewText("");

            mTextLayout.setOrientation(LinearLayout.VERTICAL);
            mTextLayout.addView(mSubText);
            mTextLayout.addView(mEnSubText);
            topLayout.addView(mTextLayout);
            FrameLayout.LayoutParams FrameLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // These are placeholder margins of 100 dp on each side and 19 dp at the bottom.
            // updataCalculatePos replaces them when the view and video sizes are valid.
            FrameLp.setMargins((int) (100 * Utils.getDensity(context)), 0, (int) (100 * Utils.getDensity(context)), (int) (19 * Utils.getDensity(context)));
            FrameLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mSubtitleLayout.addView(topLayout, FrameLp);
            if (((IVideoViewBase) mVideoView).getMidLayout() != null) {
                ((IVideoViewBase) mVideoView).getMidLayout().addView(mSubtitleLayout);
            } else {
                mVideoView.addView(mSubtitleLayout);
            }
            updataCalculatePos(mVideoView.getWidth(), mVideoView.getHeight(), mMediaPlayer.getVideoWidth()
                    , mMediaPlayer.getVideoHeight());

        }
    }

    /**
     * The polling thread calls this, so the view building is posted to the main thread.
     */
    private void _initViews() {
        ThreadUtil.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                initView(mContext);
            }
        });
    }

    /**
     * Posts the view creation first, then polls. The inner loop ends on abort or a null player;
     * the outer loop waits one second and retries until abort.
     */
    private void createSubtitleThread() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createSubtitleThread");
        mSubtitleAbort = false;
        mSubtitleTid = new Thread(new Runnable() {
            @Override
            public void run() {

                _initViews();
                while (!mSubtitleAbort) {
                    _subtitleShow();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "TVK_SubTitle");
        mSubtitleTid.start();
    }


    /**
     * Blocks the caller until the poller sees the flag, which can take up to one sleep of 150 ms
     * or one second. The view-removal path calls it on the main thread, so the main thread waits
     * there. A thread that is already dead is left alone.
     */
    private void destroySubtitleThread() {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "destroySubtitleThread");
        if (mSubtitleTid != null && mSubtitleTid.isAlive()) {
            mSubtitleAbort = true;
            try {
                mSubtitleTid.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mSubtitleTid = null;
            mSubtitleAbort = false;
        }
    }

    /**
     * The thread stops first so no more text is posted. The id is reset so the next open loads
     * again. The overlay is removed on the main thread and the reference is cleared, so a later
     * initView builds a new one.
     */
    private void subTitleClose() {
        destroySubtitleThread();
        mSubtitleId = 0;
        ThreadUtil.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    if (((IVideoViewBase) mVideoView).getMidLayout() != null) {
                        ((IVideoViewBase) mVideoView).getMidLayout().removeView(mSubtitleLayout);
                    } else {
                        mVideoView.removeView(mSubtitleLayout);
                    }
                    mSubtitleLayout = null;
                }
            }
        });


    }

    /**
     * Loading runs asynchronously; playback starts only through mCallBack.onSuccLoaded. An empty
     * address loads nothing, and so does a repeat open before a close (the player sends one at every start).
     */
    private void subTitleInit() {
        if (!TextUtils.isEmpty(mSubtitleAddr) && mSubtitleId == 0) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleOpen");
            if (mSubtitleNative != null) {
                // The returned id addresses every later text and seek call; completion arrives
                // through mCallBack rather than here.
                mSubtitleId = mSubtitleNative.initSubtitle(mCallBack, mSubtitleAddr);
            }
        }
    }

    /**
     * Only the open events create the thread and handler, so events that arrive before the first
     * open find no handler and are not sent.
     */
    private void initHandlerThread() {
        if (mSubTitleThread == null) {
            mSubTitleThread = new HandlerThread("TVK_subTitle_logo");
            mSubTitleThread.start();
            mSubtitleHandler = new EventHandler(mSubTitleThread.getLooper());
        }
    }

    /**
     * Seeks the engine to 10000 before the current position, clamped at 0, in engine units. A
     * position of 25000 seeks to 15000*1000, and 4000 seeks to 0.
     */
    private void SubTitleSeek() {
        if (mSubtitleNative != null && mMediaPlayer != null) {
            mSubtitleNative.subtitleSeekTo(mSubtitleId, (mMediaPlayer.getCurrentPostion() - 10000) > 0 ? (mMediaPlayer.getCurrentPostion() - 10000) * 1000 : 0, 0);
        }
    }

    /**
     * Maps player event codes to messages for the handler thread. Events 103 and 5200 both open,
     * 107 and 5201 both close, and 3000 is delayed 300 ms so that the view size is settled.
     */
    @Override
    public void onEvent(int event, int arg1, int arg2, String arg3, Object obj) {
        Message tmpMsg = Message.obtain();
        int time = 0;
        switch (event) {
            case 103:
                initHandlerThread();
                tmpMsg.what = SUBTITLE_OPEN;
                break;
            case 107:
                tmpMsg.what = SUBTITLE_STOP;
                break;
            case 109:
                tmpMsg.what = SUBTITLE_SEEK;
                break;

            case 3000:
                tmpMsg.what = SUBTITLE_SIZE_CHANGE;
                tmpMsg.obj = obj;
                time = 300;
                break;

            case 3002:
                tmpMsg.obj = obj;
                tmpMsg.what = SUBTITLE_UPDATE_VIEW;
                break;
            case 5200:
                initHandlerThread();
                tmpMsg.what = SUBTITLE_OPEN;
                break;
            case 5201:
                tmpMsg.what = SUBTITLE_CLOSE;
                break;

            default:
                break;
        }
        // A zero what means the event was not mapped, so nothing is sent.
        if (mSubtitleHandler != null && tmpMsg.what != 0) {
            mSubtitleHandler.sendMessageDelayed(tmpMsg, time);
        }
        // After the close has run, the thread ends; the next open starts a new one.
        if (event == 5201 && mSubTitleThread != null) {
            // quitSafely still delivers messages that are already due, so the close sent just
            // above runs before the looper stops; later delayed messages are dropped.
            mSubTitleThread.quitSafely();
            mSubTitleThread = null;
        }
    }

    /**
     * Runs on the HandlerThread, away from the main thread. The stop and close messages both go
     * through the same close path.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBTITLE_OPEN:
                    subTitleInit();
                    break;

                case SUBTITLE_CLOSE:
                    subTitleClose();
                    break;

                case SUBTITLE_SIZE_CHANGE:
                    viewSizeChange();
                    break;

                case SUBTITLE_STOP:
                    subTitleClose();
                    break;

                case SUBTITLE_SEEK:
                    SubTitleSeek();
                    break;
                case SUBTITLE_UPDATE_VIEW:
                    // A null object detaches the overlay and stops polling. A view moves the
                    // overlay there: the new thread posts initView, which rebuilds only when the
                    // overlay reference is null.
                    if (msg.obj == null) {
                        ThreadUtil.postRunnableOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (mVideoView != null) {
                                        if (((IVideoViewBase) mVideoView).getMidLayout() != null) {
                                            ((IVideoViewBase) mVideoView).getMidLayout().removeView(mSubtitleLayout);
                                        } else {
                                            mVideoView.removeView(mSubtitleLayout);
                                        }
                                        mSubtitleLayout = null;
                                        destroySubtitleThread();
                                    }

                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        try {
                            // If the object is not a ViewGroup, the ClassCastException is
                            // swallowed and the old host is kept.
                            mVideoView = (ViewGroup) msg.obj;
                            createSubtitleThread();
                        } catch (Exception e) {

                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
