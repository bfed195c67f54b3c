/*
 * Stand-in for the device under a GLSurfaceView (TCGLSurfaceView, the GL display): its surface comes and goes
 * as ShadowDeviceSurfaceView's, and those who listen to it (the video view) are told. The view's own GL thread
 * is not: it can't draw on this host, because Robolectric loads javax.microedition.khronos.opengles.GL into
 * its sandbox but GL10 from the class path, so a GL10 renderer can't be linked. As with Robolectric's own
 * ShadowGLSurfaceView, pausing or resuming leaves that thread alone, and frames handed to the view wait in its
 * renderer.
 */
package gldevice;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowDeviceSurfaceView {

    @Override
    List<SurfaceHolder.Callback> surfaceListeners() {
        List<SurfaceHolder.Callback> listeners = super.surfaceListeners();
        // The view is its own holder callback; here it isn't told.
        listeners.remove(mRealView);
        return listeners;
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
