/*
 * Represents a video request as a Jce struct on tags 0 to 9. writeTo always writes vid, and writes
 * each other string only when it is non-null. readFrom requires only tag 0, so any stream carrying
 * vid decodes. The integer fields on tags 5 to 8 are always written but read as optional.
 */
package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public final class TVK_VideoInfo extends JceStruct {
    public String cid;
    public String defn;
    public int defnSource;
    public int defnSwitch;
    public int format;
    public String link;
    public String pagePath;
    public int pTime;
    public String preVid;
    public String vid;

    public TVK_VideoInfo() {
        this.vid = "";
        this.link = "";
        this.preVid = "";
        this.cid = "";
        this.defn = "";
        this.defnSource = 0;
        this.defnSwitch = 0;
        this.format = 0;
        this.pTime = 0;
        this.pagePath = "";
    }

    /**
     * The arguments replace the defaults set just before them, so passing null for link, preVid,
     * cid, defn or pagePath makes writeTo omit that tag.
     */
    public TVK_VideoInfo(String vid, String link, String preVid, String cid, String defn, int defnSource, int defnSwitch, int format, int pTime, String pagePath) {
        this.vid = "";
        this.link = "";
        this.preVid = "";
        this.cid = "";
        this.defn = "";
        this.defnSource = 0;
        this.defnSwitch = 0;
        this.format = 0;
        this.pTime = 0;
        this.pagePath = "";
        this.vid = vid;
        this.link = link;
        this.preVid = preVid;
        this.cid = cid;
        this.defn = defn;
        this.defnSource = defnSource;
        this.defnSwitch = defnSwitch;
        this.format = format;
        this.pTime = pTime;
        this.pagePath = pagePath;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // vid has no null check, matching readFrom, which requires tag 0; it must hold a value
        // before writing.
        _os.write(this.vid, 0);
        if (this.link != null) {
            _os.write(this.link, 1);
        }
        if (this.preVid != null) {
            _os.write(this.preVid, 2);
        }
        if (this.cid != null) {
            _os.write(this.cid, 3);
        }
        if (this.defn != null) {
            _os.write(this.defn, 4);
        }
        _os.write(this.defnSource, 5);
        _os.write(this.defnSwitch, 6);
        _os.write(this.format, 7);
        _os.write(this.pTime, 8);
        if (this.pagePath != null) {
            _os.write(this.pagePath, 9);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        this.vid = _is.readString(0, true);
        this.link = _is.readString(1, false);
        this.preVid = _is.readString(2, false);
        this.cid = _is.readString(3, false);
        this.defn = _is.readString(4, false);
        // The current field value is passed as the default, so a missing tag from 5 to 8 keeps the
        // value the object already had, 0 after the no-argument constructor.
        this.defnSource = _is.read(this.defnSource, 5, false);
        this.defnSwitch = _is.read(this.defnSwitch, 6, false);
        this.format = _is.read(this.format, 7, false);
        this.pTime = _is.read(this.pTime, 8, false);
        this.pagePath = _is.readString(9, false);
    }
}
