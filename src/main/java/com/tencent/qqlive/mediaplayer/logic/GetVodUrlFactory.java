package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.httpproxy.ProxyConfig;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

/**
 * Chooses the play manager that gives a video's play URLs: the P2P proxy (FactoryManager's play
 * manager) when the config uses it and it can play (P2P present and started, and the host has
 * authorized the proxy), else the CGI-only DownloadFacadeOnlyGetUrl.
 */
public class GetVodUrlFactory {

    public static IPlayManager getDownloadManager(TVK_PlayerVideoInfo videoInfo, String def) {
        // The config and the proxy's authorization are checked first, so the play manager is not
        // asked for when it cannot be used.
        if (MediaPlayerConfig.PlayerConfig.use_proxy && ProxyConfig.getInstance().isAuthorized()) {
            IPlayManager playManager = FactoryManager.getPlayManager();
            // A missing play manager or one without P2P falls back to the CGI-only facade.
            if (playManager != null && playManager.isExistP2P()) {
                return playManager;
            }
        }
        // A new facade for each call; nothing is shared between plays.
        return new DownloadFacadeOnlyGetUrl();
    }
}
