/*
 * Round-trips TVK_VideoInfo through JceOutputStream and JceInputStream. It also reads streams
 * written by hand with tags left out, to see which fields are optional.
 */
package com.tencent.qqlive.ona.protocol.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;

import org.junit.Test;

public class JceStructTest {

    @Test
    public void videoInfoWritesAndReadsBackEqual() {
        TVK_VideoInfo info = new TVK_VideoInfo();
        info.vid = "v0014x5xvp1";
        info.link = "http://example.invalid/v.mp4";
        info.cid = "cover1";
        info.defn = "shd";
        info.defnSource = 2;
        info.format = -7;
        info.pTime = 123456;
        info.preVid = "";
        info.pagePath = "a/b";
        JceOutputStream os = new JceOutputStream();
        // writeTo fills os, and toByteArray gives the bytes that readFrom parses back into a fresh
        // struct.
        info.writeTo(os);

        TVK_VideoInfo back = new TVK_VideoInfo();
        back.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(info.vid, back.vid);
        assertEquals(info.link, back.link);
        assertEquals(info.cid, back.cid);
        assertEquals(info.defn, back.defn);
        assertEquals(info.defnSource, back.defnSource);
        assertEquals(info.format, back.format);
        assertEquals(info.pTime, back.pTime);
        assertEquals(info.preVid, back.preVid);
        assertEquals(info.pagePath, back.pagePath);
    }

    @Test
    public void missingOptionalFieldKeepsDefaultAndMissingRequiredFails() {
        JceOutputStream os = new JceOutputStream();
        // Only tag 0, read below as vid, and tag 8, read as pTime, are written.
        os.write("vid1", 0);
        os.write(5, 8);
        TVK_VideoInfo back = new TVK_VideoInfo();
        // Preset so the read can show that an absent optional field stays as it was.
        back.defnSwitch = 3;
        back.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals("vid1", back.vid);
        assertEquals(5, back.pTime);
        assertEquals(3, back.defnSwitch);
        assertNull(back.link);

        JceOutputStream noVid = new JceOutputStream();
        // Only tag 1 is written, so tag 0 (vid) is absent and the read must throw.
        noVid.write("link", 1);
        try {
            new TVK_VideoInfo().readFrom(new JceInputStream(noVid.toByteArray()));
            fail("a struct without its required vid must not read");
        } catch (RuntimeException expected) {
        }
    }
}
