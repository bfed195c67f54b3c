package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The CDNs that serve one video of a video-info answer, in the order the server prefers them.
 */
public final class TVK_UrlListNode extends JceStruct {
    /** Prototype for readFrom only: its one element tells the stream the element type of tag 0. */
    static ArrayList<TVK_UrlNode> cache_urlList;
    public ArrayList<TVK_UrlNode> urlList;

    static {
        cache_urlList = new ArrayList<TVK_UrlNode>();
        cache_urlList.add(new TVK_UrlNode());
    }

    public TVK_UrlListNode() {
        this.urlList = null;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // A null list writes no tag 0 at all. readFrom reads tag 0 as optional, so such a node
        // still reads back.
        if (this.urlList != null) {
            _os.write(this.urlList, 0);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        // Tag 0 is read as optional, so a stream without it does not fail here.
        this.urlList = (ArrayList<TVK_UrlNode>) _is.read(cache_urlList, 0, false);
    }
}
