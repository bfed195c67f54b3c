package com.tencent.qqlive.mediaplayer.tvsubtitle;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.ISubtitleManager;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.ITVSubtitleNativeCallBack;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.TVSubtitleNative;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import java.nio.charset.StandardCharsets;

/**
 * The TV's subtitle controller (SubtitleManagerFactory creates it by name): a local subtitle file read by the
 * player core's TVSubtitleNative, whose text the caller asks for at its play time and which shows in the
 * caller's two text views, one line each. Times are milliseconds here and microseconds at the natives.
 */
public class TVSubtitleController implements ISubtitleManager {

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "TVSubtitleController.java";

    private final TVSubtitleNative mSubtitleNative = TVSubtitleNative.getTVSubtitleInstance();
    /**
     * Zero means no native subtitle is open; initSubtitle gives zero when it fails.
     */
    private long mSubtitleId = 0;
    private ISubtitleListeners mListener;
    private TextView mText1;
    private TextView mText2;

    private final ITVSubtitleNativeCallBack mCallBack = new ITVSubtitleNativeCallBack() {
        @Override
        public void onSuccLoaded(String fileName) {
            // Read once into a local, so an unregister between the check and the call cannot leave
            // a null.
            ISubtitleListeners listener = mListener;
            if (listener != null) {
                listener.onLoadSucc();
            }
        }

        @Override
        public void onFailedLoaded(String fileName) {
            ISubtitleListeners listener = mListener;
            if (listener != null) {
                listener.onLoadErr();
            }
        }
    };

    @Override
    public void subtitleRegListener(ISubtitleListeners listener) {
        mListener = listener;
    }

    @Override
    public void subtitleUnRegListener() {
        mListener = null;
    }

    /** The string is the local subtitle file; 0 when its loading started, the native's error code otherwise. */
    @Override
    public int subtitleOpen(Context context, ViewGroup parentView, TextView text1, TextView text2,
                            String defaultStyle) {
        // Kept even when opening fails, so show can still clear the views.
        mText1 = text1;
        mText2 = text2;
        if (mSubtitleNative == null) {
            return checkError(TVSubtitleNative.EV_OTHER_ERROR);
        }
        mSubtitleId = mSubtitleNative.initSubtitle(mCallBack, defaultStyle);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "subtitleOpen, " + defaultStyle + ", id: " + mSubtitleId);
        return mSubtitleId != 0 ? 0 : checkError(TVSubtitleNative.EV_INVAILD_ARG);
    }

    @Override
    public void subtitleClose() {
        if (mSubtitleNative != null) {
            mSubtitleNative.unInitSubtitle(mSubtitleId);
        }
        mSubtitleId = 0;
        show("", "");
    }

    @Override
    public int subtitleSeekTo(long timeMillis) {
        if (mSubtitleNative == null) {
            return checkError(TVSubtitleNative.EV_OTHER_ERROR);
        }
        // The natives take microseconds: 1500 ms becomes 1,500,000.
        return checkError(mSubtitleNative.subtitleSeekTo(mSubtitleId, timeMillis * 1000, 0));
    }

    /** Fills text_v1 with the text at time (ms), shows its lines and returns its length; no text clears the views. */
    @Override
    public int subtitleText(long time, byte[] text_v1) {
        if (mSubtitleNative == null) {
            return checkError(TVSubtitleNative.EV_OTHER_ERROR);
        }
        // A non-negative result is the number of bytes the native wrote into text_v1.
        int ret = checkError(mSubtitleNative.subtitleText(mSubtitleId, time * 1000, 0, text_v1));
        if (ret >= 0) {
            // Split at the first newline only: "a\nb\nc" gives "a" and "b\nc".
            String[] lines = new String(text_v1, 0, ret, StandardCharsets.UTF_8).split("\n", 2);
            show(lines[0], lines.length > 1 ? lines[1] : "");
        } else if (ret == TVSubtitleNative.EV_FALSE || ret == TVSubtitleNative.ERROR_END_OF_FILE) {
            show("", "");
        }
        return ret;
    }

    /** The text sizes of the TV layout, scaled from its reference width to the view's width. */
    @Override
    public void subtitleViewUpdate(int width, int height) {
        // If mRefWidth were 1280, a 1920-wide view would scale both sizes by 1.5.
        final float scale = (float) width / UIconfig.SubTitleTVConfig.mRefWidth;
        // Text sizes change on the main thread, where views must be touched.
        ThreadUtil.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mText1 != null) {
                    mText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, UIconfig.SubTitleTVConfig.mTextSize * scale);
                }
                if (mText2 != null) {
                    mText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, UIconfig.SubTitleTVConfig.mEnTextSize * scale);
                }
            }
        });
    }

    /** Invalid arguments and other native failures are errors; no text at a time is not. */
    private int checkError(int ret) {
        ISubtitleListeners listener = mListener;
        // EV_FALSE and end of file are passed back without calling onError.
        if ((ret == TVSubtitleNative.EV_INVAILD_ARG || ret == TVSubtitleNative.EV_OTHER_ERROR) && listener != null) {
            listener.onError();
        }
        return ret;
    }

    private void show(final String line1, final String line2) {
        ThreadUtil.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mText1 != null) {
                    mText1.setText(line1);
                }
                if (mText2 != null) {
                    mText2.setText(line2);
                }
            }
        });
    }
}
