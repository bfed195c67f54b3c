package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.plugin.PluginBase;

/**
 * The controls as one of the player's plugins (UIFactoryCreate creates it for the video view): the
 * player's events update the bar, on the main thread.
 */
public class UIControllerPlugin extends UIController implements PluginBase {

    /**
     * parentView is not kept; attachTo gives the parent.
     */
    public UIControllerPlugin(Context context, ViewGroup parentView) {
        super(context);
    }

    @Override
    public void onEvent(int eventId, int arg1, int arg2, String extra, Object obj) {
        // Event ids as the plugin host sends them; any other id is ignored.
        switch (eventId) {
            case 102: // prepared
            case 103: // start
            case 104: // pause
            case 110: // seek complete
            case 3000: // video size
                postUpdateUI();
                break;
            case 111: // buffering start
                postBuffering(true);
                break;
            case 112: // buffering end
                postBuffering(false);
                break;
            case 107: // completion
            case 108: // stop
            case 113: // error
            case 2001: // reset
                resetUI();
                break;
            case 1000: // release
                // The reset is posted before the removal, so the main thread resets the bar and
                // then takes it off.
                resetUI();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeUI();
                    }
                });
                break;
            default:
                break;
        }
    }
}
