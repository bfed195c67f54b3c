/*
 * Stand-in for the device's window surfaces (android.view.SurfaceView). Robolectric's SurfaceView never gets a
 * surface and its canvas is null; on a device a SurfaceView gets its surface once it is attached to a window
 * and sized by the layout, and loses it when detached. This shadow does that through the holder's callbacks,
 * and its canvas draws into a bitmap of the surface's size, kept as the surface's content once posted. The
 * holder's Surface (what EGL renderers draw on) is valid from attach to detach.
 */
package gldevice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView mRealView;
    private final DeviceSurfaceHolder mHolder = new DeviceSurfaceHolder();
    private boolean mAttached;
    private boolean mHasSurface;
    private Surface mSurface;
    private Bitmap mContent;

    /** The holder of a surface whose canvas draws into a bitmap of the surface's size. */
    public class DeviceSurfaceHolder extends FakeSurfaceHolder {
        private Bitmap mDrawing;

        @Override
        public Canvas lockCanvas() {
            if (!mHasSurface || mRealView.getWidth() <= 0 || mRealView.getHeight() <= 0) {
                return null;
            }
            mDrawing = Bitmap.createBitmap(mRealView.getWidth(), mRealView.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(mDrawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas passed in is not checked; whatever was last locked becomes the content.
            mContent = mDrawing;
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, mRealView.getWidth(), mRealView.getHeight());
        }
    }

    /** What was last posted to the surface, or null. */
    public Bitmap getContent() {
        return mContent;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return mHolder;
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        mAttached = true;
    }

    /** The surface comes at the first layout with a size after attaching. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = reflector(SurfaceViewReflector.class, mRealView).setFrame(left, top, right, bottom);
        // Visibility is never checked: a device's SurfaceView also loses its surface when hidden,
        // while this one keeps it until it is detached.
        if (mAttached && !mHasSurface && right > left && bottom > top) {
            mHasSurface = true;
            mSurface = new Surface();
            for (SurfaceHolder.Callback callback : surfaceListeners()) {
                callback.surfaceCreated(mHolder);
            }
            changed = true;
        }
        if (changed && mHasSurface) {
            for (SurfaceHolder.Callback callback : surfaceListeners()) {
                callback.surfaceChanged(mHolder, PixelFormat.RGBA_8888, right - left, bottom - top);
            }
        }
        return changed;
    }

    @Implementation
    protected void onDetachedFromWindow() {
        mAttached = false;
        if (mHasSurface) {
            mHasSurface = false;
            for (SurfaceHolder.Callback callback : surfaceListeners()) {
                callback.surfaceDestroyed(mHolder);
            }
            mSurface.release();
        }
        reflector(SurfaceViewReflector.class, mRealView).onDetachedFromWindow();
    }

    /** Who is told of the surface: the holder's callbacks. */
    List<SurfaceHolder.Callback> surfaceListeners() {
        return new ArrayList<SurfaceHolder.Callback>(mHolder.getCallbacks());
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void onDetachedFromWindow();
    }
}
