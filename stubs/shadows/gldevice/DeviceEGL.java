/*
 * Stand-in for the device's EGL 1.0 (EGL10, what GLSurfaceView, TCGLSurfaceView, AndroidConfigChooserV2 and
 * VRRenderMgr call). A display that initialises, one config holding the attributes asked for, contexts and
 * surfaces as handles, and make-current, swap and destroy that succeed; eglGetError is success. A swap takes
 * a display refresh, as a device's does. It draws nothing, and only the calls the code makes answer; any
 * other call answers false or nothing.
 */
package gldevice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

public class DeviceEGL implements InvocationHandler {
    private final ThreadLocal<EGLContext> mCurrentContext = new ThreadLocal<EGLContext>();
    private final AtomicLong mHandles = new AtomicLong(1);
    private final EGLDisplay mDisplay = new EGLDisplayImpl(mHandles.getAndIncrement());

    /** A swap waits for the display's next refresh (60 Hz). */
    static boolean swap() {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public static EGL10 create() {
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, new DeviceEGL());
    }

    /** A config that holds the attributes it was chosen with. */
    private static class Config extends EGLConfig {
        final int[] mAttributes;

        Config(int[] attributes) {
            mAttributes = attributes.clone();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("eglGetDisplay".equals(name)) {
            return mDisplay;
        } else if ("eglInitialize".equals(name)) {
            int[] version = (int[]) args[1];
            if (version != null && version.length >= 2) {
                version[0] = 1;
                version[1] = 4;
            }
            return true;
        } else if ("eglChooseConfig".equals(name)) {
            EGLConfig[] configs = (EGLConfig[]) args[2];
            if (configs != null && (Integer) args[3] > 0) {
                configs[0] = new Config((int[]) args[1]);
            }
            ((int[]) args[4])[0] = 1;
            return true;
        } else if ("eglGetConfigAttrib".equals(name)) {
            int[] attributes = ((Config) args[1]).mAttributes;
            int[] value = (int[]) args[3];
            // An attribute left out of the chosen list reads as 0 here, where EGL reports the
            // config's own value.
            value[0] = 0;
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                if (attributes[i] == (Integer) args[2]) {
                    value[0] = attributes[i + 1];
                }
            }
            return true;
        } else if ("eglCreateContext".equals(name)) {
            return new EGLContextImpl(mHandles.getAndIncrement());
        } else if ("eglCreateWindowSurface".equals(name) || "eglCreatePbufferSurface".equals(name)) {
            return new EGLSurfaceImpl(mHandles.getAndIncrement());
        } else if ("eglMakeCurrent".equals(name)) {
            // Only the context is kept; the draw and read surfaces are ignored.
            mCurrentContext.set((EGLContext) args[3]);
            return true;
        } else if ("eglGetCurrentContext".equals(name)) {
            EGLContext context = mCurrentContext.get();
            return context == null ? EGL10.EGL_NO_CONTEXT : context;
        } else if ("eglGetError".equals(name)) {
            return EGL10.EGL_SUCCESS;
        } else if ("eglSwapBuffers".equals(name)) {
            return swap();
        } else if (name.startsWith("eglDestroy") || "eglTerminate".equals(name)) {
            return true;
        }
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }
}
