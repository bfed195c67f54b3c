/*
 * Stand-in for the ad SDK's countdown view (an outside SDK, not part of this project): a text over
 * the player's view that shows the seconds left, rounded up, of a countdown given in milliseconds.
 * Its changes are made on the main thread.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdCountView extends TextView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AdCountView(Context context) {
        super(context);
    }

    public void setCountDown(final int ms) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                setText(String.valueOf((ms + 999) / 1000));
            }
        });
    }

    public void attachTo(final ViewGroup viewGroup) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    return;
                }
                viewGroup.addView(AdCountView.this, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
            }
        });
    }

    public void close() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(AdCountView.this);
                }
            }
        });
    }
}
