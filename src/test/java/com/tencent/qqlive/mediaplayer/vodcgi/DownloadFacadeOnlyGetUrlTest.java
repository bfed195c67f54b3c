/*
 * Exercises the URL-only download facade that the factory hands out for a vid. Each play request
 * is answered from the CGI at PlayerConfig.vod_cgi_url or, when enabled, from the local cache,
 * through IPlayListener callbacks. The proxy listener turns every callback into an {name, args...}
 * array on mEvents, where next() takes them in order and checks the play ID. mFacade keeps the
 * facade of the last start, so the test can then ask it for play URLs, backups and error codes.
 * PlayerConfig fields are static, so setUp and tearDown set and restore them around each test.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.GetVodUrlFactory;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFacadeOnlyGetUrlTest {

    private final LinkedBlockingQueue<Object[]> mEvents = new LinkedBlockingQueue<Object[]>();
    /** Records each callback as {name, args...}. */
    private final IPlayListener mListener = (IPlayListener) Proxy.newProxyInstance(IPlayListener.class.getClassLoader(),
            new Class<?>[] {IPlayListener.class}, (proxy, method, args) -> {
                // A callback with no parameters arrives with args null, which gives an event of
                // length 1 that holds only the method name.
                Object[] event = new Object[1 + (args == null ? 0 : args.length)];
                event[0] = method.getName();
                System.arraycopy(args == null ? new Object[0] : args, 0, event, 1, event.length - 1);
                mEvents.add(event);
                return null;
            });
    private Context mContext;
    private IPlayManager mFacade;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(mContext);
        // The cache is cleared, so a hit in any test can only come from a request that same test
        // made.
        LocalCache.get(mContext).clear();
        PlayerConfig.is_use_cgi_cache_for_vod = true;
    }

    @After
    public void tearDown() {
        PlayerConfig.is_use_cgi_cache_for_vod = false;
        // Restores the CGI URL, which failuresEndInOnPlayInfoErrorWithTheMappedCode points at a
        // media file.
        PlayerConfig.vod_cgi_url = "http://vinfo.video.example/getvinfo";
    }

    /** A new DownloadFacadeOnlyGetUrl, as the factory gives it for a vid. */
    private static IPlayManager facade(String vid) {
        IPlayManager facade = GetVodUrlFactory.getDownloadManager(new TVK_PlayerVideoInfo(2, vid, ""), "hd");
        // Fails early if the factory picks another IPlayManager for this vid.
        assertTrue(facade instanceof DownloadFacadeOnlyGetUrl);
        return facade;
    }

    /** Each request but a cache hit gets a new facade, as the player and the frame capture get one per play. */
    private int start(IPlayManager facade, String vid, String def, int dlType, Map<String, String> extra)
            throws Throwable {
        // Stored before the request, so that later calls such as buildPlayURLMP4 go to the facade
        // that owns the returned play ID.
        mFacade = facade;
        return facade.startOnlineOrOfflinePlay(mContext, dlType, "", vid, def, false, false, 0, mListener, null, extra);
    }

    private int start(String vid, String def, Map<String, String> extra) throws Throwable {
        // The download type comes from PlayerStrategy.getFirstTryFormatForVOD for the definition,
        // so this overload plays in the first format the strategy tries.
        return start(facade(vid), vid, def, PlayerStrategy.getFirstTryFormatForVOD(mContext, null, def), extra);
    }

    private static IPlayManager vip() {
        IPlayManager facade = facade("k0010abcd02");
        // Each call gives a fresh facade with the same cookie, so two vip() plays share one cache
        // key.
        facade.setCookie("uin=10001; skey=abc");
        facade.setIsVip(true);
        return facade;
    }

    private Object[] next(int playID) throws InterruptedException {
        Object[] event = mEvents.poll(10, TimeUnit.SECONDS);
        // The first callback argument is the play ID, so a callback for any other play fails here.
        assertEquals(playID, event[1]);
        return event;
    }

    /** True when the info came from the cache (a VideoInfo), false when from the CGI (its XML). */
    private boolean fromCache(int playID) throws InterruptedException {
        Object[] event = next(playID);
        assertEquals("onPlayInfoData", event[0]);
        // A cache hit is answered with a parsed VideoInfo, and a CGI answer with its XML string.
        return event[2] instanceof VideoInfo;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop, as does a read of 0
            // bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void resolvesACatalogueVidThenServesItFromTheCache() throws Throwable {
        int id = start("k0010abcd01", "hd", new HashMap<String, String>());
        Object[] event = next(id);
        assertEquals("onPlayInfoData", event[0]);
        assertTrue((String) event[2], ((String) event[2]).contains("<vid>k0010abcd01</vid>"));
        String playUrl = mFacade.buildPlayURLMP4(id, false);
        assertTrue(playUrl, playUrl.contains("http://vhot.video.example/vod/k0010abcd01.hd."));

        // The media the URL names: 4 s at 10 fps of hd (twice the catalogue's 64x48).
        byte[] media = fetch(mFacade.getCurrentPlayURL());
        String header = "YUV4MPEG2 W128 H96 F10:1 Ip A1:1 C420jpeg\n";
        assertEquals(header, new String(media, 0, header.length(), "US-ASCII"));
        // Each of the 40 frames is a 6-byte frame header plus 128*96*3/2 = 18432 bytes of 4:2:0
        // pixels, so the file is 42 + 40 * 18438 = 737562 bytes.
        assertEquals(header.length() + 40 * (6 + 128 * 96 * 3 / 2), media.length);

        // The same facade, asked again for the same vid and definition, gets a new play ID. The
        // answer comes from the cache, and its VideoInfo carries the URL and definitions of the
        // first answer.
        int id2 = start(mFacade, "k0010abcd01", "hd", PlayerStrategy.getFirstTryFormatForVOD(mContext, null, "hd"),
                new HashMap<String, String>());
        assertNotEquals(id, id2);
        event = next(id2);
        VideoInfo info = (VideoInfo) event[2];
        assertEquals(playUrl, info.getPlayUrl());
        assertEquals(playUrl, mFacade.buildPlayURLMP4(id2, false));
        assertEquals(4, info.getDuration());
        List<String> defns = new ArrayList<String>();
        for (TVK_NetVideoInfo.DefnInfo defn : info.getDefinitionList()) {
            defns.add(defn.getmDefn());
        }
        assertEquals(Arrays.asList("sd", "hd"), defns);
        assertEquals("hd", info.getCurDefinition().getmDefn());
    }

    @Test
    public void failuresEndInOnPlayInfoErrorWithTheMappedCode() throws Throwable {
        int id = start("x9999nosuch", "hd", null);
        Object[] event = next(id);
        assertEquals("onPlayInfoError", event[0]);
        // The unknown vid's error reaches the listener as 62, and the facade still returns it by
        // play ID afterwards.
        assertEquals(62, event[2]);
        assertEquals(62, mFacade.getErrorCode(id));
        assertEquals("111;1300062", mFacade.getPlayErrorCodeStr(id));

        id = start("", "hd", null);
        // An empty vid ends with -10007.
        assertEquals(-10007, next(id)[2]);
        assertEquals("111;1401007", mFacade.getPlayErrorCodeStr(id));

        // An answer that is no vinfo (here a media file).
        PlayerConfig.vod_cgi_url = "http://vhot.video.example/vod/k0010abcd01.sd.y4m";
        id = start("k0010abcd01", "sd", null);
        assertEquals(VideoInfo.ERR_PARSE, next(id)[2]);
        assertEquals("111;1401001", mFacade.getPlayErrorCodeStr(id));
    }

    @Test
    public void cacheKeyTakesDefinitionCodecAndTheCookieOfAVip() throws Throwable {
        Map<String, String> none = new HashMap<String, String>();
        // Trace of the key: hd misses and then hits. sd misses because the definition differs, and
        // an hevclv extra misses because the codec differs.
        assertEquals(false, fromCache(start("k0010abcd02", "hd", none)));
        assertEquals(true, fromCache(start("k0010abcd02", "hd", none)));
        assertEquals(false, fromCache(start("k0010abcd02", "sd", none)));

        Map<String, String> hevc = new HashMap<String, String>();
        hevc.put("hevclv", "21");
        assertEquals(false, fromCache(start("k0010abcd02", "hd", hevc)));

        // A VIP's cookie is part of the key.
        int dlType = PlayerStrategy.getFirstTryFormatForVOD(mContext, null, "hd");
        // The VIP's first request misses even though this vid in hd is already cached. The second,
        // with the same cookie, hits.
        assertEquals(false, fromCache(start(vip(), "k0010abcd02", "hd", dlType, none)));
        assertEquals(true, fromCache(start(vip(), "k0010abcd02", "hd", dlType, none)));

        // "previd" neither reads nor writes the cache.
        Map<String, String> preload = new HashMap<String, String>();
        preload.put("previd", "k0010abcd01");
        // With previd, the already cached k0010abcd02 hd still misses. k0010abcd03 sd fetched with
        // previd is never stored, so the later request without previd misses too.
        assertEquals(false, fromCache(start("k0010abcd02", "hd", preload)));
        assertEquals(false, fromCache(start("k0010abcd03", "sd", preload)));
        assertEquals(false, fromCache(start("k0010abcd03", "sd", none)));

        PlayerConfig.is_use_cgi_cache_for_vod = false;
        // With the cache flag off, even a key cached earlier in this test goes to the CGI.
        assertEquals(false, fromCache(start("k0010abcd02", "hd", none)));
    }

    @Test
    public void clipsGoToTheSelfPlayerAsAClipListWithBackups() throws Throwable {
        // The cache is off, so each request here reaches the CGI.
        PlayerConfig.is_use_cgi_cache_for_vod = false;
        // With download type 7 this vid is answered as an XML clip list with DURATION 5000000 and
        // the CDATA URL of clip 1-1. That URL is also the current play URL and has one backup on
        // the vbak host.
        int id = start(facade("m0020efgh01"), "m0020efgh01", "shd", 7, null);
        next(id);
        String clipUrl = "http://vhot.video.example/vod/m0020efgh01.shd.1-1.y4m";
        String list = mFacade.buildPlayURLMP4(id, false);
        assertTrue(list, list.startsWith("<?xml") && list.contains("<DURATION>5000000</DURATION>")
                && list.contains("<URL><![CDATA[" + clipUrl + "]]></URL>"));
        assertEquals(clipUrl, mFacade.getCurrentPlayURL());
        String[] backups = mFacade.buildPlayURLMP4Back(id);
        assertEquals(1, backups.length);
        assertTrue(backups[0].contains("http://vbak.video.example/vod/m0020efgh01.shd.1-1.y4m"));

        // With download type 6 the same vid names the whole file, so its single backup has no clip
        // part.
        id = start(facade("m0020efgh01"), "m0020efgh01", "shd", 6, null);
        next(id);
        assertArrayEquals(new String[] {"http://vbak.video.example/vod/m0020efgh01.shd.y4m"}, mFacade.buildPlayURLMP4Back(id));
    }

    /** The first play's answer ends only its own request, not one started while it was answered. */
    @Test
    public void aPlayStartedWhenTheFirstIsAnsweredGetsItsOwnAnswer() throws Throwable {
        final IPlayManager facade = facade("k0010abcd01");
        final int dlType = PlayerStrategy.getFirstTryFormatForVOD(mContext, null, "hd");
        final int[] second = new int[1];
        // This listener is not mListener, so the first play's answer never reaches mEvents. From
        // inside that answer it starts the second play on the same facade.
        IPlayListener first = (IPlayListener) Proxy.newProxyInstance(IPlayListener.class.getClassLoader(),
                new Class<?>[] {IPlayListener.class}, (proxy, method, args) -> {
                    if ("onPlayInfoData".equals(method.getName())) {
                        second[0] = start(facade, "k0010abcd02", "hd", dlType, new HashMap<String, String>());
                    }
                    return null;
                });
        facade.startOnlineOrOfflinePlay(mContext, dlType, "", "k0010abcd01", "hd", false, false, 0, first, null,
                new HashMap<String, String>());
        // The first event on mEvents must therefore belong to the second play and carry
        // k0010abcd02's XML.
        Object[] event = mEvents.poll(10, TimeUnit.SECONDS);
        assertTrue("the second play got no answer", event != null);
        assertEquals(second[0], event[1]);
        assertTrue((String) event[2], ((String) event[2]).contains("<vid>k0010abcd02</vid>"));
    }
}
