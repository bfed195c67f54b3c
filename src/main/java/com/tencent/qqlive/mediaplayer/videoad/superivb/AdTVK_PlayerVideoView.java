/*
 * Holds one display view at index 0 under a middle FrameLayout, and swaps it on the main thread
 * whenever the display kind or the render settings change. Surface events from a SurfaceHolder
 * callback or a TextureView listener all go through surfaceCreated, surfaceChanged and
 * surfaceDestroyed. Those three set the ready flag, make or stop the renderer and inform every
 * registered callback. Frames go to the renderer if one exists, else to a GL display, else
 * nowhere. Size, rotation and pixel ratio are stored and then applied by a posted relayout, which
 * onLayout turns into the display's frame.
 */
package com.tencent.qqlive.mediaplayer.videoad.superivb;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.VERenderMgr;
import com.tencent.qqlive.mediaplayer.opengl.TCGLSurfaceView;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;
import com.tencent.qqlive.mediaplayer.vr.VRRenderMgr;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's video view, which a host puts in its layout and the players draw into. It holds one
 * display at a time below a middle layer for overlays (subtitles): for display types 1 and 2 a
 * SurfaceView (a TextureView when asked for) that the platform player or a hardware decoder binds,
 * for type 3 a TCGLSurfaceView that draws the YUV frames handed to drawFrame. The display keeps the
 * video's aspect, centred, unless the view is made to fill; it reports its surface to the
 * IVideoViewCallBacks. Given post-processor parameters or VR settings, every display is a plain
 * one, on whose surface the view makes a VERenderMgr or VRRenderMgr: the frames and the render
 * object handed to the players are then the renderer's.
 */
public class AdTVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {

    private static final String FILE_NAME = "AdTVK_PlayerVideoView.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * These four flags are fixed at construction and read by every later switchDisplay, so
     * changing them needs a new view.
     */
    private final boolean mIsZOrderOnTop;
    private final boolean mIsZOrderMediaOverlay;
    private final boolean mIsTextureView;
    private final boolean mIsFillView;
    private final FrameLayout mMidLayout;
    /**
     * Display switches and relayouts are posted here, because views may only be changed on the
     * main thread while players call in from others.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a callback can be added or removed from any thread while a surface event
     * is iterating the list.
     */
    private final List<IVideoViewCallBack> mCallBacks = new CopyOnWriteArrayList<IVideoViewCallBack>();

    private View mDisplayView = null;
    private boolean mIsGLDisplay = false;
    /**
     * Written by surface events on the main thread and read by players on other threads through
     * isSurfaceReady.
     */
    private volatile boolean mIsSurfaceReady = false;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    private int mDegree = 0;
    private PostProcessorParameters mPostProcessorParameters = null;
    private Map<String, String> mVRConfig = null;
    /**
     * Set in createRender and cleared in surfaceDestroyed. Readers copy it into a local once, so a
     * clear between their check and their use cannot null it.
     */
    private volatile IRenderMgr mRenderMgr = null;
    /**
     * Frames handed to the current renderer since it was made; logged when it stops.
     */
    private int mRenderFrames = 0;

