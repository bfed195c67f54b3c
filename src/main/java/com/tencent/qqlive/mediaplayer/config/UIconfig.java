package com.tencent.qqlive.mediaplayer.config;

/**
 * UI settings the host may change: the UI scheme, the recommendation type, and the subtitle
 * layout for phones (SubTitleConfig) and TVs (SubTitleTVConfig). Subtitle sizes are in sp and
 * margins in dp at the reference screen width mRefWidth (px); SubTitleMgr scales them to the view.
 */
public class UIconfig {

    /**
     * NONE_STYLE is the only value.
     */
    public enum SCHEME {
        NONE_STYLE
    }

    /** NONE_STYLE turns the player UI off; null keeps the default UI. */
    public static SCHEME mScheme = null;
    public static boolean mUseNewsRecommand = false;

    /**
     * Phone defaults. They are static and mutable, so a change by the host applies to every
     * player.
     */
    public static class SubTitleConfig {
        public static int mTextSize = 18;
        public static int mEnTextSize = 14;
        public static int mTextSpace = 5;
        public static int mTextAlignBotton = 19;
        public static int mTextAlignLeft = 100;
        public static int mTextAlignRight = 100;
        /**
         * The screen width (px) at which the sizes and margins above apply unscaled.
         */
        public static int mRefWidth = 1280;
        public static int MAX_COUNT = 20;
        public static int MAX_EN_COUNT = 50;
    }

    /**
     * TV defaults, for a 1920 px reference width.
     */
    public static class SubTitleTVConfig {
        public static int mTextSize = 32;
        public static int mEnTextSize = 24;
        public static int mTextSpace = 8;
        public static int mTextAlignBotton = 19;
        public static int mTextAlignLeft = 100;
        public static int mTextAlignRight = 100;
        public static int mRefWidth = 1920;
        public static int MAX_COUNT = 28;
        public static int MAX_EN_COUNT = 70;
    }
}
