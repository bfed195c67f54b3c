/*
 * Stand-in for the device's EGL 1.0 entry point, on the test classpath only. Robolectric never loads javax.*
 * classes into its sandbox, so Android's EGLContext here would hand out com.google.android.gles_jni.EGLImpl
 * unshadowed, whose natives this host lacks. This copy has the same members and hands out gldevice.DeviceEGL.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = gldevice.DeviceEGL.create();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
