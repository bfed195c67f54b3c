package com.tencent.qqlive.mediaplayer.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IUtils;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.MediaPlayerManager;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.network.NetworkUtil;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.videocapture.VideoFrameCapture;
import com.tencent.qqlive.mediaplayer.videoad.superivb.AdTVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * The SDK's start. The host calls initSdk once with its context and identity, then asks for the
 * video view to put in its layout, the player, the frame capture and the download manager.
 */
public class TVK_SDKMgr {

    private static final String FILE_NAME = "TVK_SDKMgr.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * This flag is only read and written inside synchronized initSdk, so two threads can't both
     * run the one-time setup.
     */
    private static boolean mIsInit = false;

    /**
     * Keeps the host's context and identity, follows the network and starts the download/play
     * proxy with the SDK's IUtils, and the caching proxy when the player config sets is_shouq.
     */
    public static synchronized void initSdk(Context context, String qq, String staGuid) {
        // The context and identity are stored before the init check, so every call updates them.
        // The receiver and proxies are set up only on the first call.
        TencentVideo.setApplicationContext(context);
        TencentVideo.setQQ(qq);
        TencentVideo.setStaGuid(staGuid);
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        // The receiver is registered on the stored context and stays registered. Each connectivity
        // broadcast refreshes the network state and passes its group type to the video proxy.
        TencentVideo.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkUtil.refreshNetwork();
                VideoProxyUtils.setNetState(NetworkUtil.getGroupNetType());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The proxy receives the qq of the first initSdk call only; qq values from later calls
        // never reach it.
        TencentDownloadProxy.init(TencentVideo.getApplicationContext(), qq, new SdkUtils(), null);
        VideoProxyUtils.initVideoProxy(TencentVideo.getApplicationContext(), null);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initSdk, version: " + PlayerStrategy.getPlayerVersion());
    }

    /** The SDK's video view, for the host's layout and for createMediaPlayer. */
    public static IVideoViewBase createVideoView(Context context) {
        return new AdTVK_PlayerVideoView(context, false, false, false, false);
    }

    /** A player that plays in the given video view. */
    public static TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        return new MediaPlayerManager(context, videoView);
    }

    /** A new frame capture; each capture plays one request at a time. */
    public static TVK_IVideoFrameCapture createVideoFrameCapture() {
        return new VideoFrameCapture();
    }

    public static IDownloadManager getDownloadManager() {
        return FactoryManager.getDownloadManager();
    }

    /** The SDK's side of the proxy's IUtils: its identity and logs. It does not authorize the proxy. */
    private static class SdkUtils implements IUtils {

        @Override
        public void printLog(String fileName, int line, int level, String tag, String msg) {
            QLogUtil.printTag(fileName, line, level, tag, msg);
        }

        @Override
        public boolean isAuthorized() {
            return false;
        }

        @Override
        public String getStaGuid() {
            return TencentVideo.getStaGuid();
        }

        @Override
        public String getPlayerVersion() {
            return PlayerStrategy.getPlayerVersion();
        }

        @Override
        public String getPlatfrom() {
            return PlayerStrategy.getPlatform();
        }

        @Override
        public String getOnlineSdtfrom() {
            return PlayerStrategy.getSdtfrom();
        }

        @Override
        public String getHostConfig() {
            // These are fixed values: no host config and download type 0.
            return "";
        }

        @Override
        public int getEncryptVer() {
            return MediaPlayerConfig.PlayerConfig.encrypt_ver;
        }

        @Override
        public int getDownloadType() {
            return 0;
        }

        @Override
        public int getOTTFlag() {
            return PlayerStrategy.IS_TV ? 1 : 0;
        }

        @Override
        public String getAppVer() {
            return VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext());
        }
    }
}
