/*
 * Plays vids through a PlayerTestHost with DRM on or off and with the is_shouq switch. It checks
 * the DRM status infos, the host part of the play URL, and the prepared, completion and error
 * entries, all in the order recorded. setUp marks the DrmManager singleton as not registered, so
 * each test starts from the same DRM state. tearDown releases the player, removes the proxy
 * callback and turns is_shouq off. The local await empties the recorded list each time, so one
 * test can play twice and check each play on its own.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.api.PlayerTestHost;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyUtils;
import com.tencent.qqlive.mediaplayer.vodcgi.DrmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DrmAndProxyPlayTest {

    private PlayerTestHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new PlayerTestHost();
        DrmManager.getDrmManagerInstance().setRegisterOk(false);
        mHost.mPlayer.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
            public void onInfo(TVK_IMediaPlayer mp, int what, Object extra) {
                // Only DRM status infos are recorded, as "drm" and the status value.
                if (what == MediaPlayerManager.INFO_DRM_STATUS) {
                    mHost.heard("drm " + extra);
                }
            }
        });
        mHost.mPlayer.setOnGetVideoPlayUrlListener(new TVK_IMediaPlayer.OnGetVideoPlayUrlListener() {
            public void onGetVideoPlayUrl(TVK_IMediaPlayer mp, String playUrl) {
                // A URL or a clip list of URLs: where the (first) media comes from.
                Matcher server = Pattern.compile("http://[^/]+/").matcher(playUrl);
                mHost.heard("url " + (server.find() ? server.group() : playUrl));
            }

            public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mp) {
            }
        });
    }

    @After
    public void tearDown() {
        mHost.mPlayer.release();
        VideoProxyUtils.removeCallBack();
        PlayerConfig.is_shouq = false;
    }

    /** Runs the main looper until the event has come; the events heard up to it, which are taken. */
    private String await(String event) throws InterruptedException {
        mHost.await(event);
        // Reading and clearing happen under one hold of mHost's monitor, so both see the same
        // contents as long as entries are added under that monitor too.
        synchronized (mHost) {
            String heard = mHost.mHeard.toString();
            mHost.mHeard.clear();
            return heard;
        }
    }

    private void play(String vid, boolean drm) {
        // Video type 2 with an empty cover id; setDrm sets whether the request needs DRM, and
        // every play here uses sd.
        TVK_PlayerVideoInfo video = new TVK_PlayerVideoInfo(2, vid, "");
        video.setDrm(drm);
        mHost.open(video, "sd");
    }

    @Test
    public void aDrmVidPlaysOnceItsRightsAreGrantedAndFailsWhenRefused() throws Exception {
        play("d0030ijkl01", true);
        // The first DRM play passes statuses 1 and 3 before its URL arrives, then plays like any
        // other vid.
        assertEquals("[drm 1, drm 3, url http://vhot.video.example/, prepared 64x48 3000, completion]", await("completion"));

        // Registered already: the rights alone, refused for a content id the engine can't take.
        play("d0030ijkl-02", true);
        // The wait is for the full error string, since that entry carries the DRM status 5 as
        // well.
        assertEquals("[drm 5, error 122 1002 drm status 5]", await("error 122 1002 drm status 5"));
    }

    @Test
    public void withIsShouqTheProxysUrlIsPlayedWithoutItTheCgis() throws Exception {
        play("k0010abcd02", false);
        assertEquals("[url http://vhot.video.example/, prepared 64x48 3000, completion]", await("completion"));

        PlayerConfig.is_shouq = true;
        play("k0010abcd02", false);
        String heard = await("completion");
        assertTrue(heard, heard.startsWith("[url http://127.0.0.1:") && heard.endsWith(", prepared 64x48 3000, completion]"));
    }
}
