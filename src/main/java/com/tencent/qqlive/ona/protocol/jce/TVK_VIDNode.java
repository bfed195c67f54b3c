/*
 * Carries one media entry as a Jce struct with 22 fields on tags 0 to 21, written by writeTo and
 * restored by readFrom under the same tag numbers. writeTo has no null checks and writes every
 * field. readFrom marks every tag required except tag 4, so a stream must carry the other 21 tags
 * to decode. The constructors only set up the values that these two methods then move.
 */
package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public final class TVK_VIDNode extends JceStruct {
    public String action;
    public int clipNum;
    public int cookieTime;
    public int containerType;
    public String drmKey;
    public int encID;
    public String fileKey;
    public int head;
    public String link;
    public int limit;
    public int mediaStatus;
    public String mediaCID;
    public int mediaType;
    public int p2p;
    public String privKey;
    public int status;
    public int tail;
    public String title;
    /**
     * The only float field, and the only field read as optional.
     */
    public float totalTime;
    public String vid;
    public int preview;
    public int iFlag;

    public TVK_VIDNode() {
        this.vid = "";
        this.link = "";
        this.title = "";
        this.status = 0;
        this.totalTime = 0.0f;
        this.encID = 0;
        this.fileKey = "";
        this.drmKey = "";
        this.privKey = "";
        this.mediaType = 0;
        this.mediaStatus = 0;
        this.mediaCID = "";
        this.limit = 0;
        this.preview = 0;
        this.head = 0;
        this.tail = 0;
        this.containerType = 0;
        this.clipNum = 0;
        this.iFlag = 0;
        this.action = "";
        this.p2p = 0;
        this.cookieTime = 0;
    }

    /**
     * Sets all 22 fields to defaults, then overwrites each one with its argument, so the defaults
     * never survive here. Null string arguments stay null and reach writeTo, which writes them
     * without any check.
     */
    public TVK_VIDNode(String vid, String link, String title, int status, float totalTime, int encID, String fileKey, String drmKey, String privKey, int mediaType, int mediaStatus, String mediaCID, int limit, int preview, int head, int tail, int containerType, int clipNum, int iFlag, String action, int p2p, int cookieTime) {
        this.vid = "";
        this.link = "";
        this.title = "";
        this.status = 0;
        this.totalTime = 0.0f;
        this.encID = 0;
        this.fileKey = "";
        this.drmKey = "";
        this.privKey = "";
        this.mediaType = 0;
        this.mediaStatus = 0;
        this.mediaCID = "";
        this.limit = 0;
        this.preview = 0;
        this.head = 0;
        this.tail = 0;
        this.containerType = 0;
        this.clipNum = 0;
        this.iFlag = 0;
        this.action = "";
        this.p2p = 0;
        this.cookieTime = 0;
        this.vid = vid;
        this.link = link;
        this.title = title;
        this.status = status;
        this.totalTime = totalTime;
        this.encID = encID;
        this.fileKey = fileKey;
        this.drmKey = drmKey;
        this.privKey = privKey;
        this.mediaType = mediaType;
        this.mediaStatus = mediaStatus;
        this.mediaCID = mediaCID;
        this.limit = limit;
        this.preview = preview;
        this.head = head;
        this.tail = tail;
        this.containerType = containerType;
        this.clipNum = clipNum;
        this.iFlag = iFlag;
        this.action = action;
        this.p2p = p2p;
        this.cookieTime = cookieTime;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // Strings are written with no null check, so each string field needs a value here. The
        // constructors give each one the empty string unless an argument replaces it.
        _os.write(this.vid, 0);
        _os.write(this.link, 1);
        _os.write(this.title, 2);
        _os.write(this.status, 3);
        // Tag 4 is always written, so output from this method carries totalTime even though
        // readFrom lets it be absent.
        _os.write(this.totalTime, 4);
        _os.write(this.encID, 5);
        _os.write(this.fileKey, 6);
        _os.write(this.drmKey, 7);
        _os.write(this.privKey, 8);
        _os.write(this.mediaType, 9);
        _os.write(this.mediaStatus, 10);
        _os.write(this.mediaCID, 11);
        _os.write(this.limit, 12);
        _os.write(this.preview, 13);
        _os.write(this.head, 14);
        _os.write(this.tail, 15);
        _os.write(this.containerType, 16);
        _os.write(this.clipNum, 17);
        _os.write(this.iFlag, 18);
        _os.write(this.action, 19);
        _os.write(this.p2p, 20);
        _os.write(this.cookieTime, 21);
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        // The second argument true marks a required read: a stream missing the tag cannot be
        // decoded. This holds for tags 0 to 3 and 5 to 21, which is 21 of the 22 fields.
        this.vid = _is.readString(0, true);
        this.link = _is.readString(1, true);
        this.title = _is.readString(2, true);
        this.status = _is.read(this.status, 3, true);
        // Optional read: a stream without tag 4 leaves totalTime at its current value, 0.0f on a
        // new object.
        this.totalTime = _is.read(this.totalTime, 4, false);
        this.encID = _is.read(this.encID, 5, true);
        this.fileKey = _is.readString(6, true);
        this.drmKey = _is.readString(7, true);
        this.privKey = _is.readString(8, true);
        this.mediaType = _is.read(this.mediaType, 9, true);
        this.mediaStatus = _is.read(this.mediaStatus, 10, true);
        this.mediaCID = _is.readString(11, true);
        this.limit = _is.read(this.limit, 12, true);
        this.preview = _is.read(this.preview, 13, true);
        this.head = _is.read(this.head, 14, true);
        this.tail = _is.read(this.tail, 15, true);
        this.containerType = _is.read(this.containerType, 16, true);
        this.clipNum = _is.read(this.clipNum, 17, true);
        this.iFlag = _is.read(this.iFlag, 18, true);
        this.action = _is.readString(19, true);
        this.p2p = _is.read(this.p2p, 20, true);
        this.cookieTime = _is.read(this.cookieTime, 21, true);
    }
}
