/*
 * Runs the local video proxy end to end against PlatformServer. Each test switches is_shouq on,
 * and teardown switches it off and removes the proxy callback. The test fetches video info for one
 * vid and first sees it as not cached. It then reads the proxy URL and compares its bytes with a
 * direct fetch of the play URL. Finally it expects a download report, a cached state, and a
 * pre-play URL served from the cache.
 */
package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.ReportTime;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfoCallBack;
import com.tencent.qqlive.mediaplayer.vodcgi.VodRequestParas;
import com.tencent.qqlive.mediaplayer.vodcgi.VodService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoProxyUtilsTest {

    private static final String VID = "k0010abcd02";

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Starts the local server that the video info and media requests in these tests go to.
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(mContext);
        PlayerConfig.is_shouq = true;
    }

    @After
    public void tearDown() {
        VideoProxyUtils.removeCallBack();
        PlayerConfig.is_shouq = false;
    }

    private static VideoInfo videoInfo(String vid, String defn) throws InterruptedException {
        // onSuccess queues the info and onFailure queues nothing, so a failed request gives null
        // after 10 s.
        final LinkedBlockingQueue<VideoInfo> answer = new LinkedBlockingQueue<VideoInfo>();
        // Requests with play ID 1 and the given definition; the answer comes through the callback.
        VodService.getInstance().getVideoInfo(1, new VodRequestParas.VodRequestParasBuilder(vid).format(defn).build(),
                new VideoInfoCallBack() {
                    @Override
                    public void onSuccess(int playID, VideoInfo vinfo) {
                        answer.add(vinfo);
                    }

                    @Override
                    public void onFailure(int playID, int errcode, VideoInfo vinfo) {
                    }
                });
        return answer.poll(10, TimeUnit.SECONDS);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1, copying only the bytes read each time;
            // try-with-resources closes the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void proxiedUrlServesTheMediaThroughTheCache() throws Exception {
        final LinkedBlockingQueue<String> loads = new LinkedBlockingQueue<String>();
        TVK_IDownloadMgr.ICallBackListener listener = new TVK_IDownloadMgr.ICallBackListener() {
            @Override
            public void downloadCallBack(String detail) {
                // Queues each download detail string so the test can wait on it.
                loads.add(detail);
            }
        };
        VideoProxyUtils.initVideoProxy(mContext, listener);
        assertTrue(VideoProxyUtils.isDownloadInit);
        VideoInfo vinfo = videoInfo(VID, "sd");
        TVK_PlayerVideoInfo video = new TVK_PlayerVideoInfo(2, VID, "");
        video.getConfigMap().put("playmode", "cache_video");
        // 0 before anything has passed through the proxy.
        assertEquals(0, VideoProxyUtils.isVideoCached(mContext, null, null, video, "sd"));

        String url = VideoProxyUtils.getProxyUrl(mContext, video, vinfo, vinfo.getPlayUrl(), listener);
        // The proxy serves on the loopback address; the assertion message shows the URL if it does
        // not.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        byte[] media = fetch(vinfo.getPlayUrl());
        // The proxied bytes must equal the direct fetch, which passes the whole clip through the
        // proxy.
        assertArrayEquals(media, fetch(url));

        // Waits up to 10 s for the first download report; its JSON must show errorCode 0.
        JSONObject load = new JSONObject(loads.poll(10, TimeUnit.SECONDS));
        assertEquals(0, load.getInt("errorCode"));
        // Parsing the report into a new ReportTime must yield an httpconnectMS entry.
        assertTrue(VideoProxyUtils.parseDownloadXmlDetail(new ReportTime(), load.toString()).containsKey("httpconnectMS"));
        // 2 once the full clip has gone through the proxy, up from 0 above.
        assertEquals(2, VideoProxyUtils.isVideoCached(mContext, null, null, video, "sd"));
        // The proxy is stopped before asking for a pre-play URL.
        VideoProxyUtils.stopProxy(video);

        // A clip complete in the cache gets a pre-play URL that plays it from the cache alone.
        String cached = VideoProxyUtils.getPrePlayUrl(mContext, video, "sd");
        assertArrayEquals(media, fetch(cached));
    }
}
