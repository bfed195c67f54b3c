/*
 * Carries the bitrate of one format of a video-info answer and moves it to and from a jce stream
 * as tag 0, which writeTo always writes.
 */
package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

/**
 * The stream figures of one format of a video-info answer.
 */
public final class TVK_FormatDetail extends JceStruct {
    public int bitrate;

    public TVK_FormatDetail() {
        this.bitrate = 0;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        _os.write(this.bitrate, 0);
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        // The false marks tag 0 optional, unlike formatID in TVK_FormatNode.
        this.bitrate = _is.read(this.bitrate, 0, false);
    }
}
