package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

/**
 * Chooses the play manager that gives a video's play URLs: the P2P proxy or, without it, the
 * CGI-only DownloadFacadeOnlyGetUrl.
 */
public class GetVodUrlFactory {

    /**
     * The proxy's side of the choice (FactoryManager.getPlayManager()) comes into the build with
     * the proxy; until then every video is asked of the CGI alone.
     */
    public static IPlayManager getDownloadManager(TVK_PlayerVideoInfo videoInfo, String def) {
        return new DownloadFacadeOnlyGetUrl();
    }
}
