package com.tencent.qqlive.mediaplayer.live;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;

import java.util.ArrayList;

/**
 * What the platform answered about a live programme: the logos to lay over it and its current
 * definition.
 */
public class LiveProgInfo {

    private ArrayList<Logo> mLogoInfo = new ArrayList<Logo>();
    private TVK_NetVideoInfo.DefnInfo mCurDefinition;

    public ArrayList<Logo> getLogoInfo() {
        return mLogoInfo;
    }

    public TVK_NetVideoInfo.DefnInfo getCurDefinition() {
        return mCurDefinition;
    }
}
