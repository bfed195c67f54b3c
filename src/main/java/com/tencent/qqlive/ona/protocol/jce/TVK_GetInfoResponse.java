package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The video-info answer in its jce form: the general info, the video, the formats offered and, per
 * video, the CDNs. Every tag is optional; an absent struct or list reads as null.
 */
public final class TVK_GetInfoResponse extends JceStruct {
    /** Prototypes for readFrom only: they tell the stream what each struct or list tag holds. */
    static TVK_BaseInfo cache_baseInfo = new TVK_BaseInfo();
    static TVK_VIDNode cache_vidNode = new TVK_VIDNode();
    static ArrayList<TVK_FormatNode> cache_formatList;
    static ArrayList<TVK_UrlListNode> cache_urlList;
    public TVK_BaseInfo baseInfo;
    public TVK_VIDNode vidNode;
    public ArrayList<TVK_FormatNode> formatList;
    public ArrayList<TVK_UrlListNode> urlList;

    static {
        // Each prototype list holds one element, which tells the stream the element type to read.
        cache_formatList = new ArrayList<TVK_FormatNode>();
        cache_formatList.add(new TVK_FormatNode());
        cache_urlList = new ArrayList<TVK_UrlListNode>();
        cache_urlList.add(new TVK_UrlListNode());
    }

    /**
     * All members start null, so writeTo skips every tag of a new, unfilled response.
     */
    public TVK_GetInfoResponse() {
        this.baseInfo = null;
        this.vidNode = null;
        this.formatList = null;
        this.urlList = null;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // Absent members are left out rather than written empty, matching the optional tags in
        // readFrom.
        if (this.baseInfo != null) {
            _os.write(this.baseInfo, 0);
        }
        if (this.vidNode != null) {
            _os.write(this.vidNode, 1);
        }
        if (this.formatList != null) {
            _os.write(this.formatList, 2);
        }
        if (this.urlList != null) {
            _os.write(this.urlList, 3);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        this.baseInfo = (TVK_BaseInfo) _is.read(cache_baseInfo, 0, false);
        this.vidNode = (TVK_VIDNode) _is.read(cache_vidNode, 1, false);
        // These casts are unchecked; the element types come from the single element of each
        // prototype list.
        this.formatList = (ArrayList<TVK_FormatNode>) _is.read(cache_formatList, 2, false);
        this.urlList = (ArrayList<TVK_UrlListNode>) _is.read(cache_urlList, 3, false);
    }
}
