/*
 * Exercises the InfoFactory singleton's recommendation and episode lookups against PlatformServer,
 * which setUp starts along with the application context and mounted external storage. Each request
 * takes a map keyed "VID" and a Result; Result records which callback fired and with what info,
 * and await runs the main looper until one has. Some answers arrive later and are awaited, while
 * others come back inside the call and are asserted at once: a missing vid, a cache hit, an
 * offline request. FsCache is a singleton shared across tests, so the prefetch test waits for its
 * entry to appear and the offline test first removes the default recommend entry.
 */
package com.tencent.qqlive.mediaplayer.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.tencent.qqlive.mediaplayer.config.FsCache;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.info.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class InfoFactoryTest {

    /** Keeps what the SDK called back: "success" or "failure", and the info. */
    static class Result<T> extends InfoCallBack<T> {
        /**
         * Stays null until a callback fires, which is the condition await polls.
         */
        String mHow;
        T mInfo;

        public void onSuccess(T info) {
            mHow = "success";
            mInfo = info;
        }

        public void onFailure(T info) {
            mHow = "failure";
            mInfo = info;
        }

        /**
         * Idles the main looper and sleeps 10 ms per pass for at most 10 s; it returns this either
         * way, so callers read mHow straight off the result.
         */
        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (mHow == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server, the application context and mounted external storage are set up before any
        // InfoFactory call is made.
        PlatformServer.start();
        TencentVideo.setApplicationContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /**
     * A single-entry map that can't be changed; episodesAreTheVideosOfTheSameCover copies it into
     * a HashMap before adding a key.
     */
    private static Map<String, String> vid(String vid) {
        return Collections.singletonMap("VID", vid);
    }

    /**
     * The vids of the recommended cover items, in the order the info lists them.
     */
    private static List<String> vids(RecommendInfo info) {
        List<String> vids = new ArrayList<String>();
        for (RecommendInfo.CoverItem item : info.getCoverItemsList()) {
            vids.add(item.getVid());
        }
        return vids;
    }

    @Test
    public void recommendationsAreTheOtherCatalogueVideos() throws Exception {
        Result<RecommendInfo> result = new Result<RecommendInfo>();
        InfoFactory.getInstance().getRecommendInfo(vid("k0010abcd02"), result);

        assertEquals("success", result.await().mHow);
        // The other five videos; the requested k0010abcd02 is not among them.
        assertEquals(Arrays.asList("k0010abcd01", "k0010abcd03", "m0020efgh01", "d0030ijkl01", "d0030ijkl-02"),
                vids(result.mInfo));
        assertEquals("City Lights", result.mInfo.getCoverItemsList().get(2).getTitle());
        assertEquals("k0010abcd02", result.mInfo.getRequestVid());
    }

    @Test
    public void episodesAreTheVideosOfTheSameCover() throws Exception {
        // DATA_SELECTOR is added next to VID; the copy is needed because vid() returns a map that
        // can't be changed.
        Map<String, String> request = new HashMap<String, String>(vid("k0010abcd02"));
        request.put("DATA_SELECTOR", "1");
        Result<EpisodeInfo> result = new Result<EpisodeInfo>();
        InfoFactory.getInstance().getEpisodeInfo(request, result);

        assertEquals("success", result.await().mHow);
        List<String> titles = new ArrayList<String>();
        for (EpisodeInfo.VideoDataItem item : result.mInfo.getVideoDataItemList()) {
            titles.add(item.getVid() + " " + item.getTitle());
        }
        assertEquals(Arrays.asList("k0010abcd01 River Walk, part 1", "k0010abcd02 River Walk, part 2",
                "k0010abcd03 River Walk, part 3"), titles);
        // getmCurrent is the requested vid's 0-based place in the list: k0010abcd02 is second of
        // three, so 1, and not the last.
        assertEquals(1, result.mInfo.getmCurrent());
        assertFalse(result.mInfo.isLastVideo());
    }

    @Test
    public void aRequestWithoutVidOrWithAnUnknownVidFails() throws Exception {
        Result<RecommendInfo> noVid = new Result<RecommendInfo>();
        // An absent VID key and an empty VID are treated alike and fail with the same -10007.
        InfoFactory.getInstance().getRecommendInfo(new HashMap<String, String>(), noVid);
        Result<EpisodeInfo> noEpisodeVid = new Result<EpisodeInfo>();
        InfoFactory.getInstance().getEpisodeInfo(vid(""), noEpisodeVid);
        // Refused at once, before any request.
        assertEquals("failure", noVid.mHow);
        assertEquals(-10007, noVid.mInfo.getCgiCode());
        assertEquals("failure", noEpisodeVid.mHow);
        assertEquals(-10007, noEpisodeVid.mInfo.getCgiCode());

        Result<RecommendInfo> unknown = new Result<RecommendInfo>();
        // Both unknown-vid requests are sent before either is awaited; each fails with CGI code 1
        // once answered.
        InfoFactory.getInstance().getRecommendInfo(vid("x9999zzzz99"), unknown);
        Result<EpisodeInfo> unknownEpisode = new Result<EpisodeInfo>();
        InfoFactory.getInstance().getEpisodeInfo(vid("x9999zzzz99"), unknownEpisode);
        assertEquals("failure", unknown.await().mHow);
        assertEquals(1, unknown.mInfo.getCgiCode());
        assertEquals("failure", unknownEpisode.await().mHow);
        assertEquals(1, unknownEpisode.mInfo.getCgiCode());
    }

    @Test
    public void prefetchedRecommendationIsServedOnceFromTheCache() throws Exception {
        // preGetRecommendInfo only fills the cache under the vid, so the loop idles the main
        // looper until FsCache holds the m0020efgh01 entry or 10 s pass.
        InfoFactory.getInstance().preGetRecommendInfo(vid("m0020efgh01"));
        long end = System.currentTimeMillis() + 10000;
        while (FsCache.getInstance().getDataObj("m0020efgh01") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Result<RecommendInfo> result = new Result<RecommendInfo>();
        InfoFactory.getInstance().getRecommendInfo(vid("m0020efgh01"), result);
        // Answered from the cache before the main Looper runs, and the entry is used up.
        assertEquals("success", result.mHow);
        // Again every catalogue video except the requested one, here m0020efgh01.
        assertEquals(Arrays.asList("k0010abcd01", "k0010abcd02", "k0010abcd03", "d0030ijkl01", "d0030ijkl-02"),
                vids(result.mInfo));
        assertNull(FsCache.getInstance().getDataObj("m0020efgh01"));
    }

    @Test
    public void offlineTheRecommendationFallsBackToTheLastGoodResult() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored partway through the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clears any last good result left by an earlier test, so the first offline request has
        // nothing to fall back on.
        FsCache.getInstance().remove("default_recommend_cache");
        shadowOf(cm).setActiveNetworkInfo(null);
        Result<RecommendInfo> nothingYet = new Result<RecommendInfo>();
        InfoFactory.getInstance().getRecommendInfo(vid("k0010abcd01"), nothingYet);
        Result<EpisodeInfo> episodes = new Result<EpisodeInfo>();
        InfoFactory.getInstance().getEpisodeInfo(vid("k0010abcd01"), episodes);
        // Offline with nothing to fall back on, both lookups give -10011 inside the call; only the
        // recommendation's failure is checked.
        assertEquals("failure", nothingYet.mHow);
        assertEquals(-10011, nothingYet.mInfo.getCgiCode());
        assertEquals(-10011, episodes.mInfo.getCgiCode());

        // Back online, the successful k0010abcd01 lookup is the result the next offline request
        // returns.
        shadowOf(cm).setActiveNetworkInfo(online);
        Result<RecommendInfo> good = new Result<RecommendInfo>();
        InfoFactory.getInstance().getRecommendInfo(vid("k0010abcd01"), good);
        assertEquals("success", good.await().mHow);
        shadowOf(cm).setActiveNetworkInfo(null);
        Result<RecommendInfo> fallback = new Result<RecommendInfo>();
        InfoFactory.getInstance().getRecommendInfo(vid("m0020efgh01"), fallback);
        // The last good result, even though it was for another video.
        assertEquals("success", fallback.mHow);
        assertEquals("k0010abcd01", fallback.mInfo.getRequestVid());
    }
}
