/*
 * Holds one user and network record as a Jce struct, turning it into a tagged binary stream
 * through writeTo and rebuilding it through readFrom. Both methods must agree on the tag of each
 * field, 0 to 16. Either constructor first fills every field. writeTo then emits each field under
 * its tag and leaves out optional strings and the list when they are null. readFrom pulls the
 * fields back by tag, and only tags 1 and 2 are read as required.
 */
package com.tencent.qqlive.ona.protocol.jce;

import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceInputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceOutputStream;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TVK_UserInfo extends JceStruct {
    /**
     * Shared sample list used only by readFrom: its single Integer element tells the Jce reader
     * what element type tag 8 holds. Every instance reads through this one object, so it must not
     * be changed.
     */
    static ArrayList<Integer> cache_speedList;
    public String adk;
    public String authExt;
    public long authFrom;
    public String ckey;
    public String ckeyQuery;
    public long ckeyRandNum;
    public String ckeyVersion;
    public String encMac;
    public String flowID;
    public String freeCode;
    public int freeISP;
    public int freeType;
    public int netOperator;
    public int netType;
    public String privKey;
    public int speed;
    public ArrayList<Integer> speedList;

    static {
        cache_speedList = null;
        cache_speedList = new ArrayList();
        cache_speedList.add(Integer.valueOf(0));
    }

    public TVK_UserInfo() {
        this.flowID = "";
        this.ckey = "";
        this.ckeyVersion = "";
        this.ckeyRandNum = 0;
        this.ckeyQuery = "";
        this.netType = 0;
        this.netOperator = 0;
        this.speed = 0;
        this.speedList = null;
        this.freeISP = 0;
        this.freeCode = "";
        this.freeType = 0;
        this.authFrom = 0;
        this.authExt = "";
        this.adk = "";
        this.encMac = "";
        this.privKey = "";
    }

    /**
     * Every field is first set to the same defaults as the no-argument constructor and then
     * overwritten by its argument, so a null argument stays null; for the optional strings and
     * speedList that makes writeTo skip the tag.
     */
    public TVK_UserInfo(String flowID, String ckey, String ckeyVersion, long ckeyRandNum, String ckeyQuery, int netType, int netOperator, int speed, ArrayList<Integer> speedList, int freeISP, String freeCode, int freeType, long authFrom, String authExt, String adk, String encMac, String privKey) {
        this.flowID = "";
        this.ckey = "";
        this.ckeyVersion = "";
        this.ckeyRandNum = 0;
        this.ckeyQuery = "";
        this.netType = 0;
        this.netOperator = 0;
        this.speed = 0;
        this.speedList = null;
        this.freeISP = 0;
        this.freeCode = "";
        this.freeType = 0;
        this.authFrom = 0;
        this.authExt = "";
        this.adk = "";
        this.encMac = "";
        this.privKey = "";
        this.flowID = flowID;
        this.ckey = ckey;
        this.ckeyVersion = ckeyVersion;
        this.ckeyRandNum = ckeyRandNum;
        this.ckeyQuery = ckeyQuery;
        this.netType = netType;
        this.netOperator = netOperator;
        this.speed = speed;
        this.speedList = speedList;
        this.freeISP = freeISP;
        this.freeCode = freeCode;
        this.freeType = freeType;
        this.authFrom = authFrom;
        this.authExt = authExt;
        this.adk = adk;
        this.encMac = encMac;
        this.privKey = privKey;
    }

    @Override
    public final void writeTo(JceOutputStream _os) {
        // Each null check drops an optional field's tag entirely. With the default values only
        // speedList is null, so a freshly built object writes 16 of the 17 tags, every one but tag
        // 8.
        if (this.flowID != null) {
            _os.write(this.flowID, 0);
        }
        // ckey and ckeyVersion are written with no null check, which matches readFrom, where tags
        // 1 and 2 are the only required reads.
        _os.write(this.ckey, 1);
        _os.write(this.ckeyVersion, 2);
        _os.write(this.ckeyRandNum, 3);
        if (this.ckeyQuery != null) {
            _os.write(this.ckeyQuery, 4);
        }
        _os.write(this.netType, 5);
        _os.write(this.netOperator, 6);
        _os.write(this.speed, 7);
        if (this.speedList != null) {
            _os.write(this.speedList, 8);
        }
        _os.write(this.freeISP, 9);
        if (this.freeCode != null) {
            _os.write(this.freeCode, 10);
        }
        _os.write(this.freeType, 11);
        _os.write(this.authFrom, 12);
        if (this.authExt != null) {
            _os.write(this.authExt, 13);
        }
        if (this.adk != null) {
            _os.write(this.adk, 14);
        }
        if (this.encMac != null) {
            _os.write(this.encMac, 15);
        }
        if (this.privKey != null) {
            _os.write(this.privKey, 16);
        }
    }

    @Override
    public final void readFrom(JceInputStream _is) {
        this.flowID = _is.readString(0, false);
        this.ckey = _is.readString(1, true);
        this.ckeyVersion = _is.readString(2, true);
        // Primitive reads pass the current field value as the default, so an absent optional tag
        // leaves that field as it was; for example ckeyRandNum stays 0 on a new object.
        this.ckeyRandNum = _is.read(this.ckeyRandNum, 3, false);
        this.ckeyQuery = _is.readString(4, false);
        this.netType = _is.read(this.netType, 5, false);
        this.netOperator = _is.read(this.netOperator, 6, false);
        this.speed = _is.read(this.speed, 7, false);
        // The list is read with cache_speedList as its type sample, and the reference returned is
        // stored, so a list the caller set earlier is not reused.
        this.speedList = (ArrayList) _is.read(cache_speedList, 8, false);
        this.freeISP = _is.read(this.freeISP, 9, false);
        this.freeCode = _is.readString(10, false);
        this.freeType = _is.read(this.freeType, 11, false);
        this.authFrom = _is.read(this.authFrom, 12, false);
        this.authExt = _is.readString(13, false);
        this.adk = _is.readString(14, false);
        this.encMac = _is.readString(15, false);
        this.privKey = _is.readString(16, false);
    }
}
