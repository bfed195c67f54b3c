/*
 * Stores a watermark entry as a Jce struct with eight fields on tags 0 to 7. writeTo writes all
 * eight with no null checks, and readFrom reads all eight as required. A stream lacking any one
 * tag fails to decode, and both string fields need values before writing.
 */
package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public final class TVK_WatermarkNode extends JceStruct {
    public int a;
    public String fileMD5;
    public int h;
    public int w;
    public int x;
    public int y;
    public String url;
    public long wmID;

    public TVK_WatermarkNode() {
        this.wmID = 0;
        this.x = 0;
        this.y = 0;
        this.w = 0;
        this.h = 0;
        this.a = 0;
        this.fileMD5 = "";
        this.url = "";
    }

    /**
     * Defaults are set and then each is overwritten by its argument, so a null fileMD5 or url is
     * kept and later written without a check.
     */
    public TVK_WatermarkNode(long wmID, int x, int y, int w, int h, int a, String fileMD5, String url) {
        this.wmID = 0;
        this.x = 0;
        this.y = 0;
        this.w = 0;
        this.h = 0;
        this.a = 0;
        this.fileMD5 = "";
        this.url = "";
        this.wmID = wmID;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.a = a;
        this.fileMD5 = fileMD5;
        this.url = url;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // The tag numbers here must stay identical to those in readFrom, which looks up each field
        // by the same numbers 0 to 7.
        _os.write(this.wmID, 0);
        _os.write(this.x, 1);
        _os.write(this.y, 2);
        _os.write(this.w, 3);
        _os.write(this.h, 4);
        _os.write(this.a, 5);
        _os.write(this.fileMD5, 6);
        _os.write(this.url, 7);
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        this.wmID = _is.read(this.wmID, 0, true);
        this.x = _is.read(this.x, 1, true);
        this.y = _is.read(this.y, 2, true);
        this.w = _is.read(this.w, 3, true);
        this.h = _is.read(this.h, 4, true);
        this.a = _is.read(this.a, 5, true);
        this.fileMD5 = _is.readString(6, true);
        this.url = _is.readString(7, true);
    }
}
