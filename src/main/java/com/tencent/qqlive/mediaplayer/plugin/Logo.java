package com.tencent.qqlive.mediaplayer.plugin;

import java.io.Serializable;

/**
 * One logo to lay over the video: its place and size in the video's pixels, alpha in percent,
 * the picture's http and https URLs and md5, and whether it shows. The video info carries the
 * logos of a video; the dynamic logo config builds them too.
 */
public class Logo implements Serializable {

    /**
     * Fixed, so serialized logos still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private int mId;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeigth;
    /**
     * Alpha is in percent, from 0 to 100. On a 0 to 255 scale, 60 gives 153.
     */
    private int mAlpha;
    /**
     * The same picture is available over http (here) and https (next field).
     */
    private String mLogoUrl;
    private String mLogoHttpsUrl;
    private String mMd5;
    /**
     * False until setShow is called.
     */
    private boolean mShow;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeigth() {
        return mHeigth;
    }

    public void setHeigth(int heigth) {
        mHeigth = heigth;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public String getLogoHttpsUrl() {
        return mLogoHttpsUrl;
    }

    public void setLogoHttpsUrl(String logoHttpsUrl) {
        mLogoHttpsUrl = logoHttpsUrl;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public boolean getShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }
}
