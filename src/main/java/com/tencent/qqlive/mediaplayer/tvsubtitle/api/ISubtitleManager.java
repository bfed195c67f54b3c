/*
 * Declares the contract a subtitle controller offers the player: a listener for load results and
 * errors, opening subtitles into two text views inside a parent view, resizing, seeking, feeding
 * timed text bytes and closing.
 */
package com.tencent.qqlive.mediaplayer.tvsubtitle.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public interface ISubtitleManager {

    public interface ISubtitleListeners {
        public void onLoadSucc();

        public void onLoadErr();

        public void onError();
    }


    public void subtitleRegListener(ISubtitleListeners listener);

    public void subtitleViewUpdate(int width, int height);

    public void subtitleUnRegListener();

    public int subtitleOpen(Context context, ViewGroup parentView, TextView text1,
                            TextView text2, String defaultStyle);

    public void subtitleClose();

    public int subtitleSeekTo(long timeMillis);

    public int subtitleText(long time, byte[] text_v1);



}
