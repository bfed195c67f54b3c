/*
 * Checks how VideoAdUtils packs ad items into the XML fragments for joint play and for the
 * download proxy, and how it parses the proxy's answer. In joint play each URL becomes a CLIPINFO
 * block. The download list leaves out items that are local files but keeps each item's index.
 * parseDwXml's LocalUrl entries can then be mapped back to the right item by PackUrlForSinglePlay.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.ads.data.AdVideoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoAdUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void jointPlaySplitsEachUrlIntoClipParamsWithTheDurationInMs() throws Exception {
        String xml = VideoAdUtils.PackUrlForJointPlay(new AdVideoItem[]{
                new AdVideoItem("a1", "sd", 15, "http://h/a.mp4?x=1&k=2&t=3"),
                new AdVideoItem("a2", "sd", 5, "http://h/b.mp4")});
        // The URL keeps its path and first query pair, and each later &-separated pair becomes a
        // CLIPPARAM. The duration in seconds is written in ms (15 to 15000). A URL with no query
        // gives only URL and DURATION.
        assertTrue(xml, xml.contains("<CLIPINFO>\n<URL>http://h/a.mp4?x=1</URL>\n<CLIPPARAM>k=2</CLIPPARAM>\n"
                + "<CLIPPARAM>t=3</CLIPPARAM>\n<DURATION>15000</DURATION>\n</CLIPINFO>\n"
                + "<CLIPINFO>\n<URL>http://h/b.mp4</URL>\n<DURATION>5000</DURATION>\n</CLIPINFO>\n"));
        try {
            // "&&" leaves an empty part between the two ampersands, which must throw rather than
            // be packed.
            VideoAdUtils.PackUrlForJointPlay(new AdVideoItem[]{new AdVideoItem("a3", "sd", 5, "http://h/c?a=1&&b=2")});
            fail("an empty part was packed");
        } catch (Exception expected) {
        }
    }

    /** A cached ad is left out of the download list but keeps its index, which the proxy's answer maps back. */
    @Test
    public void theProxysLocalUrlsReplaceTheAdsOfTheirIndex() throws Exception {
        File cached = mFolder.newFile("cached.y4m");
        // The first item is a file that exists on disk; the second has a backup address, which is
        // listed as a second address.
        AdVideoItem[] items = {new AdVideoItem("a1", "sd", 15, cached.getPath()),
                new AdVideoItem("a2", "hd", 10, "http://h/b.mp4", "http://bak/b.mp4")};
        String dw = VideoAdUtils.PackOnlineUrlForDW(items);
        // The file at index 0 gets no vid entry, while a2 keeps index 1 rather than being
        // renumbered to 0.
        assertTrue(dw, !dw.contains("<vid>\na1</vid>") && dw.contains("<index>\n1</index>\n<vid>\na2</vid>")
                && dw.contains("<address>\nhttp://h/b.mp4</address>\n<address>\nhttp://bak/b.mp4</address>"));

        ArrayList<VideoAdUtils.DwReturnVInfo> local = VideoAdUtils.parseDwXml("<root><playinfo><index>1</index>"
                + "<dataid>d1</dataid><LocalUrl>http://localhost:8080/b</LocalUrl></playinfo></root>");
        ArrayList<AdPlayUrlInfo> urls = VideoAdUtils.PackUrlForSinglePlay(items, local);
        // Index 0 is not in the proxy's answer, so it plays from its own path; index 1 takes the
        // LocalUrl, and its 10 s becomes 10000.
        assertEquals(cached.getPath(), urls.get(0).getPlayUrl());
        assertEquals("http://localhost:8080/b", urls.get(1).getPlayUrl());
        assertEquals(10000, urls.get(1).getDuration());
        // Input that is not XML gives an empty list rather than an exception.
        assertEquals(0, VideoAdUtils.parseDwXml("not xml").size());
    }
}
