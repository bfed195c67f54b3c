/*
 * Stand-in for the device's EGL 1.4 (android.opengl.EGL14, what gpupostprocessor/grafika/gles and
 * vr/VRRenderMgr call). Robolectric's ShadowEGL14 gives the display, config, contexts, surfaces, make-current
 * and swap; this adds the calls it doesn't answer: destroy, release, terminate and a surface query succeed
 * (the query leaves the value as it was), and a swap takes a display refresh, as a device's does. It draws
 * nothing.
 */
package gldevice;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

@Implements(EGL14.class)
public class ShadowEGL14Device extends ShadowEGL14 {

    @Implementation
    protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        // Returns true even for EGL_NO_CONTEXT, where EGL fails with EGL_BAD_CONTEXT.
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Implementation
    protected static boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int what, int[] value, int offset) {
        return true;
    }

    @Implementation
    protected static boolean eglReleaseThread() {
        return true;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return DeviceEGL.swap();
    }

    @Implementation
    protected static boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
