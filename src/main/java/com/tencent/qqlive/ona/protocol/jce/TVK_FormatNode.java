package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

/**
 * One format (definition) a video-info answer offers; selected is 1 on the format the answer's
 * URLs are for. formatID is required; a missing detail reads as null.
 */
public final class TVK_FormatNode extends JceStruct {
    /** Prototype for readFrom only: tells the stream which struct tag 2 holds. */
    static TVK_FormatDetail cache_detail = new TVK_FormatDetail();
    public int formatID;
    public int selected;
    public TVK_FormatDetail detail;

    public TVK_FormatNode() {
        this.formatID = 0;
        this.selected = 0;
        this.detail = null;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        _os.write(this.formatID, 0);
        // selected is always written, 0 included; detail is written only when it is set.
        _os.write(this.selected, 1);
        if (this.detail != null) {
            _os.write(this.detail, 2);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        // This tag is required, so an answer without formatID fails to read instead of taking a
        // default.
        this.formatID = _is.read(this.formatID, 0, true);
        this.selected = _is.read(this.selected, 1, false);
        // The cast matches cache_detail's type; a missing tag 2 gives null.
        this.detail = (TVK_FormatDetail) _is.read(cache_detail, 2, false);
    }
}
