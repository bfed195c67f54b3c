/*
 * Declares two static native methods, a test string and glReadPixels, bound to the GLHelperJNI
 * library that loads when the class initializes.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

public class GLHelperJNI {
    static {
        System.loadLibrary("GLHelperJNI");
    }

    //test
    public static native String jniTest();

    // native glReadPixels
    public static native void glReadPixels(int x, int y, int width, int height,
                                           int format, int type);


}
