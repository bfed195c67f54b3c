/*
 * Creates IPlayerBase instances: one method builds the system media player, the other the
 * self-developed adapter, whose constructor may throw, from the same context, callback and display
 * view.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class PlayerBaseFactory {

    public static IPlayerBase CreateSystemMediaPlayer(Context context, IPlayerBase.IPlayerBaseCallBack callBack, IVideoViewBase dispView){
        return new SystemMediaPlayer(context, callBack, dispView);
    }

    public static IPlayerBase CreateSelfDevelopedMediaPlayer(Context context, IPlayerBase.IPlayerBaseCallBack callBack, IVideoViewBase dispView) throws Exception{
        return new SelfMediaPlayerAdapter(context, callBack, dispView);
    }
}
