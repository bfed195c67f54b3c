/*
 * Routes video input into a single VideoLayerRender according to a render mode and drives it from
 * GL surface callbacks. In YUV mode the copyData2Render overloads forward decoded planes; in
 * texture mode drawFrame forwards texture frames. Calls in the wrong mode, or before
 * onSurfaceCreated has built the video render, are dropped without error. onDrawFrame clears the
 * surface and, in either known mode, renders the video layer over the full viewport. changeFilter
 * swaps the filter chain through a lazily created FilterStrategy, and an optional text layer can
 * be attached and is resized with the surface.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.FilterStrategy;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.VideoFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.AbsLayer;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.FBOLayerRender;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.VideoLayerRender;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoEditorRenderCore 
{
    private static final String FILE_NAME = "videoeditorrenderCore.java";
    private static final String TAG = "MediaPlayerMgr";
    
    /**
     * MODE_UNKNOWN is the starting mode, in which onDrawFrame only clears the surface.
     */
    public static final int MODE_UNKNOWN = -1;
    public static final int MODE_YUV_RENDER = 0;
    public static final int MODE_TEXTURE_RENDER = 1;
    public static final boolean MODE_LAYER_TEST = false;
    
    /**
     * Last size from onSurfaceChanged, used for the viewport and for sizing a text layer attached
     * later; it stays 0 until the first change.
     */
    private int mScreenWidth, mScreenHeight;
    private VideoLayerRender mVideoRender;
    private AbsLayer mTextLayerRender;
    private FBOLayerRender mFBOrender;
    private int mCurrentMode = MODE_UNKNOWN;
    private VideoLayerRender.TexturePrepared mPreparedListener;
    private IVEConfigChooser mVRconfigChooser = null;
    private FilterStrategy mFilterStragegy = null;
    
    /**
     * The listener and config are stored here and used only when onSurfaceCreated builds the
     * VideoLayerRender.
     */
    public VideoEditorRenderCore(VideoLayerRender.TexturePrepared listener, IVEConfigChooser config)
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, 
                "videoeditorrenderCore construct, listener " + listener);
        // All renderers are still null at this point, so this only logs.
        reset();
        mPreparedListener = listener;
        mVRconfigChooser = config;
    }
    
    public void setRenderMode(int mode)
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, 
                "setRenderMode, " + mode);
        // Stored even when no video render exists yet, since onDrawFrame and the copy and draw
        // entry points read it. It reaches mVideoRender only if one exists at the time of this
        // call.
        mCurrentMode = mode;
        if (mVideoRender != null)
        {
            mVideoRender.setRenderMode(mode);
        }
    }
    
    public void setSurfaceTexture(SurfaceTexture surface)
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                "setSurfaceTexture, " + surface);
        // Before onSurfaceCreated the surface is not stored anywhere and is simply ignored.
        if(mVideoRender != null)
        {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "setSurfaceTexture, set it");
            mVideoRender.setSurfaceTexture(surface);
        }
    }
    
    public void copyData2Render(byte[] ydatas, byte[] udatas, byte[] vdatas, 
            int width, int height, int stride, int sliceHeight) 
    {
        // YUV data is forwarded only in MODE_YUV_RENDER; in any other mode the frame is silently
        // discarded.
        if(mVideoRender != null && mCurrentMode == MODE_YUV_RENDER)
        {
            mVideoRender.copyData2Render(ydatas, udatas, vdatas, width, height, stride, sliceHeight);
        }
    }
    
    public void copyData2Render(ByteBuffer buffer, int format, int width, int height, int stride, int sliceHeight) 
            throws Exception
    {
        // Exceptions from the video render, such as a bad stride or slice height, propagate to the
        // caller; in the wrong mode nothing is thrown.
        if(mVideoRender != null && mCurrentMode == MODE_YUV_RENDER)
        {
            mVideoRender.copyData2Render(buffer, format, width, height, stride, sliceHeight);
        }
    }
    
    public void copyData2Render(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format,
            int width, int height, int stride, int sliceHeight) throws Exception
    {
        if(mVideoRender != null && mCurrentMode == MODE_YUV_RENDER)
        {
            mVideoRender.copyData2Render(y, u, v, format, width, height, stride, sliceHeight);
        }
    }
    
    public void drawFrame()
    {
        // Counterpart of the copy methods: texture frames are forwarded only in
        // MODE_TEXTURE_RENDER.
        if(mVideoRender != null && mCurrentMode == MODE_TEXTURE_RENDER)
        {
            mVideoRender.drawFrame();
        }
    }
    
    public void reset()
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "reset");
        if(mVideoRender != null)
        {
            mVideoRender.reset();
        }
        if(mVideoRender != null)
        {
            mVideoRender.reset();
        }
        if(mTextLayerRender != null)
        {
            mTextLayerRender.reset();
        }
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onLayerCreated");
        // A new VideoLayerRender is built on each surface creation, inside the GL callback; until
        // this runs, every null-checked entry point above is a no-op.
        mVideoRender = new VideoLayerRender(mPreparedListener, mVRconfigChooser);
        // Transparent black is the colour left when onDrawFrame has nothing to draw.
        GLES20.glClearColor(0f, 0f, 0f, 0f); 
        // With the default cull face, back-facing triangles are skipped, so layer geometry must be
        // wound front-facing to show.
        GLES20.glEnable(GL10.GL_CULL_FACE);
    }
    
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, //
                "onLayerChanged, size " + width + "x" + height);
        mScreenWidth = width;
        mScreenHeight = height;
        if(mVideoRender != null)
        {
            mVideoRender.onSurfaceChanged(gl, width, height);
        }
        if(mTextLayerRender != null)
        {
            mTextLayerRender.onLayerChanged(gl, width, height);
        }
        if(mFBOrender != null)
        {
            mFBOrender.onLayerChanged(gl, width, height);
        }
    }

    public void onDrawFrame(GL10 gl) 
    {
        int screenWidth = mScreenWidth;
        int screenHeight = mScreenHeight;
        
        // Cleared on every frame, so in MODE_UNKNOWN the surface shows the clear colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        switch(mCurrentMode)
        {
        case MODE_YUV_RENDER:
        case MODE_TEXTURE_RENDER:
            if(mVideoRender != null)
            {
                // Fills the whole surface at the size recorded by the last onSurfaceChanged.
                GLES20.glViewport(0, 0, screenWidth, screenHeight);
                mVideoRender.render(0, screenWidth, screenHeight, 0);
            }
            break;
            
        default:
            break;
        }
    }
    
    public void changeFilter(int type)
    {
        if(mVideoRender != null)
        {
            // Created on the first filter change and reused afterwards.
            if(mFilterStragegy == null)
            {
                mFilterStragegy = new FilterStrategy();
            }
            // The new list replaces the video render's current chain. Without a video render
            // nothing is created and the requested type is lost.
            List<VideoFilter> filterList = mFilterStragegy.createFilter(type, mVRconfigChooser);
            mVideoRender.updateRenderList(filterList);
        }
    }
    
    public void destory()
    {
        if(mVideoRender != null)
        {
            mVideoRender.destory();
        }
        if(mTextLayerRender != null)
        {
            mTextLayerRender.destory();
        }
    }

    public void appendTextLayer(AbsLayer render)
    {
        // Replaces any earlier text layer. Its created and changed callbacks run here with null GL
        // arguments, sized from the last known surface size, which is 0x0 if onSurfaceChanged has
        // not run yet.
        mTextLayerRender = render;
        mTextLayerRender.onLayerCreated(null, null);
        mTextLayerRender.onLayerChanged(null, mScreenWidth, mScreenHeight);
    }
}