    /**
     * @param isZOrderOnTop        the display's surface is put above the window (as for an overlay ad)
     * @param isZOrderMediaOverlay the display's surface is put above other media surfaces
     * @param isTextureView        types 1 and 2 use a TextureView instead of a SurfaceView
     * @param isFillView           the display fills the view instead of keeping the video's aspect
     */
    public AdTVK_PlayerVideoView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay,
                                 boolean isTextureView, boolean isFillView) {
        super(context);
        mIsZOrderOnTop = isZOrderOnTop;
        mIsZOrderMediaOverlay = isZOrderMediaOverlay;
        mIsTextureView = isTextureView;
        mIsFillView = isFillView;
        mMidLayout = new FrameLayout(context);
        // The mid layout is added first; each display is then inserted at index 0, so overlays
        // stay above it.
        addView(mMidLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts with a plain display before any chooseDisplayView call.
        switchDisplay(false);
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack callBack) {
        // Null and duplicate callbacks are ignored, so each one hears an event once.
        if (callBack != null && !mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    /** 1 and 2 need a surface display, 3 the GL display; the display changes only when the kind does. */
    @Override
    public void chooseDisplayView(int type) {
        // Type 3 gets the GL display only without render settings; for example, type 3 with a VR
        // config gets a plain display, since the renderer needs that surface.
        final boolean isGL = (type == 3) && mPostProcessorParameters == null && mVRConfig == null;
        // The same kind with a display present keeps it, so its surface is not torn down and
        // recreated.
        if (isGL == mIsGLDisplay && mDisplayView != null) {
            return;
        }
        showDisplay(isGL);
    }

    /** The renderer is made on a new display's surface, so the settings take effect there. */
    @Override
    public void setPostProcessorParameters(PostProcessorParameters parameters) {
        mPostProcessorParameters = parameters;
        // Always rebuilds a plain display, even from GL; passing null clears the settings, and the
        // new surface then gets no renderer.
        showDisplay(false);
    }

    @Override
    public void setVRConfig(Map<String, String> config) {
        mVRConfig = config;
        showDisplay(false);
    }

    private void showDisplay(final boolean isGL) {
        // Off the main thread the switch is posted, so it happens after this call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchDisplay(isGL);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switchDisplay(isGL);
                }
            });
        }
    }

    private void switchDisplay(boolean isGL) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "switchDisplay, GL: " + isGL);
        if (mDisplayView != null) {
            removeView(mDisplayView);
        }
        // Until the new display's surface is created, isSurfaceReady reports false.
        mIsSurfaceReady = false;
        mIsGLDisplay = isGL;
        if (isGL) {
            // The GL display takes the z-order flags through its constructor; a TextureView gets
            // none.
            TCGLSurfaceView glView = new TCGLSurfaceView(getContext(), mIsZOrderOnTop, mIsZOrderMediaOverlay);
            glView.getHolder().addCallback(mSurfaceCallback);
            mDisplayView = glView;
        } else if (mIsTextureView) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(mTextureListener);
            mDisplayView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.setZOrderOnTop(mIsZOrderOnTop);
            surfaceView.setZOrderMediaOverlay(mIsZOrderMediaOverlay);
            surfaceView.getHolder().addCallback(mSurfaceCallback);
            mDisplayView = surfaceView;
        }
        // Only plain displays are rotated as views; the GL display gets its degree with each frame
        // in drawFrame.
        if (!isGL) {
            mDisplayView.setRotation(mDegree);
        }
        // Index 0 keeps the display below the mid layout added in the constructor.
        addView(mDisplayView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getCurrentDisplayView() {
        return mDisplayView;
    }

    @Override
    public ViewGroup getMidLayout() {
        return mMidLayout;
    }

    /** The SurfaceHolder of a SurfaceView or GL display, the SurfaceTexture of a TextureView. */
    @Override
    public Object getRenderObject() {
        // With a renderer, its object replaces the display's, so players draw into the renderer
        // rather than straight to the surface.
        IRenderMgr render = mRenderMgr;
        if (render != null) {
            return render.getRenderObject();
        }
        View display = mDisplayView;
        if (display instanceof TextureView) {
            return ((TextureView) display).getSurfaceTexture();
        }
        return display == null ? null : ((SurfaceView) display).getHolder();
    }

    @Override
    public boolean isSurfaceReady() {
        return mIsSurfaceReady;
    }

    @Override
    public void setFixedSize(int videoWidth, int videoHeight) {
        // The setters only store values and post a relayout; onLayout does the sizing.
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        relayout();
    }

    @Override
    public void setDegree(int degree) {
        mDegree = degree;
        relayout();
    }

    @Override
    public void setRadio(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
        relayout();
    }

    @Override
    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth, int dstHeight,
                          float degree, boolean isFull, int ratioWidth, int ratioHeight) {
        IRenderMgr render = mRenderMgr;
        if (render != null) {
            render.drawFrame(y, u, v, width, height, dstWidth, dstHeight, degree, isFull, ratioWidth, ratioHeight);
            // Only frames handed to a renderer are counted.
            mRenderFrames++;
            return;
        }
        View display = mDisplayView;
        // With no renderer and a plain display, the frame is dropped; that display is fed through
        // its surface instead.
        if (display instanceof TCGLSurfaceView) {
            ((TCGLSurfaceView) display).DrawFrame(y, u, v, width, height, dstWidth, dstHeight, degree, isFull,
                    ratioWidth, ratioHeight);
        }
    }

    @Override
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height,
                          int dstWidth, int dstHeight, int degree, boolean isFull, int ratioWidth, int ratioHeight) {
        IRenderMgr render = mRenderMgr;
        if (render != null) {
            render.drawFrame(y, u, v, colorFormat, width, height, dstWidth, dstHeight, degree, isFull, ratioWidth,
                    ratioHeight);
            mRenderFrames++;
            return;
        }
        View display = mDisplayView;
        if (display instanceof TCGLSurfaceView) {
            ((TCGLSurfaceView) display).DrawFrame(y, u, v, colorFormat, width, height, dstWidth, dstHeight, degree,
                    isFull, ratioWidth, ratioHeight);
        }
    }

    private void relayout() {
        // Posted even when called on the main thread, so the rotation and the new layout follow
        // the current work.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisplayView != null && !mIsGLDisplay) {
                    mDisplayView.setRotation(mDegree);
                }
                requestLayout();
            }
        });
    }

    /**
     * The display is centred at the video's aspect (its width times the pixel ratio), as large as
     * the view allows; the GL display fills the view, since it fits the picture itself.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View display = mDisplayView;
        int viewWidth = right - left;
        int viewHeight = bottom - top;
        // In these cases the display keeps the full-view frame that super.onLayout gave it.
        if (display == null || mIsGLDisplay || mIsFillView || mVideoWidth <= 0 || mVideoHeight <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // With no ratio set the factor is 1; a 1280x720 video and ratio 0:0 give pictureWidth
        // 1280.
        float pictureWidth = mVideoWidth * (mRatioWidth > 0 && mRatioHeight > 0 ? (float) mRatioWidth / mRatioHeight : 1f);
        // At 90 or 270 degrees (or -90) the display is rotated, so its width lies along the view's
        // height.
        boolean isSideways = Math.abs(mDegree) % 180 == 90;
        // For a 1080x1920 view and a 1280x720 video at degree 0, scale is min(0.84375, 2.667) =
        // 0.84375, which gives 1080x608 at y 656. At degree 90, scale is min(1.5, 1.5) = 1.5,
        // which gives 1920x1080 at x -420, y 420; rotated about its centre, it covers the view.
        float scale = isSideways ? Math.min((float) viewWidth / mVideoHeight, viewHeight / pictureWidth)
                : Math.min(viewWidth / pictureWidth, (float) viewHeight / mVideoHeight);
        int width = Math.round(pictureWidth * scale);
        int height = Math.round(mVideoHeight * scale);
        // Negative offsets are expected when sideways: the frame is unrotated and extends past the
        // view until the rotation turns it.
        int x = (viewWidth - width) / 2;
        int y = (viewHeight - height) / 2;
        // Measured exactly before layout, so the child's measured size agrees with the frame it is
        // given.
        display.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        display.layout(x, y, x + width, y + height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        for (IVideoViewCallBack callBack : mCallBacks) {
            callBack.onVideoViewSize(width, height, oldWidth, oldHeight);
        }
    }

    private void surfaceCreated(Object holder) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceCreated");
        // Only a plain display with settings gets a renderer; chooseDisplayView never picks GL
        // when settings exist.
        if (!mIsGLDisplay && (mPostProcessorParameters != null || mVRConfig != null)) {
            // Made before the ready flag and the callbacks, so a callback asking getRenderObject
            // already gets the renderer's object.
            createRender(holder);
        }
        mIsSurfaceReady = true;
        for (IVideoViewCallBack callBack : mCallBacks) {
            callBack.onSurfaceCreated(holder);
        }
    }

    /** The VR settings win over post-processor parameters; the renderer starts drawing at once. */
    private void createRender(Object holder) {
        Context appContext = getContext().getApplicationContext();
        // The display's size at surface creation; later sizes reach the renderer through
        // surfaceChanged.
        int width = mDisplayView.getWidth();
        int height = mDisplayView.getHeight();
        IRenderMgr render;
        String settings;
        if (mVRConfig != null) {
            render = new VRRenderMgr(appContext, holder, width, height, mVRConfig);
            settings = "VR settings " + mVRConfig;
        } else {
            render = new VERenderMgr(appContext, holder, width, height);
            render.setFilterParam(mPostProcessorParameters.getFilterFloatParam(),
                    mPostProcessorParameters.getFilterType());
            render.setColorBlindnessType(mPostProcessorParameters.getColorBlindnessType());
            render.changeFilter(mPostProcessorParameters.getFilterType());
            settings = "filter " + PostProcessorParameters.transforInt2FilterType(mPostProcessorParameters.getFilterType())
                    + ", param " + mPostProcessorParameters.getFilterFloatParam() + ", colour blindness "
                    + mPostProcessorParameters.getColorBlindnessType();
        }
        // Prepared before it is published in mRenderMgr, so drawFrame and getRenderObject only see
        // a prepared renderer.
        render.prepareRender();
        mRenderFrames = 0;
        mRenderMgr = render;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createRender, " + render.getClass().getSimpleName() + " "
                + width + "x" + height + ", " + settings);
    }

    private void surfaceChanged(Object holder, int width, int height) {
        IRenderMgr render = mRenderMgr;
        if (render != null) {
            // The renderer is resized before the callbacks hear of the change.
            render.onSurfaceSizeChanged(width, height);
        }
        for (IVideoViewCallBack callBack : mCallBacks) {
            callBack.onSurfaceChanged(holder);
        }
    }

    private void surfaceDestroyed(Object holder) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceDestroyed");
        // Callbacks hear of the loss while the renderer still exists.
        mIsSurfaceReady = false;
        for (IVideoViewCallBack callBack : mCallBacks) {
            callBack.onSurfaceDestory(holder);
        }
        IRenderMgr render = mRenderMgr;
        // Cleared before stopRender, so drawFrame calls from then on bypass the stopping renderer
        // and the GL branch is skipped too.
        mRenderMgr = null;
        if (render != null) {
            render.stopRender();
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "stopRender, " + render.getClass().getSimpleName() + ", "
                    + mRenderFrames + " frames handed to it");
        }
    }

    /**
     * Shared by the SurfaceView and the GL display, both of which expose a SurfaceHolder.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AdTVK_PlayerVideoView.this.surfaceCreated(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AdTVK_PlayerVideoView.this.surfaceChanged(holder, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            AdTVK_PlayerVideoView.this.surfaceDestroyed(holder);
        }
    };

    /**
     * TextureView events go through the same three methods, with the SurfaceTexture as the holder
     * passed to the callbacks.
     */
    private final TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceCreated(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            surfaceChanged(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceDestroyed(surface);
            // Returning true lets the TextureView release its SurfaceTexture after this returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
