package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyUtils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.DrmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DrmAndProxyPlayTest {

    private Context mContext;
    private TVK_IMediaPlayer mPlayer;
    private final List<String> mHeard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TVK_SDKMgr.initSdk(mContext, "10001", "guid-test");
        DrmManager.getDrmManagerInstance().setRegisterOk(false);
        IVideoViewBase view = TVK_SDKMgr.createVideoView(mContext);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) view);
        shadowOf(Looper.getMainLooper()).idle();
        mPlayer = TVK_SDKMgr.createMediaPlayer(mContext, view);
        mPlayer.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
            public void onInfo(TVK_IMediaPlayer mp, int what, Object extra) {
                if (what == MediaPlayerManager.INFO_DRM_STATUS) {
                    heard("drm " + extra);
                }
            }
        });
        mPlayer.setOnGetVideoPlayUrlListener(new TVK_IMediaPlayer.OnGetVideoPlayUrlListener() {
            public void onGetVideoPlayUrl(TVK_IMediaPlayer mp, String playUrl) {
                // A URL or a clip list of URLs: where the (first) media comes from.
                Matcher server = Pattern.compile("http://[^/]+/").matcher(playUrl);
                heard("url " + (server.find() ? server.group() : playUrl));
            }

            public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mp) {
            }
        });
        mPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                heard("prepared");
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            public void onCompletion(TVK_IMediaPlayer mp) {
                heard("completion");
            }
        });
        mPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public void onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
                heard("error " + model + " " + what + " " + extra);
            }
        });
    }

    @After
    public void tearDown() {
        mPlayer.release();
        VideoProxyUtils.removeCallBack();
        PlayerConfig.is_shouq = false;
    }

    private synchronized void heard(String event) {
        mHeard.add(event);
    }

    /** Runs the main looper until the event has come; the events heard up to it, which are taken. */
    private String await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!hasHeard(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        synchronized (this) {
            String heard = mHeard.toString();
            mHeard.clear();
            return heard;
        }
    }

    private synchronized boolean hasHeard(String event) {
        return mHeard.contains(event);
    }

    private void play(String vid, boolean drm) {
        TVK_PlayerVideoInfo video = new TVK_PlayerVideoInfo(2, vid, "");
        video.setDrm(drm);
        mPlayer.openMediaPlayer(mContext, new TVK_UserInfo(), video, "sd", 0, 0);
    }

    @Test
    public void aDrmVidPlaysOnceItsRightsAreGrantedAndFailsWhenRefused() throws Exception {
        play("d0030ijkl01", true);
        assertEquals("[drm 1, drm 3, url http://vhot.video.example/, prepared, completion]", await("completion"));

        // Registered already: the rights alone, refused for a content id the engine can't take.
        play("d0030ijkl-02", true);
        assertEquals("[drm 5, error 122 1002 5]", await("error 122 1002 5"));
    }

    @Test
    public void withIsShouqTheProxysUrlIsPlayedWithoutItTheCgis() throws Exception {
        play("k0010abcd02", false);
        assertEquals("[url http://vhot.video.example/, prepared, completion]", await("completion"));

        PlayerConfig.is_shouq = true;
        play("k0010abcd02", false);
        String heard = await("completion");
        assertTrue(heard, heard.startsWith("[url http://127.0.0.1:") && heard.endsWith(", prepared, completion]"));
    }
}
