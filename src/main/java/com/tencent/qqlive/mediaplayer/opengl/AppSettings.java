package com.tencent.qqlive.mediaplayer.opengl;

/**
 * The EGL configuration a GL view asks for, by name: "FASTEST" is 16-bit colour without alpha or
 * depth, anything else ("BEST") is 32-bit colour with alpha and a 16-bit depth buffer.
 */
public class AppSettings {

    public static final String FASTEST = "FASTEST";

    public final int mRedSize;
    public final int mGreenSize;
    public final int mBlueSize;
    public final int mAlphaSize;
    public final int mDepthSize;

    public AppSettings(String configType) {
        // Only the exact string "FASTEST" picks 16-bit; null, "fastest" or any other string gets
        // the 32-bit set.
        if (FASTEST.equals(configType)) {
            // 5 + 6 + 5 = 16 bits of RGB565.
            mRedSize = 5;
            mGreenSize = 6;
            mBlueSize = 5;
            mAlphaSize = 0;
            mDepthSize = 0;
        } else {
            mRedSize = 8;
            mGreenSize = 8;
            mBlueSize = 8;
            mAlphaSize = 8;
            mDepthSize = 16;
        }
    }
}
