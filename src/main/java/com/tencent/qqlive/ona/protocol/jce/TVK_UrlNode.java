package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

/**
 * One CDN of a video-info answer: its base URL and its server type (vt). Both tags are required.
 */
public final class TVK_UrlNode extends JceStruct {
    public String url;
    public int vt;

    public TVK_UrlNode() {
        this.url = "";
        this.vt = 0;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // url has no null guard; it must be set before writeTo.
        _os.write(this.url, 0);
        _os.write(this.vt, 1);
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        // Both tags are read as required, matching writeTo, which always writes both.
        this.url = _is.readString(0, true);
        // The current vt is passed to the stream as the type to read.
        this.vt = _is.read(this.vt, 1, true);
    }
}
