package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

/**
 * The general part of a video-info answer: the test group the server put the user in and the
 * user's address as the server saw it. Both tags are optional.
 */
public final class TVK_BaseInfo extends JceStruct {
    public long testID;
    public String userIp;

    public TVK_BaseInfo() {
        this.testID = 0;
        // Empty rather than null, so writeTo sends tag 1 unless the field is set to null.
        this.userIp = "";
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        _os.write(this.testID, 0);
        // A null userIp leaves tag 1 out of the stream.
        if (this.userIp != null) {
            _os.write(this.userIp, 1);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        // The current value is passed as the default for an absent tag.
        this.testID = _is.read(this.testID, 0, false);
        this.userIp = _is.readString(1, false);
    }
}
