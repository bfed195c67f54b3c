package com.tencent.qqlive.mediaplayer.plugin;

import java.util.ArrayList;

/**
 * A dynamic logo, parsed by DynamicsLogoMgr from its JSON config: an animation of duration ms
 * played repeat times (0: without end), timed by the player position, or by the clock when the
 * run mode is 2. Its logos are placed for a video whose short side is the scale ("rw"); each scene
 * shows one logo between its in and out points of a pass, on the passes from start up to end (an
 * end of 0: on every pass).
 */
public class DynamicsLogo {

    private int mRunmode;
    private int mDuration;
    /**
     * Only a setter exists for this field.
     */
    private int mStartTime;
    /**
     * Logo places are given for a video whose short side is this value. With a scale of 720 and a
     * 1080p video, for example, a logo at x 100 would sit at 150.
     */
    private int mScale;
    private int mRepeat;
    /**
     * Scenes are kept in the order they were added.
     */
    private ArrayList<Scenes> mScenes = new ArrayList<Scenes>();

    /**
     * One timed appearance of a logo. Its view stays null until setmImageView is called.
     */
    public static class Scenes {

        /**
         * Points within a single pass, from 0 up to the duration. The setters take int values,
         * which are widened here.
         */
        private long mInTime;
        private long mOutTime;
        private int mStart;
        private int mEnd;
        private Logo mLogoInfo;
        private LogoImageView mImageView;

        public long getInTime() {
            return mInTime;
        }

        public void setInTime(int inTime) {
            mInTime = inTime;
        }

        public long getOutTime() {
            return mOutTime;
        }

        public void setOutTime(int outTime) {
            mOutTime = outTime;
        }

        public int getStart() {
            return mStart;
        }

        public void setStart(int start) {
            mStart = start;
        }

        public int getEnd() {
            return mEnd;
        }

        public void setEnd(int end) {
            mEnd = end;
        }

        public Logo getLogoInfo() {
            return mLogoInfo;
        }

        public void setLogoInfo(Logo logoInfo) {
            mLogoInfo = logoInfo;
        }

        public LogoImageView getmImageView() {
            return mImageView;
        }

        public void setmImageView(LogoImageView imageView) {
            mImageView = imageView;
        }
    }

    public int getRunmode() {
        return mRunmode;
    }

    public void setRunmode(int runmode) {
        mRunmode = runmode;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public int getScale() {
        return mScale;
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public int getRepeat() {
        return mRepeat;
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    public ArrayList<Scenes> getScenes() {
        return mScenes;
    }

    public void addScenes(Scenes scenes) {
        mScenes.add(scenes);
    }
}
